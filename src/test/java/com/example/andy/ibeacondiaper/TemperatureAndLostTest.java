/*
 * Drives the temperature-drop alarm and the lost-sensor alarm through fed readings and the
 * scheduler's clock. The alarm text is checked both in the latest alert dialog and in the posted
 * notification. It also shows that the lost timeout can come from the online EventLost parameter.
 */
package com.example.andy.ibeacondiaper;

import static com.example.andy.ibeacondiaper.WettingAlarmTest.alarm;
import static com.example.andy.ibeacondiaper.WettingAlarmTest.notice;
import static org.junit.Assert.*;


import com.ZenmeNia.DeviceMrg;
import com.avos.avoscloud.AVAnalytics;

import org.junit.Test;

/** Jobs 6 and 7: the temperature drop and lost sensor alarms; job 18: the online EventLost. */
public class TemperatureAndLostTest extends AppTest {

    @Test
    public void temperatureDropAlarmsOnlyWhenOn() {
        MainActivity main = startMainBound();
        sensor(ID, 2, 36);
        // A drop from 37 to 35 with the temperature alarm still off must only update the label.
        sensor(ID, 2, 37);
        sensor(ID, 2, 35);
        assertEquals("35℃", text(main, R.id.tempreature_label));
        assertNull(alarm());
        SettingActivity.saveTemperature(app, true);
        // Once the alarm is switched on, a rise alone raises nothing; the alarm comes with the
        // next drop.
        sensor(ID, 2, 37);
        assertNull(alarm());
        sensor(ID, 2, 35);
        String message = main.getString(R.string.home_tem_waring_tip);
        assertEquals(message, alarm());
        assertEquals(message, notice(app));
        assertEquals("35℃", text(main, R.id.tempreature_label));
    }

    @Test
    public void lostAfter50SecondsAlarmsWhenDistanceOn() {
        SettingActivity.saveDistance(app, true);
        MainActivity main = startMainBound();
        sensor(ID, 3, 40);
        // At 49 seconds after the last reading the sensor still counts as present and its humidity
        // is shown.
        idleFor(49_000);
        assertEquals("40", text(main, R.id.humidity_label));
        // Another 1.1 seconds, past 50 seconds in total, marks the sensor lost: the Home views
        // reset and the distance alarm fires.
        idleFor(1_100);
        assertEquals(main.getString(R.string.home_not_connected), text(main, R.id.action_label));
        assertEquals("--", text(main, R.id.humidity_label));
        String message = main.getString(R.string.home_distacne_waring_tip);
        assertEquals(message, alarm());
        assertEquals(message, notice(app));
    }

    @Test
    public void unbindingIsManualWithoutAlarmAndRebindingWatchesAgain() {
        SettingActivity.saveDistance(app, true);
        MainActivity main = startMainBound();
        sensor(ID, 3, 40);
        // Unbinding by hand stops the lost watch, so a full minute of silence gives no alarm and
        // no notification.
        DeviceMrg.getInstance(app).unLockDevice();
        idleFor(60_000);
        assertEquals(main.getString(R.string.home_not_connected), text(main, R.id.action_label));
        assertNull(alarm());
        assertNull(notice(app));
        // Binding the same sensor again and getting a reading restarts the watch, so 51 quiet
        // seconds raise the alarm once more.
        DeviceMrg.getInstance(app).lockDevice(ID, MAC);
        sensor(ID, 3, 40);
        idleFor(51_000);
        assertEquals(main.getString(R.string.home_distacne_waring_tip), alarm());
    }

    @Test
    public void onlineEventLostReplacesTheTimeout() {
        // An online EventLost of "10" sets the timeout to 10 seconds: the reading is still shown
        // at 9 seconds and cleared by 10.1 seconds.
        AVAnalytics.setConfigParam("EventLost", "10");
        MainActivity main = startMainBound();
        sensor(ID, 2, 36);
        idleFor(9_000);
        assertEquals("36℃", text(main, R.id.tempreature_label));
        idleFor(1_100);
        assertEquals("--", text(main, R.id.tempreature_label));
    }
}
