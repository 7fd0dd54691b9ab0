// Stand-in for the Baidu location SDK: a client that hands on to Android's LocationManager and
// gives its listener the last known location there (on the main thread), or nothing: at start,
// then every scan span of 1000 ms or more until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private final Context context;
    private BDLocationListener listener;
    private LocationClientOption option;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Location last = lastKnown();
            if (last != null && listener != null) {
                listener.onReceiveLocation(new BDLocation(last));
            }
            if (option != null && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerNotifyLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }

    // The first provider with a last known location, or null (also without permission).
    private Location lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return l;
                }
            }
        } catch (SecurityException e) {
            // No location permission: nothing to hand on.
        }
        return null;
    }
}
