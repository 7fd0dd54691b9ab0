package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ZenmeNia.Defines;

import org.junit.Test;

public class SensorReadingsTest extends AppTest {

    @Test
    public void boundSensorReadingsReachHome() {
        MainActivity main = startMainBound();
        sensor(ID, 1, 95);
        sensor(ID, 2, 36);
        sensor(ID, 3, 92);
        assertEquals(main.getString(R.string.home_well_tip), text(main, R.id.home_battery_label));
        assertEquals("36℃", text(main, R.id.tempreature_label));
        assertEquals(main.getString(R.string.home_niaoshi_waring_tip), text(main, R.id.action_label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.most_humitiy_text_waring).getVisibility());
        assertEquals(Defines.HOME_COLOR_WET_MORE, ((TextView) main.findViewById(R.id.humidity_label)).getCurrentTextColor());
    }
}
