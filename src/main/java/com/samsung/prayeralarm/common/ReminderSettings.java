/*
 * Lets the user turn on, for each of six prayers, a notification set a chosen number of minutes
 * before that prayer's end time, and schedules or cancels the matching alarm. Today's and
 * tomorrow's end times are calculated from the timezone, coordinates and method settings that
 * MainActivity holds in static fields. getEndReminderTime turns an end-time string and a lead time
 * into the next reminder instant that has not yet passed. Switch changes, row taps and seek-bar
 * drags all go through that calculation, then through setReminderAlarm or cancelReminderAlarm, and
 * are finally written to the default SharedPreferences. The end-time lists and mSettings must both
 * be filled before any switch is toggled, so onCreate loads them before it restores the saved
 * settings.
 */
package com.samsung.prayeralarm.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.service.AlarmReceiver;
import com.samsung.prayeralarm.utils.Common;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the seek-bar listener itself, so one onProgressChanged and onStopTrackingTouch pair
 * serves all six bars; the bars are told apart by view id.
 */
public class ReminderSettings extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set to this activity in onCreate, and used for the preferences lookup and for the
     * AlarmManager lookup in cancelReminderAlarm.
     */
    Context mContext;
    /**
     * Reassigned by both end-time loaders, so after onCreate or onResume it holds the next-day
     * calculator; the results are read through the two lists below.
     */
    PrayerTimes mPrayerTimes;
    /**
     * End-time strings indexed 0 to 5 in the order Fajr, Shurooq, Dhuhr, Asr, Maghrib, Ishaa. Each
     * is parsed as hour:minute, a space, then AM or PM. getEndReminderTime tries today's list
     * first and falls back to the next-day list.
     */
    ArrayList<String> prayerEndTimesCurrent, prayerEndTimesNext;

    Switch swFajrReminder, swShurooqReminder, swDhuhrReminder, swAsrReminder, swMaghribReminder, swIshaaReminder;
    TextView tvFajrSetReminder, tvShurooqSetReminder, tvDhuhrSetReminder, tvAsrSetReminder, tvMaghribSetReminder, tvIshaaSetReminder;
    TextView tvFajrBeforeEndingTime, tvShurooqBeforeEndingTime, tvDhuhrBeforeEndingTime, tvAsrBeforeEndingTime, tvMaghribBeforeEndingTime, tvIshaaBeforeEndingTime;
    SeekBar sbFajr, sbShurooq, sbDhuhr, sbAsr, sbMaghrib, sbIshaa;

    Toolbar toolbar;
    RelativeLayout rlFajr, rlShurooq, rlDhuhr, rlAsr, rlMaghrib, rlIshaa;
    RelativeLayout rlFajrSeekbar, rlShurooqSeekbar, rlDhuhrSeekbar, rlAsrSeekbar, rlMaghribSeekbar, rlIshaaSeekbar;

    /**
     * Lead times in minutes, always set to seek-bar progress plus one, so the smallest value a
     * drag can give is 1. They start from saved preferences in loadReminderSettings.
     */
    private int timeBeforeEndFajr, timeBeforeEndShurooq, timeBeforeEndDhuhr, timeBeforeEndAsr, timeBeforeEndMaghrib, timeBeforeEndIshaa;
    /**
     * Copies of the saved switch states, read only while loadReminderSettings restores the views.
     */
    private boolean hasFajrEndReminder = false;
    private boolean hasShurooqEndReminder = false;
    private boolean hasDhuhrEndReminder = false;
    private boolean hasAsrEndReminder = false;
    private boolean hasMaghribEndReminder = false;
    private boolean hasIshaaEndReminder = false;

    /**
     * Assigned in loadReminderSettings. Both preference writers use it, so no switch change may
     * reach them before that assignment.
     */
    SharedPreferences mSettings;

    /**
     * Notification titles, indexed the same way as the end-time lists and the switch cases: 0 for
     * Fajr through 5 for Ishaa.
     */
    String alarmTitle[] = {"Fajr Time", "Shurooq Time", "Dhuhr Time", "Asr Time", "Maghrib Time", "Ishaa Time"};

    /**
     * Binds six parallel rows of views and wires their listeners. It then loads the end times, and
     * only afterwards restores the saved settings, because restoring a checked switch fires
     * reminderListener, which reads both end-time lists and writes through mSettings.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_settings);
        mContext = this;

        // The toolbar becomes the action bar, with an up arrow enabled for going back.
        toolbar = findViewById(R.id.toolbar_rs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("End Reminder Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rlFajr = findViewById(R.id.rl_fajr_reminder);
        rlShurooq = findViewById(R.id.rl_shurooq_reminder);
        rlDhuhr = findViewById(R.id.rl_dhuhr_reminder);
        rlAsr = findViewById(R.id.rl_asr_reminder);
        rlMaghrib = findViewById(R.id.rl_maghrib_reminder);
        rlIshaa = findViewById(R.id.rl_ishaa_reminder);

        rlFajrSeekbar = findViewById(R.id.rl_fajr_seekbar);
        rlShurooqSeekbar = findViewById(R.id.rl_shurooq_seekbar);
        rlDhuhrSeekbar = findViewById(R.id.rl_dhuhr_seekbar);
        rlAsrSeekbar = findViewById(R.id.rl_asr_seekbar);
        rlMaghribSeekbar = findViewById(R.id.rl_maghrib_seekbar);
        rlIshaaSeekbar = findViewById(R.id.rl_ishaa_seekbar);

        tvFajrSetReminder = findViewById(R.id.tv_fajr_set_reminder_text);
        tvShurooqSetReminder = findViewById(R.id.tv_shurooq_set_reminder_text);
        tvDhuhrSetReminder = findViewById(R.id.tv_dhuhr_set_reminder_text);
        tvAsrSetReminder = findViewById(R.id.tv_asr_set_reminder_text);
        tvMaghribSetReminder = findViewById(R.id.tv_maghrib_set_reminder_text);
        tvIshaaSetReminder = findViewById(R.id.tv_ishaa_set_reminder_text);

        tvFajrBeforeEndingTime = findViewById(R.id.tv_fajr_before_ending_time);
        tvShurooqBeforeEndingTime = findViewById(R.id.tv_shurooq_before_ending_time);
        tvDhuhrBeforeEndingTime = findViewById(R.id.tv_dhuhr_before_ending_time);
        tvAsrBeforeEndingTime = findViewById(R.id.tv_asr_before_ending_time);
        tvMaghribBeforeEndingTime = findViewById(R.id.tv_maghrib_before_ending_time);
        tvIshaaBeforeEndingTime = findViewById(R.id.tv_ishaa_before_ending_time);

        swFajrReminder = findViewById(R.id.sw_fajr_set_reminder);
        swShurooqReminder = findViewById(R.id.sw_shurooq_set_reminder);
        swDhuhrReminder = findViewById(R.id.sw_dhuhr_set_reminder);
        swAsrReminder = findViewById(R.id.sw_asr_set_reminder);
        swMaghribReminder = findViewById(R.id.sw_maghrib_set_reminder);
        swIshaaReminder = findViewById(R.id.sw_ishaa_set_reminder);

        sbFajr = findViewById(R.id.sb_fajr);
        sbShurooq = findViewById(R.id.sb_shurooq);
        sbDhuhr = findViewById(R.id.sb_dhuhr);
        sbAsr = findViewById(R.id.sb_asr);
        sbMaghrib = findViewById(R.id.sb_maghrib);
        sbIshaa = findViewById(R.id.sb_ishaa);

        // Tapping a row while its switch is off turns the switch on, which runs reminderListener
        // and schedules the alarm. When the switch is already on, the tap only shows or hides the
        // lead-time panel. The five rows below repeat this for their own prayer.
        rlFajr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swFajrReminder.isChecked()) {
                    if (rlFajrSeekbar.getVisibility() == View.VISIBLE) {
                        rlFajrSeekbar.setVisibility(View.GONE);
                    } else {
                        rlFajrSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swFajrReminder.setChecked(true);
                }
            }
        });

        rlShurooq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swShurooqReminder.isChecked()) {
                    if (rlShurooqSeekbar.getVisibility() == View.VISIBLE) {
                        rlShurooqSeekbar.setVisibility(View.GONE);
                    } else {
                        rlShurooqSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swShurooqReminder.setChecked(true);
                }
            }
        });

        rlDhuhr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swDhuhrReminder.isChecked()) {
                    if (rlDhuhrSeekbar.getVisibility() == View.VISIBLE) {
                        rlDhuhrSeekbar.setVisibility(View.GONE);
                    } else {
                        rlDhuhrSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swDhuhrReminder.setChecked(true);
                }
            }
        });

        rlAsr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swAsrReminder.isChecked()) {
                    if (rlAsrSeekbar.getVisibility() == View.VISIBLE) {
                        rlAsrSeekbar.setVisibility(View.GONE);
                    } else {
                        rlAsrSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swAsrReminder.setChecked(true);
                }
            }
        });

        rlMaghrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swMaghribReminder.isChecked()) {
                    if (rlMaghribSeekbar.getVisibility() == View.VISIBLE) {
                        rlMaghribSeekbar.setVisibility(View.GONE);
                    } else {
                        rlMaghribSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swMaghribReminder.setChecked(true);
                }
            }
        });

        rlIshaa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (swIshaaReminder.isChecked()) {
                    if (rlIshaaSeekbar.getVisibility() == View.VISIBLE) {
                        rlIshaaSeekbar.setVisibility(View.GONE);
                    } else {
                        rlIshaaSeekbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    swIshaaReminder.setChecked(true);
                }
            }
        });

        // Shared by all six switches, which are told apart by view id. Turning a switch on shows
        // its panel and syncs the bar to the stored lead time; it then computes the next reminder
        // instant, shows it and schedules the alarm under the prayer's END ordinal. Turning a
        // switch off hides the panel, restores the summary text and cancels that alarm. Both paths
        // then save the new switch state.
        CompoundButton.OnCheckedChangeListener reminderListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("SWITCH state has been changed: " + isChecked);
                switch (buttonView.getId()) {
                    case R.id.sw_fajr_set_reminder:
                        if (isChecked) {
                            rlFajrSeekbar.setVisibility(View.VISIBLE);
                            // The bar holds minutes minus one, so 10 minutes is progress 9. When
                            // the value differs, setProgress fires onProgressChanged, which only
                            // rewrites the lead-time field and labels; it neither schedules nor
                            // saves.
                            sbFajr.setProgress(timeBeforeEndFajr - 1);
                            Calendar forFajr = getEndReminderTime(Common.PrayerName.FAJR_END.ordinal(), timeBeforeEndFajr);
                            tvFajrSetReminder.setText(getEndReminderTimeString(forFajr));
                            // The request code is the END ordinal, so enabling again replaces any
                            // alarm already pending for this prayer instead of adding a second
                            // one.
                            setReminderAlarm(Common.PrayerName.FAJR_END.ordinal(), forFajr, alarmTitle[0], timeBeforeEndFajr);
                        } else {
                            rlFajrSeekbar.setVisibility(View.GONE);
                            tvFajrSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_fajr));
                            // The cancel call rebuilds a PendingIntent with the same receiver and
                            // request code, which is what AlarmManager matches on.
                            cancelReminderAlarm(Common.PrayerName.FAJR_END.ordinal());
                        }
                        // Runs after the alarm work, so the stored state follows what was just
                        // scheduled or cancelled.
                        updatePreferenceEndReminderState("pref_key_end_reminder_fajr", isChecked);
                        break;
                    case R.id.sw_shurooq_set_reminder:
                        if (isChecked) {
                            rlShurooqSeekbar.setVisibility(View.VISIBLE);
                            sbShurooq.setProgress(timeBeforeEndShurooq - 1);
                            Calendar forShurooq = getEndReminderTime(Common.PrayerName.SHUROOQ_END.ordinal(), timeBeforeEndShurooq);
                            tvShurooqSetReminder.setText(getEndReminderTimeString(forShurooq));
                            setReminderAlarm(Common.PrayerName.SHUROOQ_END.ordinal(), forShurooq, alarmTitle[1], timeBeforeEndShurooq);
                        } else {
                            rlShurooqSeekbar.setVisibility(View.GONE);
                            tvShurooqSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_shurooq));
                            cancelReminderAlarm(Common.PrayerName.SHUROOQ_END.ordinal());
                        }
                        updatePreferenceEndReminderState("pref_key_end_reminder_shurooq", isChecked);
                        break;
                    case R.id.sw_dhuhr_set_reminder:
                        if (isChecked) {
                            rlDhuhrSeekbar.setVisibility(View.VISIBLE);
                            sbDhuhr.setProgress(timeBeforeEndDhuhr - 1);
                            Calendar forDhuhr = getEndReminderTime(Common.PrayerName.DHUHR_END.ordinal(), timeBeforeEndDhuhr);
                            tvDhuhrSetReminder.setText(getEndReminderTimeString(forDhuhr));
                            setReminderAlarm(Common.PrayerName.DHUHR_END.ordinal(), forDhuhr, alarmTitle[2], timeBeforeEndDhuhr);
                        } else {
                            rlDhuhrSeekbar.setVisibility(View.GONE);
                            tvDhuhrSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_dhuhr));
                            cancelReminderAlarm(Common.PrayerName.DHUHR_END.ordinal());
                        }
                        updatePreferenceEndReminderState("pref_key_end_reminder_dhuhr", isChecked);
                        break;
                    case R.id.sw_asr_set_reminder:
                        if (isChecked) {
                            rlAsrSeekbar.setVisibility(View.VISIBLE);
                            sbAsr.setProgress(timeBeforeEndAsr - 1);
                            Calendar forAsr = getEndReminderTime(Common.PrayerName.ASR_END.ordinal(), timeBeforeEndAsr);
                            tvAsrSetReminder.setText(getEndReminderTimeString(forAsr));
                            setReminderAlarm(Common.PrayerName.ASR_END.ordinal(), forAsr, alarmTitle[3], timeBeforeEndAsr);
                        } else {
                            rlAsrSeekbar.setVisibility(View.GONE);
                            tvAsrSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_asr));
                            cancelReminderAlarm(Common.PrayerName.ASR_END.ordinal());
                        }
                        updatePreferenceEndReminderState("pref_key_end_reminder_asr", isChecked);
                        break;
                    case R.id.sw_maghrib_set_reminder:
                        if (isChecked) {
                            rlMaghribSeekbar.setVisibility(View.VISIBLE);
                            sbMaghrib.setProgress(timeBeforeEndMaghrib - 1);
                            Calendar forMaghrib = getEndReminderTime(Common.PrayerName.MAGHRIB_END.ordinal(), timeBeforeEndMaghrib);
                            tvMaghribSetReminder.setText(getEndReminderTimeString(forMaghrib));
                            setReminderAlarm(Common.PrayerName.MAGHRIB_END.ordinal(), forMaghrib, alarmTitle[4], timeBeforeEndMaghrib);
                        } else {
                            rlMaghribSeekbar.setVisibility(View.GONE);
                            tvMaghribSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_maghrib));
                            cancelReminderAlarm(Common.PrayerName.MAGHRIB_END.ordinal());
                        }
                        updatePreferenceEndReminderState("pref_key_end_reminder_maghrib", isChecked);
                        break;
                    case R.id.sw_ishaa_set_reminder:
                        if (isChecked) {
                            rlIshaaSeekbar.setVisibility(View.VISIBLE);
                            sbIshaa.setProgress(timeBeforeEndIshaa - 1);
                            Calendar forIshaa = getEndReminderTime(Common.PrayerName.ISHAA_END.ordinal(), timeBeforeEndIshaa);
                            tvIshaaSetReminder.setText(getEndReminderTimeString(forIshaa));
                            setReminderAlarm(Common.PrayerName.ISHAA_END.ordinal(), forIshaa, alarmTitle[5], timeBeforeEndIshaa);
                        } else {
                            rlIshaaSeekbar.setVisibility(View.GONE);
                            tvIshaaSetReminder.setText(getResources().getString(R.string.summary_set_end_reminder_ishaa));
                            cancelReminderAlarm(Common.PrayerName.ISHAA_END.ordinal());
                        }
                        updatePreferenceEndReminderState("pref_key_end_reminder_ishaa", isChecked);
                        break;
                }
            }
        };

        // Attached before loadReminderSettings runs, so restoring a checked switch schedules its
        // alarm at once from the freshly computed end times.
        swFajrReminder.setOnCheckedChangeListener(reminderListener);
        swShurooqReminder.setOnCheckedChangeListener(reminderListener);
        swDhuhrReminder.setOnCheckedChangeListener(reminderListener);
        swAsrReminder.setOnCheckedChangeListener(reminderListener);
        swMaghribReminder.setOnCheckedChangeListener(reminderListener);
        swIshaaReminder.setOnCheckedChangeListener(reminderListener);

        // The bars only report changes here; scheduling and saving a new lead time wait for
        // onStopTrackingTouch.
        sbFajr.setOnSeekBarChangeListener(this);
        sbShurooq.setOnSeekBarChangeListener(this);
        sbDhuhr.setOnSeekBarChangeListener(this);
        sbAsr.setOnSeekBarChangeListener(this);
        sbMaghrib.setOnSeekBarChangeListener(this);
        sbIshaa.setOnSeekBarChangeListener(this);

        // Order matters: both lists must exist before loadReminderSettings can trigger
        // getEndReminderTime through the switch listener.
        getCurrentDayPrayersEndTimes();
        getNextDayPrayersEndTimes();
        loadReminderSettings();
    }

    /**
     * Recomputes both lists so later switch or bar changes use the dates current at resume. The
     * labels already on screen are not redrawn here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getCurrentDayPrayersEndTimes();
        getNextDayPrayersEndTimes();
    }

    /**
     * Builds a calculator for today from MainActivity's static timezone, coordinates and method
     * settings, and keeps only its end-time list. The debug print reads indices 0 through 5, so a
     * list with fewer than six entries throws here.
     */
    public void getCurrentDayPrayersEndTimes() {
        Calendar intentCal = Calendar.getInstance();
        mPrayerTimes = new PrayerTimes(intentCal,
                MainActivity.timezone,
                MainActivity.latitude,
                MainActivity.longitude);

        mPrayerTimes.setCalculationMethod(MainActivity.curCalculationMethod);
        mPrayerTimes.setJuristic(MainActivity.curJuristicMethod);
        mPrayerTimes.setHighLatMethod(MainActivity.curHighLatitudeMethod);
        mPrayerTimes.calculate();
        prayerEndTimesCurrent = mPrayerTimes.getPrayerEndTimes();

        System.out.println("USERA " + " PT " + prayerEndTimesCurrent.size() + " " + prayerEndTimesCurrent.get(0) + " " + prayerEndTimesCurrent.get(1) + " " + prayerEndTimesCurrent.get(2) + " " + prayerEndTimesCurrent.get(3) + " " + prayerEndTimesCurrent.get(4) + " " + prayerEndTimesCurrent.get(5));
    }

    /**
     * Works the same way as the current-day loader, but for the date one day ahead.
     */
    public void getNextDayPrayersEndTimes() {
        Calendar intentCal = Calendar.getInstance();
        System.out.println("Current date: " + intentCal.getTime() + " DAY " + intentCal.get(Calendar.DAY_OF_YEAR));
        // Calendar is lenient by default, so adding one to the last day of the year rolls over to
        // the first day of the next year.
        intentCal.set(Calendar.DAY_OF_YEAR, intentCal.get(Calendar.DAY_OF_YEAR)+1);
        System.out.println("Next date: " + intentCal.getTime() + " DAY " + intentCal.get(Calendar.DAY_OF_YEAR));

        mPrayerTimes = new PrayerTimes(intentCal,
                MainActivity.timezone,
                MainActivity.latitude,
                MainActivity.longitude);

        mPrayerTimes.setCalculationMethod(MainActivity.curCalculationMethod);
        mPrayerTimes.setJuristic(MainActivity.curJuristicMethod);
        mPrayerTimes.setHighLatMethod(MainActivity.curHighLatitudeMethod);
        mPrayerTimes.calculate();
        prayerEndTimesNext = mPrayerTimes.getPrayerEndTimes();

        System.out.println("USERB " + " PT " + prayerEndTimesNext.size() + " " + prayerEndTimesNext.get(0) + " " + prayerEndTimesNext.get(1) + " " + prayerEndTimesNext.get(2) + " " + prayerEndTimesNext.get(3) + " " + prayerEndTimesNext.get(4) + " " + prayerEndTimesNext.get(5));
    }

    /**
     * Runs for both user drags and programmatic setProgress calls, since fromUser is ignored. It
     * converts progress to minutes (progress 0 is 1 minute, progress 9 is 10 minutes) and stores
     * that in the matching field. It then updates the two labels with the minutes and the
     * previewed notification time; nothing is scheduled or saved here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Calendar forCalendar;
        switch (seekBar.getId()) {
            case R.id.sb_fajr:
                timeBeforeEndFajr = progress + 1;
                // Previews against the current lists. For example, an end of 5:45 AM with progress
                // 9 previews 5:35 AM, or the next day's time if 5:35 AM has already passed.
                forCalendar = getEndReminderTime(Common.PrayerName.FAJR_END.ordinal(), timeBeforeEndFajr);

                // The label shows the minutes without a space, e.g. progress 4 gives "5min(s)".
                tvFajrBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvFajrSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
            case R.id.sb_shurooq:
                timeBeforeEndShurooq = progress + 1;
                forCalendar = getEndReminderTime(Common.PrayerName.SHUROOQ_END.ordinal(), timeBeforeEndShurooq);

                tvShurooqBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvShurooqSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
            case R.id.sb_dhuhr:
                timeBeforeEndDhuhr = progress + 1;
                forCalendar = getEndReminderTime(Common.PrayerName.DHUHR_END.ordinal(), timeBeforeEndDhuhr);

                tvDhuhrBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvDhuhrSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
            case R.id.sb_asr:
                timeBeforeEndAsr = progress + 1;
                forCalendar = getEndReminderTime(Common.PrayerName.ASR_END.ordinal(), timeBeforeEndAsr);

                tvAsrBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvAsrSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
            case R.id.sb_maghrib:
                timeBeforeEndMaghrib = progress + 1;
                forCalendar = getEndReminderTime(Common.PrayerName.MAGHRIB_END.ordinal(), timeBeforeEndMaghrib);

                tvMaghribBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvMaghribSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
            case R.id.sb_ishaa:
                timeBeforeEndIshaa = progress + 1;
                forCalendar = getEndReminderTime(Common.PrayerName.ISHAA_END.ordinal(), timeBeforeEndIshaa);

                tvIshaaBeforeEndingTime.setText("" + (progress + 1) + "min(s)");
                tvIshaaSetReminder.setText(getEndReminderTimeString(forCalendar));

                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called once when a drag ends. It schedules the alarm for the lead time last stored by
     * onProgressChanged and saves that lead time. The request code for each prayer stays the same,
     * so this replaces the earlier alarm instead of adding one.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Calendar forCalendar;
        switch (seekBar.getId()) {
            case R.id.sb_fajr:
                forCalendar = getEndReminderTime(Common.PrayerName.FAJR_END.ordinal(), timeBeforeEndFajr);
                setReminderAlarm(Common.PrayerName.FAJR_END.ordinal(), forCalendar, alarmTitle[0], timeBeforeEndFajr);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_fajr", timeBeforeEndFajr);

                break;
            case R.id.sb_shurooq:
                forCalendar = getEndReminderTime(Common.PrayerName.SHUROOQ_END.ordinal(), timeBeforeEndShurooq);
                setReminderAlarm(Common.PrayerName.SHUROOQ_END.ordinal(), forCalendar, alarmTitle[1], timeBeforeEndShurooq);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_shurooq", timeBeforeEndShurooq);

                break;
            case R.id.sb_dhuhr:
                forCalendar = getEndReminderTime(Common.PrayerName.DHUHR_END.ordinal(), timeBeforeEndDhuhr);
                setReminderAlarm(Common.PrayerName.DHUHR_END.ordinal(), forCalendar, alarmTitle[2], timeBeforeEndDhuhr);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_dhuhr", timeBeforeEndDhuhr);

                break;
            case R.id.sb_asr:
                forCalendar = getEndReminderTime(Common.PrayerName.ASR_END.ordinal(), timeBeforeEndAsr);
                setReminderAlarm(Common.PrayerName.ASR_END.ordinal(), forCalendar, alarmTitle[3], timeBeforeEndAsr);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_asr", timeBeforeEndAsr);

                break;
            case R.id.sb_maghrib:
                forCalendar = getEndReminderTime(Common.PrayerName.MAGHRIB_END.ordinal(), timeBeforeEndMaghrib);
                setReminderAlarm(Common.PrayerName.MAGHRIB_END.ordinal(), forCalendar, alarmTitle[4], timeBeforeEndMaghrib);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_maghrib", timeBeforeEndMaghrib);

                break;
            case R.id.sb_ishaa:
                forCalendar = getEndReminderTime(Common.PrayerName.ISHAA_END.ordinal(), timeBeforeEndIshaa);
                setReminderAlarm(Common.PrayerName.ISHAA_END.ordinal(), forCalendar, alarmTitle[5], timeBeforeEndIshaa);
                updatePreferenceEndReminderLeadTime("pref_key_end_reminder_time_ishaa", timeBeforeEndIshaa);

                break;
        }
    }

    /**
     * Reads the switch states and lead times from the default shared preferences, then applies
     * them to the views. It is the call that assigns mSettings.
     */
    public void loadReminderSettings() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        hasFajrEndReminder = mSettings.getBoolean("pref_key_end_reminder_fajr", false);
        hasShurooqEndReminder = mSettings.getBoolean("pref_key_end_reminder_shurooq", false);
        hasDhuhrEndReminder = mSettings.getBoolean("pref_key_end_reminder_dhuhr", false);
        hasAsrEndReminder = mSettings.getBoolean("pref_key_end_reminder_asr", false);
        hasMaghribEndReminder = mSettings.getBoolean("pref_key_end_reminder_maghrib", false);
        hasIshaaEndReminder = mSettings.getBoolean("pref_key_end_reminder_ishaa", false);

        // The defaults apply only when nothing has been saved yet: 10 minutes, or 5 for Shurooq.
        // Saved values come from onStopTrackingTouch.
        timeBeforeEndFajr = mSettings.getInt("pref_key_end_reminder_time_fajr", 10);
        timeBeforeEndShurooq = mSettings.getInt("pref_key_end_reminder_time_shurooq", 5);
        timeBeforeEndDhuhr = mSettings.getInt("pref_key_end_reminder_time_dhuhr", 10);
        timeBeforeEndAsr = mSettings.getInt("pref_key_end_reminder_time_asr", 10);
        timeBeforeEndMaghrib = mSettings.getInt("pref_key_end_reminder_time_maghrib", 10);
        timeBeforeEndIshaa = mSettings.getInt("pref_key_end_reminder_time_ishaa", 10);

        if (hasFajrEndReminder) {
            // Checking the switch fires reminderListener, which shows the panel, computes the
            // reminder time, schedules the alarm and writes the state back. A switch saved as off
            // is left alone, and no alarm work happens for it.
            swFajrReminder.setChecked(true);
            // Sets the bar again after the listener has already done so, with the same stored lead
            // time.
            sbFajr.setProgress(timeBeforeEndFajr - 1);
        }
        if (hasShurooqEndReminder) {
            swShurooqReminder.setChecked(true);
            sbShurooq.setProgress(timeBeforeEndShurooq - 1);
        }
        if (hasDhuhrEndReminder) {
            swDhuhrReminder.setChecked(true);
            sbDhuhr.setProgress(timeBeforeEndDhuhr - 1);
        }
        if (hasAsrEndReminder) {
            swAsrReminder.setChecked(true);
            sbAsr.setProgress(timeBeforeEndAsr - 1);
        }
        if (hasMaghribEndReminder) {
            swMaghribReminder.setChecked(true);
            sbMaghrib.setProgress(timeBeforeEndMaghrib - 1);
        }
        if (hasIshaaEndReminder) {
            swIshaaReminder.setChecked(true);
            sbIshaa.setProgress(timeBeforeEndIshaa - 1);
        }

        // Runs after the checks above so every panel starts collapsed, including those that
        // reminderListener has just made visible.
        rlFajrSeekbar.setVisibility(View.GONE);
        rlShurooqSeekbar.setVisibility(View.GONE);
        rlDhuhrSeekbar.setVisibility(View.GONE);
        rlAsrSeekbar.setVisibility(View.GONE);
        rlMaghribSeekbar.setVisibility(View.GONE);
        rlIshaaSeekbar.setVisibility(View.GONE);
    }

    /**
     * commit writes synchronously before returning, so a later read in this process sees the new
     * switch state.
     */
    public void updatePreferenceEndReminderState(String key, boolean val) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Stores the lead time under a key separate from the on/off key, so turning a reminder off
     * keeps its last lead time for the next time it is enabled.
     */
    public void updatePreferenceEndReminderLeadTime(String key, int val) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Returns the next instant that lies minBeforeEnd minutes before the chosen prayer's end and
     * is not before the current time. It maps the END ordinal to list index 0 to 5, parses today's
     * string into hour, minute and AM/PM on today's date, and subtracts the lead time. If that
     * instant has already passed, it repeats the parse with the next-day string on tomorrow's
     * date. PID must be one of the six END ordinals; otherwise todayTime stays null and split
     * throws.
     */
    public Calendar getEndReminderTime(int PID, int minBeforeEnd) {
        String todayTime = null, tomorrowTime = null;
        String[] timeParts = null, timeParts2 = null, HM = null;
        Calendar endCal;

        if (PID == Common.PrayerName.FAJR_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(0);
            tomorrowTime = prayerEndTimesNext.get(0);
        } else if (PID == Common.PrayerName.SHUROOQ_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(1);
            tomorrowTime = prayerEndTimesNext.get(1);
        } else if (PID == Common.PrayerName.DHUHR_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(2);
            tomorrowTime = prayerEndTimesNext.get(2);
        } else if (PID == Common.PrayerName.ASR_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(3);
            tomorrowTime = prayerEndTimesNext.get(3);
        } else if (PID == Common.PrayerName.MAGHRIB_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(4);
            tomorrowTime = prayerEndTimesNext.get(4);
        } else if (PID == Common.PrayerName.ISHAA_END.ordinal()) {
            todayTime = prayerEndTimesCurrent.get(5);
            tomorrowTime = prayerEndTimesNext.get(5);
        }

        int timeHour = 0, timeMinute = 0;
        // The string must contain a space followed by the AM/PM marker, and the part before it
        // must be hour:minute. A missing piece throws ArrayIndexOutOfBoundsException or
        // NumberFormatException.
        timeParts = todayTime.split(" ");
        HM = timeParts[0].split(":");
        timeHour = Integer.parseInt(HM[0]);
        timeMinute = Integer.parseInt(HM[1]);
        endCal = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so 12 is stored as 0 and AM_PM below picks the half of
        // the day. So 12:30 PM becomes HOUR 0 with PM, i.e. 12:30, and 12:15 AM becomes 00:15.
        endCal.set(Calendar.HOUR, timeHour == 12 ? 0 : timeHour);
        endCal.set(Calendar.MINUTE, timeMinute);
        // Seconds are zeroed so the reminder falls on the minute.
        endCal.set(Calendar.SECOND, 0);

        // Any marker other than AM, in any letter case, is treated as PM.
        if (timeParts[1].equalsIgnoreCase("AM"))
            endCal.set(Calendar.AM_PM, Calendar.AM);
        else
            endCal.set(Calendar.AM_PM, Calendar.PM);

        System.out.println("Today End time: " + endCal.get(Calendar.DATE) + " " + endCal.get(Calendar.HOUR) + ":" + endCal.get(Calendar.MINUTE) + ":" + endCal.get(Calendar.SECOND) + " " + endCal.get(Calendar.AM_PM));

        Calendar finalCal = Calendar.getInstance();
        long endCalTime = endCal.getTimeInMillis();
        // The lead time is converted to milliseconds in long arithmetic. For example, an end of
        // 5:45 AM with 10 minutes gives 5:35 AM.
        finalCal.setTimeInMillis(endCalTime - minBeforeEnd*60L*1000L);

        // Current time
        long currentTimeMills =  Calendar.getInstance().getTimeInMillis();

        // Today's reminder has already passed, so use tomorrow's end time
        if (finalCal.getTimeInMillis() < currentTimeMills) {
            // Example: it is 6:00 AM and today's Fajr reminder was at 5:35 AM, so tomorrow's end
            // of, say, 5:44 AM gives 5:34 AM on the next day.
            timeParts2 = tomorrowTime.split(" ");
            HM = timeParts2[0].split(":");
            timeHour = Integer.parseInt(HM[0]);
            timeMinute = Integer.parseInt(HM[1]);
            endCal = Calendar.getInstance();
            // The day is moved before the time fields are set; the lenient Calendar rolls past
            // year end, as in getNextDayPrayersEndTimes.
            endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR)+1);
            endCal.set(Calendar.HOUR, timeHour == 12 ? 0 : timeHour);
            endCal.set(Calendar.MINUTE, timeMinute);
            endCal.set(Calendar.SECOND, 0);

            if (timeParts2[1].equalsIgnoreCase("AM"))
                endCal.set(Calendar.AM_PM, Calendar.AM);
            else
                endCal.set(Calendar.AM_PM, Calendar.PM);

            System.out.println("Tomorrow End time: " + endCal.get(Calendar.DATE) + " " + endCal.get(Calendar.HOUR) + ":" + endCal.get(Calendar.MINUTE) + ":" + endCal.get(Calendar.SECOND) + " " + endCal.get(Calendar.AM_PM));

            endCalTime = endCal.getTimeInMillis();
            finalCal.setTimeInMillis( endCalTime - minBeforeEnd*60L*1000L);
        }

        System.out.println("Reminder time: " + finalCal.get(Calendar.DATE) + " " + finalCal.get(Calendar.HOUR) + ":" + finalCal.get(Calendar.MINUTE) + ":" + finalCal.get(Calendar.SECOND) + " " + finalCal.get(Calendar.AM_PM));

        return finalCal;
    }

    /**
     * Formats a Calendar as "Notification at hh:mm AM" or "PM", using the zero-padded 12-hour HOUR
     * field. HOUR 0 is shown as 12, and an AM_PM value of 0 is Calendar.AM. Example: 13:05 gives
     * HOUR 1 with PM, so "Notification at 01:05 PM"; 00:20 gives "Notification at 12:20 AM".
     */
    public String getEndReminderTimeString(Calendar calendar) {
        String hourString, minString;
        if (calendar.get(Calendar.HOUR) == 0)
            hourString = String.format("%02d", 12);
        else
            hourString = String.format("%02d", calendar.get(Calendar.HOUR));
        minString = String.format("%02d", calendar.get(Calendar.MINUTE));
        String am = null;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM)
            am = "AM";
        else
            am  = "PM";

        String displayHour = Integer.parseInt(hourString) == 0 ? "12" : hourString;

        String endReminderTimeString = "Notification at " + displayHour + ":" + minString + " " + am;

        return endReminderTimeString;
    }

    /**
     * Schedules a broadcast to AlarmReceiver at the calendar's instant. The broadcast carries the
     * request code, the title, a summary such as "10 mins remaining" and the trigger time in
     * milliseconds. The PendingIntent uses PID as its request code with FLAG_UPDATE_CURRENT, so a
     * later call for the same prayer updates the extras and replaces the pending alarm instead of
     * adding another.
     */
    public void setReminderAlarm(int PID, Calendar calendar, String alarmName, int minBeforeEnd) {
        System.out.println("Alarm set at: " + calendar.getTime());
        Intent alarmReceiverIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmReceiverIntent.putExtra("requestCode", PID);
        alarmReceiverIntent.putExtra("title", alarmName);
        alarmReceiverIntent.putExtra("summary", String.valueOf(minBeforeEnd) + " mins remaining");
        alarmReceiverIntent.putExtra("time", calendar.getTimeInMillis());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), PID, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // API 21 and later use setAlarmClock, which fires at the exact time and shows as an upcoming
        // alarm whose entry opens the main screen. API 19 and 20 use setExact,
        // because plain set became inexact from 19 on. Older versions use set, which is still
        // exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("AlarmService", "VERSION_CODES.LOLLIPOP");
            PendingIntent showIntent = PendingIntent.getActivity(getApplicationContext(), PID, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), showIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.i("AlarmService", "VERSION_CODES.KITKAT");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            Log.i("AlarmService", "VERSION_CODES OTHER");
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Cancels one prayer's alarm by rebuilding a PendingIntent that matches the scheduled one,
     * with the same receiver class and request code. Extras play no part in that match, so only
     * PID matters. Cancelling a prayer that has no alarm pending has no effect.
     */
    public void cancelReminderAlarm(int PID) {
        Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        myIntent.putExtra("requestCode", PID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), PID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
