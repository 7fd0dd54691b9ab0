/*
 * Receives system BLE scan results delivered as intent extras, turns each one into an IBeacon and
 * hands it to the running DeviceMrg. onCreate puts the service in the foreground with a
 * notification. onStartCommand unpacks the result list when no error code is present, and
 * processData parses each record and calls onRecIbeacons with one beacon at a time. Results are
 * dropped when no manager instance exists.
 */
package com.ZenmeNia;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mimeng.paster.R;
import com.radiusnetworks.ibeacon.IBeacon;

import java.util.ArrayList;
import java.util.List;

@TargetApi(26)
public class OreoBleResponseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // setChannelId replaces the channel passed to the builder, so the foreground notification
        // is posted on DIAPER_CHANNEL_ONE_ID.
        Notification notification = new Notification.Builder(this,"miscellaneous").setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)).setChannelId("DIAPER_CHANNEL_ONE_ID").build();
        startForeground(110, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Log.d("alex","waring onstartCommand intent null");
        }else if (intent.getAction() == null) {

        }else{
            // A missing error extra leaves -1, which is treated as success.
            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE,-1);
            int type = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE,-1);
            if (errorCode == -1) {
                List<ScanResult> scanResultList = (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                if (scanResultList!=null) {
                    for (ScanResult sr:scanResultList) {
                        Log.i("alex","device scanrecord " + sr.getScanRecord());
                        Log.d("alex", sr.toString());
                        processData(sr);
                    }
                }
            }else{
                Log.i("alex","device scan failed ");
            }
        }

        return super.onStartCommand(intent,flags,startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void processData(ScanResult rt){
        // A null result means the record was not parsed as an iBeacon; it is logged and skipped.
        IBeacon iBeacon = IBeacon.fromScanData(rt.getScanRecord().getBytes(),rt.getRssi());
        if (iBeacon == null) {
            Log.i("alex","ibeacon null ");
        }else{
            Log.i("alex","device scan ibeacon call deviceMrg ");
            // The MAC comes from the scan result and is what onRecIbeacons broadcasts for a device
            // seen while nothing is locked.
            iBeacon.setMac(rt.getDevice().getAddress());
            ArrayList<IBeacon> iBeacons=new ArrayList<>();
            iBeacons.add(iBeacon);
            // getCurrentInstance does not create a manager, so results that arrive while none
            // exists are discarded.
            DeviceMrg mrg =  DeviceMrg.getCurrentInstance();
            if (mrg == null) {
                Log.i("alex","device scan ibeacon intance == null ");
            }else{
                //调用deviceMrg处理数据
                mrg.onRecIbeacons(iBeacons);
            }

        }
    }
}
