// Stand-in for the Baidu location SDK: a client that hands on to Android's LocationManager and
// gives its listener the last known location there (on the main thread), or nothing.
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
        new Handler(Looper.getMainLooper()).post(() -> {
            Location last = lastKnown();
            if (last != null && listener != null) {
                listener.onReceiveLocation(new BDLocation(last));
            }
        });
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
