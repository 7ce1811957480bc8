/*
 * Builds the navigation drawer's settings list (city, juristic method, calculation method,
 * high-latitude method, about) and, after a change, recomputes prayer times and reschedules
 * reminders. onAttach stores the host activity, onCreate loads preferences, the label arrays and
 * the city names from the database, and onCreateView binds the list and routes taps to chooser
 * dialogs. Each chooser writes the pick to a static field on MainActivity and to shared
 * preferences, and sets isDataChanged. Closing the drawer with that flag set calls updateView,
 * which reads the settings back, refreshes MainActivity's static time lists, sets alarms and
 * notifications through AlarmService, and writes the times into the main screen. Helpers shift
 * "hh:mm AM" strings back by some minutes through the shared timeToday and timeTomorrow fields.
 */
package com.samsung.prayeralarm.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.adapter.NavigationDrawerAdapter;
import com.samsung.prayeralarm.model.NavDrawerItem;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.utils.AlarmService;
import com.samsung.prayeralarm.utils.Common.PrayerName;
import com.samsung.prayeralarm.utils.DatabaseHelper;
import com.samsung.prayeralarm.utils.RamadanTimeSri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The host must call setUp with its DrawerLayout and Toolbar. Without it, choices are still saved,
 * but nothing in this class calls updateView.
 */
public class FragmentDrawer extends Fragment {
    private static String TAG = "FragmentDrawer";
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerAdapter adapter;
    /**
     * Set in onAttach. onCreate reads resources through it, which works because the fragment
     * lifecycle runs onAttach before onCreate.
     */
    Activity mActivity;
    AlertDialog dialogAbout;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialogLocation;
    /**
     * Set to true by any chooser dialog and reset when the drawer opens. It is read when the
     * drawer closes to decide whether updateView runs.
     */
    Boolean isDataChanged;
    /**
     * Indexed by Calendar.MONTH values, which run from 0 (January) to 11.
     */
    String[] monthes = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
            "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
    /**
     * Slot 0 is empty so Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) index the array
     * directly.
     */
    String[] days = { "", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * These static arrays are shared by every instance and filled in onCreate. getData and the
     * dialogs index them with MainActivity's selection indexes, so those indexes must stay inside
     * each array's bounds.
     */
    private static String[] titles;
    private static String[] summaries;
    private static String[] juristicMethods;
    private static String[] calculationMethods;
    private static String[] highLatitudeMethods;
    private static String[] cities;
    /**
     * populateCity leaves this cursor closed, because cursorToStringArray closes it. The first
     * updateView therefore reopens it and keeps the new cursor open for later calls.
     */
    Cursor dataCursor;
    SharedPreferences mSettings;
    AlertDialog dialogJuristicMethod;
    AlertDialog dialogCalculationMethod;
    AlertDialog dialogHighLatitudeMethod;
    /**
     * Replaced for each date updateView computes. setPrayerTime configures whichever instance is
     * current, so it must run after each construction and before calculate.
     */
    PrayerTimes prayerTimesObj;
    int selectedDate, selectedMonth, selectedYear;
    DatabaseHelper dh = null;
    AlarmService alarmService;
    /**
     * Outputs of setTimeString, setSuhoorTimeString and setIfterTimeString. They are read right
     * afterwards by setNotification or isTodayTimePassed, so each helper call overwrites the
     * previous result.
     */
    String timeToday, timeTomorrow;
    /**
     * Minutes before each end time at which the notification fires. These are starting values;
     * updateView replaces them from preferences when the matching reminder is on.
     */
    int progressFajr = 10;
    int progressShurooq = 5;
    int progressDhuhr = 10;
    int progressAsr = 10;
    int progressMaghrib = 10;
    int progressIshaa = 10;
    /**
     * Both start at 0. This class reads them but does not assign them, so the suhoor and iftar
     * helpers shift by zero minutes unless they are set from outside.
     */
    int progressIftar, progressSuhoor;

    TextView Fazr, Sunrise, Dhuhr, Asr, Magrib, Esa, tvSuhoorTime,tvIfterTime;

    /**
     * Returns one row per title. Rows 0 to 3 show the name of the current selection, and later
     * rows show fixed text. It needs onCreate to have filled cities and the method arrays, and
     * summaries must be at least as long as titles.
     */
    public List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem item = new NavDrawerItem();
            item.setTitle(titles[i]);
            // The row order here must match the switch in onCreateView's click listener, or a tap
            // opens the wrong chooser.
            if(i == 0){
                item.setSummary(cities[MainActivity.curCity]);
            }else if(i == 1){
                item.setSummary(juristicMethods[MainActivity.curJuristicMethod]);
            }else if(i == 2){
                item.setSummary(calculationMethods[MainActivity.curCalculationMethod]);
            }else if(i == 3){
                item.setSummary(highLatitudeMethods[MainActivity.curHighLatitudeMethod]);
            }else {
                // Row 4 and later take their fixed text from the same position in summaries.
                item.setSummary(summaries[i]);
            }

            data.add(item);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDataChanged = false;
        // loadSettings needs mActivity and fills the MainActivity indexes that getData later uses
        // to pick each row's summary.
        loadSettings();

        titles = mActivity.getResources().getStringArray(R.array.nav_drawer_titles);
        summaries = mActivity.getResources().getStringArray(R.array.nav_drawer_summaries);
        juristicMethods = mActivity.getResources().getStringArray(R.array.juristic_methods);
        calculationMethods = mActivity.getResources().getStringArray(R.array.calculation_methods);
        highLatitudeMethods = mActivity.getResources().getStringArray(R.array.high_latitude_methods);

         // This must run before onCreateView, because getData indexes cities with
         // MainActivity.curCity.
         populateCity();

        // One AlarmService is created per fragment and reused by every updateView call.
        alarmService = new AlarmService(getContext());

    }

