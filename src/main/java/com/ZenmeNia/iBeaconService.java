/*
 * A started service whose onCreate and onDestroy are paired: creation builds the DeviceMrg
 * singleton and registers an adapter-state receiver, and destruction unregisters that receiver.
 * The receiver relays only the off state, so screens learn when Bluetooth goes off but never when
 * it comes back on.
 */
package com.ZenmeNia;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the scan alive while the app runs: it creates DeviceMrg with the application context and
 * tells the screens, through Defines.MSG_BLE_STATE, when Bluetooth is turned off.
 */
public class iBeaconService extends Service {
    final String TAG = "Alex-iBeaconService";

    private BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra reads as ERROR and is dropped.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.d(TAG, "bluetooth state:" + state);
            if (state == BluetoothAdapter.STATE_OFF) {
                Intent it = new Intent(Defines.MSG_BLE_STATE);
                it.putExtra(Defines.MSG_BLE_STATE_KEY, state);
                sendBroadcast(it);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceMrg.getInstance(getApplicationContext());
        registerReceiver(bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bleStateReceiver);
    }
}
