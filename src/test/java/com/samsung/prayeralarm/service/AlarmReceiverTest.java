/*
 * Robolectric tests of alarm delivery. AlarmService schedules an alarm through AlarmManager, and
 * `deliver` fires that alarm's PendingIntent and idles the main looper; the test then inspects the
 * notification, the wake lock or the started activity. End reminders become notifications. Start
 * alarms open ActivityAlarmUI about a second later, and it rings until dismissed. Other tests call
 * AlarmReceiver.onReceive directly with hand-built intents to probe the five-minute window around
 * the time extra. Every test gets the Application and a fresh AlarmService from setUp, and `fmt`
 * builds the "hh:mm a" strings passed in and read back.
 */
package com.samsung.prayeralarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.prayeralarm.Alarms;
import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.common.ActivityAlarmUI;
import com.samsung.prayeralarm.utils.AlarmService;
import com.samsung.prayeralarm.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    Application app;
    AlarmService alarmService;
    /**
     * Fixing Locale.US keeps the AM/PM markers in English, so the strings handed to the service
     * match those asserted in extras and views whatever the device locale is.
     */
    SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmService = new AlarmService(app);
    }

    /**
     * Adding minutes can roll the calendar into the next or previous day near midnight, so several
     * tests compare DAY_OF_YEAR before they decide the expected outcome.
     */
    Calendar minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    /** Fires the alarm that AlarmService set for this request code, as Android does at its time. */
    void deliver(int requestCode) throws Exception {
        // Alarms.find looks up the alarm scheduled under this request code, and sending its
        // operation broadcasts the same Intent AlarmManager would.
        Alarms.find(requestCode).operation.send();
        // The broadcast is only handled once the main looper runs, so nothing is observable until
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void endReminderDueNowPostsNotificationUnderWakeLock() throws Exception {
        // Two minutes ahead keeps the reminder inside the five-minute window checked by the
        // receiver.
        String soon = fmt.format(minutesFromNow(2).getTime());
        // The lead value 10 reappears as the "10 mins remaining" text asserted below.
        alarmService.setNotification(soon, soon, 10, Common.PrayerName.ASR_END.ordinal());
        deliver(Common.PrayerName.ASR_END.ordinal());

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Asr Time", shadowOf(n).getContentTitle().toString());
        assertEquals("10 mins remaining", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());

        // The wake lock must be released within five seconds of simulated main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void endReminderWindowIsFiveMinutesEitherSide() {
        int code = Common.PrayerName.FAJR_END.ordinal();
        long now = System.currentTimeMillis();
        // One Intent is reused, and each putExtra("time", ...) overwrites the previous time, so
        // every call differs only in its time.
        Intent intent = new Intent(app, AlarmReceiver.class).putExtra("requestCode", code)
                .putExtra("title", "Fajr Time").putExtra("summary", "10 mins remaining");
        // Six minutes either side is outside the window, so neither call may post anything.
        for (int minutes : new int[]{6, -6}) {
            new AlarmReceiver().onReceive(app, intent.putExtra("time", now + minutes * 60000L));
            assertEquals(0, notifications().size());
        }
        // Both four-minute offsets fall inside the window and each posts a notification.
        new AlarmReceiver().onReceive(app, intent.putExtra("time", now - 4 * 60000L));
        new AlarmReceiver().onReceive(app, intent.putExtra("time", now + 4 * 60000L));
        assertEquals(1, notifications().size()); // the same id replaces the first
    }

    @Test
    public void startAlarmOfTodayOpensAlarmScreenThatRingsUntilDismissed() throws Exception {
        Calendar soon = minutesFromNow(2);
        String time = fmt.format(soon.getTime());
        alarmService.setAlarm(time, time, Common.PrayerName.ISHAA.ordinal());
        deliver(Common.PrayerName.ISHAA.ordinal());
        // The activity is not started at delivery; it appears only after the main looper advances
        // one second.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Near midnight, for example at 11:59 PM, the time is "12:01 AM" of the next day, so no
        // screen opens today.
        if (soon.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            assertNull(opened); // set for tomorrow, since today's minute lies past midnight
            return;
        }
        assertEquals(ActivityAlarmUI.class.getName(), opened.getComponent().getClassName());
        assertEquals("Ishaa Time", opened.getStringExtra("title"));
        assertEquals(time, opened.getStringExtra("time"));

        // The device has an alarm tone and its alarm volume up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);

        // setup() drives the activity through create, start and resume with the delivered intent.
        ActivityAlarmUI ui = Robolectric.buildActivity(ActivityAlarmUI.class, opened).setup().get();
        assertEquals("Ishaa Time", ((TextView) ui.findViewById(R.id.alarm_title)).getText().toString());
        assertEquals(time, ((TextView) ui.findViewById(R.id.alarm_time)).getText().toString());
        // The ringtone is a private field, read by reflection to check playback.
        Ringtone ringtone = ReflectionHelpers.getField(ui, "ringtone");
        assertTrue(ringtone.isPlaying());
        ((Button) ui.findViewById(R.id.btn_dismiss)).performClick();
        assertFalse(ringtone.isPlaying());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void startAlarmOpensNothingForAnotherDayOrOutsideFiveMinutes() {
        AlarmReceiver receiver = new AlarmReceiver();
        Calendar now = Calendar.getInstance();
        for (int minutes : new int[]{-6, -4, 4, 6}) {
            Calendar t = minutesFromNow(minutes);
            receiver.alarmTime = fmt.format(t.getTime());
            boolean sameDay = t.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            // The expected result is true unless the time is on the same day and less than five
            // minutes away; for example, -4 on the same day gives false, and 6 gives true.
            assertEquals("" + minutes, !(sameDay && Math.abs(minutes) < 5), receiver.isTodayTimePassed());
        }

        // `% 365 + 1` gives tomorrow's day number and wraps day 365 to 1, so dayOfYear never
        // matches today.
        Intent otherDay = new Intent(app, AlarmReceiver.class).putExtra("requestCode", Common.PrayerName.FAJR.ordinal())
                .putExtra("title", "Fajr Time").putExtra("time", fmt.format(now.getTime()))
                .putExtra("dayOfYear", now.get(Calendar.DAY_OF_YEAR) % 365 + 1);
        receiver.onReceive(app, otherDay);
        // This copy restores today's dayOfYear but moves the time 30 minutes into the past, so
        // only the time window can block it.
        Intent farOff = new Intent(otherDay).putExtra("time", fmt.format(minutesFromNow(-30).getTime()))
                .putExtra("dayOfYear", now.get(Calendar.DAY_OF_YEAR));
        receiver.onReceive(app, farOff);
        // Two seconds exceeds the one-second delay before the alarm screen opens, so a started
        // activity would be visible here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