    /**
     * Loads the city names for the chooser and row 0. On IOException the stack trace is printed
     * and cities keeps its previous value, which is null on a first run.
     */
    public void populateCity(){
        try {
            dh = new DatabaseHelper(getContext());
            dataCursor = dh.getData();
            cities = cursorToStringArray(dataCursor);
            // The helper is closed here. The cursor itself was already closed inside
            // cursorToStringArray.
            dh.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "city" column from the cursor's current position until past the last row, so any
     * rows before that position are skipped. An empty cursor gives an empty array. The cursor is
     * closed here, so the caller cannot reuse it.
     */
    public String[] cursorToStringArray(Cursor c){
        ArrayList<String> arrayList = new ArrayList<String>();
        while(c.isAfterLast() == false){
            arrayList.add(c.getString(c.getColumnIndex("city")));
            c.moveToNext();
        }
        c.close();
        return arrayList.toArray(new String[arrayList.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating view layout
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        System.out.println("JOVA  drawer on create view");
        recyclerView = layout.findViewById(R.id.drawerList);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The adapter gets a one-time snapshot from getData. Later choices update the tapped row's
        // summary view directly instead of rebuilding the list.
        adapter = new NavigationDrawerAdapter(mActivity, getData());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NavigationDrawerAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Positions 0 to 4 match the row order built in getData. Any other position does
                // nothing.
                switch (position) {
                    case 0:
                        showCityChooserDialog(v);
                        break;
                    case 1:
                        showJuristicMethodChooserDialog (v);
                        break;
                    case 2:
                        showCalculationMethodChooserDialog (v);
                        break;
                    case 3:
                        showHighLatitudeMethodChooserDialog (v);
                        break;
                    case 4:
                        showAboutDialog(v);
                        break;
                }
            }
        });
        return layout;
    }


    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // If the context is not an Activity, the fragment falls back to getActivity. mActivity can
        // then be null if the fragment is not yet attached to one.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        } else {
            mActivity = getActivity();
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // The anonymous toggle adds this fragment's reactions to the drawer's open, close and
        // slide events.
        mDrawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Clearing the flag on open means only picks made during this opening trigger a
                // recompute when the drawer closes.
                mActivity.invalidateOptionsMenu();
                isDataChanged = false;
     	    }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mActivity.invalidateOptionsMenu();
                // The root view holds the main screen's time views that updateView looks up. Any
                // exception is printed and swallowed, so a failed refresh does not interrupt the
                // drawer closing.
                if(isDataChanged) {
                    try {
                        updateView(drawerView.getRootView());
                    } catch (Exception e){
                        System.out.println(e);
                    }
                }
                Log.i(TAG, "isDataChanged = " +isDataChanged);
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar from fully opaque when closed (offset 0, alpha 1) to half
                // transparent when fully open (offset 1, alpha 0.5).
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is queued on the drawer's message queue, so the indicator is synced after the
        // current setup work finishes.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Recomputes times from the saved settings and the selected city's row. It refreshes three
     * sets of static lists on MainActivity (the displayed date, today and tomorrow), then
     * schedules reminders and updates the screen. Both today's and tomorrow's lists must be filled
     * before any alarm or notification is set.
     */
    public void updateView(View currentView) {
        //
        // Prayer Times
        //
        loadSettings();

        // A null or closed cursor is reopened; after populateCity it is always closed, so the
        // first call takes this branch. Both branches move to row curCity, which must be a valid
        // row index.
        if (dataCursor==null || dataCursor.isClosed()){
             try {
                 dh = new DatabaseHelper(getContext());
                 dataCursor = dh.getData();
                 dataCursor.moveToPosition(MainActivity.curCity);
                 MainActivity.timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
                 MainActivity.latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
                 MainActivity.longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
                 // Only the text before the first comma is kept, so "Name, Region" becomes "Name".
                 MainActivity.cityName = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",")[0];
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }
         else {
             dataCursor.moveToPosition(MainActivity.curCity);
             MainActivity.timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
             MainActivity.latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
             MainActivity.longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
             MainActivity.cityName = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",")[0];
         }
        // The displayed times use MainActivity.selectedDateCal, while the alarm lists below always
        // use the real current date and the day after.
        prayerTimesObj = new PrayerTimes(MainActivity.selectedDateCal, MainActivity.timezone, MainActivity.latitude, MainActivity.longitude);
        setPrayerTime();
        prayerTimesObj.calculate();
        MainActivity.prayerTimes = prayerTimesObj.getPrayerTimes();

