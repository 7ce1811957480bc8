/*
 * Shared string keys and the prayer enumeration used across the app. The keys are plain
 * identifiers grouped by topic: start reminders, end reminders with their times, calculation
 * methods, and a stored city, location and date. PrayerName ordinals serve as alarm request codes,
 * as in AlarmService's daily MIDNIGHT broadcast, and the same order indexes
 * AlarmService.alarmTitle.
 */
package com.samsung.prayeralarm.utils;

public class Common {
    public static final String PREF_KEY_CRON              = "pref_key_cron";

    /**
     * Only suhoor and ifter have a _PROGRESS_VALUE key; each other start reminder has a single
     * key.
     */
    public static final String PREF_KEY_START_REMINDER_SUHOOR_PROGRESS_VALUE   = "pref_key_start_reminder_suhoor_progress_value";
    public static final String PREF_KEY_START_REMINDER_SUHOOR   = "pref_key_start_reminder_suhoor";
    public static final String PREF_KEY_START_REMINDER_FAJR     = "pref_key_start_reminder_fajr";
    public static final String PREF_KEY_START_REMINDER_SHUROOQ  = "pref_key_start_reminder_shurooq";
    public static final String PREF_KEY_START_REMINDER_DHUHR    = "pref_key_start_reminder_dhuhr";
    public static final String PREF_KEY_START_REMINDER_ASR      = "pref_key_start_reminder_asr";
    public static final String PREF_KEY_START_REMINDER_MAGHRIB  = "pref_key_start_reminder_maghrib";
    public static final String PREF_KEY_START_REMINDER_ISHAA    = "pref_key_start_reminder_ishaa";
    public static final String PREF_KEY_START_REMINDER_IFTER    = "pref_key_start_reminder_ifter";
    public static final String PREF_KEY_START_REMINDER_IFTER_PROGRESS_VALUE = "pref_key_start_reminder_ifter_progress_value";

    /**
     * End reminders have two keys per prayer, one in this _TIME_ group and one in the group below,
     * for the same six prayers.
     */
    public static final String PREF_KEY_END_REMINDER_TIME_FAJR = "pref_key_end_reminder_time_fajr";
    public static final String PREF_KEY_END_REMINDER_TIME_SHUROOQ = "pref_key_end_reminder_time_shurooq";
    public static final String PREF_KEY_END_REMINDER_TIME_DHUHR = "pref_key_end_reminder_time_dhuhr";
    public static final String PREF_KEY_END_REMINDER_TIME_ASR = "pref_key_end_reminder_time_asr";
    public static final String PREF_KEY_END_REMINDER_TIME_MAGHRIB = "pref_key_end_reminder_time_maghrib";
    public static final String PREF_KEY_END_REMINDER_TIME_ISHAA = "pref_key_end_reminder_time_ishaa";

    public static final String PREF_KEY_END_REMINDER_FAJR = "pref_key_end_reminder_fajr";
    public static final String PREF_KEY_END_REMINDER_SHUROOQ = "pref_key_end_reminder_shurooq";
    public static final String PREF_KEY_END_REMINDER_DHUHR = "pref_key_end_reminder_dhuhr";
    public static final String PREF_KEY_END_REMINDER_ASR = "pref_key_end_reminder_asr";
    public static final String PREF_KEY_END_REMINDER_MAGHRIB = "pref_key_end_reminder_maghrib";
    public static final String PREF_KEY_END_REMINDER_ISHAA = "pref_key_end_reminder_ishaa";


    public static final String PREF_KEY_METHOD_CALCULATION     = "pref_key_calculation_method";
    public static final String PREF_KEY_METHOD_JURISTIC        = "pref_key_juristic_method";
    public static final String PREF_KEY_METHOD_HIGH_LATITUDE   = "pref_key_high_latitude_method";

    public static final String PREF_KEY_CITY     = "pref_key_city";
    public static final String PREF_KEY_LOCATION = "pref_key_location";
    public static final String PREF_KEY_YEAR     = "pref_key_year";
    public static final String PREF_KEY_MONTH    = "pref_key_mon";
    public static final String PREF_KEY_DAY      = "pref_key_day";

    /**
     * The ordinals 0 to 15 are used as numbers. Inserting, removing or reordering constants
     * changes request codes and the titles AlarmService picks. Alarms already registered under old
     * codes would then not match the new codes passed to cancelAlarm.
     */
    public enum PrayerName {
        FAJR,
        SUNRISE,
        DHUHR,
        ASR,
        SUNSET,
        MAGHRIB,
        ISHAA,
        MIDNIGHT,
        SUHOOR,
        IFTER,
        FAJR_END,
        SHUROOQ_END,
        DHUHR_END,
        ASR_END,
        MAGHRIB_END,
        ISHAA_END;
    }
}
