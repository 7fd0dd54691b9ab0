/*
 * Runs a three-page ViewPager (record, home, setting) driven by a bottom tab bar. Each page is an
 * inflated layout handed to a helper object created in initViews. Tab clicks and page swipes both
 * reset the three icons and then highlight the icon for the current page. onCreate must call
 * initViews before initDatas and initEvents, because both use the views and the mTabs list it
 * fills. It always checks the cloud for a newer app version. With a connection it also asks a
 * backend about the user, polls the version, holds a wake lock and, on Android O and later, starts
 * SingASongService; onDestroy and a quick double back press undo this.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ZenmeNia.Defines;
import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.SingASongService;
import com.ZenmeNia.iBeaconService;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    String TAG = "Andy";
    HomeActivity homeActivity;
    private ViewPager mViewpager;
    private PagerAdapter mAdapter;

    private LinearLayout mTabRecord,mTabHome, mTabSetting;
    private ImageButton mRecordImg,mHomeImg,mSettingImg;
    private List<View> mTabs = new ArrayList<View>();
    /**
     * Time in ms of the last back press that showed the quit toast. It starts at 0, so the first
     * press is always more than 2000 ms later and only shows the toast.
     */
    private long mBackTime = 0;

    /** PowerManager.WakeLock对象 */
    PowerManager.WakeLock mWakeLock;
    BroadcastReceiver broadRec;
    public static final String kIsUserReport = "kIsUserReport";

    RecordActivity recordActivity;
    SettingActivity settingActivity;
    /**
     * Created only when onCreate finds a network, so it can stay null; onDestroy checks for that
     * before cancelling.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Android O and later this runs before setContentView, so the reflection tweak is in
        // place before any layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeAndroidPDialog();
        }

        setContentView(R.layout.activity_main);
        initViews();
        initDatas();
        initEvents();

        // Opens the home page (index 1) and highlights its icon at start, through the same handler
        // the tab clicks use.
        onClick(mTabHome);

        //如果有新的版本就更新
        checkAppVersion(true);

        // All network-dependent work sits here. Without a connection there is no user report, no
        // polling timer, no wake lock and no SingASongService start, and mWakeLock and timer stay
        // null.
        if(isNetworkAvailable(this)){
            userInfoReport();
            // Runs checkAppVersion(false) at once and then every 50000 ms (50 s). With false, a
            // newer version is only logged and never shown as a dialog. onDestroy cancels it.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        checkAppVersion(false);
                    }
                    catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            };
            timer.schedule(task, 0, 50000);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock is held from here until onDestroy releases it. It is named after this
            // class.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
            mWakeLock.acquire();

            // This start happens only when the network check passed; onBackPressed stops the same
            // service on quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent mintent= new Intent(this, SingASongService.class);
                startService(mintent);
            }
        }
    }

    /**
     * 返回当前程序版本号
     */
    public static int getLocalVersion(Context ctx) {
        // Stays 0 if the package lookup throws, so any positive remote version code then counts as
        // newer.
        int versionCode = 0;
        try {
            // 包管理器
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            // 包的功能描述类
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);

            // 赋值
            versionCode = packageInfo.versionCode;


            Log.d("TAG", "本软件的版本号。。" + versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * 显示弹框提示,更新最新版本
     */

    private void showNewVersionDialog(String msgContent, String updatePath) {
        // Positive button opens a download page and negative button only dismisses; the dialog is
        // built and shown on the calling thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_alarm))
                .setMessage(msgContent)
                .setPositiveButton(getString(R.string.dialog_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // 跳转到下载页面
                                    String url = "http://apps.example/download/apk/";
                                    Uri uri = Uri.parse(url);
                                    // A null updatePath, or one of 5 characters or fewer, keeps
                                    // the default download page. For example, a 4-character value
                                    // keeps the default and a full URL replaces it.
                                    if (updatePath != null && updatePath.length() > 5) {
                                        uri = Uri.parse(updatePath);
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            uri);
                                    // ACTION_VIEW hands the URI to whatever app handles it; any
                                    // exception, such as no matching handler, is caught and only
                                    // printed.
                                    startActivity(intent);
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }
                        }).setNegativeButton(getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    /**
     * 检测版本更新
     */
    private void checkAppVersion(boolean isTip){
        String className = "APPVersion";
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo("platform","android");

        AVQuery<AVObject> avQuery2 = new AVQuery<>(className);
        //是否启用该信息
        avQuery2.whereEqualTo("isEnable",true);

        try {
            // ANDing the two queries on the same APPVersion class means only rows that are both
            // for the android platform and enabled match.
            AVQuery<AVObject> totalAvQuery = AVQuery.and(Arrays.asList(query, avQuery2));

            // The callback runs after the query finishes. The AVException is not inspected, so a
            // failed query with a null or empty list simply does nothing.
            totalAvQuery.findInBackground(new FindCallback<AVObject>() {
                public void done(List<AVObject> avObjects, AVException avException) {
                    try {
                        if (avObjects != null && !avObjects.isEmpty()) {
                            Iterator<AVObject> iterator = avObjects.iterator();
                            // Only the first row returned is used. No sort order is set, so with
                            // several matching rows the choice depends on the server's order.
                            if (iterator.hasNext()) {
                                AVObject objectTemp = iterator.next();
                                int vCode = objectTemp.getInt("newVersionCode");
                                String changeList = objectTemp.getString("changeList");
                                String updatePath = objectTemp.getString("updatePath");

                                int localCode = getLocalVersion(MainActivity.this);
                                Log.d(TAG, "code:" + vCode +" tip:" + changeList);

                                // The dialog appears only when isTip is true and the remote code
                                // is strictly higher. For example, local 12 with remote 13 shows
                                // it, while local 13 with remote 13 does not.
                                if(localCode < vCode && isTip){
                                    String tip = getString(R.string.app_new_version_tip);
                                    if(changeList != null && changeList.length() > 0){
                                        // The change list is appended after a blank line under the
                                        // standard new-version text.
                                        tip = tip + "\r\n\r\n" + changeList;
                                    }
                                    showNewVersionDialog(tip,updatePath);
                                }

                            }
                        }
                    }
                    catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            });
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetworkAvailable(Context context) {

        // Becomes true as soon as any one network reports CONNECTED; the loop stops at the first
        // match.
        boolean isAvailable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo[]  networkinfo = connectivityManager.getAllNetworkInfo();

            if (networkinfo != null) {

                for (int i = 0;i < networkinfo.length;i ++) {

                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {

                        isAvailable = true;
                        break;

                    }
                }
            }
        }

        return isAvailable;

    }


    private void userInfoReport(){
        // The HTTP exchange runs on its own thread because Android forbids network I/O on the main
        // thread. Only the final navigation is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isShouldUserReport = false;
                HttpURLConnection conn = null;

                try {
                    URL url = new URL("http://api.example:5500/diaper/query");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    // The body is a single form-style pair that identifies the device by
                    // Build.SERIAL. Content-Length uses the string length, which equals the byte
                    // count because writeBytes writes one byte per char.
                    String contentToSentence = "identify="+Build.SERIAL;
                    conn.setRequestProperty("Content-Length", String.valueOf(contentToSentence.length()));
                    conn.setRequestProperty("Cache-Control", "max-age=0");
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(contentToSentence);
                    wr.close();
                    // Only HTTP 200 is read. Any other code, or any exception above, leaves
                    // isShouldUserReport false, so nothing opens.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                        Log.d(TAG, "get usr info:" + response.toString());

                        JSONObject jsonObject = new JSONObject(response.toString());
                        if (jsonObject != null) {
                            int code = jsonObject.getInt("code");
                            // With code 0, a missing value key or a value that is not a JSON
                            // object makes get or getJSONObject throw. The inner catch then sets
                            // the same flag as a null value, so in each of these cases
                            // FaqWebActivity is opened.
                            if (code == 0) {
                                JSONObject infoValue = null;
                                try {
                                    Object ob = jsonObject.get("value");
                                    if(ob != null){
                                        infoValue = jsonObject.getJSONObject("value");
                                    }
                                    if (infoValue == null) {
                                        //先跳转
                                        Log.d(TAG, "get usr info");
                                        isShouldUserReport = true;
                                    }
                                } catch (Exception exp1) {
                                    exp1.printStackTrace();
                                    isShouldUserReport = true;
                                }
                            }
                        }
                    }
                }
                catch (Exception exp){
                    exp.printStackTrace();
                }
                finally {
                    if (conn != null)
                        conn.disconnect();
                }

                // The flag is read on the background thread, and the activity start is posted to
                // the UI thread through runOnUiThread.
                if(isShouldUserReport) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(MainActivity.this,FaqWebActivity.class));
                        }
                    });



                }




            }
        }).start();
    }

    //android P版本错误提示，Detected problems with API compatibility
    private void closeAndroidPDialog(){
        // Each reflection step has its own try block, so a failure in the first does not skip the
        // second. The first only looks up a hidden constructor and makes it accessible, and
        // creates nothing. The second gets the current ActivityThread and sets its
        // mHiddenApiWarningShown field to true.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定控件与变量绑定
     */
    private void initViews(){
        mViewpager = (ViewPager) findViewById(R.id.id_viewpager);
        mTabRecord = (LinearLayout) findViewById(R.id.id_tab_record);
        mTabHome = (LinearLayout) findViewById(R.id.id_tab_home);//middle
        mTabSetting = (LinearLayout) findViewById(R.id.id_tab_setting);

        mRecordImg = (ImageButton)findViewById(R.id.id_tab_record_img);
        mHomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
        mSettingImg = (ImageButton) findViewById(R.id.id_tab_address_img);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View tab1 = mInflater.inflate(R.layout.activity_record,null);
        View tab2 = mInflater.inflate(R.layout.activity_home,null);
        View tab3 = mInflater.inflate(R.layout.activity_setting,null);

        // The order of mTabs fixes the page indices: 0 is record, 1 is home and 2 is setting.
        // onClick, onPageSelected and onResume all rely on these numbers.
        mTabs.add(tab1);    //记录界面
        mTabs.add(tab2);    //主界面
        mTabs.add(tab3);    //个人界面

        //homeViewCode
        homeActivity = new HomeActivity();
        homeActivity.onCreate(this,tab2);

        //recordViewCode
        recordActivity = new RecordActivity();
        recordActivity.onCreate(this,tab1);

        settingActivity = new SettingActivity();
        settingActivity.onCreate(this,tab3);
    }

    /**
     * 响应事件
     */
    private void initEvents(){

        // Any broadcast with the Defines.MSG_BLE_STATE action shows the turn-on-Bluetooth toast.
        // The receiver is registered here unconditionally and unregistered in onDestroy.
        broadRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(MainActivity.this,"请打开蓝牙",Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter intFilter = new IntentFilter(Defines.MSG_BLE_STATE);
        registerReceiver(broadRec, intFilter);

        mTabRecord.setOnClickListener(this);
        mTabHome.setOnClickListener(this);
        mTabSetting.setOnClickListener(this);
        //设置按钮
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and tab clicks reach this when the page changes, because
                // setCurrentItem also fires it. So a click sets the icon twice and still logs the
                // analytics event. Selecting the record page also tells it to refresh its data.
                int currentItem = mViewpager.getCurrentItem();
                resetImgs();
                switch (currentItem) {
                    case 0:
                        mRecordImg.setImageResource(R.mipmap.tab_record_pressed);
                        AVAnalytics.onEvent(MainActivity.this,"查看记录");
                        recordActivity.onHomeViewDataChanged();
                        break;
                    case 1:
                        mHomeImg.setImageResource(R.mipmap.tab_home_pressed);
                        AVAnalytics.onEvent(MainActivity.this,"查看主页");
                        break;
                    case 2:
                        mSettingImg.setImageResource(R.mipmap.tab_setting_pressed);
                        AVAnalytics.onEvent(MainActivity.this,"查看设置");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initDatas() {
        // Pages are the three views built in initViews and are never recreated. instantiateItem
        // attaches the stored view and returns the view itself as the page key, which is why
        // isViewFromObject compares by identity, and destroyItem only detaches it.
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mTabs.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mTabs.get(position));
            }
        };
        //设置UI
        mViewpager.setAdapter(mAdapter);
    }


    private void resetImgs(){
        mRecordImg.setImageResource(R.mipmap.tab_record);
        mHomeImg.setImageResource(R.mipmap.tab_home);
        mSettingImg.setImageResource(R.mipmap.tab_setting);
    }

    @Override
    public void onClick(View v) {
        // All icons are reset first so that only the chosen tab stays highlighted. Ids outside the
        // three tabs leave every icon in its normal state.
        resetImgs();
        //设置点击变色和UI变换
        switch (v.getId()){
            case R.id.id_tab_home:
                mViewpager.setCurrentItem(1);
                mHomeImg.setImageResource(R.mipmap.tab_home_pressed);
                break;
            case R.id.id_tab_record:
                mViewpager.setCurrentItem(0);
                mRecordImg.setImageResource(R.mipmap.tab_record_pressed);
                break;
            case R.id.id_tab_setting:
                mViewpager.setCurrentItem(2);
                mSettingImg.setImageResource(R.mipmap.tab_setting_pressed);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();

        // homeActivity is always created in initViews during onCreate, so it is non-null here.
        homeActivity.onDestroy();

        if(broadRec != null){
            unregisterReceiver(this.broadRec);
        }
        if (mWakeLock != null) {
            // Setting the field to null after release keeps the lock from being released a second
            // time.
            mWakeLock.release();
            mWakeLock = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms quit. For example, a press at t=10000 shows the toast and
        // stores 10000; a press at 11500 gives 1500, which is not over 2000, so the app exits; a
        // press at 12500 instead gives 2500 and shows the toast again.
        if ((System.currentTimeMillis() - mBackTime) > 2000) {
            mBackTime = System.currentTimeMillis();
            //按下的是返回键，如果时间大于2秒让他进行消息提醒
            Toast.makeText(MainActivity.this, getString(R.string.toast_press_again_to_quit), Toast.LENGTH_SHORT).show();
        }
        else {
            Log.d(TAG, "manual exist ********");
            // The shared exit flag is set before the iBeacon and song services are stopped and the
            // Oreo scan is ended.
            Defines.isExitByManual = true;
            Intent iService = new Intent(this, iBeaconService.class);
            this.stopService(iService);

            Intent mintent= new Intent(this, SingASongService.class);
            this.stopService(mintent);

            DeviceMrg.getInstance(MainActivity.this).stopOreoScan();
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceMedia.stopNotification();
        int curItem =  mViewpager.getCurrentItem();


        // On resume, only the setting page (index 2) is told to refresh, and only if it is the
        // page currently shown.
        if (curItem == 2) {
            settingActivity.onResume();
        }


        // These analytics resume calls are paired with the pause calls in onPause.
        AVAnalytics.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        MobclickAgent.onPause(this);
    }


}
