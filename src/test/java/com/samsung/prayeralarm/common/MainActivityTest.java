/*
 * Runs MainActivity under Robolectric and checks the main screen. Its shown times must equal a
 * PrayerTimes computed for the same city, method codes and day, and its date labels must follow
 * the arrow buttons. Start-reminder switches and rows must save preferences and set or cancel
 * alarms. The back button needs two presses close together, and first launch enables the boot
 * receiver and a daily midnight alarm. FragmentDrawerTest also uses expectedTimes and
 * assertShowsTimes.
 */
package com.samsung.prayeralarm.common;

import com.samsung.prayeralarm.Alarms;
import com.samsung.prayeralarm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.service.AlarmReceiver;
import com.samsung.prayeralarm.service.BootReceiver;
import com.samsung.prayeralarm.service.SchedulerBroadcast;
import com.samsung.prayeralarm.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two arrays pair up by position. The six shown times are entries 0, 1, 2, 3, 5 and 6 of
     * getPrayerTimes, so entry 4 is never compared.
     */
    static final int[] TIME_IDS = {R.id.FazrTime, R.id.SunRiseTime, R.id.DhuhrTime, R.id.AsrTime, R.id.MaghribTime, R.id.EsaTime};
    static final int[] TIME_INDEXES = {0, 1, 2, 3, 5, 6};

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the reference the screen must match. calc, juristic and highLat take the same int
     * codes that are stored in preferences.
     */
    public static ArrayList<String> expectedTimes(Calendar day, double tz, double lat, double lng, int calc, int juristic, int highLat) {
        PrayerTimes pt = new PrayerTimes(day, tz, lat, lng);
        pt.setCalculationMethod(calc);
        pt.setJuristic(juristic);
        pt.setHighLatMethod(highLat);
        pt.calculate();
        return pt.getPrayerTimes();
    }

    /**
     * Compares exact strings, so any difference in rounding or format between the screen and the
     * calculator fails.
     */
    public static void assertShowsTimes(MainActivity activity, ArrayList<String> expected) {
        for (int i = 0; i < TIME_IDS.length; i++)
            assertEquals(expected.get(TIME_INDEXES[i]), text(activity, TIME_IDS[i]));
    }

    @Test
    public void showsTodaysTimesForDefaultCity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : TIME_IDS) {
            String time = text(activity, id);
            // Each time is zero-padded 12-hour text, such as 05:04 AM.
            assertTrue(time, time.matches("\\d\\d:\\d\\d (AM|PM)"));
        }
        assertEquals("Dhaka", text(activity, R.id.cityName));
        Calendar today = Calendar.getInstance();
        // With no stored city or methods the screen uses Dhaka at UTC+6 with codes 3, 0 and 0.
        assertShowsTimes(activity, expectedTimes(today, 6, 23.8103, 90.4125, 3, 0, 0));
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(today.getTime()), text(activity, R.id.selectedDateJulian));
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(today.getTime()).toUpperCase(Locale.US), text(activity, R.id.dayOfWeek));
        // Today's Hijri date varies, so only its shape is checked: a month name, a day, and a year
        // in the 1400s.
        assertTrue(text(activity, R.id.selectedDateArabic), text(activity, R.id.selectedDateArabic).matches("[A-Za-z` -]+ \\d{1,2}, 14\\d\\d"));
    }

    @Test
    public void storedCityAndMethodsGiveTheirTimes() {
        // City 14 is London at UTC+0. Codes 2, 1 and 3 are ISNA, Hanafi and the angle-based
        // high-latitude method.
        prefs.edit().putInt("pref_key_city", 14).putInt("pref_key_calculation_method", 2)
                .putInt("pref_key_juristic_method", 1).putInt("pref_key_high_latitude_method", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("London", text(activity, R.id.cityName));
        assertShowsTimes(activity, expectedTimes(Calendar.getInstance(), 0, 51.5074, -0.1278, 2, 1, 3));
    }

    @Test
    public void arrowsMoveTheShownDayAcrossMonthAndYearEnds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.DECEMBER, 31);
        // selectedDateCal is static and read by the arrow handlers, so setting it after launch
        // moves the day the buttons start from. It is cloned so later changes to day leave it
        // alone.
        MainActivity.selectedDateCal = (Calendar) day.clone();

        activity.findViewById(R.id.rightButton).performClick();
        // One step right from the last day of the year rolls both the month and the year.
        assertEquals("January 01, 2026", text(activity, R.id.selectedDateJulian));
        assertEquals("THURSDAY", text(activity, R.id.dayOfWeek));
        // The Hijri label follows the new day as well.
        assertEquals("Rajab 12, 1447", text(activity, R.id.selectedDateArabic));
        day.set(2026, Calendar.JANUARY, 1);
        assertShowsTimes(activity, expectedTimes(day, 6, 23.8103, 90.4125, 3, 0, 0));

        activity.findViewById(R.id.leftButton).performClick();
        // Two steps back from the first day land on the second-to-last day of the previous year.
        activity.findViewById(R.id.leftButton).performClick();
        assertEquals("December 30, 2025", text(activity, R.id.selectedDateJulian));
        assertEquals("TUESDAY", text(activity, R.id.dayOfWeek));
        day.set(2025, Calendar.DECEMBER, 30);
        assertShowsTimes(activity, expectedTimes(day, 6, 23.8103, 90.4125, 3, 0, 0));
    }

    @Test
    public void switchAndRowTurnStartAlarmOnAndOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int asr = Common.PrayerName.ASR.ordinal();

        // Tapping the row flips its switch. That saves the preference and schedules an alarm whose
        // request code is the prayer's ordinal.
        activity.findViewById(R.id.ll_asr).performClick();
        assertTrue(prefs.getBoolean("pref_key_start_reminder_asr", false));
        ScheduledAlarm alarm = Alarms.find(asr);
        assertNotNull(alarm);
        Intent intent = Alarms.intent(alarm);
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Asr Time", intent.getStringExtra("title"));
        long now = System.currentTimeMillis();
        // The start alarm is the next Asr, so it falls within a day of now; a minute of slack on
        // each side covers the test's run time.
        assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime < now + 24 * 3600000L + 60000);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The time extra is the trigger formatted as hh:mm a. dayOfYear is the trigger's day,
        // which is tomorrow if today's Asr has passed.
        assertEquals(intent.getStringExtra("time"), new SimpleDateFormat("hh:mm a", Locale.US).format(at.getTime()));
        assertEquals(at.get(Calendar.DAY_OF_YEAR), intent.getIntExtra("dayOfYear", 0));

        ((Switch) activity.findViewById(R.id.sw_asr)).setChecked(false);
        // Unchecking the switch in code fires the same listener. The default of true in getBoolean
        // shows that false was actually stored.
        assertFalse(prefs.getBoolean("pref_key_start_reminder_asr", true));
        assertNull(Alarms.find(asr));
    }

    @Test
    public void savedSwitchesComeBackWithoutTouchingAlarms() {
        // With cron at 1, first-launch setup is skipped. The stored switches are restored without
        // scheduling anything, so the count is zero.
        prefs.edit().putInt("pref_key_cron", 1).putBoolean("pref_key_start_reminder_fajr", true)
                .putBoolean("pref_key_start_reminder_ishaa", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((Switch) activity.findViewById(R.id.sw_fajr)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sw_ishaa)).isChecked());
        // Dhuhr has no stored value and shows as off.
        assertFalse(((Switch) activity.findViewById(R.id.sw_dhuhr)).isChecked());
        assertEquals(0, Alarms.count());
    }

    @Test
    public void reminderButtonOpensSettingsAndBackNeedsTwoPresses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_reminder_settings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderSettings.class.getName(), next.getComponent().getClassName());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed(); // closes the drawer, which Robolectric doesn't animate to its end
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // Closed in code without animation, so the next back press reaches the exit logic.
        drawer.closeDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // The first press only warns with a toast; a second press soon after finishes the
        // activity.
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressesFurtherApartThanTwoSecondsDoNotExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // Advancing the looper 2.1 seconds goes past the two-second window, so the next press
        // counts as a new first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstLaunchEnablesBootReceiverAndSetsMidnightAlarmOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        PackageManager pm = context.getPackageManager();
        // Launching the activity is enough to enable BootReceiver; the test triggers nothing else.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));
        // cron goes from unset to 1, which marks first-launch setup as done.
        assertEquals(1, prefs.getInt("pref_key_cron", 0));
        ScheduledAlarm midnight = Alarms.find(Common.PrayerName.MIDNIGHT.ordinal());
        assertEquals(SchedulerBroadcast.class.getName(), Alarms.intent(midnight).getComponent().getClassName());
        // A repeating alarm, one day apart, that sends SchedulerBroadcast at 00:01.
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(midnight.triggerAtTime);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
    }

    @Test
    public void endTimesTakeSunriseAsrSunsetIshaAndHalfTheNightAfterSunset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight times in getPrayerTimes order; getEndTimes returns five of them.
        ArrayList<String> times = new ArrayList<>(java.util.Arrays.asList(
                "04:50 AM", "06:00 AM", "12:05 PM", "03:30 PM", "06:10 PM", "06:13 PM", "07:25 PM", "12:05 AM"));
        // Fajr ends at sunrise, Dhuhr at Asr, Asr at sunset and Maghrib at Isha. Isha ends at
        // 12:05 AM, which is sunset 06:10 PM plus half of the 11 h 50 min night to the 06:00 AM
        // sunrise, or 5 h 55 min.
        assertEquals(java.util.Arrays.asList("06:00 AM", "03:30 PM", "06:10 PM", "07:25 PM", "12:05 AM"),
                activity.getEndTimes(times));
    }
}
