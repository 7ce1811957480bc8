/*
 * Shows the calculated prayer times for one selected day at a configured city, and lets the user
 * turn a reminder alarm on or off for each prayer. On creation it reads preferences and a city row
 * from the database into the static location and method fields. It then binds the views and fills
 * them through updateView, which runs the prayer-time calculation for selectedDateCal. Tapping a
 * prayer row flips its switch; the shared switch listener then recomputes today's and tomorrow's
 * times, stores the switch state in preferences, and sets or cancels that prayer's alarm. The
 * arrow buttons move selectedDateCal by one day and redraw, and creation also enables the boot
 * receiver and requests a once-only midnight alarm.
 */
package com.samsung.prayeralarm.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.service.BootReceiver;
import com.samsung.prayeralarm.utils.AlarmService;
import com.samsung.prayeralarm.utils.Common;
import com.samsung.prayeralarm.utils.DatabaseHelper;
import com.samsung.prayeralarm.utils.HijriDateConversionImpl;
import com.samsung.prayeralarm.utils.IHijriDateConvesion;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Hold the results of the latest updateView call. prayerTimes follows the calculator's order,
     * which updateView reads as 0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 5 Maghrib and 6 Isha. endTimes
     * follows the layout built by getEndTimes. As statics they live for the whole process, not
     * just one activity instance.
     */
    public static ArrayList<String> prayerTimes;
    public static ArrayList<String> endTimes;

    /**
     * Location values used by every PrayerTimes construction. loadData overwrites them with the
     * selected city's row, and these initial values remain only when that load fails.
     */
    public static double timezone = 5.5; // default
    public static double latitude = 6.62; // default
    public static double longitude = 79.86; // default
    public static String cityName = "Dhaka"; // default
    /**
     * Calculation options that loadSettings copies from preferences and setPrayerTime pushes into
     * each calculator; curCity is also the row position read from the city cursor.
     */
    public static int curJuristicMethod;
    public static int curCalculationMethod;
    public static int curHighLatitudeMethod;
    public static int curCity;
    /**
     * The day being displayed. It is reset to now on create and on resume, and moved one day at a
     * time by the arrow buttons.
     */
    public static Calendar selectedDateCal;
    public static ArrayList<String> prayerTimesCurrentDate;
    public static ArrayList<String> prayerTimesNextDate;
    public static ArrayList<String> suhoorIfterCurrentDate;
    public static ArrayList<String> suhoorIfterNextDate;

    private Toolbar mToolbar;
    private TableLayout mTabLayout;
    private ViewPager mViewPager;
    LinearLayout llFajr, llSunrise, llDhuhr, llAsr, llMagrib, llEsa;
    TextView Fazr, Sunrise, Dhuhr, Asr, Magrib, Esa, dayOfWeek, tvDateEng, tvDateAra, tvLocation;
    Button btnReminder, leftButton, rightButton;
    Switch swFajr, swShurooq, swDhuhr, swAsr, swMaghrib, swIshaa;

    private FragmentDrawer mDrawer;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
     * slot 0 is only a filler.
     */
    String[] days = {"", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
            "THURSDAY", "FRIDAY", "SATURDAY"};
    /**
     * Indexed by the converter's Hijri month minus one, because updateView treats that month as
     * 1-based.
     */
    public static String[] hijriMonths = new String[]{"Muharram", "Safar", "Raby` al-awal",
            "Raby` al-Thaany", "Jumaada al-awal", "Jumaada al-Thaany", "Rajab", "Sha`baan",
            "Ramadhaan", "Shawwal", "Dhu` al-Qi`dah", "Dhu` al-Hijjah"};
    String dateArabic = "Ramadhaan 1, 1437";
    IHijriDateConvesion conv = new HijriDateConversionImpl();
    SharedPreferences mSettings;
    DatabaseHelper dh;
    Cursor dataCursor;
    PrayerTimes prayerTimesObj;
    IHijriDateConvesion.HijriCalendar hijri;
    AlarmService alarmServiceObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before updateView, because it loads mSettings and the location statics that the
        // calculation and the city label read.
        loadData();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        selectedDateCal = Calendar.getInstance();

        llFajr = findViewById(R.id.ll_fajr);
        llFajr.setOnClickListener(this);
        llSunrise = findViewById(R.id.ll_shurooq);
        llSunrise.setOnClickListener(this);
        llDhuhr = findViewById(R.id.ll_dhuhr);
        llDhuhr.setOnClickListener(this);
        llAsr = findViewById(R.id.ll_asr);
        llAsr.setOnClickListener(this);
        llMagrib = findViewById(R.id.ll_maghrib);
        llMagrib.setOnClickListener(this);
        llEsa = findViewById(R.id.ll_ishaa);
        llEsa.setOnClickListener(this);

        Fazr = findViewById(R.id.FazrTime);
        Sunrise = findViewById(R.id.SunRiseTime);
        Dhuhr = findViewById(R.id.DhuhrTime);
        Asr = findViewById(R.id.AsrTime);
        Magrib = findViewById(R.id.MaghribTime);
        Esa = findViewById(R.id.EsaTime);

        swFajr = findViewById(R.id.sw_fajr);
        swShurooq = findViewById(R.id.sw_shurooq);
        swDhuhr = findViewById(R.id.sw_dhuhr);
        swAsr = findViewById(R.id.sw_asr);
        swMaghrib = findViewById(R.id.sw_maghrib);
        swIshaa = findViewById(R.id.sw_ishaa);

        dayOfWeek = findViewById(R.id.dayOfWeek);
        tvDateEng = findViewById(R.id.selectedDateJulian);
        tvDateAra = findViewById(R.id.selectedDateArabic);
        tvLocation = findViewById(R.id.cityName);

        // Fills the labels for today before any switch has a listener.
        updateView();

        // The switches are restored here, before the listener is attached further down, so
        // restoring them neither sets nor cancels an alarm.
        swFajr.setChecked(mSettings.getBoolean("pref_key_start_reminder_fajr", false));
        swShurooq.setChecked(mSettings.getBoolean("pref_key_start_reminder_shurooq", false));
        swDhuhr.setChecked(mSettings.getBoolean("pref_key_start_reminder_dhuhr", false));
        swAsr.setChecked(mSettings.getBoolean("pref_key_start_reminder_asr", false));
        swMaghrib.setChecked(mSettings.getBoolean("pref_key_start_reminder_maghrib", false));
        swIshaa.setChecked(mSettings.getBoolean("pref_key_start_reminder_ishaa", false));

        btnReminder = findViewById(R.id.btn_reminder_settings);
        btnReminder.setOnClickListener(this);
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.rightButton);
        rightButton.setOnClickListener(this);

        // One listener serves all six switches. It fires on a direct tap and also when onClick
        // flips a switch through setChecked, so both paths save the state and change the alarm.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = mSettings.edit();
                ArrayList<String> currentDatePrayerTimes, nextDatePrayerTimes;
                // Times are always computed for the real current day and the next day, never for
                // selectedDateCal, so browsing other days does not change the times passed to the
                // alarm. Each new PrayerTimes replaces the shared prayerTimesObj, and
                // setPrayerTime must run between construction and calculate because it configures
                // whatever prayerTimesObj points at.
                Calendar cal = Calendar.getInstance();
                prayerTimesObj = new PrayerTimes(cal, timezone, latitude, longitude);
                setPrayerTime();
                prayerTimesObj.calculate();
                currentDatePrayerTimes = prayerTimesObj.getPrayerTimes();

                // Cloning keeps cal on today while nextCal moves. Adding to DAY_OF_YEAR rolls over
                // month and year ends, so 31 December becomes 1 January.
                Calendar nextCal = (Calendar) cal.clone();
                nextCal.add(Calendar.DAY_OF_YEAR, 1);
                prayerTimesObj = new PrayerTimes(nextCal, timezone, latitude, longitude);
                setPrayerTime();
                prayerTimesObj.calculate();
                nextDatePrayerTimes = prayerTimesObj.getPrayerTimes();

                // The PrayerName ordinal is both the index into the calculated lists and the alarm
                // id, so the cancelAlarm call with the same ordinal targets the alarm set here.
                // Each case writes the same preference key that onCreate reads back.
                switch (buttonView.getId()) {
                    case R.id.sw_fajr:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_fajr", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.FAJR.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.FAJR.ordinal()),
                                    Common.PrayerName.FAJR.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_fajr", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.FAJR.ordinal());
                        }
                        // commit writes synchronously, so the stored flag is saved before the
                        // handler returns.
                        ed.commit();
                        break;
                    case R.id.sw_shurooq:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_shurooq", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.SUNRISE.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.SUNRISE.ordinal()),
                                    Common.PrayerName.SUNRISE.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_shurooq", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.SUNRISE.ordinal());
                        }
                        ed.commit();
                        break;
                    case R.id.sw_dhuhr:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_dhuhr", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.DHUHR.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.DHUHR.ordinal()),
                                    Common.PrayerName.DHUHR.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_dhuhr", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.DHUHR.ordinal());
                        }
                        ed.commit();
                        break;
                    case R.id.sw_asr:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_asr", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.ASR.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.ASR.ordinal()),
                                    Common.PrayerName.ASR.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_asr", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.ASR.ordinal());
                        }
                        ed.commit();
                        break;
                    case R.id.sw_maghrib:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_maghrib", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.MAGHRIB.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.MAGHRIB.ordinal()),
                                    Common.PrayerName.MAGHRIB.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_maghrib", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.MAGHRIB.ordinal());
                        }
                        ed.commit();
                        break;
                    case R.id.sw_ishaa:
                        if (isChecked) {
                            ed.putBoolean("pref_key_start_reminder_ishaa", true);
                            alarmServiceObj.setAlarm(currentDatePrayerTimes.get(Common.PrayerName.ISHAA.ordinal()),
                                    nextDatePrayerTimes.get(Common.PrayerName.ISHAA.ordinal()),
                                    Common.PrayerName.ISHAA.ordinal());
                        } else {
                            ed.putBoolean("pref_key_start_reminder_ishaa", false);
                            alarmServiceObj.cancelAlarm(Common.PrayerName.ISHAA.ordinal());
                        }
                        ed.commit();
                        break;
                }
            }
        };

        swFajr.setOnCheckedChangeListener(checkListener);
        swShurooq.setOnCheckedChangeListener(checkListener);
        swDhuhr.setOnCheckedChangeListener(checkListener);
        swAsr.setOnCheckedChangeListener(checkListener);
        swMaghrib.setOnCheckedChangeListener(checkListener);
        swIshaa.setOnCheckedChangeListener(checkListener);

        // setUp ties the drawer fragment to the drawer layout and toolbar; onBackPressed later
        // looks up the same drawer_layout.
        mDrawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawer.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar);

        // Enable the boot receiver
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        // The receiver is marked enabled on every launch. DONT_KILL_APP keeps the running process
        // alive while the setting changes.
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Assigned after the listeners are attached but before any tap can reach them, because
        // input events are dispatched only after onCreate returns.
        alarmServiceObj = new AlarmService(getBaseContext());

        // Depends on alarmServiceObj and mSettings, both set earlier in this method.
        setMidNightSchedule();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FragmentSalatTime", "onResume");
        // Resuming always jumps back to today and discards any day chosen with the arrows. Because
        // onCreate also calls updateView, the view is computed twice on first launch.
        selectedDateCal = Calendar.getInstance();
        updateView();
    }

    @Override
    public void onClick(View view) {

        // A row tap only flips its switch; the switch listener does the saving and the alarm work.
        if (view == llFajr) {
            if (swFajr.isChecked())
                swFajr.setChecked(false);
            else
                swFajr.setChecked(true);
        } else if (view == llSunrise) {
            if (swShurooq.isChecked())
                swShurooq.setChecked(false);
            else
                swShurooq.setChecked(true);
        } else if (view == llDhuhr) {
            if (swDhuhr.isChecked())
                swDhuhr.setChecked(false);
            else
                swDhuhr.setChecked(true);
        } else if (view == llAsr) {
            if (swAsr.isChecked())
                swAsr.setChecked(false);
            else
                swAsr.setChecked(true);
        } else if (view == llMagrib) {
            if (swMaghrib.isChecked())
                swMaghrib.setChecked(false);
            else
                swMaghrib.setChecked(true);
        } else if (view == llEsa) {
            if (swIshaa.isChecked())
                swIshaa.setChecked(false);
            else
                swIshaa.setChecked(true);
        } else if (view == btnReminder) {
            startActivity(new Intent(this, ReminderSettings.class));
        } else if (view == leftButton) {
            System.out.println("TOPU left clicked");
            // Calendar.add with DAY_OF_MONTH carries across month and year boundaries, so 1 March
            // minus one day gives the last day of February.
            selectedDateCal.add(Calendar.DAY_OF_MONTH, -1);
            updateView();
        } else if (view == rightButton) {
            System.out.println("TOPU right clicked");
            selectedDateCal.add(Calendar.DAY_OF_MONTH, 1);
            updateView();
        }
    }

    public void updateView() {

        tvLocation.setText(cityName);
        // Recomputes from scratch on every call, using the static location and methods; nothing is
        // cached between days.
        prayerTimesObj = new PrayerTimes(selectedDateCal, timezone, latitude, longitude);
        setPrayerTime();
        prayerTimesObj.calculate();
        prayerTimes = prayerTimesObj.getPrayerTimes();
        endTimes = getEndTimes(prayerTimes);
        for (int i = 0; i < endTimes.size(); i++) {
            System.out.println("TOPU  Endtime  - " + endTimes.get(i));
        }
        // Index 4 is never displayed. getEndTimes uses it as sunset, and the Maghrib label shows
        // index 5.
        Fazr.setText(prayerTimes.get(0));
        Sunrise.setText(prayerTimes.get(1));
        Dhuhr.setText(prayerTimes.get(2));
        Asr.setText(prayerTimes.get(3));
        Magrib.setText(prayerTimes.get(5));
        Esa.setText(prayerTimes.get(6));
        // Calendar.MONTH is zero-based, so one is added before conversion. The Hijri month then
        // indexes hijriMonths after one is subtracted, so Hijri month 9 shows hijriMonths[8].
        hijri = conv.getHijriDate(selectedDateCal.get(Calendar.DAY_OF_MONTH), selectedDateCal.get(Calendar.MONTH) + 1, selectedDateCal.get(Calendar.YEAR));
        tvDateAra.setText(hijriMonths[hijri.month - 1] + " " + hijri.day + ", " + hijri.year);
        tvDateEng.setText(DateFormat.format("MMMM dd, yyyy", selectedDateCal));
        dayOfWeek.setText(days[selectedDateCal.get(Calendar.DAY_OF_WEEK)]);
    }

    /**
     * Reads the city row at position curCity. An already open cursor is reused; otherwise a
     * DatabaseHelper is created, queried and closed again. On IOException the statics keep their previous
     * values, so a first load that fails leaves the initial defaults in effect.
     */
    public void loadData() {
        loadSettings();
        if (dataCursor != null && !dataCursor.isClosed()) {
            dataCursor.moveToPosition(curCity);
            // The gmt column is read as a float and widened into the double timezone.
            timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
            latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
            longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
            // Only the text before the first comma is kept, so "Town, Region" gives "Town"; a
            // value with no comma is kept whole.
            cityName = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",")[0];
        } else {
            try {
                dh = new DatabaseHelper(this);
                dataCursor = dh.getData();
                dataCursor.moveToPosition(curCity);
                timezone = dataCursor.getFloat(dataCursor.getColumnIndex("gmt"));
                latitude = dataCursor.getDouble(dataCursor.getColumnIndex("latitude"));
                longitude = dataCursor.getDouble(dataCursor.getColumnIndex("longitude"));
                cityName = dataCursor.getString(dataCursor.getColumnIndex("city")).split(",")[0];
                dataCursor.close();
                dh.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The defaults passed to getInt apply only when a key has never been stored.
     */
    public void loadSettings() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        curJuristicMethod = mSettings.getInt("pref_key_juristic_method", 0);
        curCalculationMethod = mSettings.getInt("pref_key_calculation_method", 3);
        curHighLatitudeMethod = mSettings.getInt("pref_key_high_latitude_method", 0);
        curCity = mSettings.getInt("pref_key_city", 6);
        System.out.println("MainActivity   " + curJuristicMethod + " " + curCalculationMethod + " " + curHighLatitudeMethod);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second back press within 2000 ms of the first exits. The delayed runnable clears
            // the flag, so a later single press only shows the toast again.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press once again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * pref_key_cron works as a persisted once-only flag. The midnight alarm is requested on the
     * first launch, and later launches skip it as long as the flag stays stored.
     */
    public void setMidNightSchedule() {
        if (!isCronJobTurnedOn()) {
            alarmServiceObj.setAlarmAt1201();
            SharedPreferences.Editor ed = mSettings.edit();
            ed.putInt("pref_key_cron", 1);
            ed.commit();
        }
    }

    /**
     * Reloads mSettings itself, so it works even if loadSettings has not run.
     */
    public boolean isCronJobTurnedOn() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        int cronFlag = mSettings.getInt("pref_key_cron", 0);
        if (cronFlag != 0)
            return true;
        else
            return false;
    }

    /**
     * Builds a five-entry list. The first four entries are sunrise, Asr start, sunset and Isha
     * start, copied from the prayer list; the fifth is derived from sunrise and sunset. If parsing
     * fails, the fifth entry is missing and only four are returned.
     */
    public ArrayList<String> getEndTimes(ArrayList<String> prayTimes) {
        ArrayList<String> endTimes = new ArrayList<String>();

        endTimes.add(0, prayTimes.get(1)); // sunrise time
        endTimes.add(1, prayTimes.get(3)); // asr start time
        endTimes.add(2, prayTimes.get(4)); // sunset time
        endTimes.add(3, prayTimes.get(6)); // isha start time

        // Locale.US fixes the AM/PM markers used in parsing, and the input strings must match
        // "hh:mm aa".
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date date_start = null;
        Date date_end = null;
        try {
            date_start = parseFormat.parse(prayTimes.get(1));
            date_end = parseFormat.parse(prayTimes.get(4));

            Calendar cal = Calendar.getInstance();
            cal.setTime(date_start);
            // Converts the time to minutes since midnight, using HOUR_OF_DAY for the 24-hour
            // value; 06:00 AM gives 360.
            int time_start = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date_end);
            int time_end = (cal1.get(Calendar.HOUR_OF_DAY) * 60) + cal1.get(Calendar.MINUTE);
            // Half of the night from sunset to the next sunrise in whole minutes, using integer
            // division. With sunrise at 06:00 AM (360) and sunset at 06:10 PM (1090), the night is
            // 1440 - 730 = 710 minutes and half of it is 355.
            int time_diff = (24 * 60 - (time_end - time_start)) / 2;
            System.out.println("TOPU  " + time_start + " " + time_end + " " + date_start.toString() + " " + date_end.toString() + " " + cal1.get(Calendar.HOUR));
            // The half night is added to the parsed sunset time. In the example, 1090 plus 355 is
            // 1445 minutes, which rolls past midnight and formats as 12:05 AM.
            cal1.add(Calendar.MINUTE, time_diff);
            String result = parseFormat.format(cal1.getTime());
            endTimes.add(4, result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTimes;
    }

    /**
     * Must be called after prayerTimesObj is replaced and before calculate, because it configures
     * only the current object.
     */
    public void setPrayerTime() {
        prayerTimesObj.setCalculationMethod(curCalculationMethod);
        prayerTimesObj.setJuristic(curJuristicMethod);
        prayerTimesObj.setHighLatMethod(curHighLatitudeMethod);
    }

}
