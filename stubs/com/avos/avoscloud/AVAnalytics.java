// Stand-in for the AVOS cloud analytics SDK: events are only logged, and the online
// configuration is a local parameter table that tests fill with setConfigParam.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AVAnalytics {
    private static final String TAG = "AVAnalytics";
    private static final Map<String, String> params = new HashMap<>();
    private static AVOnlineConfigureListener listener;

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void setOnlineConfigureListener(AVOnlineConfigureListener l) {
        listener = l;
    }

    // Hands the table to the listener set last, on the main thread.
    public static void updateOnlineConfig(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AVOnlineConfigureListener l = listener;
            if (l != null) {
                JSONObject data;
                synchronized (params) {
                    data = new JSONObject(params);
                }
                l.onDataReceived(data);
            }
        });
    }

    public static String getConfigParams(Context context, String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    // Test hook: sets a parameter of the online configuration; a null value removes it.
    public static void setConfigParam(String key, String value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }
}
