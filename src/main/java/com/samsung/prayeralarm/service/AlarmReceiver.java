/*
 * Handles alarm broadcasts in one of two ways, chosen by the "requestCode" extra. End-reminder
 * codes post a notification, but only if the broadcast arrives within five minutes of its
 * scheduled timestamp. Other codes open the alarm activity one second later, and only when the
 * intent's day of year is today and its "hh:mm AM" time is within five minutes of now. Both paths
 * take a wake lock and release it through a delayed runnable posted on a Handler.
 */
package com.samsung.prayeralarm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.common.ActivityAlarmUI;
import com.samsung.prayeralarm.common.MainActivity;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.utils.AlarmService;
import com.samsung.prayeralarm.utils.Common;
import com.samsung.prayeralarm.utils.DatabaseHelper;

import java.util.Calendar;

/**
 * State is kept in fields because the delayed runnables read mContext, mIntent and alarmTime after
 * onReceive has returned.
 */
public class AlarmReceiver extends BroadcastReceiver {

    DatabaseHelper databaseHelper;
    Cursor dataCursor;
    SharedPreferences mSettings;
    PrayerTimes prayerTimes;
    AlarmService alarmService;

    String alarmTime;

    int curJuristicMethod, curCalculationMethod, curHighLatitudeMethod, curCity;

    private Handler ringHandler, releaseHandler;
    Context mContext ;
    Intent mIntent;


    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        mIntent = intent;

        int requestCode = intent.getIntExtra("requestCode", 0);

        System.out.println("AlarmReceiver Request code: "+requestCode);

        // Request codes are compared with prayer-name ordinals, so the inclusive range
        // FAJR_END..ISHAA_END marks end-of-prayer reminders and any other code is treated as a
        // prayer alarm.
        if(requestCode >= Common.PrayerName.FAJR_END.ordinal()
                && requestCode <= Common.PrayerName.ISHAA_END.ordinal()) {
            System.out.println("End reminder request code: " + requestCode);

            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            // In this branch "time" is a long epoch-millisecond extra, while the alarm branch
            // below reads "time" as a formatted string.
            long alarmTimeStamp = intent.getLongExtra("time", 0);

            long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
            System.out.println("Current time: " + currentTimeStamp + " Notification time: " + alarmTimeStamp);

            // check if device time and alarm's trigger time has less than 5 minutes of difference
            // only show notification if time difference is less than 5 minutes
            if (Math.abs(currentTimeStamp - alarmTimeStamp) <= 1000 * 60 * 5) {
                WakeLocker.acquire(context);
                // show popup message
                showNotification(requestCode, title, summary);
                // release wake lock after 5 seconds
                releaseHandler = new Handler();
                releaseHandler.postDelayed(releaseRunnable, 1000 * 5);
            }
            // Returning here skips the day check and settings load, which apply only to prayer
            // alarms.
            return;
        }

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        mSettings.edit();

