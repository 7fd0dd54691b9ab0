/*
 * Checks that the three sensor reading kinds end up in the Home views of a bound main screen. It
 * also checks that an XTextView with a right-hand close drawable fires its listener only for taps
 * that land on that drawable. The tap helper converts a view-relative x into window coordinates
 * and dispatches from the root view, so the touch travels the normal path through every container.
 */
package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Control.XTextView;
import com.ZenmeNia.Defines;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

public class SensorReadingsTest extends AppTest {

    @Test
    public void boundSensorReadingsReachHome() {
        // Readings of kind 1, 2 and 3 are then checked against the battery label, the temperature
        // label, and the action and humidity views.
        MainActivity main = startMainBound();
        sensor(ID, 1, 95);
        sensor(ID, 2, 36);
        sensor(ID, 3, 92);
        assertEquals(main.getString(R.string.home_well_tip), text(main, R.id.home_battery_label));
        assertEquals("36℃", text(main, R.id.tempreature_label));
        // The humidity reading of 92 must switch the action label to the wet warning, show the
        // extra warning text and recolour the humidity label.
        assertEquals(main.getString(R.string.home_niaoshi_waring_tip), text(main, R.id.action_label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.most_humitiy_text_waring).getVisibility());
        assertEquals(Defines.HOME_COLOR_WET_MORE, ((TextView) main.findViewById(R.id.humidity_label)).getCurrentTextColor());
    }

    /** The close drawable answers taps on it alone, also inside a container offset on screen. */
    @Test
    public void tipClosesOnlyOnItsCloseDrawable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout outer = new LinearLayout(activity);
        // The 50-pixel left padding moves the tip away from the window origin, so a tap that used
        // view-relative coordinates would miss.
        outer.setPadding(50, 0, 0, 0);
        FrameLayout inner = new FrameLayout(activity);
        XTextView tip = new XTextView(activity);
        tip.setText("tip");
        tip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_tip, 0);
        AtomicInteger closed = new AtomicInteger();
        tip.setDrawableRightListener(view -> closed.incrementAndGet());
        inner.addView(tip, 200, 60);
        outer.addView(inner);
        activity.setContentView(outer);
        // Lets the layout pass run so the tip has its final position and the drawable has bounds
        // before they are read.
        idle();
        // Index 2 of the compound drawables is the right-hand one, set above.
        int close = tip.getCompoundDrawables()[2].getBounds().width();
        // Lands 10 pixels left of the drawable's width measured from the tip's right edge; with a
        // 40-pixel drawable that is x = 150.
        tap(tip, 200 - close - 10);
        assertEquals(0, closed.get());
        // Lands at the middle of that same strip; with a 40-pixel drawable that is x = 180.
        tap(tip, 200 - close / 2);
        assertEquals(1, closed.get());
    }

    /**
     * Sends only an ACTION_DOWN, so the close handling must react to the down event without
     * waiting for an up.
     */
    private static void tap(View view, int x) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // y is the tip's window top plus 30, half of the 60-pixel height it was added with.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 30, 0));
    }
}
