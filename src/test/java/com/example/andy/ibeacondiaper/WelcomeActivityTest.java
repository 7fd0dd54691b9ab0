package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ZenmeNia.iBeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1, and the README's start: the launcher with location granted, Bluetooth on, no sensor. */
public class WelcomeActivityTest extends AppTest {

    @Test
    public void launchWithoutBoundSensorEndsOnSearch() {
        System.out.println("start: WelcomeActivity (coarse location granted, Bluetooth on, no sensor bound)");
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idleFor(1100);
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + service.getComponent().getShortClassName());
        assertEquals(iBeaconService.class.getName(), service.getComponent().getClassName());
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertTrue(welcome.get().isFinishing());
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, next).setup().get();
        System.out.println("now on: " + search.getLocalClassName() + " (searching: Bind "
                + (search.findViewById(R.id.search_bind_bt).isEnabled() ? "enabled" : "disabled") + ")");
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
