/*
 * Settings screen hosted through ParentSubActivity, working on the inherited thisRef activity and
 * mainViewRef view. Its rows open the about, user info, offset and web guide screens. The search
 * row either opens SearchDeviceActivity or, when a device is already locked, asks to unbind it.
 * Three switches mirror alarm flags kept in SharedPreferences, each in its own file named after
 * its key, and the static getters let other code read those flags. The bound-device line is
 * rebuilt on creation and on every resume, so it shows changes made on other screens.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ZenmeNia.DeviceMrg;

public class SettingActivity extends ParentSubActivity {
    Switch wetSwitch;
    Switch temperatureSwitch;
    Switch distanceSwitch;

    /**
     * Each string is both the preferences file name and the key inside it, so changing one string
     * orphans the stored setting.
     */
    static final String kPreferenceName_WET = "wetWaings3";
    static final String kPreferenceName_Temperature = "tempreatureWaring";
    static final String kPreferenceName_Distance = "distanceWaing";

    @Override
    protected void onCreate(Activity activity, View mainView) {
        super.onCreate(activity, mainView);
        initUIControl();
    }

    private void initUIControl() {
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        // Also rerun from onResume.
        refreshDeviceBindState();

        LinearLayout aboutLayout = (LinearLayout)mainViewRef.findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisRef.startActivity(new Intent(thisRef, AboutActivity.class));
            }
        });

        LinearLayout userInfoLayout = (LinearLayout)mainViewRef.findViewById(R.id.userinfo_layout);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisRef.startActivity(new Intent(thisRef, ResetInfoWebActivity.class));
            }
        });

        LinearLayout guideLayout = (LinearLayout)mainViewRef.findViewById(R.id.guide_layout);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the guide in whatever app handles web links.
                final String url = "http://guide.diaper-app.example/guide/background.html";
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                thisRef.startActivity(it);
            }
        });

        LinearLayout searchLayout = (LinearLayout)mainViewRef.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDeviceBtClick();
            }
        });

        LinearLayout offsetLayout = (LinearLayout)mainViewRef.findViewById(R.id.offset_layout);
        offsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisRef.startActivity(new Intent(thisRef, OffsetActivity.class));
            }
        });

        wetSwitch = (Switch)mainViewRef.findViewById(R.id.set_switch_wet);
        // The stored value is applied before the listener is attached, so loading it does not
        // write it straight back.
        wetSwitch.setChecked(isWetWarning(thisRef)); //Preference 读取
        wetSwitch.setOnCheckedChangeListener(wetListener);

        temperatureSwitch = (Switch)mainViewRef.findViewById(R.id.set_switch_tempreature);
        temperatureSwitch.setChecked(isTemperatureWarning(thisRef)); //Preference 读取
        temperatureSwitch.setOnCheckedChangeListener(temperatureListener);

        distanceSwitch = (Switch)mainViewRef.findViewById(R.id.set_switch_distance);
        distanceSwitch.setChecked(isDistanceWarning(thisRef));
        distanceSwitch.setOnCheckedChangeListener(distanceListener);
    }

    private void bindDeviceBtClick() {
        //search device;
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        // With no locked device, search opens directly. With one, the user must first confirm
        // unbinding.
        if (!deviceMrg.isLockMode()) {
            // Cleared so that binding in SearchDeviceActivity only finishes and returns here,
            // instead of also opening MainActivity.
            SearchDeviceActivity.isFromWelcome = false;
            thisRef.startActivity(new Intent(thisRef, SearchDeviceActivity.class));
        } else {
            AlertDialog myDialog = new AlertDialog.Builder(thisRef)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_unbind_tip)
                    .setNegativeButton(thisRef.getString(R.string.dialog_cancel), null)
                    .setPositiveButton(thisRef.getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
                                    // After unlocking, the label is set straight to the bind tip
                                    // rather than going through refreshDeviceBindState.
                                    deviceMrg.unLockDevice();
                                    TextView txtView = (TextView) mainViewRef.findViewById(R.id.setting_bind_text);
                                    txtView.setText(R.string.dialog_bind_tip);
                                }
                            }).create();
            // Only the two buttons can close the dialog.
            myDialog.setCancelable(false);
            myDialog.show();
        }
    }

    // ----采用Preference的方法来存储设置，如果想在别的地方读取该值，可以使用下面的方法读取-------//

    public static boolean isWetWarning(Context context) {
        // The wet warning defaults to on when nothing has been saved. The temperature and distance
        // flags default to off.
        boolean result = true;
        SharedPreferences preferences = context.getSharedPreferences(kPreferenceName_WET, Context.MODE_PRIVATE);
        if (preferences.contains(kPreferenceName_WET)) {
            Log.d("TAG", "contains");
            result = preferences.getBoolean(kPreferenceName_WET, true);
        } else {
            Log.d("TAG", "no contansss");
        }
        return result;
    }

    public static void saveWet(Context context, final boolean isWet) {
        Log.d("TAG", "save " + isWet);
        SharedPreferences.Editor editor = context.getSharedPreferences(kPreferenceName_WET, Context.MODE_PRIVATE).edit();
        editor.putBoolean(kPreferenceName_WET, isWet);
        // commit writes synchronously and returns whether it succeeded, but the result is not
        // checked.
        editor.commit();
    }

    CompoundButton.OnCheckedChangeListener wetListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle is saved immediately, so nothing needs saving when the screen is left.
            saveWet(thisRef, isChecked);
        }
    };

    /**
     * Both the missing-key branch and getBoolean's default give false, so this behaves like
     * isDistanceWarning.
     */
    public static boolean isTemperatureWarning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(kPreferenceName_Temperature, Context.MODE_PRIVATE);
        if (preferences.contains(kPreferenceName_Temperature)) {
            return preferences.getBoolean(kPreferenceName_Temperature, false);
        }
        return false;
    }

    public static void saveTemperature(Context context, final boolean isSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences(kPreferenceName_Temperature, Context.MODE_PRIVATE).edit();
        editor.putBoolean(kPreferenceName_Temperature, isSet);
        editor.commit();
    }

    CompoundButton.OnCheckedChangeListener temperatureListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveTemperature(thisRef, isChecked);
        }
    };

    public static boolean isDistanceWarning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(kPreferenceName_Distance, Context.MODE_PRIVATE);
        // A missing key makes getBoolean return the false default directly.
        return preferences.getBoolean(kPreferenceName_Distance, false);
    }

    public static void saveDistance(Context context, final boolean isSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences(kPreferenceName_Distance, Context.MODE_PRIVATE).edit();
        editor.putBoolean(kPreferenceName_Distance, isSet);
        editor.commit();
    }

    CompoundButton.OnCheckedChangeListener distanceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveDistance(thisRef, isChecked);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when returning from SearchDeviceActivity or after an unbind, so the label shows the
        // current bound id.
        refreshDeviceBindState();
    }

    private void refreshDeviceBindState() {
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        TextView txtView = (TextView)mainViewRef.findViewById(R.id.setting_bind_text);
        String bindText = thisRef.getString(R.string.setting_bind_tip);
        if (deviceMrg.isLockMode()) {
            // A locked id of 4096 gives the tip text followed by ": 00001000".
            String idText = String.format("%08X", deviceMrg.getLockedDeviceId());
            bindText = bindText+": "+idText;
        }
        // With no locked device, the label shows the tip text alone.
        txtView.setText(bindText);
    }
}
