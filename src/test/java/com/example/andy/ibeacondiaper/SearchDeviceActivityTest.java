/*
 * Exercises the search screen from outside: the privacy dialog, a sensor reading that is shown and
 * bound, readings after binding, and the Bluetooth-off toast. Sensors arrive through the shared
 * scan helpers, and creating iBeaconService first provides the DeviceMrg and the state relay these
 * flows use. isFromWelcome is static, so it is reset after each test.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.iBeaconService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 16 on the search screen: privacy consent, find and bind, Bluetooth off. */
public class SearchDeviceActivityTest extends AppTest {

    @After
    public void resetCaller() {
        SearchDeviceActivity.isFromWelcome = false;
    }

    private SearchDeviceActivity search() {
        return Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
    }

    private String shownId(SearchDeviceActivity search) {
        return ((TextView) search.findViewById(R.id.search_value_textview)).getText().toString();
    }

    @Test
    public void privacyDialogUntilAccepted() {
        SearchDeviceActivity search = search();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clicking the dialog's content view starts an ACTION_VIEW intent for the privacy policy.
        shadowOf(dialog).getView().performClick();
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.diaper-app.example/doc/PrivacyPolicy.html", browser.getDataString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Once the policy is accepted, a second screen shows no new dialog, so the latest dialog
        // is still the first one.
        search();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void foundSensorIsShownBoundAndRead() {
        Robolectric.buildService(iBeaconService.class).create();
        SearchDeviceActivity.isFromWelcome = true;
        SearchDeviceActivity search = search();
        assertFalse(search.findViewById(R.id.search_bind_bt).isEnabled());
        // Type 1 with value 95 is enough to show the ID, which prints as eight hex digits.
        sensor(ID, 1, 95);
        assertEquals("0003ABCD", shownId(search));
        assertTrue(search.findViewById(R.id.search_bind_bt).isEnabled());
        search.findViewById(R.id.search_bind_bt).performClick();
        DeviceMrg mrg = DeviceMrg.getCurrentInstance();
        assertTrue(mrg.isLockMode());
        assertEquals(ID, mrg.getLockedDeviceId());
        // After a second, the scan is filtered to the bound MAC and the screen has finished,
        // starting MainActivity with the intent used next.
        idleFor(1000);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertEquals(MAC, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().get(0).getDeviceAddress());
        assertTrue(search.isFinishing());
        Intent next = shadowOf(search).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        sensor(ID, 2, 36);
        // The same major without the top nibble is a different ID, so its 30 does not replace 36.
        sensor(ID & 0xFFFF, 2, 30);
        assertEquals("36℃", ((TextView) main.findViewById(R.id.tempreature_label)).getText().toString());

        SearchDeviceActivity again = search();
        // Cancelling opens MainActivity and finishes the screen.
        again.findViewById(R.id.search_cancle_bt).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void foreignBeaconsAndBareBroadcastsAreIgnored() {
        Robolectric.buildService(iBeaconService.class).create();
        SearchDeviceActivity search = search();
        sensor(ID, 1, 95);
        // A beacon with another UUID and a bare newDevice broadcast for another MAC both leave the
        // shown ID unchanged.
        scan(iBeaconRecord("11111111-2222-3333-4444-555555555555", 1, 0x1100), MAC);
        app.sendBroadcast(new Intent("newDevice").putExtra("deviceMAC", "AA:BB:CC:DD:EE:02"));
        idle();
        assertEquals("0003ABCD", shownId(search));
    }

    @Test
    public void bluetoothOffToasts() {
        Robolectric.buildService(iBeaconService.class).create();
        search();
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The same intent is reused and putExtra overwrites the state, so ON gives no toast while
        // OFF gives the toast through the service's relay.
        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
    }
}
