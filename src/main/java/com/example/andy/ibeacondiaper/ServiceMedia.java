/*
 * Plays an alarm sound and a repeating vibration through one lazily created shared instance.
 * startNotification builds and prepares the instance on first use and then starts both outputs.
 * stopNotification releases the player, cancels the vibration and drops the instance, so the next
 * start builds a fresh one.
 */
package com.example.andy.ibeacondiaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class ServiceMedia {
    static final String TAG = "Andy-ServiceMedia";

    //单一实例
    private static ServiceMedia instance = null;
    private Vibrator vibAlarm = null;
    private MediaPlayer mediaAlarm = null;

    protected ServiceMedia(Context context) {

    }

    protected void initMedia(Context context) {
        // Uses the application context so the player does not hold on to the calling activity.
        mediaAlarm = MediaPlayer.create(context.getApplicationContext(), R.raw.alarm);
        mediaAlarm.setLooping(false);
        vibAlarm = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected void start() {
        // Starting is skipped while the sound is already playing, so repeated startNotification
        // calls do not restart it.
        if ((null != mediaAlarm) && (!mediaAlarm.isPlaying())) {
            mediaAlarm.start();
        }
        if (null != vibAlarm) {
            // The pattern waits 1000 ms, then vibrates for 1000 ms. Repeat index 0 loops it until
            // releaseMedia calls cancel.
            vibAlarm.vibrate(new long[]{1000, 1000}, 0);
        }
    }

    protected void releaseMedia() {
        if (null != mediaAlarm) {
            mediaAlarm.release();
            mediaAlarm = null;
        }
        if (null != vibAlarm) {
            vibAlarm.cancel();
        }
        vibAlarm = null;
    }

    public static void startNotification(Context context) {
        if (null == instance) {
            instance = new ServiceMedia(context);
            instance.initMedia(context);
        }
        instance.start();
    }

    public static void stopNotification() {
        if (null != instance) {
            instance.releaseMedia();
            instance = null;
        }
    }
}
