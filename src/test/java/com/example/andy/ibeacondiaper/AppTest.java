/*
 * Base of the app's Robolectric tests. Each test starts with location permission granted, the
 * adapter enabled, a fixed media duration and an empty cloud store. Each ends by freeing the
 * DeviceMrg singleton and resetting static flags, so no state leaks into the next test. scan feeds
 * a crafted advertisement to OreoBleResponseService, sensor encodes one reading in it, and
 * startMainBound opens the main screen with a device already bound.
 */
package com.example.andy.ibeacondiaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.Control.DialogAlarm;
import com.ZenmeNia.Defines;
import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.OreoBleResponseService;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

/** Shared set-up of the app's tests: Bluetooth on, location granted, a clean cloud store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Only beacons with this UUID are treated as sensors; SearchDeviceActivityTest shows another
     * UUID being ignored.
     */
    static final String PRO_UUID = "585CDE93-1B01-42CC-9A13-25009BEDC65E";
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Wider than 16 bits: the low 16 bits go in the major and bits 16 to 19 in the top nibble of
     * the minor, and the ID is shown on screen as 0003ABCD.
     */
    static final int ID = 0x3ABCD;
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        // Every data source reports a length of 500 ms with no preparation delay, so a MediaPlayer
        // never fails for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AVQuery.clearAll();
    }

    @After
    public void tearDownApp() {
        DeviceMrg mrg = DeviceMrg.getCurrentInstance();
        if (mrg != null) {
            mrg.setDeviceListener(null);
            mrg.free();
        }
        // Statics outlive a single test in the same JVM, so each one that tests change is put back
        // here.
        Defines.offset = 0;
        Defines.isExitByManual = false;
        DialogAlarm.dialog = null;
        ServiceMedia.stopNotification();
        AVAnalytics.setConfigParam("EventLost", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A BLE advertisement: flags, then Apple's iBeacon manufacturer data. */
    static byte[] iBeaconRecord(String uuid, int major, int minor) {
        UUID u = UUID.fromString(uuid);
        // 30 bytes in all: a 9-byte header, the UUID's 16 bytes, the major and minor at 2 bytes
        // each, and one signed power byte.
        return ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    /** Hands one scan result to OreoBleResponseService, as the scan's PendingIntent does. */
    void scan(byte[] record, String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ArrayList<ScanResult> results = new ArrayList<>();
        // RSSI -60 and timestamp 0 are fixed; the record is parsed back so that the result holds
        // real fields.
        results.add(new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -60, 0));
        Intent intent = new Intent("com.alex.receiver.BleService")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
        // Each call builds and starts a fresh service instance, and idle() then runs whatever it
        // posted.
        Robolectric.buildService(OreoBleResponseService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** One reading of the sensor with this ID: the type and value travel in the minor. */
    void sensor(int id, int type, int value) {
        // Example: type 3 and value 66 for ID give major 0xABCD and minor 3<<12 | 3<<8 | 66 =
        // 0x3342. The type must be 0 to 15 and the value 0 to 255, or bits spill into the next
        // field.
        scan(iBeaconRecord(PRO_UUID, id & 0xFFFF, ((id >> 16) & 0xF) << 12 | type << 8 | value), MAC);
    }

    /** Binds ID/MAC through DeviceMrg, then opens the main screen. */
    MainActivity startMainBound() {
        // Bound before the activity is built, so MainActivity sees the bound device when it
        // starts.
        DeviceMrg.getInstance(app).lockDevice(ID, MAC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }
}