        ArrayList<String> prayerEndTimes;
        ArrayList<String> prayerEndTimesNextDay;

        // if Day is between Ramadan Days, update Ramadan Times
        Calendar currentDateCal = Calendar.getInstance();
        Log.i(TAG, "SriLanka currentDateCal DAY_OF_YEAR : " + currentDateCal.get(Calendar.DAY_OF_YEAR));
        // The window is day-of-year 153 to 192 inclusive. Subtracting 152 maps it to 1 to 40, and
        // %41 leaves those values unchanged; for example, day 160 gives 8.
        if(currentDateCal.get(Calendar.DAY_OF_YEAR) >= 153 && currentDateCal.get(Calendar.DAY_OF_YEAR) <= 192){
            // For these city indexes, start times, suhoor and iftar times, and end times come from
            // RamadanTimeSri's tables by day number. Every other case computes them.
            if(MainActivity.curCity == 4 || MainActivity.curCity == 2 || MainActivity.curCity == 8 || MainActivity.curCity == 10 || MainActivity.curCity == 11){
                int DAY = currentDateCal.get(Calendar.DAY_OF_YEAR);
                DAY = DAY - 152;
                DAY = DAY%41;
                Log.i(TAG, "SriLanka DAY : " + DAY);
                // start Time and prayer Time
                MainActivity.prayerTimesCurrentDate = RamadanTimeSri.getStartPrayerTime(DAY);
                // suhoor and iftar Time
                MainActivity.suhoorIfterCurrentDate   = RamadanTimeSri.getSuhoorIfterTime(DAY);
                prayerEndTimes = RamadanTimeSri.getEndPrayerTime(DAY);
            }
            else {
                prayerTimesObj = new PrayerTimes(currentDateCal, MainActivity.timezone, MainActivity.latitude, MainActivity.longitude);
                setPrayerTime();
                prayerTimesObj.calculate();
                MainActivity.prayerTimesCurrentDate = prayerTimesObj.getPrayerTimes();
                // Without a table, the suhoor and iftar list is the same list as the computed
                // prayer times.
                MainActivity.suhoorIfterCurrentDate = MainActivity.prayerTimesCurrentDate;
                prayerEndTimes = prayerTimesObj.getPrayerEndTimes();
            }
        }
        else {
            prayerTimesObj = new PrayerTimes(currentDateCal, MainActivity.timezone, MainActivity.latitude, MainActivity.longitude);
            setPrayerTime();
            prayerTimesObj.calculate();
            MainActivity.prayerTimesCurrentDate = prayerTimesObj.getPrayerTimes();
            MainActivity.suhoorIfterCurrentDate = MainActivity.prayerTimesCurrentDate;
            prayerEndTimes = prayerTimesObj.getPrayerEndTimes();
        }

