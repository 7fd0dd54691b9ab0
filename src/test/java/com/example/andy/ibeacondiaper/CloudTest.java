/*
 * Checks what the app writes to the cloud store as sensor readings arrive, and how rows placed
 * there beforehand change its behaviour. save and find take alternating key and value arguments:
 * save writes one row, and find returns the rows matching all pairs, or every row of the class
 * when none are given.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.*;

import com.ZenmeNia.DeviceMrg;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import org.junit.Test;

import java.util.List;

/** Job 18: cloud records of events, window states, per-reading logs and devices; cloud parameters. */
public class CloudTest extends AppTest {

    static void save(String className, Object... keysAndValues) {
        AVObject row = new AVObject(className);
        // Arguments must come in pairs with String keys; an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        row.saveInBackground();
    }

    static List<AVObject> find(String className, Object... keysAndValues) {
        AVQuery<AVObject> query = new AVQuery<>(className);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            query.whereEqualTo((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return query.find();
    }

    @Test
    public void wettingSavesEventAndWindowState() {
        startMainBound();
        sensor(ID, 3, 50);
        sensor(ID, 3, 66);
        // A rise from 50 to 66 saves the event with both values, plus a window state that lists
        // the readings, each after a dash.
        assertEquals(1, find("HumidityEvent", "deviceID", ID, "beforeValue", 50, "nowValue", 66,
                "eventInfo", "第一次尿湿了--50-66").size());
        assertEquals(1, find("HumidityEventWindowState", "deviceID", ID, "curNumber", 66, "windowNumbers", "-50-66").size());
    }

    @Test
    public void perReadingLogsOnlyForEnabledDevice() {
        // Each of these rows misses one condition (disabled, another ID, another platform), and
        // none of them turns logging on.
        save("ValidDeviceHumidityParamLog", "Platform", 1, "DeviceID", ID, "enable", false);
        save("ValidDeviceHumidityParamLog", "Platform", 1, "DeviceID", ID + 1, "enable", true);
        save("ValidDeviceHumidityParamLog", "Platform", 2, "DeviceID", ID, "enable", true);
        startMainBound();
        sensor(ID, 3, 50);
        sensor(ID, 3, 52);
        assertEquals(0, find("HumidityParamLog").size());
        save("ValidDeviceHumidityParamLog", "Platform", 1, "DeviceID", ID, "enable", true);
        // Advances the clock 50 s before the next readings; only after this does the newly enabled
        // row take effect.
        idleFor(50_000);
        sensor(ID, 3, 53);
        sensor(ID, 3, 54);
        assertEquals(1, find("HumidityParamLog", "deviceID", ID, "value", 54).size());
    }

    @Test
    public void deviceInfoSavedOncePerNewlyBoundId() {
        DeviceMrg mrg = DeviceMrg.getInstance(app);
        mrg.lockDevice(ID, MAC);
        idle();
        // Binding the same ID again adds no second DeviceInfo row, but a new ID does.
        mrg.lockDevice(ID, MAC);
        idle();
        assertEquals(1, find("DeviceInfo", "deviceID", ID).size());
        mrg.lockDevice(ID + 1, MAC);
        idle();
        assertEquals(2, find("DeviceInfo").size());
    }

    @Test
    public void enabledParamsReplaceThresholds() {
        save("Params", "isEnable", false, "EventPeeWhenUnderLine", 100);
        save("Params", "isEnable", true, "EventPeeWhenUnderLine", 30, "EventChangeDiaper", 10, "EventKick", 2,
                "HumidityMonitorWindowsForAndroid", 5, "EventPeeWhenAboveLine", 8, "HumidityDivisionLine", 70,
                "HumidityLevelMore", 70, "HumidityLevelMost", 91);
        startMainBound();
        sensor(ID, 3, 50);
        // The enabled row wins over the disabled one. From 50 to 70 is a rise of 20, below its 30,
        // and gives neither alarm nor event, while 81, a rise of 31, is saved.
        sensor(ID, 3, 70);
        assertNull(WettingAlarmTest.alarm());
        assertEquals(0, find("HumidityEvent").size());
        sensor(ID, 3, 81);
        assertEquals(1, find("HumidityEvent", "nowValue", 81).size());
    }
}
