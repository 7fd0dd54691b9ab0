/*
 * Drives the home screen for a diaper sensor by showing live readings that DeviceMrg pushes to it
 * through one DeviceEventInterface listener. onCreate sets up the alarm sound and vibration, binds
 * the views, registers the listener, fills today's action list and may show a one-time
 * background-permission prompt. The listener's callbacks update the labels, the circular gauge and
 * the baby images. Temperature, wetness and lost-device events can also raise a DialogAlarm plus a
 * system notification, each only if its switch in SettingActivity is on. onDestroy releases the
 * player and detaches the listener so DeviceMrg stops calling into these views.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Control.CheckboxAlertDialog;
import com.Control.DialogAlarm;
import com.Control.XTextView;
import com.ZenmeNia.ActionAdapter;
import com.ZenmeNia.ActionModel;
import com.ZenmeNia.Defines;
import com.ZenmeNia.DeviceEventInterface;
import com.ZenmeNia.DeviceMrg;
import com.View.CircleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends ParentSubActivity {

    /**
     * Tag for the Log.d trace of each event in onReadEvent.
     */
    protected String TAG="Andy";

    TextView temperatureLabel;
    TextView humidityLabel;
    TextView actionLabel;
    CircleView circleView;
    ImageView babyBottomImg;
    ImageView babyImg;
    TextView batteryLabel;
    XTextView mostHumidityTipText;
    TextView recordTip;

    ListView actionListView;
    /**
     * Created once in alarmInit and handed to DialogAlarm.dialog by every alert path below.
     */
    private Vibrator vibAlarm = null;
    /**
     * Can stay null if MediaPlayer.create fails, so every use goes through DialogAlarm with
     * whatever alarmInit produced.
     */
    private MediaPlayer mediaAlarm = null;
    /**
     * Shared by notificationShow and notificationCancel so both address the same single
     * notification slot.
     */
    private static final int NOTIFICATION_ID = 2017;

    /**
     * Used both to build mChannel and in builder.setChannelId, so the two must stay equal or posts
     * on API 26+ target a channel that was never created.
     */
    String channelID = "1";
    String channelName = "channel_name";
    NotificationChannel mChannel;
    /**
     * Holds the last notification built by notificationShow; notificationCancel treats non-null as
     * "one may be posted".
     */
    private Notification notification = null;

    @Override
    protected void onCreate(Activity activity, View v) {

        // Runs first, before anything here reads the inherited thisRef and mainViewRef.
        super.onCreate(activity, v);

        // Order matters: the listener registered by initDeviceEvent uses mediaAlarm, vibAlarm and
        // the bound views, so alarmInit and initUIControl must run before it.
        alarmInit();
        notificationInit();
        initUIControl();
        initDeviceEvent();

        DeviceMrg mgr = DeviceMrg.getInstance(thisRef);

       // Must be bound before freshTodayRecord, which sets this list's adapter.
       actionListView = (ListView) mainViewRef.findViewById(R.id.home_listView);
       getActionData();
       freshTodayRecord();//根据时间恢复


        // NotificationChannel exists only from API 26; notificationShow reads mChannel under the
        // same version check, so it is set whenever it is used.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        }

        // Shown on every start until the stored preference key exists.
        alertOreoAuth();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the alarm player after the parent's teardown.
        alarmDeinit();
        // DeviceMrg outlives this page, so it must stop handing events to these views.
        DeviceMrg mgr = DeviceMrg.getCurrentInstance();
        // getCurrentInstance can yield null, so the listener is cleared only when a manager is
        // present.
        if (mgr != null)
            mgr.setDeviceListener(null);
    }



    private void notificationInit() {
        NotificationManager notify = (NotificationManager) thisRef.getSystemService(Context.NOTIFICATION_SERVICE);
        thisRef.getActionBar();
    }

    /**
     * Removes the posted alert, but only once notificationShow has built one in this instance.
     */
    private void notificationCancel() {
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager)
                    thisRef.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    private void alarmInit() {
        // MediaPlayer.create returns null when the sound cannot be prepared, hence the guard.
        mediaAlarm = MediaPlayer.create(thisRef, R.raw.alarm);
        if (mediaAlarm != null) {
            // Each alarm start plays the sound once.
            mediaAlarm.setLooping(false);
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        thisRef.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        vibAlarm = (Vibrator) thisRef.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void alarmDeinit() {
        if (mediaAlarm != null) {
            // After release the player cannot be used again; this runs only from onDestroy.
            mediaAlarm.release();
        }
    }

    /**
     * Binds the views and puts the screen in its "not connected" look: empty gauge and the
     * lost-device button image, matching what onLostDevice shows.
     */
    private void initUIControl() {

        temperatureLabel = (TextView) mainViewRef.findViewById(R.id.tempreature_label);
        humidityLabel = (TextView) mainViewRef.findViewById(R.id.humidity_label);
        actionLabel = (TextView) mainViewRef.findViewById(R.id.action_label);
        circleView = (CircleView) mainViewRef.findViewById(R.id.home_circle_view);
        babyBottomImg = (ImageView) mainViewRef.findViewById(R.id.home_state_bt_img);
        babyImg = (ImageView) mainViewRef.findViewById(R.id.home_baby_img);
        batteryLabel = (TextView) mainViewRef.findViewById(R.id.home_battery_label);
        recordTip = (TextView) mainViewRef.findViewById(R.id.home_record_tip);
        // The gauge runs from 0 to 100, and onReadEvent draws each wetness value on this scale.
        circleView.setFrontColor(Defines.HOME_COLOR_WET_NORMAL);
        circleView.setMin(0);
        circleView.setMax(100);
        circleView.setProgress(0);
        babyBottomImg.setImageResource(R.mipmap.home_lose_button);


        mostHumidityTipText=(XTextView) mainViewRef.findViewById(R.id.most_humitiy_text_waring);

        // The drawable on the right of the warning text works as a close button that only hides
        // it; a later level-2 humidity reading shows it again.
        mostHumidityTipText.setDrawableRightListener(new XTextView.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {

                mostHumidityTipText.setVisibility(View.INVISIBLE);

            }

        });


        // Starts hidden; only onReadHumidityDegree with level 2 makes it visible.
        mostHumidityTipText.setVisibility(View.INVISIBLE);



    }

    /**
     * Rebuilds the action list from the records DeviceMrg returns for today, with a new adapter on
     * each call.
     */
    private void freshTodayRecord(){
        Calendar todayCal = Calendar.getInstance();     // 当天0分0秒
        // Clearing all four fields gives local midnight, e.g. 14:35:12.250 becomes 00:00:00.000 of
        // the same day, which is the key getActionByDate receives.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        DeviceMrg mgr = DeviceMrg.getInstance(thisRef);
        List<ActionModel> showDatas=mgr.getActionByDate(todayCal.getTimeInMillis());
        actionListView.setAdapter(new ActionAdapter(thisRef,showDatas));

        // The "no records" tip is shown when the result is null or empty and hidden once one or
        // more records exist.
        if(showDatas!=null&&showDatas.size()>=1){
            recordTip.setVisibility(View.INVISIBLE);
        }else {
            recordTip.setVisibility(View.VISIBLE);
        }


    }



    /**
     * Kept so alertChangeDiaper can feed a change-diaper event through the same onReadEvent logic
     * as device events.
     */
    DeviceEventInterface deviceListener;

    private void initDeviceEvent() {
        DeviceMrg mgr = DeviceMrg.getInstance(thisRef);
        DeviceEventInterface listener = new DeviceEventInterface() {
            @Override
            public void onConnect() {
                // Sets the normal look on connect; the figures themselves arrive through the read
                // callbacks that follow.
                Toast.makeText(thisRef,"connect",Toast.LENGTH_SHORT).show();
                babyImg.setVisibility(View.VISIBLE);
                babyBottomImg.setImageResource(R.mipmap.home_nomal_button);
                humidityLabel.setTextColor(Defines.HOME_COLOR_WET_NORMAL);
                actionLabel.setText(thisRef.getString(R.string.home_normal_tip));

            }
            @Override
            public void onReadTemperature(boolean isWarning, int value) {
                temperatureLabel.setText(value + "℃");
                // The label always updates. The alarm fires only when the setting is on and
                // isWarning is true.
                if (SettingActivity.isTemperatureWarning(thisRef) && isWarning) {
                    String message = thisRef.getString(R.string.home_tem_waring_tip);
                    DialogAlarm.dialog(thisRef, message, mediaAlarm, vibAlarm, null);
                    notificationShow(thisRef.getString(R.string.home_tem_waring_tip));
                }
            }
            @Override
            public void onReadBatteryValue(int value) {
                // 90 or above shows the "good" text; 89 or any lower value, including negatives,
                // shows the warning text.
                if(value>=90){
                    batteryLabel.setText(thisRef.getString(R.string.home_well_tip));
                }else {
                    batteryLabel.setText(thisRef.getString(R.string.home_waring_tip));
                }
            }
            @Override
            public void onReadHumidityDegree(int level) {
                // Level 2 is the wettest state, level 1 the "once" state; any other value,
                // including 0 or out-of-range levels, falls to the normal look.
                if (level == 2) {
                    actionLabel.setText(thisRef.getString(R.string.home_niaoshi_waring_tip));
                    babyBottomImg.setImageResource(R.mipmap.home_more_button);
                    babyImg.setImageResource(R.mipmap.home_more_baby);
                    humidityLabel.setTextColor(Defines.HOME_COLOR_WET_MORE);
                    circleView.setFrontColor(Defines.HOME_COLOR_WET_MORE);
                    // Only level 2 shows the dismissible warning; the other branches hide it
                    // again.
                    mostHumidityTipText.setVisibility(View.VISIBLE);

                } else if (level == 1) {
                    actionLabel.setText(thisRef.getString(R.string.home_pianchao_waring_tip));
                    babyBottomImg.setImageResource(R.mipmap.home_once_button);
                    babyImg.setImageResource(R.mipmap.home_once_baby);
                    humidityLabel.setTextColor(Defines.HOME_COLOR_WET_ONCE);
                    circleView.setFrontColor(Defines.HOME_COLOR_WET_ONCE);
                    mostHumidityTipText.setVisibility(View.INVISIBLE);
                } else {
                    actionLabel.setText(thisRef.getString(R.string.home_normal_tip));
                    babyBottomImg.setImageResource(R.mipmap.home_nomal_button);
                    babyImg.setImageResource(R.mipmap.home_nomal_baby);
                    humidityLabel.setTextColor(Defines.HOME_COLOR_WET_NORMAL);
                    circleView.setFrontColor(Defines.HOME_COLOR_WET_NORMAL);
                    mostHumidityTipText.setVisibility(View.INVISIBLE);
                }

            }
            @Override
            public void onReadEvent(int eventType, int wetness) {
                Log.d(TAG, "onReadEvent " + eventType + " value:"+wetness);
                // Every event other than ACTION_NORMAL is stored, including change-diaper, and the
                // list is rebuilt so it appears at once.
                if (eventType != ActionModel.ACTION_NORMAL) {
                    DeviceMrg mgr=DeviceMrg.getInstance(thisRef);
                    mgr.saveAction(eventType);
                   freshTodayRecord();
                }
                // A change-diaper event leaves the gauge and the humidity figure untouched;
                // alertChangeDiaper passes wetness 0, which is therefore not drawn.
                if (eventType != ActionModel.ACTION_CHANGE_DIAPER) {
                    circleView.setProgress(wetness);
                    humidityLabel.setText(wetness+"");
                }
                // The alarm depends on the numeric order of the ActionModel constants: only types
                // greater than ACTION_CHANGE_DIAPER reach it.
                if (eventType > ActionModel.ACTION_CHANGE_DIAPER) {
                    // alert
                   DeviceMrg mgr=DeviceMrg.getInstance(thisRef);
                    mgr.resetHumidityCache();
                  // Shows the dialog and notification only if the wet warning is enabled.
                  showWetWarningNotification(wetness);
                }
            }
            @Override
            public void onLostDevice(boolean isManual) {
                // The display is reset on every loss; only the alarm depends on isManual.
                actionLabel.setText(thisRef.getString(R.string.home_not_connected));
                humidityLabel.setText("--");
                temperatureLabel.setText("--");
                batteryLabel.setText("");
                babyBottomImg.setImageResource(R.mipmap.home_lose_button);
                babyImg.setVisibility(View.INVISIBLE);
                humidityLabel.setTextColor(Defines.HOME_COLOR_WET_NORMAL);

                circleView.setProgress(0);

                // A manual disconnect (isManual true) never raises the distance alarm, even with
                // the setting on.
                if (SettingActivity.isDistanceWarning(thisRef) && !isManual) {
                    String message = thisRef.getString(R.string.home_distacne_waring_tip);
                    DialogAlarm.dialog(thisRef, message, mediaAlarm, vibAlarm, null);
                    notificationShow(message);
                }
            }
        };
        mgr.setDeviceListener(listener);
        deviceListener = listener;
    }

    /**
     * Does nothing when the wet warning is off; otherwise tapping the alarm dialog leads to the
     * change-diaper prompt.
     */
    private void showWetWarningNotification(int value) {
        if (SettingActivity.isWetWarning(thisRef)) {
            DialogAlarm.AlarmClickInterface listener =new DialogAlarm.AlarmClickInterface() {
                @Override
                public void onClick() {
                    alertChangeDiaper();

                }
            };
            String message =  thisRef.getString(R.string.home_niaokushile_waring_tip);
            DialogAlarm.dialog(thisRef, message, mediaAlarm, vibAlarm,listener);
            notificationShow(message);
        }
    }




    private void alertOreoAuth2(){
        boolean shouldShow=false;
        SharedPreferences sharedPref = thisRef.getSharedPreferences("kPreferenceOreoAuth", 0);
        if(!sharedPref.contains("kPreferenceOreoAuthKey")){
            shouldShow=true;
        }

        if(shouldShow){

            String tipMessage =thisRef.getString(R.string.oreo_auth_tip0)+"<br>"+
                    thisRef.getString(R.string.oreo_auth_tip1)+"<br>"+
                    thisRef.getString(R.string.oreo_auth_tip2)+"<b><tt>"+thisRef.getString(R.string.oreo_auth_tip20)+"</b></tt>"+
                    thisRef.getString(R.string.oreo_auth_tip21)+"<br>"+
                    thisRef.getString(R.string.oreo_auth_tip3);


            Dialog dialog = new AlertDialog.Builder(thisRef)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.oreo_auth_title)
                    .setMessage(Html.fromHtml(tipMessage))
                    .setNegativeButton(thisRef.getString(R.string.oreo_auth_ok1), null)
                    .setPositiveButton(thisRef.getString(R.string.oreo_auth_ok2), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                      SharedPreferences sharedPref = thisRef.getSharedPreferences("kPreferenceOreoAuth", 0);
                      SharedPreferences.Editor editor = sharedPref.edit();
                      editor.putInt("kPreferenceOreoAuthKey", 1);
                      editor.commit();



                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }

    }
    /**
     * Shows the prompt only while the preference key is absent; the key is written only when the
     * user ticks the dialog's checkbox, so Confirm or Cancel alone does not stop it from
     * reappearing.
     */
    private void alertOreoAuth(){
        boolean shouldShow=false;
        SharedPreferences sharedPref = thisRef.getSharedPreferences("kPreferenceOreoAuth", 0);
        if(!sharedPref.contains("kPreferenceOreoAuthKey")){
            shouldShow=true;
        }

        if(shouldShow){

            String tipMessage =thisRef.getString(R.string.oreo_auth_tip_new);

        final  CheckboxAlertDialog confirmDialog = new CheckboxAlertDialog(thisRef, thisRef.getString(R.string.oreo_auth_title),tipMessage, thisRef.getString(R.string.oreo_auth_ok),thisRef.getString(R.string.dialog_cancel));
            // Not cancelable, so it closes only through its two buttons.
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        confirmDialog.setClicklistener(new CheckboxAlertDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                // Confirm opens a guide page in a browser through ACTION_VIEW, then closes the
                // dialog.
                Uri uri = Uri.parse("http://guide.example/guide/background.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                thisRef.startActivity(it);
                confirmDialog.dismiss();

            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void setIsSelect(boolean isSelect) {
                // Each checkbox toggle is saved immediately: ticking writes the key and unticking
                // removes it, so the box's state when the dialog closes decides whether it appears
                // next start. commit writes synchronously.
                if(isSelect){
                    SharedPreferences sharedPref = thisRef.getSharedPreferences("kPreferenceOreoAuth", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("kPreferenceOreoAuthKey", 1);
                    editor.commit();
                }else {
                    SharedPreferences sharedPref = thisRef.getSharedPreferences("kPreferenceOreoAuth", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.remove("kPreferenceOreoAuthKey");
                    editor.commit();

                }
            }
        });
        }

    }

    /**
     * Asks the user to confirm a diaper change; No just dismisses.
     */
    private void alertChangeDiaper(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisRef);
        builder.setMessage(thisRef.getString(R.string.home_change_tip));
        builder.setTitle( thisRef.getString(R.string.home_tip_tip));
        builder.setPositiveButton(thisRef.getString(R.string.home_change_diaper_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replays the event through the listener first, which stores it and refreshes
                // today's list, and then tells DeviceMrg the user changed the diaper.
                deviceListener.onReadEvent(ActionModel.ACTION_CHANGE_DIAPER, 0);
                DeviceMrg mgr = DeviceMrg.getInstance(thisRef);
                mgr.onUserChangedDiaper();
            }

        });

        builder.setNegativeButton(thisRef.getString(R.string.home_nochange_diaper_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();


    }







    @SuppressWarnings("deprecation")
    private void notificationShow(String event) {
        NotificationManager notificationManager =
                (NotificationManager) thisRef.getSystemService(Context.NOTIFICATION_SERVICE);
        // ACTION_MAIN with CATEGORY_LAUNCHER and RESET_TASK_IF_NEEDED starts the app the way its
        // launcher icon does; NEW_TASK is needed because the start comes from outside an activity.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(thisRef.getApplicationContext(), WelcomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 is used for every alert, so they all share one PendingIntent identity.
        PendingIntent pendingIntent = PendingIntent.getActivity(thisRef, 0, notificationIntent, 0);



        Notification.Builder builder = new Notification.Builder(thisRef)
                .setAutoCancel(true)
                .setContentTitle("通知")
                .setContentText(event)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so calling
            // this on every alert is harmless.
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelID);
        }

        notification = builder.build();

        // Each alert replaces the previous one, and notificationCancel can remove it.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }



    List<ActionModel>  getActionData(){
        List<ActionModel> datas=new ArrayList<>();

        long nowTime=System.currentTimeMillis();
        ActionModel actionModel=new ActionModel(0,nowTime);
        datas.add(actionModel);

        nowTime=System.currentTimeMillis();
        ActionModel actionModeltwo=new ActionModel(1,nowTime);
        datas.add(actionModeltwo);

        nowTime=System.currentTimeMillis();
        ActionModel actionModelthree=new ActionModel(2,nowTime);
        datas.add(actionModelthree);
        return datas;
    }




}
