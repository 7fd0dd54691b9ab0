/*
 * Follows the launcher from WelcomeActivity to the search screen when coarse location is granted,
 * Bluetooth is on and no sensor is bound. It also covers the three stops: location denied,
 * Bluetooth left off, and no Bluetooth support. Each case waits 1100 ms of scheduler time so the
 * launcher's delayed step runs before the intents and toasts are read. The printed lines trace the
 * steps of the successful start.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ZenmeNia.iBeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** Job 1, and the README's start: the launcher with location granted, Bluetooth on, no sensor. */
public class WelcomeActivityTest extends AppTest {

    @Test
    public void launchWithoutBoundSensorEndsOnSearch() {
        System.out.println("start: WelcomeActivity (coarse location granted, Bluetooth on, no sensor bound)");
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Gives the launcher's delayed step time to run.
        idleFor(1100);
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + service.getComponent().getShortClassName());
        // The launcher starts iBeaconService before it leaves.
        assertEquals(iBeaconService.class.getName(), service.getComponent().getClassName());
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        // The launcher finishes itself and hands over to the search screen.
        assertTrue(welcome.get().isFinishing());
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, next).setup().get();
        // The Bind button's state is printed, not asserted.
        System.out.println("now on: " + search.getLocalClassName() + " (searching: Bind "
                + (search.findViewById(R.id.search_bind_bt).isEnabled() ? "enabled" : "disabled") + ")");
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchStopsWithoutPermissionOrBluetooth() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity denied = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        // A denied coarse-location permission makes the launcher open the system permission
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(denied).getNextStartedActivity().getAction());
        // The -1 result is PackageManager.PERMISSION_DENIED; after it the launcher starts nothing
        // and stays open.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});
        assertNull(shadowOf(denied).getNextStartedActivity());
        assertFalse(denied.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        WelcomeActivity off = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        // With the adapter off, the launcher asks the user to turn Bluetooth on.
        Intent ask = shadowOf(off).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(off).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // Cancelling that request shows the not-enabled toast and starts no service.
        assertEquals(off.getString(R.string.error_bluetooth_not_enabled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        WelcomeActivity none = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        // Without Bluetooth support the launcher shows a toast and finishes.
        assertEquals(none.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
