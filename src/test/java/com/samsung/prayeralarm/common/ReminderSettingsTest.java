/*
 * Tests the End Reminder Settings screen, opened through the main screen's button so it gets the
 * intent MainActivity sends. Switches, row taps and seek bars must save their preferences. They
 * must also set or cancel an alarm-clock alarm a lead time before a prayer's end, as computed for
 * Dhaka with method 3. Other tests call getEndReminderTime and getEndReminderTimeString directly
 * with planted end-time lists, to pin the today-or-tomorrow choice and the 12-hour format.
 */
package com.samsung.prayeralarm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.prayeralarm.Alarms;
import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.service.AlarmReceiver;
import com.samsung.prayeralarm.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Storing cron as 1 keeps MainActivity's first-launch midnight alarm out, so alarm counts
        // cover only end reminders.
        prefs.edit().putInt("pref_key_cron", 1).commit();
    }

    /** Opens End Reminder Settings the way the app does: from the main screen's button. */
    static ReminderSettings open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_reminder_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is passed on, so the screen gets whatever extras MainActivity put in
        // it.
        return Robolectric.buildActivity(ReminderSettings.class, intent).setup().get();
    }

    static String text(ReminderSettings activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the alarm lies minutes before today's or else tomorrow's Dhaka Asr end (sunset),
     * and that the row shows its time.
     */
    static void assertAsrEndReminder(ReminderSettings activity, ScheduledAlarm alarm, int minutes) {
        long now = System.currentTimeMillis();
        // End reminders are set as alarm clocks, so the trigger comes from AlarmClockInfo.
        long at = alarm.getAlarmClockInfo().getTriggerTime();
        // The range runs from a second before now to two days ahead, since the end may be
        // tomorrow's.
        assertTrue(at >= now - 1000 && at < now + 2 * 86400000L);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(at);
        Calendar day = Calendar.getInstance();
        // A trigger that is not on today must be on tomorrow; the next assertion rejects any other
        // day.
        if (trigger.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR))
            day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        // Dhaka at UTC+6 with method 3 and the default juristic setting, matching a screen with
        // nothing stored.
        PrayerTimes pt = new PrayerTimes(day, 6, 23.8103, 90.4125);
        pt.setCalculationMethod(3);
        pt.calculate();
        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
        // The row shows the trigger formatted as hh:mm a, not the end time.
        assertEquals("Notification at " + fmt.format(trigger.getTime()), text(activity, R.id.tv_asr_set_reminder_text));
        trigger.add(Calendar.MINUTE, minutes);
        // Adding the lead back must give exactly Asr's end, entry 3 of getPrayerEndTimes. For
        // example, a trigger at 05:59 PM with a 10-minute lead gives 06:09 PM.
        assertEquals(pt.getPrayerEndTimes().get(3), fmt.format(trigger.getTime()));

        Intent intent = Alarms.intent(alarm);
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The intent carries its own requestCode extra, the ASR_END ordinal.
        assertEquals(Common.PrayerName.ASR_END.ordinal(), intent.getIntExtra("requestCode", 0));
        assertEquals("Asr Time", intent.getStringExtra("title"));
        assertEquals(minutes + " mins remaining", intent.getStringExtra("summary"));
        // Here time is the trigger in epoch milliseconds; start-reminder intents carry it as text.
        assertEquals(at, intent.getLongExtra("time", 0));
    }

    @Test
    public void switchTurnsEndReminderOnAndOff() {
        ReminderSettings activity = open();
        Switch asr = (Switch) activity.findViewById(R.id.sw_asr_set_reminder);

        asr.setChecked(true);
        // Turning the switch on opens the lead-time panel and uses the default lead of 10 minutes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_asr_seekbar).getVisibility());
        assertTrue(prefs.getBoolean("pref_key_end_reminder_asr", false));
        assertAsrEndReminder(activity, Alarms.find(Common.PrayerName.ASR_END.ordinal()), 10);
        assertEquals("10min(s)", text(activity, R.id.tv_asr_before_ending_time));

        asr.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_asr_seekbar).getVisibility());
        // Turning it off puts the summary resource text back in place of the notification time.
        assertEquals(activity.getString(R.string.summary_set_end_reminder_asr), text(activity, R.id.tv_asr_set_reminder_text));
        assertFalse(prefs.getBoolean("pref_key_end_reminder_asr", true));
        assertNull(Alarms.find(Common.PrayerName.ASR_END.ordinal()));
    }

    @Test
    public void rowTapTurnsReminderOnThenShowsOrHidesItsPanel() {
        ReminderSettings activity = open();
        View row = activity.findViewById(R.id.rl_maghrib_reminder);
        View panel = activity.findViewById(R.id.rl_maghrib_seekbar);
        // The first tap on an off row turns the reminder on, arms MAGHRIB_END and opens the panel.
        // Later taps only toggle the panel and leave the switch on.
        row.performClick();
        assertTrue(((Switch) activity.findViewById(R.id.sw_maghrib_set_reminder)).isChecked());
        assertNotNull(Alarms.find(Common.PrayerName.MAGHRIB_END.ordinal()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        row.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((Switch) activity.findViewById(R.id.sw_maghrib_set_reminder)).isChecked());
    }

    @Test
    public void savedRemindersComeBackWithTheirAlarms() {
        // A stored lead of 20 minutes.
        prefs.edit().putBoolean("pref_key_end_reminder_asr", true).putInt("pref_key_end_reminder_time_asr", 20).commit();
        ReminderSettings activity = open();
        assertTrue(((Switch) activity.findViewById(R.id.sw_asr_set_reminder)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sw_fajr_set_reminder)).isChecked());
        // The seek bar sits one below the lead: progress 19 means 20 minutes, as progress 24 later
        // shows 25.
        assertEquals(19, ((SeekBar) activity.findViewById(R.id.sb_asr)).getProgress());
        // Restored reminders keep their panels closed.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_asr_seekbar).getVisibility());
        assertAsrEndReminder(activity, Alarms.find(Common.PrayerName.ASR_END.ordinal()), 20);
        // The restored reminder is armed on launch and is the only alarm.
        assertEquals(1, Alarms.count());
    }

    @Test
    public void seekBarSetsTheLeadTime() {
        ReminderSettings activity = open();
        ((Switch) activity.findViewById(R.id.sw_asr_set_reminder)).setChecked(true);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_asr);
        // The tracking callbacks are called by hand, because setProgress raises only
        // onProgressChanged.
        activity.onStartTrackingTouch(bar);
        bar.setProgress(24);
        assertEquals("25min(s)", text(activity, R.id.tv_asr_before_ending_time));
        // While dragging, only the label follows the bar; the preference still holds 10.
        assertEquals(10, prefs.getInt("pref_key_end_reminder_time_asr", 10));
        activity.onStopTrackingTouch(bar);
        // Releasing the bar saves 25 and arms the alarm again with the new lead.
        assertEquals(25, prefs.getInt("pref_key_end_reminder_time_asr", 0));
        assertAsrEndReminder(activity, Alarms.find(Common.PrayerName.ASR_END.ordinal()), 25);
    }

    @Test
    public void titledScreenWhoseUpArrowLeadsToTheMainScreen() {
        ReminderSettings activity = open();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("End Reminder Settings", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent is MainActivity, so the up arrow leads there.
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
        // Robolectric runs no activity manager to carry out navigateUpTo; the home item is handled.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    }

    @Test
    public void reminderTimeIsTodaysUnlessPassedThenTomorrows() {
        ReminderSettings activity = open();
        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
        Calendar now = Calendar.getInstance();

        // Today's end at midnight this morning has passed, so tomorrow's end is taken.
        activity.prayerEndTimesCurrent = new ArrayList<>(Arrays.asList("12:00 AM", "", "", "", "", ""));
        activity.prayerEndTimesNext = new ArrayList<>(Arrays.asList("05:40 AM", "", "", "", "", ""));
        // FAJR_END reads entry 0. A 12:00 AM end today has always passed, so the reminder is
        // tomorrow's 05:40 AM minus 10, which is 05:30 AM.
        Calendar r = activity.getEndReminderTime(Common.PrayerName.FAJR_END.ordinal(), 10);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), r.get(Calendar.DAY_OF_YEAR));
        assertEquals("05:30 AM", fmt.format(r.getTime()));

        // An end a few minutes ahead is still to come today, unless that crosses midnight.
        Calendar soon = (Calendar) now.clone();
        soon.add(Calendar.MINUTE, 5);
        // ISHAA_END reads entry 5; the other entries stay empty.
        activity.prayerEndTimesCurrent.set(5, fmt.format(soon.getTime()));
        activity.prayerEndTimesNext.set(5, "12:10 AM");
        // Lead 1: an end 5 minutes ahead gives a reminder 4 minutes ahead, today.
        r = activity.getEndReminderTime(Common.PrayerName.ISHAA_END.ordinal(), 1);
        // If now plus 5 minutes crosses midnight, today's end reads as early morning and has
        // passed. Tomorrow's 12:10 AM minus 1 then gives 12:09 AM.
        if (soon.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            soon.add(Calendar.MINUTE, -1);
            assertEquals(now.get(Calendar.DAY_OF_YEAR), r.get(Calendar.DAY_OF_YEAR));
            assertEquals(fmt.format(soon.getTime()), fmt.format(r.getTime()));
        } else {
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), r.get(Calendar.DAY_OF_YEAR));
            assertEquals("12:09 AM", fmt.format(r.getTime()));
        }
    }

    @Test
    public void reminderTimeStringAroundNoonAndMidnight() {
        ReminderSettings activity = open();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 20);
        // Hour 0 shows as 12 AM, not 00.
        assertEquals("Notification at 12:20 AM", activity.getEndReminderTimeString(c));
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 5);
        // Hour 12 shows as 12 PM, and hour 13 as 01 PM.
        assertEquals("Notification at 12:05 PM", activity.getEndReminderTimeString(c));
        c.set(Calendar.HOUR_OF_DAY, 13);
        assertEquals("Notification at 01:05 PM", activity.getEndReminderTimeString(c));
        c.set(Calendar.HOUR_OF_DAY, 11);
        c.set(Calendar.MINUTE, 59);
        // The last minute before noon stays AM.
        assertEquals("Notification at 11:59 AM", activity.getEndReminderTimeString(c));
    }
}
