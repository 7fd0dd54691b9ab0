/*
 * Shows a single alarm dialog that the user cannot dismiss by cancelling, and plays a sound and
 * vibrates while it is up. A static field holds the dialog on screen, so each new call dismisses
 * any earlier one that is still showing. The close button stops the sound and vibration, runs the
 * caller's callback, and then clears that field.
 */
package com.Control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.mimeng.paster.R;

/**
 * 只能弹出一个，如果还有弹出框为取消。表示要覆盖
 */
public class DialogAlarm
{

    /**
     * Dialog currently on screen, shared by every call. It is null before the first call and after
     * close is pressed.
     */
    public static Dialog dialog = null;


    public interface AlarmClickInterface
    {
        public void onClick()
        ;
    }




    public static void dialog(Activity activity ,String str ,final MediaPlayer mediaAlarm,final Vibrator vibAlarm,final AlarmClickInterface clickInterface)
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_alarm))
                .setMessage(str)
                .setPositiveButton(activity.getString(R.string.dialog_close),new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (mediaAlarm != null && mediaAlarm.isPlaying())
                    mediaAlarm.pause();
                if (vibAlarm != null)
                    vibAlarm.cancel();
                if (clickInterface != null)
                    clickInterface.onClick();
                // Closed: the static field no longer holds this dialog and its activity.
                DialogAlarm.dialog = null;
            }
        }).setCancelable(false);



        // New alarms replace old ones rather than stacking: an earlier alarm that is still showing
        // is dismissed before the new one is created.
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }

        dialog = builder.create();
        dialog.show();

        DialogTitleLine.dialogTitleLineColor(dialog ,activity.getResources().getColor(R.color.grey));



        if (mediaAlarm != null && !mediaAlarm.isPlaying() )
            mediaAlarm.start();

        if (vibAlarm != null)
            vibAlarm.vibrate(new long[]{1000, 1000}, 0);

    }


}
