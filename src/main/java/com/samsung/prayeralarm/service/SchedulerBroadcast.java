/*
 * Recomputes today's and tomorrow's prayer times whenever this receiver gets a broadcast, and
 * registers an alarm or notification through AlarmService for each reminder switched on in the
 * default shared preferences. onReceive first runs loadData, which fills MainActivity's static
 * settings and city location from preferences and the city database. It then takes each day's
 * times either from the fixed RamadanTimeSri tables, for five city indices within a day-of-year
 * window, or from a PrayerTimes calculation. Start reminders pass those times straight to
 * setAlarm, while end, suhoor and iftar reminders first go through a helper that moves them
 * earlier by a per-reminder minute offset. The helpers hand their results back through the shared
 * timeToday and timeTomorrow fields, which the following AlarmService call reads at once.
 */
package com.samsung.prayeralarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.prayeralarm.common.MainActivity;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.utils.AlarmService;
import com.samsung.prayeralarm.utils.Common;
import com.samsung.prayeralarm.utils.DatabaseHelper;
import com.samsung.prayeralarm.utils.RamadanTimeSri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class SchedulerBroadcast extends BroadcastReceiver {

    /**
     * Set at the start of onReceive and read by loadSettings, so it must be assigned before
     * loadData runs; a null value here would throw NullPointerException on the first getInt.
     */
    SharedPreferences mSettings;
    /**
     * Minutes before Fajr and Maghrib at which the suhoor and iftar alarms fire; these starting
     * values are replaced from preferences on every broadcast.
     */
    int progressSuhoor = 10;
    int progressIftar = 5;
    /**
     * Minutes before each prayer's end time at which its end notification is scheduled; onReceive
     * overwrites these from preferences before any use.
     */
    int progressFajr = 1, progressShurooq = 1, progressDhuhr = 1, progressAsr = 1, progressMaghrib = 1, progressIshaa = 1;
    AlarmService alarmService;
    /**
     * Output slots of setTimeString, setSuhoorTimeString and setIfterTimeString in the "hh:mm AM"
     * form; each helper overwrites both, so they must be consumed before the next helper runs.
     */
    String timeToday, timeTomorrow;
    /**
     * Per-day lists indexed by Common.PrayerName ordinals; the suhoor/iftar lists are the very
     * same list objects as the prayer lists unless the RamadanTimeSri tables are in use.
     */
    ArrayList<String> prayerTimesCurrentDate, prayerTimesNextDate, suhoorIfterCurrentDate, suhoorIfterNextDate;
    /**
     * End times per prayer, read by position 0 to 5 in the order Fajr, shurooq, Dhuhr, Asr,
     * Maghrib, Ishaa.
     */
    ArrayList<String> notificationCurrentDate, notificationNextDate;
    DatabaseHelper dh;
    /**
     * Kept between calls to loadData; loadData closes it after its first read, so a later call on
     * the same receiver opens the database again.
     */
    Cursor dataCursor;
    PrayerTimes prayerTimesObj;

    /**
     * Order matters here: loadData needs mSettings, and the time calculations need the timezone
     * and coordinates that loadData writes into MainActivity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("Starting service 1201");

        Log.i("SchedulerBroadcast", "SchedulerBroadcast called");


        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        alarmService = new AlarmService(context);
        loadData(context);

        // Preference defaults give 10 minutes for suhoor, 5 for iftar, 5 for shurooq and 10 for
        // every other prayer end.
        progressSuhoor = mSettings.getInt("pref_key_start_reminder_suhoor_progress_value", 10);
        progressIftar = mSettings.getInt("pref_key_start_reminder_ifter_progress_value", 5);
        progressFajr = mSettings.getInt("pref_key_end_reminder_time_fajr", 10);
        progressShurooq = mSettings.getInt("pref_key_end_reminder_time_shurooq", 5);
        progressDhuhr = mSettings.getInt("pref_key_end_reminder_time_dhuhr", 10);
        progressAsr = mSettings.getInt("pref_key_end_reminder_time_asr", 10);
        progressMaghrib = mSettings.getInt("pref_key_end_reminder_time_maghrib", 10);
        progressIshaa = mSettings.getInt("pref_key_end_reminder_time_ishaa", 10);

        Calendar currentDateCal = Calendar.getInstance();
        //Check for Sri Lanka cities; days 153..192 use the fixed Ramadan timetable
        Log.i("FragmentDrawer", "SriLanka currentDateCal DAY_OF_YEAR : " + currentDateCal.get(Calendar.DAY_OF_YEAR));
        // Both ends of the window are inclusive, so days 153 through 192, forty days, take the
        // table path for the listed cities.
        if (currentDateCal.get(Calendar.DAY_OF_YEAR) >= 153
                && currentDateCal.get(Calendar.DAY_OF_YEAR) <= 192) {
            // Only city indices 2, 4, 8, 10 and 11, as set in MainActivity.curCity by
            // loadSettings, use the fixed table; any other city falls through to the computed
            // times.
            if ((MainActivity.curCity == 4 || MainActivity.curCity == 2 ||
                    MainActivity.curCity == 8 || MainActivity.curCity == 10 || MainActivity.curCity == 11)) {
                // Maps the window to table days counted from 1: day 153 gives (153 - 152) % 41 = 1
                // and day 192 gives 40.
                int currentDate = (currentDateCal.get(Calendar.DAY_OF_YEAR) - 152) % 41;
                Log.i("FragmentDrawer", "SriLanka currentDateCal DAY: " + (currentDate));
                prayerTimesCurrentDate = RamadanTimeSri.getStartPrayerTime(currentDate);
                notificationCurrentDate = RamadanTimeSri.getEndPrayerTime(currentDate);
                suhoorIfterCurrentDate = RamadanTimeSri.getSuhoorIfterTime(currentDate);
            } else {
                prayerTimesObj = new PrayerTimes(currentDateCal, MainActivity.timezone,
                        MainActivity.latitude, MainActivity.longitude);
                // setPrayerTime copies the calculation, juristic and high-latitude choices onto
                // the new object, so it has to run after construction and before calculate().
                setPrayerTime();
                prayerTimesObj.calculate();
                prayerTimesCurrentDate = prayerTimesObj.getPrayerTimes();
                notificationCurrentDate = prayerTimesObj.getPrayerEndTimes();
                // Outside the table path suhoor and iftar use the regular Fajr and Maghrib
                // entries, since this list is the prayer list itself.
                suhoorIfterCurrentDate = prayerTimesCurrentDate;
            }
        } else {
            prayerTimesObj = new PrayerTimes(currentDateCal, MainActivity.timezone,
                    MainActivity.latitude, MainActivity.longitude);
            setPrayerTime();
            prayerTimesObj.calculate();
            prayerTimesCurrentDate = prayerTimesObj.getPrayerTimes();
            notificationCurrentDate = prayerTimesObj.getPrayerEndTimes();
            suhoorIfterCurrentDate = prayerTimesCurrentDate;
        }

        // Cloning leaves currentDateCal unchanged, and adding to DAY_OF_YEAR carries into the next
        // month or year, so 31 December becomes 1 January.
        Calendar nextDateCal = (Calendar) currentDateCal.clone();
        nextDateCal.add(Calendar.DAY_OF_YEAR, 1);
        //Check for Sri Lanka cities
        Log.i("FragmentDrawer", "SriLanka nextDateCal DAY_OF_YEAR : " + nextDateCal.get(Calendar.DAY_OF_YEAR));
        // Tomorrow is checked on its own, so on day 192 today uses the table while day 193 is
        // computed, and on day 152 tomorrow already uses table day 1.
        if (nextDateCal.get(Calendar.DAY_OF_YEAR) >= 153
                && nextDateCal.get(Calendar.DAY_OF_YEAR) <= 192) {
            if ((MainActivity.curCity == 4 || MainActivity.curCity == 2 ||
                    MainActivity.curCity == 8 || MainActivity.curCity == 10 || MainActivity.curCity == 11)) {
                int nextDate = (nextDateCal.get(Calendar.DAY_OF_YEAR) - 152) % 41;
                Log.i("FragmentDrawer", "SriLanka nextDateCal DAY: " + (nextDate));
                prayerTimesNextDate = RamadanTimeSri.getStartPrayerTime(nextDate);
                notificationNextDate = RamadanTimeSri.getEndPrayerTime(nextDate);
                suhoorIfterNextDate = RamadanTimeSri.getSuhoorIfterTime(nextDate);
            } else {
                prayerTimesObj = new PrayerTimes(nextDateCal, MainActivity.timezone,
                        MainActivity.latitude, MainActivity.longitude);
                setPrayerTime();
                prayerTimesObj.calculate();
                prayerTimesNextDate = prayerTimesObj.getPrayerTimes();
                notificationNextDate = prayerTimesObj.getPrayerEndTimes();
                suhoorIfterNextDate = prayerTimesNextDate;
            }
        } else {
            prayerTimesObj = new PrayerTimes(nextDateCal, MainActivity.timezone,
                    MainActivity.latitude, MainActivity.longitude);
            setPrayerTime();
            prayerTimesObj.calculate();
            prayerTimesNextDate = prayerTimesObj.getPrayerTimes();
            notificationNextDate = prayerTimesObj.getPrayerEndTimes();
            suhoorIfterNextDate = prayerTimesNextDate;
        }

        // Each enabled start reminder gets today's and tomorrow's start time, with the same
        // ordinal that selected the time passed as the last argument.
        if (mSettings.getBoolean("pref_key_start_reminder_fajr", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.FAJR.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.FAJR.ordinal()), Common.PrayerName.FAJR.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_shurooq", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.SUNRISE.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.SUNRISE.ordinal()), Common.PrayerName.SUNRISE.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_dhuhr", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.DHUHR.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.DHUHR.ordinal()), Common.PrayerName.DHUHR.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_asr", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.ASR.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.ASR.ordinal()), Common.PrayerName.ASR.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_maghrib", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.MAGHRIB.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.MAGHRIB.ordinal()), Common.PrayerName.MAGHRIB.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_ishaa", false)) {
            alarmService.setAlarm(prayerTimesCurrentDate.get(Common.PrayerName.ISHAA.ordinal()),
                    prayerTimesNextDate.get(Common.PrayerName.ISHAA.ordinal()), Common.PrayerName.ISHAA.ordinal());
        }
        // End reminders read the end-time lists by fixed positions 0 to 5 rather than ordinals,
        // and the matching *_END ordinal goes to setNotification together with the offset.
        if (mSettings.getBoolean("pref_key_end_reminder_fajr", false)) {
            // setTimeString must run right before setNotification, because it leaves its result in
            // timeToday and timeTomorrow.
            setTimeString(notificationCurrentDate.get(0), notificationNextDate.get(0), progressFajr);
            alarmService.setNotification(timeToday, timeTomorrow, progressFajr, Common.PrayerName.FAJR_END.ordinal());
        }
        if (mSettings.getBoolean("pref_key_end_reminder_shurooq", false)) {
            setTimeString(notificationCurrentDate.get(1), notificationNextDate.get(1), progressShurooq);
            alarmService.setNotification(timeToday, timeTomorrow, progressShurooq, Common.PrayerName.SHUROOQ_END.ordinal());
        }
        if (mSettings.getBoolean("pref_key_end_reminder_dhuhr", false)) {
            setTimeString(notificationCurrentDate.get(2), notificationNextDate.get(2), progressDhuhr);
            alarmService.setNotification(timeToday, timeTomorrow, progressDhuhr, Common.PrayerName.DHUHR_END.ordinal());
        }
        if (mSettings.getBoolean("pref_key_end_reminder_asr", false)) {
            setTimeString(notificationCurrentDate.get(3), notificationNextDate.get(3), progressAsr);
            alarmService.setNotification(timeToday, timeTomorrow, progressAsr, Common.PrayerName.ASR_END.ordinal());
        }
        if (mSettings.getBoolean("pref_key_end_reminder_maghrib", false)) {
            setTimeString(notificationCurrentDate.get(4), notificationNextDate.get(4), progressMaghrib);
            alarmService.setNotification(timeToday, timeTomorrow, progressMaghrib, Common.PrayerName.MAGHRIB_END.ordinal());
        }
        if (mSettings.getBoolean("pref_key_end_reminder_ishaa", false)) {
            setTimeString(notificationCurrentDate.get(5), notificationNextDate.get(5), progressIshaa);
            alarmService.setNotification(timeToday, timeTomorrow, progressIshaa, Common.PrayerName.ISHAA_END.ordinal());
        }
        // Suhoor and iftar also reuse timeToday and timeTomorrow, so each is filled just before
        // its setAlarm call, overwriting whatever the end reminders left there.
        if (mSettings.getBoolean("pref_key_start_reminder_suhoor", false)) {
            setSuhoorTimeString();
            alarmService.setAlarm(timeToday, timeTomorrow, Common.PrayerName.SUHOOR.ordinal());
        }
        if (mSettings.getBoolean("pref_key_start_reminder_ifter", false)) {
            setIfterTimeString();
            alarmService.setAlarm(timeToday, timeTomorrow, Common.PrayerName.IFTER.ordinal());
        }
    }

    /**
     * Moves both end times earlier by progress minutes and stores them in timeToday and
     * timeTomorrow. Inputs must be "hh:mm AM" or "hh:mm PM" with a two-digit hour, since hour and
     * minute are cut from fixed positions and the suffix is the second space-separated part. For
     * "05:30 AM" and 10 the total is 5 * 60 + 30 - 10 = 320 minutes, which gives "05:20 AM".
     */
    public void setTimeString(String currentDate, String nextDate, int progress) {
        timeToday = currentDate;
        String[] temp = timeToday.split(" ");
        int hour = Integer.parseInt(temp[0].substring(0, 2));
        int minute = Integer.parseInt(temp[0].substring(3, 5));
        int timeinMin = (hour * 60);
        // going back past 12 o'clock swaps AM and PM: 12:05 AM less 10 mins is 11:55 PM
        String amPm = hour == 12 && minute < progress ? (temp[1].equals("AM") ? "PM" : "AM") : temp[1];
        timeinMin += minute;
        timeinMin -= progress;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        // %02d pads hour and minute to two digits so the result keeps the fixed layout the parsing
        // expects, e.g. 7 becomes "07".
        timeToday = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + amPm;

        // Tomorrow's time goes through the same steps, with its own AM/PM check.
        timeTomorrow = nextDate;
        temp = timeTomorrow.split(" ");
        hour = Integer.parseInt(temp[0].substring(0, 2));
        minute = Integer.parseInt(temp[0].substring(3, 5));
        timeinMin = (hour * 60);
        amPm = hour == 12 && minute < progress ? (temp[1].equals("AM") ? "PM" : "AM") : temp[1];
        timeinMin += minute;
        timeinMin -= progress;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        timeTomorrow = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + amPm;
    }

    /**
     * Subtracts progressSuhoor from the Fajr entry of today's and tomorrow's suhoor/iftar lists
     * and copies the AM/PM suffix unchanged: "04:45 AM" with 10 gives 285 - 10 = 275 minutes,
     * "04:35 AM".
     */
    public void setSuhoorTimeString() {
        timeToday = suhoorIfterCurrentDate.get(Common.PrayerName.FAJR.ordinal());
        String[] temp = timeToday.split(" ");
        int hour = Integer.parseInt(temp[0].substring(0, 2));
        int minute = Integer.parseInt(temp[0].substring(3, 5));
        int timeinMin = (hour * 60);
        timeinMin += minute;
        timeinMin -= progressSuhoor;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        timeToday = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + temp[1];

        timeTomorrow = suhoorIfterNextDate.get(Common.PrayerName.FAJR.ordinal());
        temp = timeTomorrow.split(" ");
        hour = Integer.parseInt(temp[0].substring(0, 2));
        minute = Integer.parseInt(temp[0].substring(3, 5));
        timeinMin = (hour * 60);
        timeinMin += minute;
        timeinMin -= progressSuhoor;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        timeTomorrow = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + temp[1];

    }

    /**
     * Same steps as setSuhoorTimeString applied to the Maghrib entry and progressIftar: "06:20 PM"
     * with 5 gives 380 - 5 = 375 minutes, "06:15 PM".
     */
    public void setIfterTimeString() {
        timeToday = suhoorIfterCurrentDate.get(Common.PrayerName.MAGHRIB.ordinal());
        String[] temp = timeToday.split(" ");
        int hour = Integer.parseInt(temp[0].substring(0, 2));
        int minute = Integer.parseInt(temp[0].substring(3, 5));
        int timeinMin = (hour * 60);
        timeinMin += minute;
        timeinMin -= progressIftar;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        timeToday = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + temp[1];

        timeTomorrow = suhoorIfterNextDate.get(Common.PrayerName.MAGHRIB.ordinal());
        temp = timeTomorrow.split(" ");
        hour = Integer.parseInt(temp[0].substring(0, 2));
        minute = Integer.parseInt(temp[0].substring(3, 5));
        timeinMin = (hour * 60);
        timeinMin += minute;
        timeinMin -= progressIftar;
        hour = timeinMin / 60;
        minute = timeinMin % 60;
        timeTomorrow = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + " " + temp[1];

    }

    /**
     * Needs prayerTimesObj already constructed; the MainActivity method fields it copies come from
     * loadSettings.
     */
    public void setPrayerTime() {
        prayerTimesObj.setCalculationMethod(MainActivity.curCalculationMethod);
        prayerTimesObj.setJuristic(MainActivity.curJuristicMethod);
        prayerTimesObj.setHighLatMethod(MainActivity.curHighLatitudeMethod);
    }

    /**
     * Fills MainActivity's static timezone, latitude, longitude and cityName from the database row
     * at position curCity, after loadSettings has set curCity from preferences.
     */
    public void loadData(Context context) {
        //load settings
        loadSettings();

        //Load city data
        if (dataCursor == null || dataCursor.isClosed()) {
            // With no open cursor held, a new DatabaseHelper is opened, the row read, and both
            // closed again; on an IOException the trace is printed and the MainActivity fields
            // keep whatever values they held before the failing step.
            try {
                dh = new DatabaseHelper(context);
                dataCursor = dh.getData();

                dataCursor.moveToPosition(MainActivity.curCity);
                MainActivity.timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
                MainActivity.latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
                MainActivity.longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
                // Only the text before the first comma becomes the city name, so "Name, Country"
                // is stored as "Name"; a value with no comma is kept whole.
                String[] temp = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",");
                MainActivity.cityName = temp[0];
                dataCursor.close();
                dh.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // An open cursor from an earlier call is reused without a new query and is left open.
            dataCursor.moveToPosition(MainActivity.curCity);
            MainActivity.timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
            MainActivity.latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
            MainActivity.longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
            String[] temp = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",");
            MainActivity.cityName = temp[0];
        }

    }

    /**
     * Copies the calculation settings and selected city index from preferences into MainActivity
     * statics, with defaults 0, 3 and 0 for the methods and 6 for the city; it reads mSettings,
     * which onReceive sets first.
     */
    public void loadSettings() {
        MainActivity.curJuristicMethod = mSettings.getInt("pref_key_juristic_method", 0);
        MainActivity.curCalculationMethod = mSettings.getInt("pref_key_calculation_method", 3);
        MainActivity.curHighLatitudeMethod = mSettings.getInt("pref_key_high_latitude_method", 0);
        MainActivity.curCity = mSettings.getInt("pref_key_city", 6);

        System.out.println("SchedulerBroadcast   " + MainActivity.curJuristicMethod + " "
                + MainActivity.curCalculationMethod + " " + MainActivity.curHighLatitudeMethod);

    }
}