        // if Next Day is between Ramadan Days, update Ramadan Times for next day
        Calendar nextDateCal = (Calendar) currentDateCal.clone();
        // Adding one day rolls over the year end, so the day after day-of-year 365 (or 366) reads
        // as day 1 and falls outside the window.
        nextDateCal.add(Calendar.DATE,1);
        Log.i(TAG, "SriLanka nextDateCal DAY_OF_YEAR : " + nextDateCal.get(Calendar.DAY_OF_YEAR));
        if(nextDateCal.get(Calendar.DAY_OF_YEAR) >= 153 && nextDateCal.get(Calendar.DAY_OF_YEAR) <= 192){
            if(MainActivity.curCity == 4 || MainActivity.curCity == 2 || MainActivity.curCity == 8 || MainActivity.curCity == 10 || MainActivity.curCity == 11){
                int DAY = nextDateCal.get(Calendar.DAY_OF_YEAR);
                DAY = DAY - 152;
                DAY = DAY%41;
                Log.i(TAG, "SriLanka nextDateCal DAY: " + DAY);
                // start Time and prayer Time
                MainActivity.prayerTimesNextDate = RamadanTimeSri.getStartPrayerTime(DAY);
                // suhoor and iftar Time
                MainActivity.suhoorIfterNextDate  = RamadanTimeSri.getSuhoorIfterTime(DAY);
                prayerEndTimesNextDay = RamadanTimeSri.getEndPrayerTime(DAY);
            }
            else {
                prayerTimesObj = new PrayerTimes(nextDateCal, MainActivity.timezone, MainActivity.latitude, MainActivity.longitude);
                setPrayerTime();
                prayerTimesObj.calculate();
                MainActivity.prayerTimesNextDate = prayerTimesObj.getPrayerTimes();
                MainActivity.suhoorIfterNextDate = MainActivity.prayerTimesNextDate;
                prayerEndTimesNextDay = prayerTimesObj.getPrayerEndTimes();
            }
        }
        else {
            prayerTimesObj = new PrayerTimes(nextDateCal, MainActivity.timezone, MainActivity.latitude, MainActivity.longitude);
            setPrayerTime();
            prayerTimesObj.calculate();
            MainActivity.prayerTimesNextDate = prayerTimesObj.getPrayerTimes();
            MainActivity.suhoorIfterNextDate = MainActivity.prayerTimesNextDate;
            prayerEndTimesNextDay = prayerTimesObj.getPrayerEndTimes();
        }

        // Set Alrams for Timings
        if(mSettings.getBoolean("pref_key_start_reminder_fajr", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.FAJR.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.FAJR.ordinal()), PrayerName.FAJR.ordinal());
        // Each start reminder passes today's and tomorrow's time for one prayer, plus its
        // PrayerName ordinal as the id. The ordinal is also the index into both lists.
        if(mSettings.getBoolean("pref_key_start_reminder_shurooq", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.SUNRISE.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.SUNRISE.ordinal()), PrayerName.SUNRISE.ordinal());
        if(mSettings.getBoolean("pref_key_start_reminder_dhuhr", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.DHUHR.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.DHUHR.ordinal()), PrayerName.DHUHR.ordinal());
        if(mSettings.getBoolean("pref_key_start_reminder_asr", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.ASR.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.ASR.ordinal()), PrayerName.ASR.ordinal());
        if(mSettings.getBoolean("pref_key_start_reminder_maghrib", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.MAGHRIB.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.MAGHRIB.ordinal()), PrayerName.MAGHRIB.ordinal());
        if(mSettings.getBoolean("pref_key_start_reminder_ishaa", false))
            alarmService.setAlarm(MainActivity.prayerTimesCurrentDate.get(PrayerName.ISHAA.ordinal()), MainActivity.prayerTimesNextDate.get(PrayerName.ISHAA.ordinal()), PrayerName.ISHAA.ordinal());
        // Set Notifications at end of Timings
        if(mSettings.getBoolean("pref_key_end_reminder_fajr", false)) {
            // setTimeString writes timeToday and timeTomorrow, which setNotification reads on the
            // next line, so the two calls must stay in this order. The minutes default to 10 when
            // no preference is saved.
            progressFajr = mSettings.getInt("pref_key_end_reminder_time_fajr", 10);
            setTimeString(prayerEndTimes.get(0), prayerEndTimesNextDay.get(0), progressFajr);
            alarmService.setNotification(timeToday, timeTomorrow, progressFajr, PrayerName.FAJR_END.ordinal());
        }
        if(mSettings.getBoolean("pref_key_end_reminder_shurooq", false)) {
            // Shurooq's end reminder defaults to 5 minutes instead of 10.
            progressShurooq = mSettings.getInt("pref_key_end_reminder_time_shurooq", 5);
            setTimeString(prayerEndTimes.get(1), prayerEndTimesNextDay.get(1), progressShurooq);
            alarmService.setNotification(timeToday, timeTomorrow, progressShurooq, PrayerName.SHUROOQ_END.ordinal());
        }
        if(mSettings.getBoolean("pref_key_end_reminder_dhuhr", false)){
            progressDhuhr = mSettings.getInt("pref_key_end_reminder_time_dhuhr", 10);
            setTimeString(prayerEndTimes.get(2), prayerEndTimesNextDay.get(2), progressDhuhr);
            alarmService.setNotification(timeToday, timeTomorrow, progressDhuhr, PrayerName.DHUHR_END.ordinal());
        }
        if(mSettings.getBoolean("pref_key_end_reminder_asr", false)) {
            progressAsr = mSettings.getInt("pref_key_end_reminder_time_asr", 10);
            setTimeString(prayerEndTimes.get(3), prayerEndTimesNextDay.get(3), progressAsr);
            alarmService.setNotification(timeToday, timeTomorrow, progressAsr, PrayerName.ASR_END.ordinal());
        }
        if(mSettings.getBoolean("pref_key_end_reminder_maghrib", false)) {
            progressMaghrib = mSettings.getInt("pref_key_end_reminder_time_maghrib", 10);
            setTimeString(prayerEndTimes.get(4), prayerEndTimesNextDay.get(4), progressMaghrib);
            alarmService.setNotification(timeToday, timeTomorrow, progressMaghrib, PrayerName.MAGHRIB_END.ordinal());
        }
        if(mSettings.getBoolean("pref_key_end_reminder_ishaa", false)) {
            progressIshaa = mSettings.getInt("pref_key_end_reminder_time_ishaa", 10);
            setTimeString(prayerEndTimes.get(5), prayerEndTimesNextDay.get(5), progressIshaa);
            alarmService.setNotification(timeToday, timeTomorrow, progressIshaa, PrayerName.ISHAA_END.ordinal());
        }

