/*
 * Loads the user-info form in a WebView, picking a localized page by language and adding the
 * device serial to the query. The page's script bridge leads to userInfoReport, which saves the
 * done flag in preferences and closes the open page on the UI thread. The static openPage field
 * links that static call to the live activity: onCreate sets it and onDestroy clears it. A load
 * failure replaces the page with a local error message.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.JavaScriptinterface;

import java.util.Locale;

/**
 * The first-time user info form. MainActivity opens it when the server holds no info for this
 * phone; the page calls resetLocalAPI.infoDone("info") once the form is sent.
 */
public class FaqWebActivity extends Activity {
    /**
     * The page created most recently, or null once it is destroyed; it is also read from the
     * script's thread.
     */
    private static FaqWebActivity openPage = null;

    ImageView ivBack;
    WebView wvFaq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_faq_web);
        openPage = this;

        String url = "http://app-host.example:5500/diaper/userinfo/info.html";
        // Any language code not ending in zh gets the English form.
        if (!Locale.getDefault().getLanguage().endsWith("zh"))
            url = "http://app-host.example:5500/diaper/userinfo/info_en.html";
        url += "?identify=" + Build.SERIAL;
        final String page = url;

        final String errorHtml = "<html><body><h1>" + getString(R.string.faq_info_error) + "</h1></body></html>";
        ivBack = (ImageView) findViewById(R.id.imageViewFaqWebBack);
        wvFaq = (WebView) findViewById(R.id.webViewFaqWeb);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wvFaq.getSettings().setJavaScriptEnabled(true);
        wvFaq.addJavascriptInterface(new JavaScriptinterface(), "resetLocalAPI");
        wvFaq.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Link handling is left to ResetInfoWebActivity.openOutside, which gets this
                // page's full address and the clicked link.
                return ResetInfoWebActivity.openOutside(FaqWebActivity.this, page, link);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
            }
        });
        wvFaq.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared first so that an older page destroyed after a newer one has opened does not
        // clear the newer one.
        if (openPage == this)
            openPage = null;
    }

    /**
     * Records that the user's info was given and closes the page when it is open. The page's
     * script calls this off the main thread.
     */
    public static void userInfoReport() {
        // Read once into a local, so the null check and the later finish() use the same page even
        // if onDestroy clears the field in between.
        final FaqWebActivity page = openPage;
        DeviceMrg mrg = DeviceMrg.getCurrentInstance();
        // Without an open page the manager's application context is used; with neither, the flag
        // is simply not saved.
        Context context = page != null ? page : (mrg != null ? mrg.getApplicationContext() : null);
        if (context != null) {
            context.getSharedPreferences(MainActivity.kIsUserReport, Context.MODE_PRIVATE).edit()
                    .putBoolean(MainActivity.kIsUserReport, true).commit();
        }
        if (page != null) {
            page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.finish();
                }
            });
        }
    }
}
