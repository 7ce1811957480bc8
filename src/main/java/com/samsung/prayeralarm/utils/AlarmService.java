/*
 * Turns clock strings such as "05:30 PM" into Calendar times and registers them with AlarmManager
 * as broadcasts to AlarmReceiver, plus one daily repeating broadcast to SchedulerBroadcast. Each
 * scheduling method parses the given time and builds today's date at that time. If that moment has
 * already passed, it parses nextDayTime instead and moves it to tomorrow. All AlarmReceiver
 * broadcasts reuse the one alarmIntent, so extras written by one call are still there on the next.
 * The request code keeps alarms apart, and cancelAlarm must be given the same code to remove one.
 */
package com.samsung.prayeralarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.samsung.prayeralarm.common.MainActivity;
import com.samsung.prayeralarm.service.AlarmReceiver;
import com.samsung.prayeralarm.service.SchedulerBroadcast;

import java.util.Calendar;

public class AlarmService {
    /**
     * Holds only the most recently built PendingIntent; each scheduling or cancel call overwrites
     * it, so earlier alarms cannot be reached through it.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarmMgr;
    private Context context;
    /**
     * Shared broadcast intent for AlarmReceiver. Android matches PendingIntents by target and
     * request code but not by extras, so FLAG_UPDATE_CURRENT replaces the extras of an earlier
     * alarm that used the same code.
     */
    Intent alarmIntent;



    /**
     * Indexed by request code: the 16 entries line up by position with the 16 Common.PrayerName
     * constants, and indexes 10 to 15 serve the _END codes. A request code outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException when the title is read, before anything is scheduled.
     */
    String[] alarmTitle = {"Fajr Time","Shurooq Time","Dhuhr Time",
            "Asr Time","temp","Magrhib Time","Ishaa Time","MIDNIGHT","Suhoor Time",
            "Ifter Time","Fajr Time","Shurooq Time","Dhuhr Time","Asr Time","Magrhib Time"
    ,"Ishaa Time"};

    /**
     * constructor
     * initialize AlarmManager and Intent
     */
    public AlarmService(Context context) {
        this.context = context;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(context, AlarmReceiver.class);
    }

    /**
     * method to cancel  an alarm
     * @param requestCode : used to specify a particular alarm
     */
    public void cancelAlarm(int requestCode) {
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent for this code and builds a fresh
        // one. AlarmManager.cancel then removes alarms whose intent matches it by target and
        // request code, so the extras now on alarmIntent make no difference.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(pendingIntent);
        Log.i("AlarmService","Alarm Canceled requestCode = "+requestCode);
    }


    /**
     * Schedules the SchedulerBroadcast to repeat every day at 00:01.
     */
    public void setAlarmAt1201() {

        //1:Prepare the intent which is called when the alarm is fired
        Intent intent = new Intent(context, SchedulerBroadcast.class);

        //2:Prepare the pending intent
        PendingIntent pIntent = PendingIntent.getBroadcast(context, Common.PrayerName.MIDNIGHT.ordinal(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //3:get time of the system
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 00:01:00
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Today's date at 00:01 is normally already in the past, and AlarmManager fires a past
        // start time right away. The first SchedulerBroadcast therefore arrives soon after this
        // call and later ones about a day apart. The milliseconds keep their current value because
        // they are never reset.
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);

        //4:Repeating daily alarm
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP , calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pIntent);
        Log.i("AlarmService","setAlarmAt1201 is called");
    }


