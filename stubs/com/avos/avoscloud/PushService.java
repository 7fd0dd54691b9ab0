// Stand-in for the AVOS cloud push SDK: there is no push here, the setting is only logged.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<?> activity) {
        Log.d("PushService", "default push callback " + activity.getName());
    }
}
