package com.ZenmeNia;

import android.content.Context;

import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;

/**
 * Starts the library's ranging below API 26: binding the consumer makes the manager call its
 * onIBeaconServiceConnect, where DeviceMrg sets its notifiers and starts ranging.
 */
public class BeaconServiceUtility {

    public BeaconServiceUtility(Context context) {
    }

    public void onStart(IBeaconManager iBeaconManager, IBeaconConsumer consumer) {
        iBeaconManager.bind(consumer);
    }
}