        // A missing dayOfYear yields 0, which never equals Calendar.DAY_OF_YEAR because that
        // starts at 1, so such an intent never rings.
        int selectedDay = intent.getIntExtra("dayOfYear", 0);
        alarmTime = intent.getStringExtra("time");
        Log.i("AlarmReceiver", "provided day for alarm : "+selectedDay+" Current day : "+currentDay+
                " isTodayTimePassed : "+isTodayTimePassed());
        // isTodayTimePassed depends on alarmTime being set on the line above, and it throws if the
        // extra is missing or not in "hh:mm AM" form.
        if (selectedDay == currentDay && !isTodayTimePassed()) {
            // show the alarm ui even if mobile is locked or user using other app
            WakeLocker.acquire(context);
            ringHandler = new Handler();
            // The activity starts one second later on this Handler's thread, and the release at
            // six seconds keeps the wake lock held across that launch.
            ringHandler.postDelayed(ringRunnable, 1000);
            // release wake lock after 6 seconds
            releaseHandler = new Handler();
            releaseHandler.postDelayed(releaseRunnable, 1000 * 6);
        } else {
            Log.i("AlarmReceiver", "Alarm not ring: provided day for alarm : "+selectedDay+" Current day : "+
                    currentDay);
        }

        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        loadSettings();
    }

    /**
     * Passes the request code, title and time string from the triggering broadcast on to the alarm
     * activity.
     */
    Runnable ringRunnable = new Runnable() {
        public void run() {
            Intent alarmUI = new Intent(mContext, ActivityAlarmUI.class);

            Log.i("AlarmReceiver", " Alarm is about to ring: requestCode = "+mIntent.getIntExtra("requestCode", 0)+
                    " title = "+mIntent.getStringExtra("title")+" dayOfYear = "+mIntent.getIntExtra("dayOfYear", 0)+
                    " time = "+mIntent.getStringExtra("time"));

            alarmUI.putExtra("requestCode", mIntent.getIntExtra("requestCode", 0));
            alarmUI.putExtra("title", mIntent.getStringExtra("title"));
            alarmUI.putExtra("time", alarmTime);

            // start as a new task (required when started from outside an activity) and keep it out of recents
            alarmUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            mContext.startActivity(alarmUI);
        }
    };

    /**
     * Posted by both branches, so each WakeLocker.acquire is matched by one delayed release.
     */
    Runnable releaseRunnable = new Runnable() {
        public void run() {
            WakeLocker.release();
        }
    };


    public void loadSettings() {

        // Defaults when a key is unset are 0, 3, 0 and 6.
        curJuristicMethod = mSettings.getInt("pref_key_juristic_method", 0);
        curCalculationMethod = mSettings.getInt("pref_key_calculation_method", 3);
        curHighLatitudeMethod = mSettings.getInt("pref_key_high_latitude_method", 0);
        curCity = mSettings.getInt("pref_key_city", 6);
    }

    /**
     * The notification id and the PendingIntent request code both equal requestCode. A later
     * reminder with the same code therefore replaces the earlier one, and FLAG_UPDATE_CURRENT
     * refreshes that code's PendingIntent.
     */
    public void showNotification(int requestCode, String title, String summary) {
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) this.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // As of API 26, you must provide a valid channel ID on all notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id is fixed, so every reminder shares one channel, and its name and
            // description come from this call's title and summary.
            NotificationChannel channel = new NotificationChannel("prayer_alarm_channel", title, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(summary);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);

            // Create an explicit intent for an Activity in your app
            Intent mainIntent = new Intent(this.mContext, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes a tap start MainActivity in a fresh task, with any
            // existing activities in that task discarded.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(mContext, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Build notification
            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, "prayer_alarm_channel")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(summary))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // Get an instance of the NotificationManager service
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
            // Build the notification and issues it with notification manager.
            notificationManagerCompat.notify(requestCode, builder.build());
        } else {
            Intent mainIntent = new Intent(this.mContext, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(mContext, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Before API 26 there are no channels, so sound, vibration and lights are set on the
            // notification itself.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification.Builder notificationBuilder = new Notification.Builder(this.mContext)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // The LED blinks 300 ms on and 1000 ms off in opaque green on devices that have one.
            notification.ledOnMS = 300; //Setting the notification display time
            notification.ledOffMS = 1000; //Setting the length of the notification
            notification.ledARGB = 0xFF00FF00; //Attribute color
            notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Parses alarmTime such as "05:30 PM": characters 0-1 give hour 5, characters 3-4 give minutes
     * 30, and the second token selects PM, giving 17:30 today. It returns true when that moment is
     * more than five minutes from now in either direction, so an alarm up to five minutes early or
     * late counts as not passed.
     */
    public boolean isTodayTimePassed() {
        String[] array = alarmTime.split(" ");
        String timeInString = array[0];
        String AMorPM = array[1];

        int hour = Integer.parseInt(timeInString.substring(0, 2));
        int mins = Integer.parseInt(timeInString.substring(3, 5));

        // Calendar.HOUR runs 0-11, so 12 maps to 0: "12:15 AM" becomes 00:15 and "12:15 PM"
        // becomes 12:15.
        if (hour == 12) {
            hour = 0;
        }
        Calendar currentTime = Calendar.getInstance();

        Calendar alarmCalendar = Calendar.getInstance();
        // Starting from the current moment keeps today's date; only hour, minute, second and AM/PM
        // are replaced, and milliseconds keep their current value.
        alarmCalendar.setTimeInMillis(System.currentTimeMillis());
        alarmCalendar.set(Calendar.HOUR, hour);
        alarmCalendar.set(Calendar.MINUTE, mins);
        alarmCalendar.set(Calendar.SECOND, 0);
        if (AMorPM.equalsIgnoreCase("AM")) {
            alarmCalendar.set(Calendar.AM_PM, Calendar.AM);
        } else {
            alarmCalendar.set(Calendar.AM_PM, Calendar.PM);
        }

        long timeDifference = Math.abs(currentTime.getTimeInMillis() - alarmCalendar.getTimeInMillis());

        // check if device time and alarm's trigger time has less than 5 minutes of difference
        if (timeDifference > 1000 * 60 * 5)
            return true;
        else
            return false;
    }

}
