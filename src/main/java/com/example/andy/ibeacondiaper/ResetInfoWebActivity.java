/*
 * Shows a user-info page in a WebView, picking a Chinese or English URL by locale, and starts a
 * repeating location client when the activity is created. Two events must both happen before
 * native data is pushed to the page: the page finishing its load and a longitude arriving.
 * Whichever comes second calls updateNativeInfoToWebView, which runs the page's localInfo
 * JavaScript function once with the device serial and coordinates. Links to a host other than the
 * page's open outside through openOutside. A progress dialog covers loading, and a local error
 * page replaces the content when loading fails.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.ZenmeNia.JavaScriptinterface;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ResetInfoWebActivity extends Activity {
    ImageView ivBack;
    WebView wvFaq;
    /**
     * Replaced in onCreate for non-Chinese locales. It is also the reference host that
     * shouldOverrideUrlLoading compares each link against.
     */
    String url = "http://app-host.example:5500/diaper/userinfo/resetInfo.html";
    private String TAG = "DiaperDev";
    private CustomProgress customProgress = null;
    private String errorHtml = "";
    Geocoder geocoder;
    String latitude;
    String longitude;
    /**
     * isUpdate is set as soon as the JavaScript call is scheduled, which makes the push one-shot.
     * isWebPageLoaded is set in onPageFinished.
     */
    boolean isUpdate = false;
    boolean isWebPageLoaded = false;

    public LocationClient mLocationClient = null;
    private MyLocationListener myListener = new MyLocationListener();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!isZh(this))
            url = "http://app-host.example:5500/diaper/userinfo/resetInfo_en.html";

        // The client starts before the layout is set, so a fix can arrive before the page loads.
        // In that case the push waits until onPageFinished sees a non-null longitude.
        mLocationClient = new LocationClient( getApplicationContext() );
        mLocationClient.registerNotifyLocationListener(myListener);
        //注册位置监听函数
        //初始化定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // A 1000 ms scan span makes the client report repeatedly, and each report goes to
        // myListener.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 5 × 60 × 1000 gives 300000 ms, which is five minutes.
        option.setWifiCacheTimeOut(5*60*1000);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resetinfo_web);

        ivBack = (ImageView) findViewById(R.id.imageViewFaqWebBack2);
        wvFaq = (WebView) findViewById(R.id.webViewFaqWeb2);
        // Built from a localized string so that onReceivedError can show it in place of the failed
        // page.
        errorHtml = "<html><body><h1>"+getString(R.string.reset_userinfo_error)+"</h1></body></html>";

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ResetInfoWebActivity.this.finish();
            }
        });
        // Exposes the bridge object to the page's JavaScript under the name resetLocalAPI.
        wvFaq.addJavascriptInterface(new JavaScriptinterface(), "resetLocalAPI");
        WebSettings webSettings = wvFaq.getSettings();
        webSettings.setJavaScriptEnabled(true);         // 设置与Js交互的权限
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);               // 支持使用缩放来查看网页
        webSettings.setBuiltInZoomControls(true);       // 显示原生的缩放控件
        webSettings.setDisplayZoomControls(false);      // 不显示缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭 webview 中缓存
        webSettings.setAllowFileAccess(true);           // 设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");

        wvFaq.loadUrl(url);

        wvFaq.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // 网页加载完成
                    if (customProgress != null) {
                        customProgress.dismiss();
                        //提示加载完成
                        Toast.makeText(ResetInfoWebActivity.this, getString(R.string.loading_done), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        wvFaq.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The dialog is created only on the first page start. customProgress stays
                // non-null after being dismissed, so later page starts do not create another
                // dialog.
                if (customProgress == null) {
                    customProgress = CustomProgress.show(ResetInfoWebActivity.this,
                            getString(R.string.loading), true, null);
                    customProgress.setCancelable(false);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true so the WebView never navigates by itself. Same-host links
                // are loaded into this view explicitly, and all others are handed to openOutside.
                if (!openOutside(ResetInfoWebActivity.this, ResetInfoWebActivity.this.url, url))
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isWebPageLoaded = true;
                super.onPageFinished(view, url);
                if (customProgress != null) {
                    customProgress.dismiss();
                }
                //提示加载完成
                Toast.makeText(ResetInfoWebActivity.this, getString(R.string.loading_done), Toast.LENGTH_SHORT).show();
                wvFaq.getSettings().setJavaScriptEnabled(true);
                Log.e(TAG, "web load 结束");
                // A non-null longitude means a fix arrived before the page finished. Without one,
                // the location listener triggers the push when the first fix arrives.
                if (longitude != null) {
                    Log.e(TAG, "web load 结束，更新category");
                    updateNativeInfoToWebView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The Chinese locale loads the error page with loadDataWithBaseURL and a null
                // base; other locales use loadData. Both use the same errorHtml.
                if (isZh(ResetInfoWebActivity.this))
                    view.loadDataWithBaseURL(null, errorHtml , "text/html",  "UTF-8", null);
                else
                    view.loadData(errorHtml, "text/html", "UTF-8");
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client reports the location every second until it is stopped.
        mLocationClient.stop();
    }

    /**
     * A link off the host of the page that carries the bridge opens in the browser instead, so
     * that no other page can call the bridge. Returns whether it did.
     */
    static boolean openOutside(Activity activity, String pageUrl, String link) {
        Uri uri = Uri.parse(link);
        // Only the hosts are compared, so a link to another path or scheme on the same host stays
        // in the WebView.
        if (Uri.parse(pageUrl).getHost().equals(uri.getHost()))
            return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return true;
    }

    private static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
    private void updateNativeInfoToWebView()
    {
        // Both conditions are required, and isUpdate is set before posting, so later calls from
        // the listener or from onPageFinished do nothing.
        if (!isUpdate && isWebPageLoaded)
        {
            isUpdate = true;
            // The Handler binds to the calling thread's looper, and the run happens 100 ms after
            // either trigger.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e(TAG, "********************* 更新设备web category");
                    // Longitude comes before latitude in the call. With longitude "120.5" and
                    // latitude "30.25", the command is localInfo('serial','120.5','30.25') with
                    // the device serial in the first slot.
                    String cmdStr = "localInfo('" + Build.SERIAL + "','" + longitude + "','" + latitude + "')";
                    wvFaq.evaluateJavascript(cmdStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                    // The bridge is added again under the same name, which the WebView applies
                    // from its next page load.
                    wvFaq.addJavascriptInterface(new JavaScriptinterface(), "resetLocalAPI");
                }
            }, 100);
        }
    }
    private void showLocation(Location location) {
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            Log.e("经纬度信息：", longitude + "  " + latitude);
            try {
                if (geocoder != null) {
                    Address addr = null;
                    List<Address> addressList = null;
                    addressList = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    addr = addressList.get(0);
                    String countryName = addr.getCountryName();
                    Log.i(TAG, "countryName = " + countryName);
                    String locality = addr.getLocality();
                    Log.i(TAG, "locality = " + locality);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each non-null fix overwrites both coordinate strings and tries the push. After the first
     * push the coordinates keep updating but are not sent again.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location){

                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                Log.e(TAG, "获取到位置信息，更新category");
                updateNativeInfoToWebView();
                Log.d(TAG, "baidu location update " +longitude +"-"+latitude);
            }
        }

    }
}
