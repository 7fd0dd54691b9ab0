// Stand-in for the iBeacon library: the device layer below API 26. It keeps what it is given;
// there is no radio here, so no beacons are ranged by it.
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.RemoteException;

public class IBeaconManager {
    private static IBeaconManager instance;

    private IBeaconConsumer consumer;
    private RangeNotifier rangeNotifier;
    private MonitorNotifier monitorNotifier;
    private Region rangedRegion;

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new IBeaconManager();
        }
        return instance;
    }

    // The "service" is ready at once, so the consumer is told right away.
    public void bind(IBeaconConsumer consumer) {
        this.consumer = consumer;
        consumer.onIBeaconServiceConnect();
    }

    public void unBind(IBeaconConsumer consumer) {
        if (this.consumer == consumer) {
            this.consumer = null;
        }
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegion = region;
    }
}
