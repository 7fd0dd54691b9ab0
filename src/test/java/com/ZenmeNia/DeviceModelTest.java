/*
 * Drives DeviceModel directly through onRefresh and records each listener callback as a short tag:
 * T or T! with a temperature, D with a humidity degree, R for an event with negative action, and E
 * action:wet for the rest. feed clears the log, sends its values in order, and keeps only the tags
 * whose first letter is in kinds.
 */
package com.ZenmeNia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVQuery;
import com.example.andy.ibeacondiaper.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** DeviceModel's rules behind jobs 5 and 6: the humidity window, offset and top level, the temperature drop. */
public class DeviceModelTest extends AppTest {
    final List<String> events = new ArrayList<>();

    DeviceModel model() {
        DeviceModel model = new DeviceModel(app);
        // Runs any main-looper tasks still pending after construction before the listener is
        // attached, so they add no tags.
        shadowOf(Looper.getMainLooper()).idle();
        model.setDeviceListener(new DeviceEventInterface() {
            public void onReadBatteryValue(int battery) { }
            public void onReadTemperature(boolean alarm, int temp) { events.add((alarm ? "T!" : "T") + temp); }
            public void onReadHumidityDegree(int degree) { events.add("D" + degree); }
            public void onReadEvent(int action, int wet) {
                events.add(action < 0 ? "R" + wet : "E" + action + ":" + wet);
                // Clears the humidity cache after each positive action; the counts expected below
                // rely on this reset.
                if (action > 0) model.resetHumidityCache();
            }
            public void onConnect() { }
            public void onLostDevice(boolean manual) { }
        });
        return model;
    }

    String feed(DeviceModel model, String kinds, int type, int... values) {
        events.clear();
        for (int value : values) {
            model.onRefresh(type, value);
        }
        events.removeIf(e -> kinds.indexOf(e.charAt(0)) < 0);
        return String.join(" ", events);
    }

    @Test
    public void humidityWindowCountsWettingsAndChanges() {
        DeviceModel model = model();
        // Starting from 50, a rise to 65 gives nothing but 66 reports the first wetting; after the
        // reset, 83 reports the second and 90 the third. After the drop to 57 the count starts
        // over, so 73 is action 1 again.
        assertEquals("", feed(model, "E", 3, 50, 65));
        assertEquals("E1:66", feed(model, "E", 3, 66));
        assertEquals("", feed(model, "E", 3, 75, 82));
        assertEquals("E2:83", feed(model, "E", 3, 83));
        assertEquals("E3:90", feed(model, "E", 3, 82, 90));
        assertEquals("", feed(model, "E", 3, 57, 61, 66));
        assertEquals("E1:73", feed(model, "E", 3, 73));
    }

    @Test
    public void offsetAtTheTopLowersTheRiseNeededAboveZero() {
        DeviceModel model = model();
        DeviceMrg.getInstance(app);
        Defines.offset = 5;
        // With offset 5, 61 is enough after 50, a rise of 11, whereas the first test needed 66.
        assertEquals("", feed(model, "E", 3, 50, 60));
        assertEquals("E1:61", feed(model, "E", 3, 61));
        assertEquals("", feed(model, "E", 3, 75, 75, 74));
    }

    @Test
    public void firstReadingAtTopLevelIsLoggedAndReturnsEarly() {
        DeviceModel model = model();
        assertEquals("D2", feed(model, "DRE", 3, 95));
        assertEquals(1, new AVQuery<>("HumidityEvent").whereEqualTo("eventInfo", "超过最大湿度报警")
                .whereEqualTo("nowValue", 95).find().size());
        // The first top reading, 95, only reports degree 2 and logs the over-limit event; the next
        // one, 96, also gives an R event.
        assertEquals("D2 R96", feed(model, "DRE", 3, 96));
    }

    @Test
    public void temperatureDropAlarmsAndUnknownTypesAreIgnored() {
        DeviceModel model = model();
        // 35 after 37 raises the alarm, while the same values rising from 35 do not.
        assertEquals("T36 T37 T!35", feed(model, "T", 2, 36, 37, 35));
        assertEquals("T35 T36 T37", feed(model, "T", 2, 35, 36, 37));
        // Types 0 and 4 produce none of the four tags.
        assertEquals("", feed(model, "TDRE", 0, 50));
        assertEquals("", feed(model, "TDRE", 4, 50));
    }
}
