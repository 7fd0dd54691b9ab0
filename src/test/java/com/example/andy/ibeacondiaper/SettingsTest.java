/*
 * Covers the Settings tab and the screens it opens: the three alarm switches and their saved
 * values, the bound-device line and unbinding, the entry rows, the sensitivity offset, and the
 * About version. Clicks go through real view clicks. Started activities are read back from the
 * Robolectric shadow's queue of started intents.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ZenmeNia.Defines;
import com.ZenmeNia.iBeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 (settings), 11 (sensitivity offset) and 12 (about). */
public class SettingsTest extends AppTest {

    /**
     * Clicks the view, then pops the next intent the activity started; the result is null when the
     * click started nothing.
     */
    private static Intent tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void alarmSwitchesDefaultAndSave() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch wet = main.findViewById(R.id.set_switch_wet);
        Switch temperature = main.findViewById(R.id.set_switch_tempreature);
        Switch distance = main.findViewById(R.id.set_switch_distance);
        // Default state: the wet alarm is on, and the temperature and distance alarms are off, in
        // both storage and the switches.
        assertTrue(SettingActivity.isWetWarning(app) && wet.isChecked());
        assertFalse(SettingActivity.isTemperatureWarning(app) || temperature.isChecked());
        assertFalse(SettingActivity.isDistanceWarning(app) || distance.isChecked());
        // Each click flips one switch, and the static getters must see the new value at once, so
        // the setting is saved when the switch changes.
        wet.performClick();
        temperature.performClick();
        distance.performClick();
        assertFalse(SettingActivity.isWetWarning(app));
        assertTrue(SettingActivity.isTemperatureWarning(app));
        assertTrue(SettingActivity.isDistanceWarning(app));
    }

    @Test
    public void bindLineUnbindAndEntries() {
        MainActivity main = startMainBound();
        assertEquals(main.getString(R.string.setting_bind_tip) + ": 0003ABCD", text(main, R.id.setting_bind_text));
        // A temperature reading comes in before unbinding, so the "--" asserted later shows that
        // unbinding clears the Home readings.
        sensor(ID, 2, 36);
        // While a sensor is bound, the search row first asks for confirmation in a dialog; its
        // positive button unbinds.
        main.findViewById(R.id.search_layout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.dialog_bind_tip), text(main, R.id.setting_bind_text));
        assertEquals(main.getString(R.string.home_not_connected), text(main, R.id.action_label));
        assertEquals("--", text(main, R.id.tempreature_label));
        // Once unbound, the same search row opens SearchDeviceActivity directly instead of asking.
        assertEquals(SearchDeviceActivity.class.getName(), tap(main, R.id.search_layout).getComponent().getClassName());
        assertEquals(OffsetActivity.class.getName(), tap(main, R.id.offset_layout).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tap(main, R.id.about_layout).getComponent().getClassName());
        assertEquals(ResetInfoWebActivity.class.getName(), tap(main, R.id.userinfo_layout).getComponent().getClassName());
        // The guide row opens a URL with ACTION_VIEW rather than an app screen.
        Intent guide = tap(main, R.id.guide_layout);
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://guide.diaper-app.example/guide/background.html", guide.getDataString());
    }

    @Test
    public void offsetShownSavedAndLoadedAtStart() {
        OffsetActivity offset = Robolectric.buildActivity(OffsetActivity.class).setup().get();
        // With no saved offset the tip reports the default sensitivity.
        assertEquals("当前灵敏度为默认", text(offset, R.id.jingdu_tip));
        SeekBar bar = offset.findViewById(R.id.seekBar);
        // The bar's range is -5 to 5, so a progress value is the signed offset itself.
        assertEquals(-5, bar.getMin());
        assertEquals(5, bar.getMax());
        bar.setProgress(3);
        assertEquals("当前灵敏度加3", text(offset, R.id.jingdu_tip));
        bar.setProgress(-3);
        assertEquals("当前灵敏度减3", text(offset, R.id.jingdu_tip));
        // Moving the bar writes the value straight into Defines.offset.
        assertEquals(-3, Defines.offset);
        // Clears the in-memory value so that the service's startup has to load -3 from storage for
        // the next check to pass.
        Defines.offset = 0;
        Robolectric.buildService(iBeaconService.class).create();
        assertEquals(-3, Defines.offset);
        // A new OffsetActivity restores both the bar position and the tip text from the saved -3.
        OffsetActivity again = Robolectric.buildActivity(OffsetActivity.class).setup().get();
        assertEquals(-3, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals("当前灵敏度减3", text(again, R.id.jingdu_tip));
    }

    @Test
    public void aboutShowsVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is the label string, one space, then the version name "1.0".
        assertEquals(about.getString(R.string.about_version) + " 1.0", text(about, R.id.about_version_text));
    }
}
