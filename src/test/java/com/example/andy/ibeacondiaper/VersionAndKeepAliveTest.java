/*
 * Tests the new-version prompt built from an APPVersion cloud row, the SingASongService keep-alive
 * loop, and Home's first-run guide dialog. Rows are saved through CloudTest.save, and
 * MainActivity's start shows the update dialog from them. The keep-alive test starts the service,
 * waits on the real clock until its MediaPlayer plays, and then follows the BLE scanner shadow
 * through the service's scan cycle and its restart after destroy.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.Control.CheckboxAlertDialog;
import com.ZenmeNia.Defines;
import com.ZenmeNia.DeviceMrg;
import com.ZenmeNia.SingASongService;
import com.avos.avoscloud.AVQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Job 14: the new version dialog; job 15: SingASongService's loop and restart, and Home's guide dialog. */
public class VersionAndKeepAliveTest extends AppTest {

    /**
     * Saves one Android APPVersion row with the given enabled flag, version code and update path,
     * and a fixed change list.
     */
    static void version(boolean enabled, int code, String path) {
        CloudTest.save("APPVersion", "platform", "android", "isEnable", enabled, "newVersionCode", code,
                "changeList", "1. fixes", "updatePath", path);
    }

    /**
     * Confirms the latest alert and returns the URL of the activity that the confirmation started.
     */
    String openedAfterUpdate(MainActivity main) {
        WettingAlarmTest.clickPositive();
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void newerVersionShowsTipAndUpdateOpensItsPath() {
        // Code 2 counts as newer here: the dialog shows the tip, a blank line, then the change
        // list.
        version(true, 2, "http://dl.example/app-2.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(main.getString(R.string.app_new_version_tip) + "\r\n\r\n1. fixes", WettingAlarmTest.alarm());
        assertEquals("http://dl.example/app-2.apk", openedAfterUpdate(main));
    }

    @Test
    public void versionRowBranches() throws InterruptedException {
        version(true, 2, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // An empty update path falls back to a fixed download URL.
        assertEquals("http://apps.example/download/apk/", openedAfterUpdate(main));
        // Clears the saved rows and the dialog record so the next start is judged only on the two
        // new rows.
        AVQuery.clearAll();
        ShadowAlertDialog.reset();
        version(false, 2, "");
        version(true, 1, "");
        // Takes a snapshot of the live threads, so the Timer thread the next start creates can be
        // found as the new "Timer-" thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Neither a disabled row nor a row with code 1 brings up the update dialog.
        assertNull(WettingAlarmTest.alarm());
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        // Destroying the activity must end its timer thread within two seconds of the join.
        second.destroy();
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    /**
     * Catches the MediaPlayer the service creates, then polls every 20 ms up to 250 times (5
     * seconds) until it plays, because playback starts off the calling thread.
     */
    MediaPlayer startSong(ServiceController<SingASongService> service) throws InterruptedException {
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
        service.create().startCommand(0, 1);
        for (int i = 0; i < 250 && (player.get() == null || !player.get().isPlaying()); i++) {
            Thread.sleep(20);
        }
        assertTrue(player.get().isPlaying());
        return player.get();
    }

    @Test
    public void keepAliveLoopsRestartsScanAndRestartsItself() throws InterruptedException {
        // Creates the device manager first, so the adapter and its LE scanner exist before the
        // scanner shadow is taken.
        DeviceMrg.getInstance(app);
        ShadowBluetoothLeScanner scanner = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner());
        ServiceController<SingASongService> service = Robolectric.buildService(SingASongService.class);
        MediaPlayer player = startSong(service);
        // The service runs in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        idleFor(500);
        assertTrue(player.isPlaying());
        // Half a second in, one scan is active; after another half second none is, while the song
        // keeps playing.
        assertEquals(1, scanner.getActiveScans().size());
        idleFor(500);
        assertTrue(player.isPlaying());
        assertEquals(0, scanner.getActiveScans().size());
        // When the service is destroyed it starts itself again, and one second later scanning is
        // active again.
        service.destroy();
        assertEquals(SingASongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idleFor(1000);
        assertEquals(1, scanner.getActiveScans().size());

        // With a manual exit flagged, destroying the service must not restart it.
        Defines.isExitByManual = true;
        ServiceController<SingASongService> exited = Robolectric.buildService(SingASongService.class);
        startSong(exited);
        exited.destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void guideDialogShowsUntilTickedAndConfirmOpensGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        // A first main screen shows the checkbox guide dialog.
        assertTrue(guide instanceof CheckboxAlertDialog && guide.isShowing());
        // Ticking the box before confirming both opens the guide URL and stops the dialog from
        // coming back.
        guide.findViewById(R.id.checkbox_dialog_box).performClick();
        guide.findViewById(R.id.checkbox_dialog_confirm).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://guide.example/guide/background.html", page.getDataString());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the first one, so the second main screen showed no guide.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }
}
