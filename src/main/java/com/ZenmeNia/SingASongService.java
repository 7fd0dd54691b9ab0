/*
 * Keeps a service alive through continuous audio playback. The thread created in onCreate must
 * exist before onStartCommand runs. The player field is shared by that thread, the completion
 * callback and onDestroy, which releases it and sets it to null. Every second completion also
 * calls DeviceMrg.resetOreoScan, and on 8.0 and later onCreate enters the foreground with a
 * low-importance notification.
 */
package com.ZenmeNia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.mimeng.paster.R;

/**
 * Loops a raw audio resource started from a worker thread, and asks to be started again when
 * destroyed unless Defines.isExitByManual is set.
 */
public class SingASongService extends Service {
    private MediaPlayer mMediaPlayer;
    private Thread thread = null;
	private boolean isNeedReset=true;
	/**
	 * Counts completions since the last resetOreoScan call; besides the constructor, only the
	 * completion listener touches it.
	 */
	int playTimes;

    public SingASongService() {
		playTimes=0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Thread.start throws IllegalThreadStateException when the same thread was already
		// started, so repeat start commands to a running service are caught and logged here rather
		// than starting playback twice.
		try {
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Andy","start command :"+thread.getName());
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new Thread(new PlaySongRunnable());

		//判断是否小米设备
		String brand= Build.BRAND;
		Log.d("Andy","onCreate:"+brand);
		if(brand!=null&&brand.equals("xiaomi")){
			isNeedReset=true;
		}
		// onDestroy restarts the service with startForegroundService on 8.0 and later, which the
		// system answers by killing the app unless the service calls startForeground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("SingASongService", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			startForeground(111, new Notification.Builder(this, channel.getId()).setSmallIcon(R.mipmap.ic_launcher).build());
		}
    }

    private void startPlaySong() {
        if(mMediaPlayer == null) {
            // Created lazily, so a later call reuses the existing player and just resumes it.
            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.loop);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("Andy","completion  ************* ");
                    // Restarting from the completion callback is what makes the audio loop without
                    // end.
                    mMediaPlayer.start();

					if (isNeedReset) {
						playTimes++;
						Log.d("Andy","playtimes:"+playTimes);
						// With isNeedReset set, the first completion raises the count to 1 and the
						// second to 2, which calls resetOreoScan and sets the count back to 0, so
						// the reset happens on every second loop.
						if(playTimes>1){
							playTimes=0;
							DeviceMrg.getInstance(getApplicationContext()).resetOreoScan();
						}
					}

                }
            });
            Log.d("Andy","player null and start");
            mMediaPlayer.start();
        } else {
            mMediaPlayer.start();
            Log.d("Andy","player  start");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Paused here, then stopped and released by stopPlaySong, leaving mMediaPlayer null so a
		// later startPlaySong creates a new player.
		if (mMediaPlayer != null)
			mMediaPlayer.pause();

        Log.d("Andy","destory ********* ");
		stopPlaySong();

        // From Android 8.0 on, startForegroundService is used for the restart instead of
        // startService; onCreate then calls startForeground.
        if(!Defines.isExitByManual) {
            Log.d("Andy", "restart player");
            Log.d("Andy\uff1a", "thread isAlive:" + thread.isAlive());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                startForegroundService(new Intent(getApplicationContext(), SingASongService.class));
            } else {
                startService(new Intent(getApplicationContext(), SingASongService.class));

            }
        }
    }

    private void stopPlaySong() {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            Log.d("Andy","release player");
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    class PlaySongRunnable implements Runnable {
        @Override
        public void run() {
            startPlaySong();
        }
    }
}
