/*
 * Startup screen that checks, in order, location permission, Bluetooth support and whether
 * Bluetooth is on. It then starts iBeaconService and routes the user. Routing goes to MainActivity
 * when DeviceMrg already has a locked device, and otherwise to SearchDeviceActivity, flagged as
 * coming from here. Each step continues only on success, so a denied permission or a refused
 * Bluetooth request leaves this screen open. It also registers the push callback and reports
 * resume and pause to AVAnalytics.
 */
package com.example.andy.ibeacondiaper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.iBeaconService;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.PushService;

public class WelcomeActivity extends Activity {
    final String TAG = "Andy";
    public static final int REQUEST_ENABLE_BT = 101;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    BluetoothManager mBluetoothManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the one opened by push notifications that name no other target.
        PushService.setDefaultPushCallback(this, WelcomeActivity.class);

        setContentView(R.layout.activity_welcome);
        final Handler handler = new Handler();
        Runnable checkPermissionRunnable = new Runnable() {
            @Override
            public void run() {
                WelcomeActivity.this.checkPermission();
            }
        };
        // Keeps the welcome layout on screen for one second before the checks begin.
        handler.postDelayed(checkPermissionRunnable, 1000);
    }

    private void checkPermission() {
        // Runtime permission requests exist only from Android 6.0 (API 23). Older versions grant
        // permissions at install time, so they go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under
                // PERMISSION_REQUEST_COARSE_LOCATION.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            } else {
                checkPermissionDone();
            }
        } else {
            checkPermissionDone();
        }
    }

    private void checkPermissionDone() {
        checkBle();
    }

    private void bleOK() {
        Intent intent = new Intent(this, iBeaconService.class);
        // The service is started before routing, whichever screen comes next.
        startService(intent);

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DeviceMrg deviceMrg = DeviceMrg.getInstance(WelcomeActivity.this);
                if (deviceMrg.isLockMode()) {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                } else {
                    // Tells SearchDeviceActivity to open MainActivity after binding, because this
                    // activity finishes and leaves no screen behind it.
                    SearchDeviceActivity.isFromWelcome = true;
                    startActivity(new Intent(WelcomeActivity.this, SearchDeviceActivity.class));
                }
                finish();
            }
        };
        // Routing runs 20 ms later on this thread's handler.
        handler.postDelayed(r,20);
    }

    private void checkBle() {
        //================== BLUETOOTH =============
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = mBluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            // A device without a Bluetooth adapter cannot go on, so this screen closes.
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //检查蓝牙开启状态
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system dialog's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            bleOK();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a refusal, shows the not-enabled message and stops here
        // without routing.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_LONG).show();
            bleOK();
        } else {
            Toast.makeText(this, R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionDone();
                } else {
                    // A denied permission is only logged, and no route is taken.
                    Log.d(TAG, "not PackageManager.PERMISSION_GRANTE");
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause for session tracking.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
