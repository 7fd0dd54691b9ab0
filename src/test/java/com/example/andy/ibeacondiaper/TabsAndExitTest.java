/*
 * Tests the bottom tabs, the two-press exit, and the main screen's reaction when Bluetooth turns
 * off. Each tab click is checked through the ViewPager's current page and the resource id of the
 * tab icon. The exit test tracks the BLE scanner shadow to show scanning runs while the app is
 * open and stops once the app is finished.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.SingASongService;
import com.ZenmeNia.iBeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Jobs 17 (tabs and exit) and 16 on the main screen (Bluetooth off). */
public class TabsAndExitTest extends AppTest {

    /**
     * Returns the resource id the ImageButton's current drawable was inflated from, so pressed and
     * normal icons can be told apart.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a tab, then checks that the pager moved to the given page and that the given icon
     * shows the given image.
     */
    private static void tab(MainActivity main, int id, int page, int iconId, int pressed) {
        main.findViewById(id).performClick();
        assertEquals(page, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertEquals(pressed, icon(main, iconId));
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = startMainBound();
        // The main screen opens on page 1, the Home page, between Record (0) and Settings (2).
        assertEquals(1, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        TextView todayWet = main.findViewById(R.id.record_today_total_wet_label);
        String times = main.getString(R.string.record_times_tip);
        // Humidity goes from 40 to 60, a rise that counts as one wetting.
        sensor(ID, 3, 40);
        sensor(ID, 3, 60);
        // The Record page's count still shows 0 here and becomes 1 after its tab is selected, so
        // the count refreshes on tab selection, not on each reading.
        assertEquals("0" + times, todayWet.getText().toString());
        tab(main, R.id.id_tab_record, 0, R.id.id_tab_record_img, R.mipmap.tab_record_pressed);
        assertEquals("1" + times, todayWet.getText().toString());
        tab(main, R.id.id_tab_setting, 2, R.id.id_tab_address_img, R.mipmap.tab_setting_pressed);
        // Selecting another tab puts the Record icon back to its unpressed image.
        assertEquals(R.mipmap.tab_record, icon(main, R.id.id_tab_record_img));
        tab(main, R.id.id_tab_home, 1, R.id.id_tab_home_img, R.mipmap.tab_home_pressed);

        // Gives the delayed scan start one second of scheduler time, so an active scan exists
        // before exiting.
        idleFor(1000);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertFalse(scanner.getActiveScans().isEmpty());
        // The first back press only shows the "press again" toast and leaves the activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Both services are stopped, but the order they come off the queue is not asserted, so
        // they are compared as a set.
        HashSet<String> stopped = new HashSet<>(Arrays.asList(
                shadowOf(app).getNextStoppedService().getComponent().getClassName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName()));
        assertEquals(new HashSet<>(Arrays.asList(iBeaconService.class.getName(), SingASongService.class.getName())), stopped);
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartOnlyToast() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Sleeps on the real clock instead of advancing the scheduler, and goes past two seconds
        // so the second press falls outside the exit window.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A null here means no service was stopped, so the app kept running.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void bluetoothOffToasts() {
        Robolectric.buildService(iBeaconService.class).create();
        Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The manager is freed before Bluetooth is turned off; the later calls get a manager again
        // through getInstance.
        DeviceMrg.getCurrentInstance().free();
        shadowOf(adapter).setEnabled(false);
        // BLE scanning while Bluetooth is off is also turned off, so no scan path is left open.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        // The toast asks the user to turn Bluetooth on.
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
        // A scan reset while the adapter is off is run and given time to settle before Bluetooth
        // comes back.
        DeviceMrg.getInstance(app).resetOreoScan();
        idleFor(1000);
        shadowOf(adapter).setEnabled(true);
        DeviceMrg.getCurrentInstance().resetOreoScan();
        idleFor(1000);
        // After the adapter is on again and the scan is reset, exactly one scan is active, so the
        // earlier resets left no extra scan running.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }
}
