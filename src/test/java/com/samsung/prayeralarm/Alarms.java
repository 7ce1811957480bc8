/*
 * Reads the Robolectric shadow of the application's AlarmManager. find walks the scheduled alarms
 * and returns the first whose pending intent has the given request code, or null. intent unwraps
 * the intent saved inside an alarm's pending intent.
 */
package com.samsung.prayeralarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** Test helper: the alarms that the app has set, looked up by request code. */
public class Alarms {

    static List<ScheduledAlarm> all() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    public static ScheduledAlarm find(int requestCode) {
        for (ScheduledAlarm alarm : all()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode)
                return alarm;
        }
        return null;
    }

    public static Intent intent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Counts every scheduled alarm, whatever its request code.
     */
    public static int count() {
        return all().size();
    }
}
