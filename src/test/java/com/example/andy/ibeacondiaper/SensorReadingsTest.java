package com.example.andy.ibeacondiaper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class SensorReadingsTest extends AppTest {

    @Test
    public void boundSensorReadingsReachHome() {
        MainActivity main = startMainBound();
        sensor(ID, 1, 95);
        sensor(ID, 2, 36);
        sensor(ID, 3, 92);
        TextView humidity = main.findViewById(R.id.humidity_label);
        assertEquals(main.getString(R.string.home_well_tip), ((TextView) main.findViewById(R.id.home_battery_label)).getText().toString());
        assertEquals("36℃", ((TextView) main.findViewById(R.id.tempreature_label)).getText().toString());
        assertEquals(main.getString(R.string.home_niaoshi_waring_tip), ((TextView) main.findViewById(R.id.action_label)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.most_humitiy_text_waring).getVisibility());
        assertEquals(Defines_HOME_COLOR_WET_MORE(), humidity.getCurrentTextColor());
    }

    private static int Defines_HOME_COLOR_WET_MORE() {
        return com.ZenmeNia.Defines.HOME_COLOR_WET_MORE;
    }
}
