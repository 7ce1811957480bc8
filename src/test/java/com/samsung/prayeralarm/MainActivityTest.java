package com.samsung.prayeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.samsung.prayeralarm.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTodaysTimesForDefaultCity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.FazrTime, R.id.SunRiseTime, R.id.DhuhrTime, R.id.AsrTime, R.id.MaghribTime, R.id.EsaTime};
        for (int id : ids) {
            String time = ((TextView) activity.findViewById(id)).getText().toString();
            assertTrue(time, time.matches("\\d\\d:\\d\\d (AM|PM)"));
        }
        assertEquals("Dhaka", ((TextView) activity.findViewById(R.id.cityName)).getText().toString());
    }
}
