/*
 * Seeds the SetHistory table directly and checks the screens and queries built on it. inAfternoon
 * sets the default time zone so that local time is around 15:00 and passes that day's local
 * midnight, so rows at midnight plus some minutes fall today and are already past. The zone is
 * restored afterwards even if the test fails. In these rows action 1 shows as a wetting and 0 as a
 * change.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZenmeNia.ActionModel;
import com.ZenmeNia.DBHelper;
import com.ZenmeNia.DeviceMrg;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.LongConsumer;

/** Jobs 8 and 9: Home's list of today's events, the records page, and getActionByDate's day window. */
public class RecordsTest extends AppTest {
    static final long MIN = 60_000, DAY = 1440 * MIN;

    void insert(long time, int action) {
        new DBHelper(app).getWritableDatabase().execSQL("INSERT INTO SetHistory(macAddress,action,time) values(?,?,?)",
                new Object[]{"", action, time});
    }

    static void inAfternoon(LongConsumer testAtMidnight) {
        TimeZone saved = TimeZone.getDefault();
        // Example: at 20:xx UTC, floorMod(15 - 20, 24) is 19, which maps to -5, so local time is
        // 15:xx. The mapping keeps offsets within -11 to +12.
        int hours = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        ZoneOffset zone = ZoneOffset.ofHours(hours > 12 ? hours - 24 : hours);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            testAtMidnight.accept(LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    void assertRow(ListView list, int position, int icon, int name, String time) {
        View row = list.getAdapter().getView(position, null, list);
        // Compares the drawable's source resource id, the action name text and the formatted time.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.action_img)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(name), text(row, R.id.action_name_textView));
        assertEquals(time, text(row, R.id.action_time_textView));
    }

    @Test
    public void homeListsTodaysEventsNewestFirst() {
        inAfternoon(midnight -> {
            // A row an hour before midnight belongs to yesterday, so the first screen shows the
            // empty tip.
            insert(midnight - 60 * MIN, 1);
            MainActivity empty = startMainBound();
            assertEquals(View.VISIBLE, empty.findViewById(R.id.home_record_tip).getVisibility());
            insert(midnight + 30 * MIN, 1);
            insert(midnight + 40 * MIN, 0);
            // A new activity is built so that it picks up the rows inserted after the first one
            // loaded.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = main.findViewById(R.id.home_listView);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.home_record_tip).getVisibility());
            assertEquals(2, list.getAdapter().getCount());
            // Newest first: the 00:40 change comes before the 00:30 wetting.
            assertRow(list, 0, R.drawable.action_nomal, R.string.action_change_tip, "00:40:00");
            assertRow(list, 1, R.drawable.action_humidity, R.string.action_pee_tip, "00:30:00");
        });
    }

    @Test
    public void recordsPageCountsDaysFromLocalMidnight() {
        inAfternoon(midnight -> {
            insert(midnight + 30 * MIN, 1);
            insert(midnight + 40 * MIN, 2);
            for (int d = 1; d <= 5; d++) {
                // Five earlier days, each with one wetting at noon, give the expected average of
                // 1.
                insert(midnight - d * DAY + 720 * MIN, 1);
            }
            View page = startMainBound().getWindow().getDecorView();
            String avg = app.getString(R.string.record_avg_tip) + ":", times = app.getString(R.string.record_times_tip);
            String last = app.getString(R.string.record_today_tip) + ":";
            assertEquals(avg + 1, text(page, R.id.record_average_wet_label));
            assertEquals(avg + 0, text(page, R.id.record_average_changed_label));
            // Action 2 counts as a wetting here: today's total is 2 and the last wetting is at
            // 00:40.
            assertEquals(2 + times, text(page, R.id.record_today_total_wet_label));
            assertEquals(0 + times, text(page, R.id.record_today_changed_label));
            assertEquals(last + "00:40", text(page, R.id.record_today_last_wet_label));
            assertEquals(last + "--:--", text(page, R.id.record_today_last_changed_label));
            // The tab switches the search type, which shows an average of 0, and a second click
            // switches it back.
            page.findViewById(R.id.record_searchtype_tab).performClick();
            assertEquals(avg + 0, text(page, R.id.record_average_wet_label));
            page.findViewById(R.id.record_searchtype_tab).performClick();
            assertEquals(avg + 1, text(page, R.id.record_average_wet_label));
        });
    }

    @Test
    public void getActionByDateKeepsRowsStrictlyInsideTheDayNewestFirst() {
        long start = 1_700_000_000_000L;
        // The rows at exactly start and start + DAY are dropped, and the rest come back newest
        // first as 3, 2, 1.
        long[] offsets = {0, 1, 5000, DAY - 1, DAY};
        for (int i = 0; i < offsets.length; i++) {
            insert(start + offsets[i], i);
        }
        List<Integer> actions = new ArrayList<>();
        for (ActionModel model : DeviceMrg.getInstance(app).getActionByDate(start)) {
            actions.add(model.getActionValue());
        }
        assertEquals(Arrays.asList(3, 2, 1), actions);
    }
}
