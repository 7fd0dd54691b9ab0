/*
 * Lets the user take a newly reported device and bind it. A broadcast carrying a device id and MAC
 * shows the id and enables the bind button. Pressing bind passes the id and MAC to
 * DeviceMrg.lockDevice and closes the screen, opening MainActivity first only when the static
 * isFromWelcome flag is set. On first launch a privacy dialog must be accepted or the process
 * exits, and both receivers registered in onCreate are unregistered in onDestroy.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenmeNia.Defines;
import com.ZenmeNia.DeviceMrg;

//扫描新设备并绑定
public class SearchDeviceActivity extends Activity {
    /**
     * Static, so the caller sets it before starting this activity: WelcomeActivity sets it to true
     * and SettingActivity sets it to false. Only bindBtClick reads it.
     */
    public static boolean isFromWelcome = false;

    Button bindBt;
    TextView valueText;

    /**
     * -1 means no device has been reported yet, and bindBtClick skips locking while it holds -1.
     * mac stays null until the same broadcast fills both fields.
     */
    int deviceID = -1;
    String mac = null;
    BroadcastReceiver broadRec = null;
    BroadcastReceiver bleBroadRec = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_device);
        initControl();
        broadRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the id extra yields -1 and is ignored, so a device shown
                // earlier stays on screen.
                int deviceIDTemp = intent.getIntExtra(Defines.PARAM_DEVICE_ID, -1);
                if (-1 != deviceIDTemp) {
                    deviceID = deviceIDTemp;
                    mac = intent.getStringExtra(Defines.PARAM_DEVICE_MAC);
                    // Prints the id as eight zero-padded upper-case hex digits, so 255 shows as
                    // 000000FF. SettingActivity uses the same format for the bound id.
                    String idText = String.format("%08X", deviceID);
                    valueText.setText(idText);
                    // Binding becomes possible only once a device id is known.
                    bindBt.setEnabled(true);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Defines.MSG_NEW_DEVICE);
        registerReceiver(broadRec, filter);
        bleBroadRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every MSG_BLE_STATE broadcast shows this prompt, and the intent's contents are
                // not read.
                Toast.makeText(SearchDeviceActivity.this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter bleFilter = new IntentFilter(Defines.MSG_BLE_STATE);
        registerReceiver(bleBroadRec, bleFilter);

        showPrivacy();
    }

    private void showPrivacy() {
        final SharedPreferences preferences = getSharedPreferences("kPreferencePrivacy", Context.MODE_PRIVATE);
        // The key's presence, not its value, marks acceptance, so the dialog appears on every
        // launch until OK has been pressed once.
        if (!preferences.contains("kPreferencePrivacyKey")) {
            TextView tv = new TextView(this);
            tv.setText("隐私条款");
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
            tv.setTextColor(Color.BLUE);
            // LayoutParams takes raw pixels, so the link is fixed at 80 by 50 pixels whatever the
            // screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 50);
            tv.setLayoutParams(layoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final String url = "http://www.diaper-app.example/doc/PrivacyPolicy.html";
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception exp1) {
                        exp1.printStackTrace();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_privacy_title))
                    .setMessage(getString(R.string.dialog_privacy_body)).setView(tv).setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = getSharedPreferences("kPreferencePrivacy", Context.MODE_PRIVATE).edit();
                            editor.putInt("kPreferencePrivacyKey", 1);
                            // commit writes synchronously, so acceptance is stored before the
                            // dialog closes.
                            editor.commit();
                        }
                    }).setCancelable(false).setNegativeButton(getString(R.string.dialog_privacy_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining ends the whole process, and setCancelable(false) means the
                            // dialog cannot be dismissed any other way.
                            System.exit(0);
                        }
                    });
            builder.show();
        }
    }

    View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bindBtClick(v);
        }
    };

    void initControl() {
        valueText = (TextView) findViewById(R.id.search_value_textview);
        bindBt = (Button) findViewById(R.id.search_bind_bt);
        bindBt.setOnClickListener(btListener);
        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.search_cancle_bt);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Cancel always opens MainActivity, whatever isFromWelcome holds.
                Intent intent = new Intent(SearchDeviceActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    void bindBtClick(View view) {
        // Pressing bind when no device has been received only closes the screen and locks nothing.
        if (-1 != deviceID) {
            DeviceMrg deviceMrg = DeviceMrg.getInstance(this);
            deviceMrg.lockDevice(deviceID, mac);
        }

        // When this screen came from the welcome flow there is no screen behind it, so
        // MainActivity is opened. From settings, finishing alone returns there.
        if(SearchDeviceActivity.isFromWelcome) {
            Intent intent = new Intent(SearchDeviceActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate must be unregistered here, or it would outlive the
        // activity.
        if (broadRec != null) {
            unregisterReceiver(broadRec);
        }
        if (bleBroadRec != null) {
            unregisterReceiver(bleBroadRec);
        }
    }
}
