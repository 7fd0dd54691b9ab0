/*
 * Tests the user-info flow against a local DiaperServer on port 5500, with Build.SERIAL set by
 * reflection as the device identity. At start, MainActivity asks the server and opens the info
 * page when the server wants details, and a saved profile stops the prompt. The Settings page then
 * fills the web form with the serial and the last known network location. The "en" qualifier is
 * why the loaded pages carry the _en suffix.
 */
package com.example.andy.ibeacondiaper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ZenmeNia.JavaScriptinterface;

import diaperserver.DiaperServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

/** Job 13: the user-info query at start, the first-time info page and Settings' user-info page. */
@Config(qualifiers = "en")
public class UserInfoTest extends AppTest {
    /**
     * Its port matches the one DiaperServer.start is given in the tests.
     */
    private static final String HOST = "http://app-host.example:5500/diaper/userinfo/";

    /**
     * Stops the server after each test so the next start can bind port 5500 again.
     */
    @After
    public void stopServer() {
        DiaperServer.stop();
    }

    private static void serial(String serial) {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    /**
     * The query runs off the main thread, so this polls up to 30 times, 100 ms apart (about 3
     * seconds of real time), running posted work each time; it returns null if nothing was started
     * in that time.
     */
    private Intent startedByMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void startAsksForInfoUntilServerHasIt() throws Exception {
        serial("SN0042");
        DiaperServer.start(5500);
        Intent page = startedByMain();
        assertEquals(FaqWebActivity.class.getName(), page.getComponent().getClassName());
        FaqWebActivity faq = Robolectric.buildActivity(FaqWebActivity.class, page).setup().get();
        ShadowWebView web = shadowOf((WebView) faq.findViewById(R.id.webViewFaqWeb));
        // The info page is loaded with the serial as its identify parameter.
        assertEquals(HOST + "info_en.html?identify=SN0042", web.getLastLoadedUrl());
        ((JavaScriptinterface) web.getJavascriptInterface("resetLocalAPI")).infoDone("info");
        idle();
        assertTrue(app.getSharedPreferences(MainActivity.kIsUserReport, 0).getBoolean(MainActivity.kIsUserReport, false));
        assertTrue(faq.isFinishing());
        // Saves a profile for the serial through the server's save endpoint, so the next start has
        // nothing to ask for.
        HttpURLConnection save = (HttpURLConnection) new URL(HOST + "save").openConnection();
        save.setRequestMethod("POST");
        save.setDoOutput(true);
        save.getOutputStream().write("identify=SN0042&name=Ann".getBytes(UTF_8));
        assertEquals(200, save.getResponseCode());
        // With the profile on the server, a new main screen opens nothing.
        assertNull(startedByMain());
    }

    @Test
    public void answerWithoutCodeZeroOpensNothing() throws Exception {
        // An empty serial gets an answer without code zero, so no page is opened.
        serial("");
        DiaperServer.start(5500);
        assertNull(startedByMain());
    }

    @Test
    public void settingsUserInfoPageGetsSerialAndLocation() {
        serial("SN0042");
        // The network provider's last known location is what the page later receives as longitude
        // and latitude.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(116.5);
        here.setLatitude(39.75);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userinfo_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ResetInfoWebActivity> controller = Robolectric.buildActivity(ResetInfoWebActivity.class, intent).setup();
        ResetInfoWebActivity reset = controller.get();
        WebView view = reset.findViewById(R.id.webViewFaqWeb2);
        ShadowWebView web = shadowOf(view);
        String url = HOST + "resetInfo_en.html";
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("resetLocalAPI") instanceof JavaScriptinterface);
        WebViewClient client = web.getWebViewClient();
        // Starting a page load shows a CustomProgress dialog.
        client.onPageStarted(view, url, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgress && progress.isShowing());
        idleFor(500);
        // No JavaScript runs while the page is still loading; the form is filled only after
        // onPageFinished.
        assertNull(web.getLastEvaluatedJavascript());
        client.onPageFinished(view, url);
        idleFor(500);
        assertFalse(progress.isShowing());
        // Both coordinates are passed as strings, together with the serial.
        assertEquals("localInfo('SN0042','116.5','39.75')", web.getLastEvaluatedJavascript());
        // A link to another host is handled by the app: the web view keeps its URL and the link
        // opens in a separate activity.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.example/page.html"));
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("http://other.example/page.html", shadowOf(reset).getNextStartedActivity().getDataString());
        // A link under HOST is loaded inside the web view itself.
        assertTrue(client.shouldOverrideUrlLoading(view, HOST + "resetInfo.html"));
        assertEquals(HOST + "resetInfo.html", web.getLastLoadedUrl());
        // A load error replaces the page with local HTML that carries the error text.
        client.onReceivedError(view, -2, "offline", url);
        assertTrue(web.getLastLoadData().data.contains(reset.getString(R.string.reset_userinfo_error)));
        reset.findViewById(R.id.imageViewFaqWebBack2).performClick();
        assertTrue(reset.isFinishing());
        // After the activity is destroyed, a new location and three seconds of scheduler time must
        // leave the stored longitude unchanged, so location updates stop with the activity.
        controller.destroy();
        here.setLongitude(120.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        idleFor(3000);
        assertEquals("116.5", reset.longitude);
    }
}
