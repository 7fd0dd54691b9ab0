/*
 * Lets the user set a sensitivity offset with a seek bar and shows it as "minus n", "plus n" or
 * the default text. Every progress change writes the value both to the shared Defines.offset and
 * to private preferences. getOffset and saveOffset use one preferences file whose name also serves
 * as the key. onCreate attaches the listener before restoring the stored value into the bar.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ZenmeNia.Defines;

public class OffsetActivity extends Activity  {

    SeekBar seekBar;
    TextView textView;

    static final String kPreferenceName_Jingdu = "offsetJingdu";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offset);

        seekBar = (SeekBar)findViewById(R.id.seekBar);
        textView = (TextView)findViewById(R.id.jingdu_tip);

        //设置拖动条的监听器
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //当进度改变时
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {

                // Negative values are shown as the reduction amount, positive values as the
                // increase, and 0 as the default.
                if (progress < 0) {
                    textView.setText("当前灵敏度减" + (-progress));
                } else if(progress > 0) {
                    textView.setText("当前灵敏度加" + progress);
                } else if (progress == 0){
                    textView.setText("当前灵敏度为默认");
                }
                Defines.offset = progress;
                // The value is saved on every progress step, including each step of a drag. commit
                // writes synchronously on the UI thread.
                saveOffset(OffsetActivity.this, progress);

            }

            //开始拖动
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            //停止拖动
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        // The listener is already attached, so setProgress fires it when the stored value differs
        // from the bar's current progress, which sets Defines.offset and saves the same value
        // again. A stored 0 skips setProgress entirely.
        int offset = getOffset(this);
        if (offset != 0) {
            seekBar.setProgress(offset);
        }
        if (offset < 0) {
            textView.setText("当前灵敏度减" + (-offset));
        } else if(offset > 0) {
            textView.setText("当前灵敏度加" + offset);
        } else if (offset == 0){
            textView.setText("当前灵敏度为默认");
        }

    }

    /**
     * Returns 0 when nothing has been saved yet, which matches the default text.
     */
    public static  int getOffset(Context cw){
        SharedPreferences sharedPre =  cw.getSharedPreferences(kPreferenceName_Jingdu, Context.MODE_PRIVATE);
        int jd = 0;
        if(sharedPre.contains(kPreferenceName_Jingdu)){
            jd = sharedPre.getInt(kPreferenceName_Jingdu, 0);
        }
        return jd;
    }

    public static void saveOffset(Context cw, int offset){
        SharedPreferences sharedPre = cw.getSharedPreferences(kPreferenceName_Jingdu, Context.MODE_PRIVATE);
        SharedPreferences.Editor toSave = sharedPre.edit();
        toSave.putInt(kPreferenceName_Jingdu, offset);
        toSave.commit();
    }
}
