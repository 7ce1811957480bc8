/*
 * Robolectric tests of alarm scheduling. Setting up MainActivity enables BootReceiver and arms a
 * daily SchedulerBroadcast under the MIDNIGHT request code, and a boot broadcast must restore
 * both. Firing that broadcast reloads stored preferences into MainActivity's static fields and
 * arms alarms only for enabled reminders. The tests check those alarms against London times that
 * PrayerTimes computes with method 2. Further tests cover the Scheduler service's toast, the
 * lead-time subtraction in SchedulerBroadcast.setTimeString and the order of the RamadanTimeSri
 * lists.
 */
package com.samsung.prayeralarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.samsung.prayeralarm.Alarms;
import com.samsung.prayeralarm.common.MainActivity;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.utils.Common.PrayerName;
import com.samsung.prayeralarm.utils.RamadanTimeSri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void bootCompletedSetsTheMidnightScheduleAgain() throws Exception {
        // off until the app first starts
        assertFalse(app.getPackageManager().getReceiverInfo(new ComponentName(app, BootReceiver.class),
                PackageManager.MATCH_DISABLED_COMPONENTS).enabled);

        Robolectric.buildActivity(MainActivity.class).setup(); // turns the boot receiver on
        AlarmManager am = (AlarmManager) app.getSystemService(AlarmManager.class);
        // The midnight alarm is cancelled and the cron counter cleared, so only the boot broadcast
        // can bring them back.
        am.cancel(Alarms.find(PrayerName.MIDNIGHT.ordinal()).operation);
        prefs.edit().remove("pref_key_cron").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm midnight = Alarms.find(PrayerName.MIDNIGHT.ordinal());
        assertEquals(SchedulerBroadcast.class.getName(), Alarms.intent(midnight).getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        // After the boot broadcast the cron counter reads exactly 1.
        assertEquals(1, prefs.getInt("pref_key_cron", 0));
    }

    /** Asserts that the alarm rings minutesBefore the London ISNA time at index, on the day it rings. */
    static void assertRingsBefore(ScheduledAlarm alarm, int index, int minutesBefore) throws Exception {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getAlarmClockInfo().getTriggerTime());
        // The times use offset 0 and central London coordinates, matching the city and calculation
        // method stored in the next test.
        PrayerTimes pt = new PrayerTimes(at, 0, 51.5074, -0.1278);
        pt.setCalculationMethod(2);
        pt.calculate();
        Calendar time = Calendar.getInstance();
        time.setTime(new SimpleDateFormat("hh:mm a", Locale.US).parse(pt.getPrayerTimes().get(index)));
        // The expected minute of the day can go negative; for example, a prayer at 00:10 with a
        // 20-minute lead gives -10.
        int expected = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE) - minutesBefore;
        // Adding 1440 before the modulo wraps -10 to 1430, which is 23:50 on the previous day.
        assertEquals((expected + 1440) % 1440, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void midnightBroadcastReloadsSettingsAndRearmsEnabledAlarms() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm midnight = Alarms.find(PrayerName.MIDNIGHT.ordinal());
        // City index 14 must load as London, and each enabled reminder adds one alarm; the others
        // stay off.
        prefs.edit().putInt("pref_key_city", 14).putInt("pref_key_calculation_method", 2)
                .putBoolean("pref_key_start_reminder_fajr", true)
                .putBoolean("pref_key_end_reminder_asr", true).putInt("pref_key_end_reminder_time_asr", 15)
                .putBoolean("pref_key_start_reminder_suhoor", true).putInt("pref_key_start_reminder_suhoor_progress_value", 20)
                .putBoolean("pref_key_start_reminder_ifter", true).commit();

        midnight.operation.send(); // Android fires the 00:01 broadcast
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("London", MainActivity.cityName);
        assertEquals(2, MainActivity.curCalculationMethod);
        // Robolectric's PendingIntents share AlarmService's one Intent, so the trigger times are checked.
        assertRingsBefore(Alarms.find(PrayerName.FAJR.ordinal()), 0, 0);
        // Suhoor uses its stored progress value of 20 as the lead before time index 0.
        assertRingsBefore(Alarms.find(PrayerName.SUHOOR.ordinal()), 0, 20);
        // Ifter is expected five minutes early, though no lead value is stored for it.
        assertRingsBefore(Alarms.find(PrayerName.IFTER.ordinal()), 5, 5);
        // The Asr end reminder uses its stored lead of 15.
        assertRingsBefore(Alarms.find(PrayerName.ASR_END.ordinal()), 4, 15);
        for (PrayerName off : new PrayerName[]{PrayerName.SUNRISE, PrayerName.DHUHR, PrayerName.ASR, PrayerName.MAGHRIB,
                PrayerName.ISHAA, PrayerName.FAJR_END, PrayerName.SHUROOQ_END, PrayerName.DHUHR_END,
                PrayerName.MAGHRIB_END, PrayerName.ISHAA_END})
            assertNull(off.name(), Alarms.find(off.ordinal()));
        // The five alarms are Fajr, Suhoor, Ifter, the Asr end reminder and the midnight
        // broadcast.
        assertEquals(5, Alarms.count()); // with the 00:01 broadcast itself
    }

    @Test
    public void schedulerServiceShowsServiceStarted() {
        // Only onCreate and onStartCommand run here; the intent is handled when the loopers idle.
        Robolectric.buildService(Scheduler.class, new Intent(app, Scheduler.class)).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) // IntentService works on its own thread
            shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle(); // the toast is posted to the main thread
        assertEquals("Service started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endTimesStepBackByTheLeadTime() {
        SchedulerBroadcast sb = new SchedulerBroadcast();
        // The lead is subtracted without wrapping the hour: 06:09 AM becomes 05:59 AM, and 01:05
        // PM becomes 00:55 PM.
        sb.setTimeString("06:09 AM", "01:05 PM", 10);
        assertEquals("05:59 AM", sb.timeToday);
        assertEquals("00:55 PM", sb.timeTomorrow); // AlarmService reads hour 00 PM as 12 noon
        // Going back past 12 wraps to the previous half-day: 12:06 AM minus 10 gives 11:56 PM, and
        // 12:08 PM gives 11:58 AM.
        sb.setTimeString("12:06 AM", "12:08 PM", 10);
        assertEquals("11:56 PM", sb.timeToday);
        assertEquals("11:58 AM", sb.timeTomorrow);
    }

    @Test
    public void ramadanListsFollowThePrayerNameOrder() {
        ArrayList<String> start = RamadanTimeSri.getStartPrayerTime(1);
        // The start list holds eight entries, indexed by PrayerName ordinal, and repeats the
        // values at positions 4–5 and 6–7.
        assertEquals(Arrays.asList("04:32 AM", "05:54 AM", "12:10 PM", "03:36 PM", "06:24 PM", "06:24 PM", "07:40 PM", "07:40 PM"), start);
        assertEquals("04:37 AM", RamadanTimeSri.getStartPrayerTime(40).get(PrayerName.FAJR.ordinal()));
        assertEquals("07:48 PM", RamadanTimeSri.getStartPrayerTime(40).get(PrayerName.ISHAA.ordinal()));
        // end list: Fajr, Shurooq, Dhuhr, Asr, Maghrib, Ishaa ends, as PrayerTimes.getPrayerEndTimes
        assertEquals(Arrays.asList("05:54 AM", "06:09 AM", "03:36 PM", "06:24 PM", "07:40 PM", "12:06 AM"),
                RamadanTimeSri.getEndPrayerTime(1));
        // The Suhoor and Ifter times sit at the Fajr and Maghrib ordinals of the returned list.
        ArrayList<String> suhoorIfter = RamadanTimeSri.getSuhoorIfterTime(20);
        assertEquals("04:17 AM", suhoorIfter.get(PrayerName.FAJR.ordinal()));
        assertEquals("06:28 PM", suhoorIfter.get(PrayerName.MAGHRIB.ordinal()));
    }
}
