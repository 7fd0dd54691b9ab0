/*
 * Renders the main screen after one reading, and the search screen, at a fixed 1080 by 1920 size,
 * then checks that each named custom view got a width. It also checks that the search radar stops:
 * its radius, read by reflection after the activity is destroyed, is unchanged a second later.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.View.ActionRecordView;
import com.View.CircleView;
import com.View.RadarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The tab, home, record and search screens lay out and draw their custom views. */
public class ScreensDrawTest extends AppTest {

    @Test
    public void screensDrawTheirCustomViews() {
        MainActivity main = startMainBound();
        sensor(ID, 3, 60);
        draw(main, CircleView.class, ActionRecordView.class);
        ActivityController<SearchDeviceActivity> search = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        idleFor(1000);
        draw(search.get(), RadarView.class);
        View radar = find(search.get().getWindow().getDecorView(), RadarView.class);
        search.destroy();
        // Read after destroy, so any later change would show that the animation is still running.
        int radius = ReflectionHelpers.getField(radar, "radius");
        idleFor(1000);
        assertEquals(radius, (int) ReflectionHelpers.getField(radar, "radius"));
    }

    @SafeVarargs
    private static void draw(Activity activity, Class<? extends View>... customViews) {
        View root = activity.getWindow().getDecorView();
        // Exact specs force the root to full size, so the custom views are measured against a real
        // area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        for (Class<? extends View> type : customViews) {
            // find returns null when the view is absent, which fails here with a
            // NullPointerException instead of the message.
            assertTrue(type.getSimpleName() + " has a size", find(root, type).getWidth() > 0);
        }
    }

    private static View find(View view, Class<? extends View> type) {
        // Searches depth-first in child order and the first match wins, so when there are several
        // instances only the first is checked.
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
