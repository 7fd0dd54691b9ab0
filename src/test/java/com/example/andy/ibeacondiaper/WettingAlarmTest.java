/*
 * Tests the wetting alarm on Home, the same event with the wet alarm switched off, and the alarm
 * sounded by the service while no screen is open. The static helpers read the latest alert dialog,
 * the alarm notification and the Home record rows. TemperatureAndLostTest and
 * VersionAndKeepAliveTest reuse them.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.ListView;

import com.ZenmeNia.ActionModel;
import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.iBeaconService;
import com.avos.avoscloud.AVQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the wetting alarm on Home, with the wet alarm off, and from ServiceMedia without a screen. */
public class WettingAlarmTest extends AppTest {

    /**
     * Returns the text of the notification posted under id 2017, or null when that id has no
     * notification.
     */
    static String notice(Context app) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2017);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Returns the message of the latest alert dialog, or null if no alert dialog has been shown.
     */
    static String alarm() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Runs posted work after the click, so whatever the button triggers is visible to the next
     * assertion.
     */
    static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Reads the action value of the ActionModel shown in the given row.
     */
    static int action(ListView list, int row) {
        return ((ActionModel) list.getAdapter().getItem(row)).getActionValue();
    }

    @Test
    public void wettingAlarmsAndChangeIsRecordedAndReported() {
        MainActivity main = startMainBound();
        // Humidity goes from 50 to 66, which counts as one wetting and adds one record row with
        // action 1.
        sensor(ID, 3, 50);
        sensor(ID, 3, 66);
        ListView list = main.findViewById(R.id.home_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, action(list, 0));
        String message = main.getString(R.string.home_niaokushile_waring_tip);
        assertEquals(message, alarm());
        assertTrue(vibrating());
        assertEquals(message, notice(app));
        // Confirming the alarm stops the vibration and opens a second dialog with the change tip.
        clickPositive();
        assertFalse(vibrating());
        assertEquals(main.getString(R.string.home_change_tip), alarm());
        // Confirming the change adds a second row; one of the two rows has action 0 and the other
        // action 1, in either order, so only their sum of 1 is checked.
        clickPositive();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, action(list, 0) + action(list, 1));
        // The change is also saved exactly once as a HumidityEvent with the diaper-changed text.
        assertEquals(1, new AVQuery<>("HumidityEvent").whereEqualTo("eventInfo", "更换尿布了").find().size());
    }

    @Test
    public void wetAlarmOffSavesTheEventWithoutDialog() {
        // With the wet alarm off the event is still recorded, but no dialog, notification or
        // vibration follows.
        SettingActivity.saveWet(app, false);
        MainActivity main = startMainBound();
        sensor(ID, 3, 50);
        sensor(ID, 3, 66);
        assertEquals(1, ((ListView) main.findViewById(R.id.home_listView)).getAdapter().getCount());
        assertNull(alarm());
        assertNull(notice(app));
        assertFalse(vibrating());
    }

    @Test
    public void withoutScreenServiceMediaSoundsTheAlarmUntilTheAppOpens() {
        Robolectric.buildService(iBeaconService.class).create();
        DeviceMrg.getCurrentInstance().lockDevice(ID, MAC);
        // Builds and destroys a main screen so that the service has to raise the alarm itself,
        // with no screen open.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        sensor(ID, 3, 50);
        sensor(ID, 3, 50);
        // The two readings of 50 set the baseline; the rise to 66 makes the phone vibrate without
        // showing a dialog.
        sensor(ID, 3, 66);
        assertTrue(vibrating());
        assertNull(alarm());
        // Opening the app stops the vibration the service started.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(vibrating());
    }
}