        // Update Timings on UI
        Fazr = currentView.findViewById(R.id.FazrTime);
        Sunrise = currentView.findViewById(R.id.SunRiseTime);
        Dhuhr = currentView.findViewById(R.id.DhuhrTime);
        Asr = currentView.findViewById(R.id.AsrTime);
        Magrib = currentView.findViewById(R.id.MaghribTime);
        Esa = currentView.findViewById(R.id.EsaTime);

        // The on-screen times come from MainActivity.prayerTimes, the displayed date's list.
        // Maghrib and Isha read indexes 5 and 6.
        Fazr.setText(MainActivity.prayerTimes.get(0));
        Sunrise.setText(MainActivity.prayerTimes.get(1));
        Dhuhr.setText(MainActivity.prayerTimes.get(2));
        Asr.setText(MainActivity.prayerTimes.get(3));
        Magrib.setText(MainActivity.prayerTimes.get(5));
        Esa.setText(MainActivity.prayerTimes.get(6));
        TextView cityNameTV = currentView.findViewById(R.id.cityName);
        cityNameTV.setText(MainActivity.cityName);
    }

    /**
     * Moves both times back by minsToSet and stores the results in timeToday and timeTomorrow.
     * Inputs must look like "hh:mm AM", with two-digit fields at fixed positions; otherwise
     * parseInt or substring throws. For example, "05:30 AM" with 10 gives 330 - 10 = 320 minutes,
     * which is "05:20 AM".
     */
    public void setTimeString(String timeTodayToBeSet, String timeTomorowToBeSet, int minsToSet){

        // today's time, moved back by minsToSet
        timeToday = timeTodayToBeSet;
        String[] timeString = timeToday.split(" ");
        int hr = Integer.parseInt(timeString[0].substring(0, 2));
        int mn = Integer.parseInt(timeString[0].substring(3, 5));

        int totalmins = hr*60 + mn;
        // going back past 12 o'clock swaps AM and PM: 12:05 AM less 10 mins is 11:55 PM
        String amPm = hr == 12 && mn < minsToSet ? (timeString[1].equals("AM") ? "PM" : "AM") : timeString[1];
        // The subtraction works on the 12-hour clock value as read, so "06:45 PM" less 10 gives
        // 405 - 10 = 395, which is "06:35 PM".
        totalmins = totalmins-minsToSet;
        hr = totalmins/60;
        mn = totalmins%60;
        timeToday = String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + amPm;

        // tomorrow's time, moved back by minsToSet
        timeTomorrow = timeTomorowToBeSet;
        // Tomorrow's time takes the same steps with the same minute offset.
        timeString = timeTomorrow.split(" ");
        hr = Integer.parseInt(timeString[0].substring(0, 2));
        mn = Integer.parseInt(timeString[0].substring(3, 5));

        totalmins = hr*60 + mn;
        amPm = hr == 12 && mn < minsToSet ? (timeString[1].equals("AM") ? "PM" : "AM") : timeString[1];
        totalmins = totalmins-minsToSet;
        hr = totalmins/60;
        mn = totalmins%60;
        timeTomorrow = String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + amPm;
    }

    /**
     * Opens a single-choice list with the current method checked. A tap updates the row's summary
     * text, the static index and the saved preference, sets isDataChanged and closes the dialog.
     * Cancel changes nothing.
     */
    public void showJuristicMethodChooserDialog (final View view) {
        dialogBuilder = new AlertDialog.Builder (mActivity, R.style.PrayerAlarmAlertDialogStyle);
        dialogBuilder.setTitle (R.string.dialog_title_select_juristic_method);

        dialogBuilder.setSingleChoiceItems (juristicMethods, MainActivity.curJuristicMethod, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isDataChanged = true;
                String jurisStr = juristicMethods[item];
                TextView textView = view.findViewById(R.id.summary);
                if (textView != null)
                    textView.setText(jurisStr);

                MainActivity.curJuristicMethod = item;
                Editor editor = mSettings.edit();
                editor.putInt("pref_key_juristic_method", MainActivity.curJuristicMethod);
                // commit writes synchronously, so the loadSettings call inside updateView sees the
                // new value when the drawer closes.
                editor.commit();
                // The field is assigned after create below, but this listener only runs after
                // show, so the field is set by then.
                dialogJuristicMethod.dismiss();

            }


        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
        dialogJuristicMethod = dialogBuilder.create();
        dialogJuristicMethod.show();
    }

    /**
     * Follows the same pattern as the method choosers. The chosen index also selects the cursor
     * row that updateView reads coordinates and time zone from.
     */
    public void showCityChooserDialog (final View view) {
        dialogBuilder = new AlertDialog.Builder (mActivity, R.style.PrayerAlarmAlertDialogStyle);
        dialogBuilder.setTitle(R.string.dialog_title_select_city);

        dialogBuilder.setSingleChoiceItems(cities, MainActivity.curCity, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isDataChanged = true;
                String cityStr = cities[item];
                TextView textView = view.findViewById (R.id.summary);
                if (textView != null)
                    textView.setText (cityStr);

                // This index is used both for the cities array and for the row position in
                // dataCursor. Both come from DatabaseHelper.getData, so their orders are expected
                // to match.
                MainActivity.curCity = item;
                Editor editor = mSettings.edit();
                editor.putInt("pref_key_city", MainActivity.curCity);
                editor.commit();
                dialogLocation.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
        dialogLocation = dialogBuilder.create();
        dialogLocation.show();
    }

    /**
     * Follows the same flow as the juristic chooser, but for the calculation method index and its
     * preference.
     */
    public void showCalculationMethodChooserDialog (final View view) {
        dialogBuilder = new AlertDialog.Builder (mActivity, R.style.PrayerAlarmAlertDialogStyle);
        dialogBuilder.setTitle (R.string.dialog_title_select_calculation_method);

        dialogBuilder.setSingleChoiceItems (calculationMethods, MainActivity.curCalculationMethod, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isDataChanged = true;
                String calcStr = calculationMethods[item];
                TextView textView = view.findViewById(R.id.summary);
                if (textView != null)
                    textView.setText(calcStr);

                MainActivity.curCalculationMethod = item;
                Editor editor = mSettings.edit();
                editor.putInt("pref_key_calculation_method", MainActivity.curCalculationMethod);
                editor.commit();
                dialogCalculationMethod.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
        dialogCalculationMethod = dialogBuilder.create();
        dialogCalculationMethod.show();
    }

    /**
     * Follows the same flow as the juristic chooser, but for the high-latitude method index and
     * its preference.
     */
    public void showHighLatitudeMethodChooserDialog (final View view) {
        dialogBuilder = new AlertDialog.Builder (mActivity, R.style.PrayerAlarmAlertDialogStyle);
        dialogBuilder.setTitle (R.string.dialog_title_methods_for_high_latitudes);

        dialogBuilder.setSingleChoiceItems (highLatitudeMethods, MainActivity.curHighLatitudeMethod, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isDataChanged = true;
                String highLatStr = highLatitudeMethods[item];
                TextView textView = view.findViewById(R.id.summary);
                if (textView != null)
                    textView.setText(highLatStr);

                MainActivity.curHighLatitudeMethod = item;
                Editor editor = mSettings.edit();
                editor.putInt("pref_key_high_latitude_method", MainActivity.curHighLatitudeMethod);
                editor.commit();
                dialogHighLatitudeMethod.dismiss();

            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
        dialogHighLatitudeMethod = dialogBuilder.create();
        dialogHighLatitudeMethod.show();
    }

    /**
     * Shows the about layout in a dialog. OK only closes it, and the feedback button hands off to
     * shareTextUrl.
     */
    public void showAboutDialog (View view) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.about, null, false);

        TextView disclaimerText = dialogView.findViewById(R.id.text_disclaimer);
        TextView disclaimerText1 = dialogView.findViewById(R.id.text_disclaimer1);
        dialogBuilder = new AlertDialog.Builder (mActivity, R.style.PrayerAlarmAlertDialogStyle);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(R.string.dialog_button_ok, null);
        dialogBuilder.setPositiveButton(R.string.dialog_button_feedback, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                shareTextUrl();
            }
        });

        dialogAbout = dialogBuilder.create();
        dialogAbout.show();
    }

    /**
     * Sends a plain-text feedback message through the system chooser. The app name is used as both
     * title and subject, and the body carries the app version string.
     */
    public void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        String Title = getResources().getString(R.string.app_name);
        String Subject = getResources().getString(R.string.app_name);
        String AppVersion = getResources().getString(R.string.app_version);

        share.putExtra(Intent.EXTRA_TITLE, Title);
        share.putExtra(Intent.EXTRA_SUBJECT, Subject);
        share.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@prayer-app.example"});
        share.putExtra(Intent.EXTRA_TEXT, "Feedback "+AppVersion);

        startActivity(Intent.createChooser(share, "On Time Ramadan"));
    }

    /**
     * Copies the saved indexes into MainActivity's static fields, overwriting whatever they held.
     * If nothing is saved yet, the defaults are juristic 0, calculation 3, high latitude 0 and
     * city 6.
     */
    public void loadSettings() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(mActivity);
        MainActivity.curJuristicMethod = mSettings.getInt("pref_key_juristic_method", 0);
        MainActivity.curCalculationMethod = mSettings.getInt("pref_key_calculation_method", 3);
        MainActivity.curHighLatitudeMethod = mSettings.getInt("pref_key_high_latitude_method", 0);
        MainActivity.curCity = mSettings.getInt("pref_key_city", 6);
        System.out.println("JOVA   "+ MainActivity.curJuristicMethod + " " + MainActivity.curCalculationMethod + " "+ MainActivity.curHighLatitudeMethod);
    }

    /**
     * Applies the current settings to prayerTimesObj. This must run between constructing a
     * PrayerTimes and calling calculate.
     */
    public void setPrayerTime() {
        prayerTimesObj.setCalculationMethod(MainActivity.curCalculationMethod);
        prayerTimesObj.setJuristic (MainActivity.curJuristicMethod);
        prayerTimesObj.setHighLatMethod (MainActivity.curHighLatitudeMethod);
    }

    /**
     * Shifts today's and tomorrow's Fajr time from the suhoor/iftar lists back by progressSuhoor
     * minutes. Hour 12 becomes 0 because Calendar.HOUR runs from 0 to 11. When read back, 0 is
     * shown as 12, so with a zero offset "12:15 AM" stays "12:15 AM".
     */
    public void setSuhoorTimeString(){

            timeToday = MainActivity.suhoorIfterCurrentDate.get(PrayerName.FAJR.ordinal());
            String[] timeString = timeToday.split(" ");
            int hr = Integer.parseInt(timeString[0].substring(0, 2));
            int mn = Integer.parseInt(timeString[0].substring(3, 5));

            if(hr==12)
                hr = 00;

            // Only the clock fields matter: the date stays today's, and AM_PM is applied from the
            // string after the minute shift.
            Calendar calTemp = Calendar.getInstance();
            calTemp.setTimeInMillis(System.currentTimeMillis());
            calTemp.set(Calendar.HOUR, hr);
            calTemp.set(Calendar.MINUTE, mn);
            calTemp.set(Calendar.SECOND, 0);
            calTemp.add(Calendar.MINUTE, -progressSuhoor);

            if(timeString[1].equalsIgnoreCase("AM"))
                calTemp.set(Calendar.AM_PM, Calendar.AM);
            else
                calTemp.set(Calendar.AM_PM, Calendar.PM);

            hr = calTemp.get(Calendar.HOUR);
            if(hr==0)
                hr = 12;
            mn = calTemp.get(Calendar.MINUTE);


            timeToday = "" + String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + (calTemp.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");

            // time for tomorrow
            timeTomorrow = MainActivity.suhoorIfterNextDate.get(PrayerName.FAJR.ordinal());
            // Tomorrow's Fajr takes the same steps from the next date's list, again on a calendar
            // carrying today's date.
            timeString = timeTomorrow.split(" ");
            hr = Integer.parseInt(timeString[0].substring(0, 2));
            mn = Integer.parseInt(timeString[0].substring(3, 5));

            if(hr==12)
                hr = 00;

            Calendar calTemp1 = Calendar.getInstance();
            calTemp1.setTimeInMillis(System.currentTimeMillis());
            calTemp1.set(Calendar.HOUR, hr);
            calTemp1.set(Calendar.MINUTE, mn);
            calTemp1.set(Calendar.SECOND, 0);
            calTemp1.add(Calendar.MINUTE, -progressSuhoor);

            if(timeString[1].equalsIgnoreCase("AM"))
                calTemp1.set(Calendar.AM_PM, Calendar.AM);
            else
                calTemp1.set(Calendar.AM_PM, Calendar.PM);

            hr = calTemp1.get(Calendar.HOUR);
            if(hr==0)
                hr = 12;

            mn = calTemp1.get(Calendar.MINUTE);
            timeTomorrow = "" + String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + (calTemp1.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");

    }

    /**
     * Uses the same steps as setSuhoorTimeString, but for the Maghrib entry of the suhoor/iftar
     * lists and the progressIftar offset.
     */
    public void setIfterTimeString(){

        timeToday = MainActivity.suhoorIfterCurrentDate.get(PrayerName.MAGHRIB.ordinal());
        String[] timeString = timeToday.split(" ");
        int hr = Integer.parseInt(timeString[0].substring(0, 2));
        int mn = Integer.parseInt(timeString[0].substring(3, 5));

        if(hr==12)
            hr = 00;

        Calendar calTemp = Calendar.getInstance();
        calTemp.setTimeInMillis(System.currentTimeMillis());
        calTemp.set(Calendar.HOUR, hr);
        calTemp.set(Calendar.MINUTE, mn);
        calTemp.set(Calendar.SECOND, 0);
        calTemp.add(Calendar.MINUTE, -progressIftar);

        if(timeString[1].equalsIgnoreCase("AM"))
            calTemp.set(Calendar.AM_PM, Calendar.AM);
        else
            calTemp.set(Calendar.AM_PM, Calendar.PM);

        hr = calTemp.get(Calendar.HOUR);
        if(hr==0)
            hr = 12;
        mn = calTemp.get(Calendar.MINUTE);


        timeToday = "" + String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + (calTemp.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");

        // time for tomorrow
        timeTomorrow = MainActivity.suhoorIfterNextDate.get(PrayerName.MAGHRIB.ordinal());
        timeString = timeTomorrow.split(" ");
        hr = Integer.parseInt(timeString[0].substring(0, 2));
        mn = Integer.parseInt(timeString[0].substring(3, 5));

        if(hr==12)
            hr = 00;

        Calendar calTemp1 = Calendar.getInstance();
        calTemp1.setTimeInMillis(System.currentTimeMillis());
        calTemp1.set(Calendar.HOUR, hr);
        calTemp1.set(Calendar.MINUTE, mn);
        calTemp1.set(Calendar.SECOND, 0);
        calTemp1.add(Calendar.MINUTE, -progressIftar);

        if(timeString[1].equalsIgnoreCase("AM"))
            calTemp1.set(Calendar.AM_PM, Calendar.AM);
        else
            calTemp1.set(Calendar.AM_PM, Calendar.PM);

        hr = calTemp1.get(Calendar.HOUR);
        if(hr==0)
            hr = 12;

        mn = calTemp1.get(Calendar.MINUTE);
        timeTomorrow = "" + String.format("%1$02d", hr) + ":" + String.format("%1$02d", mn) + " " + (calTemp1.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");

    }

    /**
     * Uses the timeToday set by the last helper call. It builds today's date at that clock time
     * and returns true if that moment is before now; for example, "05:20 AM" checked at 06:00
     * gives true.
     */
    public boolean isTodayTimePassed(){
            String[] timeString = timeToday.split(" ");
            int hr = Integer.parseInt(timeString[0].substring(0, 2));
            int mn = Integer.parseInt(timeString[0].substring(3, 5));

            if(hr==12)
                hr = 00;

            Calendar calTempCurrentTime = Calendar.getInstance();
            Calendar calTemp = Calendar.getInstance();
            calTemp.setTimeInMillis(System.currentTimeMillis());
            calTemp.set(Calendar.HOUR, hr);
            calTemp.set(Calendar.MINUTE, mn);
            calTemp.set(Calendar.SECOND, 0);

            if(timeString[1].equalsIgnoreCase("AM"))
                calTemp.set(Calendar.AM_PM, Calendar.AM);
            else
                calTemp.set(Calendar.AM_PM, Calendar.PM);

            // The comparison includes the date, so a time only counts as passed if it is earlier
            // on the current day.
            if(calTemp.before(calTempCurrentTime)){
                return true;
            }
            return false;
    }
}