    /**
     * method to set one alarm on a given day of the year
     */
    public void setAlarm(int dayOfYear, String time,String nextDayTime,int requestCode) {

        // Time component
        String[] splittedTime = time.split(" ");
        // The string must have two-digit hours and minutes at fixed positions and an AM/PM word
        // after one space, as in "05:30 pm". Any other shape throws from substring, parseInt or
        // the index into splittedTime.
        int hour = Integer.parseInt(splittedTime[0].substring(0, 2));
        int minute = Integer.parseInt(splittedTime[0].substring(3, 5));
        boolean pmCheck = splittedTime[1].equalsIgnoreCase("pm");

        // Converts to 24-hour form for HOUR_OF_DAY: "05:30 pm" gives 17, "12:15 pm" stays 12 and
        // "12:15 am" gives 0.
        if (pmCheck && hour != 12)
            hour = hour + 12;
        else if (!pmCheck && hour == 12)
            hour = 0;

        // Current DateTime
        Calendar currentDateTime = Calendar.getInstance();

        // Alarm DateTime
        Calendar alarmDateTime = Calendar.getInstance();
        alarmDateTime.setTimeInMillis(System.currentTimeMillis());
        // dayOfYear is applied within the current year; seconds are zeroed but milliseconds keep
        // their current value.
        alarmDateTime.set(Calendar.DAY_OF_YEAR, dayOfYear);
        alarmDateTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmDateTime.set(Calendar.MINUTE, minute);
        alarmDateTime.set(Calendar.SECOND, 0);

        // These extras are set before the branch, so both branches deliver the same requestCode
        // and title.
        alarmIntent.putExtra("requestCode", requestCode);
        alarmIntent.putExtra("title", alarmTitle[requestCode]);

        // A time equal to the current instant still counts as upcoming; only a time that has
        // passed goes to the next-day branch.
        if (!alarmDateTime.before(currentDateTime)) {
            alarmIntent.putExtra("time", time);
            alarmIntent.putExtra("dayOfYear", dayOfYear);


            Log.i("AlarmService","Alarm registered In  (set alarm with day) Else Part: requestCode = "+alarmIntent.getIntExtra("requestCode", 0)+
                    " title = "+ alarmIntent.getStringExtra("title")+
                    " dayOfMonth = "+alarmDateTime.get(Calendar.DAY_OF_MONTH)+
                    " DayOfYear= "+alarmIntent.getIntExtra("dayOfYear", 0)+
                    " time = "+alarmIntent.getStringExtra("time"));
            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // This overload uses plain set on every version, which on newer platforms lets the
            // system defer delivery.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);

        } else {
            // Next date alarm
            alarmIntent.putExtra("time",nextDayTime);
            // The fallback is built from today's date plus one day, not from dayOfYear, so
            // dayOfYear only affects the first branch.
            String[] splitDate = nextDayTime.split(" ");
            int hourNextDate = Integer.parseInt(splitDate[0].substring(0, 2));
            int minuteNextDate = Integer.parseInt(splitDate[0].substring(3, 5));
            boolean pmCheckNextDate = splitDate[1].equalsIgnoreCase("pm");
            if (pmCheckNextDate && hourNextDate != 12) {
                hourNextDate = hourNextDate + 12;
            } else if (!pmCheckNextDate && hourNextDate == 12) {
                hourNextDate = 0;
            }

            // Alarm DateTime
            Calendar alarmDateTimeNextDate = Calendar.getInstance();
            alarmDateTimeNextDate.setTimeInMillis(System.currentTimeMillis());
            alarmDateTimeNextDate.set(Calendar.HOUR_OF_DAY, hourNextDate);
            alarmDateTimeNextDate.set(Calendar.MINUTE, minuteNextDate);
            alarmDateTimeNextDate.set(Calendar.SECOND, 0);

            // Specific Date Alarm
            alarmDateTimeNextDate.add(Calendar.DAY_OF_YEAR, 1);
            // The day is read after the addition, so on the last day of the year this extra
            // becomes 1.
            alarmIntent.putExtra("dayOfYear", alarmDateTimeNextDate.get(Calendar.DAY_OF_YEAR));
            Log.i("AlarmService","Alarm registered In (set alarm with day) Else Part: requestCode = "+alarmIntent.getIntExtra("requestCode", 0)+
                    " title = "+ alarmIntent.getStringExtra("title")+
                    " dayOfMonth = "+alarmDateTimeNextDate.get(Calendar.DAY_OF_MONTH)+
                    " DayOfYear= "+alarmIntent.getIntExtra("dayOfYear", 0)+
                    " time = "+alarmIntent.getStringExtra("time"));

            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTimeNextDate.getTimeInMillis(), pendingIntent);

        }
    }

    /**
     * method to set one alarm
     */
    public void setAlarm(String time,String nextDayTime, int requestCode) {

        // Time component
        String[] splittedTime = time.split(" ");
        // This overload sets Calendar.HOUR (0 to 11) and then AM_PM instead of converting to 24
        // hours. That is why 12 must become 0: "12:30 PM" ends as hour 0 PM, which is 12:30, and
        // "12:30 AM" as 00:30.
        int hour = Integer.parseInt(splittedTime[0].substring(0, 2));
        int minute = Integer.parseInt(splittedTime[0].substring(3, 5));

        if (hour == 12) {
            hour = 0;
        }

        // Current DateTime
        Calendar currentDateTime = Calendar.getInstance();

        // Alarm DateTime
        Calendar alarmDateTime = Calendar.getInstance();
        alarmDateTime.setTimeInMillis(System.currentTimeMillis());
        alarmDateTime.set(Calendar.HOUR, hour);
        alarmDateTime.set(Calendar.MINUTE, minute);
        alarmDateTime.set(Calendar.SECOND, 0);

        // Any marker other than "AM", in any case, is treated as PM, so a malformed marker gives
        // an afternoon time rather than an error.
        if (splittedTime[1].equalsIgnoreCase("AM"))
            alarmDateTime.set(Calendar.AM_PM, Calendar.AM);
        else
            alarmDateTime.set(Calendar.AM_PM, Calendar.PM);


        alarmIntent.putExtra("requestCode", requestCode);
        alarmIntent.putExtra("title", alarmTitle[requestCode]);

        if (!alarmDateTime.before(currentDateTime)) {

            alarmIntent.putExtra("time", time);
            // No day is passed in, so the delivered day is today's day of year.
            alarmIntent.putExtra("dayOfYear", currentDateTime.get(Calendar.DAY_OF_YEAR));


            Log.i("AlarmService","Alarm registered In (set alarm no day)If Part: requestCode = "+alarmIntent.getIntExtra("requestCode", 0)+
                    " title = "+ alarmIntent.getStringExtra("title")+
                    " dayOfMonth = "+alarmDateTime.get(Calendar.DAY_OF_MONTH)+
                    " DayOfYear= "+alarmIntent.getIntExtra("dayOfYear", 0)+
                    " Intent Time = "+alarmIntent.getStringExtra("time")+" Real Time = "+alarmDateTime.getTime());

            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // API 21 and later use setAlarmClock, which fires on time even in idle mode and shows
            // the alarm to the user. API 19 and 20 use setExact, because plain set may be deferred
            // there. Older versions only have set, which is exact on them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("AlarmService","VERSION_CODES.LOLLIPOP");
                // the upcoming-alarm entry opens the main screen rather than firing the alarm
                PendingIntent showIntent = PendingIntent.getActivity(context, requestCode,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // showIntent shares the request code with the broadcast, but an activity
                // PendingIntent is keyed apart from a broadcast one, so neither replaces the
                // other.
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                        alarmDateTime.getTimeInMillis(), showIntent);
                alarmMgr.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i("AlarmService","VERSION_CODES.KITKAT");
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
            } else {
                Log.i("AlarmService","VERSION_CODES OTHER");
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
            }
        } else {
            // Next date alarm.
            alarmIntent.putExtra("time",nextDayTime);
            // The fallback string must have the same "hh:mm AM" shape as time.
            String[] splittedTimeNextDate = nextDayTime.split(" ");
            int hourNextDate = Integer.parseInt(splittedTimeNextDate[0].substring(0, 2));
            int minuteNextDate = Integer.parseInt(splittedTimeNextDate[0].substring(3, 5));

            if (hourNextDate == 12) {
                hourNextDate = 0;
            }

            // Alarm DateTime
            Calendar alarmDateTimeNextDate = Calendar.getInstance();
            alarmDateTimeNextDate.setTimeInMillis(System.currentTimeMillis());
            alarmDateTimeNextDate.set(Calendar.HOUR, hourNextDate);
            alarmDateTimeNextDate.set(Calendar.MINUTE, minuteNextDate);
            alarmDateTimeNextDate.set(Calendar.SECOND, 0);

            // Specific Date Alarm
            alarmDateTimeNextDate.add(Calendar.DAY_OF_YEAR, 1);

            // AM_PM is set after the day is added; this only moves the time within the day, so the
            // date stays tomorrow.
            if (splittedTimeNextDate[1].equalsIgnoreCase("AM"))
                alarmDateTimeNextDate.set(Calendar.AM_PM, Calendar.AM);
            else
                alarmDateTimeNextDate.set(Calendar.AM_PM, Calendar.PM);

            alarmIntent.putExtra("dayOfYear", alarmDateTimeNextDate.get(Calendar.DAY_OF_YEAR));
            Log.i("AlarmService","Alarm registered In (set alarm no day) Else Part: requestCode = "
                    +alarmIntent.getIntExtra("requestCode", 0)+
            " title = "+ alarmIntent.getStringExtra("title")+
                    " dayOfMonth = "+alarmDateTimeNextDate.get(Calendar.DAY_OF_MONTH)+
                    " DayOfYear= "+alarmIntent.getIntExtra("dayOfYear", 0)+
                    " time = "+alarmIntent.getStringExtra("time")+" Real Time = "+alarmDateTimeNextDate.getTime());

            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("AlarmService","VERSION_CODES.LOLLIPOP");
                // the upcoming-alarm entry opens the main screen rather than firing the alarm
                PendingIntent showIntent = PendingIntent.getActivity(context, requestCode,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                        alarmDateTimeNextDate.getTimeInMillis(), showIntent);
                alarmMgr.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i("AlarmService","VERSION_CODES.KITKAT");
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmDateTimeNextDate.getTimeInMillis(), pendingIntent);
            } else {
                Log.i("AlarmService","VERSION_CODES OTHER");
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTimeNextDate.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * method to set a notification alarm
     */
    public void setNotification(String time,String nextDayTime,int progress, int requestCode) {

        // Time component
        String[] splittedTime = time.split(" ");
        // progress does not move the trigger time here; it only feeds the summary text and the
        // log, so the caller passes the reminder moment itself.
        int hour = Integer.parseInt(splittedTime[0].substring(0, 2));
        int minute = Integer.parseInt(splittedTime[0].substring(3, 5));

        if (hour == 12) {
            hour = 0;
        }


        // Current DateTime
        Calendar currentDateTime = Calendar.getInstance();

        // Alarm DateTime
        Calendar alarmDateTime = Calendar.getInstance();
        alarmDateTime.setTimeInMillis(System.currentTimeMillis());
        alarmDateTime.set(Calendar.HOUR, hour);
        alarmDateTime.set(Calendar.MINUTE, minute);
        alarmDateTime.set(Calendar.SECOND, 0);

        if (splittedTime[1].equalsIgnoreCase("AM"))
            alarmDateTime.set(Calendar.AM_PM, Calendar.AM);
        else
            alarmDateTime.set(Calendar.AM_PM, Calendar.PM);


        alarmIntent.putExtra("requestCode", requestCode);
        alarmIntent.putExtra("title", alarmTitle[requestCode]);
        // For example, progress 15 gives "15 mins remaining". The extra stays on the shared
        // intent, so later setAlarm calls from this instance also carry it.
        alarmIntent.putExtra("summary", String.valueOf(progress) + " mins remaining");

        if (!alarmDateTime.before(currentDateTime)) {

            // Here "time" is a long epoch-millisecond value, while setAlarm stores the original
            // String under the same key. The receiver has to read it with the type used by
            // whichever method scheduled it.
            alarmIntent.putExtra("time", alarmDateTime.getTimeInMillis());

            Log.i("AlarmService","progress : " + progress + " Hour : " + hour + " Minute : " + minute);
            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Uses the same version split as setAlarm, so reminders get the same timing guarantees
            // as prayer alarms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("AlarmService","VERSION_CODES.LOLLIPOP");
                // the upcoming-alarm entry opens the main screen rather than firing the alarm
                PendingIntent showIntent = PendingIntent.getActivity(context, requestCode,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                        alarmDateTime.getTimeInMillis(), showIntent);
                alarmMgr.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i("AlarmService","VERSION_CODES.KITKAT");
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
            } else {
                Log.i("AlarmService","VERSION_CODES OTHER");
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
            }
        } else {

            // Next date alarm.
            String[] splittedTimeNextDate = nextDayTime.split(" ");
            int hourNextDate = Integer.parseInt(splittedTimeNextDate[0].substring(0, 2));
            int minuteNextDate = Integer.parseInt(splittedTimeNextDate[0].substring(3, 5));

            if (hourNextDate == 12) {
                hourNextDate = 0;
            }

            // Alarm DateTime
            Calendar alarmDateTimeNextDate = Calendar.getInstance();
            alarmDateTimeNextDate.setTimeInMillis(System.currentTimeMillis());
            alarmDateTimeNextDate.set(Calendar.HOUR, hourNextDate);
            alarmDateTimeNextDate.set(Calendar.MINUTE, minuteNextDate);
            alarmDateTimeNextDate.set(Calendar.SECOND, 0);

            // Specific Date Alarm
            alarmDateTimeNextDate.add(Calendar.DAY_OF_YEAR, 1);

            if (splittedTimeNextDate[1].equalsIgnoreCase("AM"))
                alarmDateTimeNextDate.set(Calendar.AM_PM, Calendar.AM);
            else
                alarmDateTimeNextDate.set(Calendar.AM_PM, Calendar.PM);

            // The same long form, now holding tomorrow's trigger time.
            alarmIntent.putExtra("time", alarmDateTimeNextDate.getTimeInMillis());

            Log.i("AlarmService","progress : " + progress + " Hour : " + hourNextDate + " Minute : " + minuteNextDate);
            /*
             * available method to crate alarm
             * *******************************
             * setAlarmClock
             * setAndAllowWhileIdle
             * setRepeating
             * setWindow
             * set
             * setExact
             */
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("AlarmService","VERSION_CODES.LOLLIPOP");
                // the upcoming-alarm entry opens the main screen rather than firing the alarm
                PendingIntent showIntent = PendingIntent.getActivity(context, requestCode,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                        alarmDateTimeNextDate.getTimeInMillis(), showIntent);
                alarmMgr.setAlarmClock(alarmClockInfo, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i("AlarmService","VERSION_CODES.KITKAT");
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmDateTimeNextDate.getTimeInMillis(), pendingIntent);
            } else {
                Log.i("AlarmService","VERSION_CODES OTHER");
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTimeNextDate.getTimeInMillis(), pendingIntent);
            }

        }
    }

}
