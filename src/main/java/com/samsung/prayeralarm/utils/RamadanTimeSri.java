/*
 * Serves fixed per-day prayer, suhoor and iftar times as 12-hour "hh:mm AM/PM" strings from
 * parallel static tables. Every table holds 40 entries, where index day-1 gives the time for that
 * day. Each public static method copies entries for one day into a new ArrayList in a fixed slot
 * order, so callers must read results by position. No state changes after class loading.
 */
package com.samsung.prayeralarm.utils;

import java.util.ArrayList;

public class RamadanTimeSri {



    /**
     * Has no body because all data and lookups are static; callers can use the class without an
     * instance.
     */
    public RamadanTimeSri() {

    }

    /**
     * Each entry sits 15 minutes before the sriFajr entry at the same index, for example day 1
     * gives 04:17 AM against 04:32 AM, and getSuhoorIfterTime reads only this table and sriMagrib.
     */
    private static String[] sriSuhoorEnd = {
            "04:17 AM", "04:17 AM", "04:17 AM", "04:17 AM", "04:17 AM",
            "04:17 AM", "04:16 AM", "04:16 AM", "04:16 AM", "04:16 AM",
            "04:16 AM", "04:16 AM", "04:16 AM", "04:16 AM", "04:17 AM",
            "04:17 AM", "04:17 AM", "04:17 AM", "04:17 AM", "04:17 AM",
            "04:18 AM", "04:18 AM", "04:18 AM", "04:18 AM", "04:18 AM",
            "04:19 AM", "04:19 AM", "04:19 AM", "04:19 AM", "04:19 AM",
            "04:20 AM", "04:20 AM", "04:20 AM", "04:20 AM", "04:20 AM",
            "04:20 AM", "04:22 AM", "04:22 AM", "04:22 AM","04:22 AM"

    };


    private static String[] sriFajr = {
            "04:32 AM","04:32 AM","04:32 AM","04:32 AM","04:32 AM",
            "04:32 AM","04:31 AM","04:31 AM","04:31 AM","04:31 AM",
            "04:31 AM","04:31 AM","04:31 AM","04:31 AM","04:32 AM",
            "04:32 AM","04:32 AM","04:32 AM","04:32 AM","04:32 AM",
            "04:33 AM","04:33 AM","04:33 AM","04:33 AM","04:33 AM",
            "04:34 AM","04:34 AM","04:34 AM","04:34 AM","04:34 AM",
            "04:35 AM","04:35 AM","04:35 AM","04:35 AM","04:35 AM",
            "04:35 AM","04:37 AM","04:37 AM","04:37 AM","04:37 AM"
    };


    /**
     * Doubles as the end time of the first slot in getEndPrayerTime and as a start slot in
     * getStartPrayerTime, so an edit here changes both lists.
     */
    private static String[] sriSunrise = {
            "05:54 AM", "05:54 AM", "05:54 AM", "05:54 AM", "05:54 AM", "05:54 AM",
            "05:54 AM", "05:54 AM", "05:54 AM", "05:54 AM", "05:55 AM",
            "05:55 AM", "05:55 AM", "05:55 AM", "05:55 AM", "05:55 AM",
            "05:55 AM", "05:56 AM", "05:56 AM", "05:56 AM", "05:57 AM",
            "05:57 AM", "05:57 AM", "05:57 AM", "05:57 AM", "05:58 AM",
            "05:58 AM", "05:58 AM", "05:58 AM", "05:58 AM", "05:59 AM",
            "05:59 AM", "05:59 AM", "05:59 AM", "05:59 AM", "05:59 AM",
            "06:00 AM", "06:00 AM", "06:00 AM", "06:00 AM"
    };

    private static String[] sriDhuhr = {
            "12:10 PM", "12:10 PM", "12:10 PM", "12:10 PM", "12:10 PM",
            "12:10 PM", "12:11 PM", "12:11 PM", "12:11 PM", "12:11 PM",
            "12:11 PM", "12:11 PM", "12:11 PM", "12:11 PM", "12:12 PM",
            "12:12 PM", "12:12 PM", "12:13 PM", "12:13 PM", "12:13 PM",
            "12:14 PM", "12:14 PM", "12:14 PM", "12:14 PM", "12:14 PM",
            "12:15 PM", "12:15 PM", "12:15 PM", "12:15 PM", "12:15 PM",
            "12:16 PM", "12:16 PM", "12:16 PM", "12:16 PM", "12:16 PM",
            "12:16 PM", "12:17 PM", "12:17 PM", "12:17 PM", "12:17 PM"
    };

    private static String[] sriAsr = {
            "03:36 PM","03:36 PM","03:36 PM","03:36 PM","03:36 PM",
            "03:36 PM","03:38 PM","03:38 PM","03:38 PM","03:38 PM",
            "03:39 PM","03:39 PM","03:39 PM","03:39 PM","03:39 PM",
            "03:39 PM","03:39 PM","03:40 PM","03:40 PM","03:40 PM",
            "03:41 PM","03:41 PM","03:41 PM","03:41 PM","03:41 PM",
            "03:42 PM","03:42 PM","03:42 PM","03:42 PM","03:42 PM",
            "03:43 PM","03:43 PM","03:43 PM","03:43 PM","03:43 PM",
            "03:43 PM","03:44 PM","03:44 PM","03:44 PM","03:44 PM"
    };

    private static String[] sriMagrib = {
            "06:24 PM","06:24 PM","06:24 PM","06:24 PM","06:24 PM",
            "06:24 PM","06:25 PM","06:25 PM","06:25 PM","06:25 PM",
            "06:26 PM","06:26 PM","06:26 PM","06:26 PM","06:27 PM",
            "06:27 PM","06:27 PM","06:28 PM","06:28 PM","06:28 PM",
            "06:29 PM","06:29 PM","06:29 PM","06:29 PM","06:29 PM",
            "06:30 PM","06:30 PM","06:30 PM","06:30 PM","06:30 PM",
            "06:31 PM","06:31 PM","06:31 PM","06:31 PM","06:31 PM",
            "06:31 PM","06:31 PM","06:31 PM","06:31 PM","06:31 PM"
    };

    private static String[] sriIshaa = {
            "07:40 PM","07:40 PM","07:40 PM","07:40 PM","07:40 PM",
            "07:40 PM","07:42 PM","07:42 PM","07:42 PM","07:42 PM",
            "07:43 PM","07:43 PM","07:43 PM","07:43 PM","07:44 PM",
            "07:44 PM","07:44 PM","07:44 PM","07:44 PM","07:44 PM",
            "07:45 PM","07:45 PM","07:45 PM","07:45 PM","07:45 PM",
            "07:47 PM","07:47 PM","07:47 PM","07:47 PM","07:47 PM",
            "07:47 PM","07:47 PM","07:47 PM","07:47 PM","07:47 PM",
            "07:47 PM","07:48 PM","07:48 PM","07:48 PM","07:48 PM"
    };

    /**
     * Holds after-midnight times, so a caller comparing them against same-day evening strings must
     * handle the day rollover itself.
     */
    private static String[] sriIshaaEnd = {
            "12:06 AM","12:06 AM","12:06 AM","12:06 AM","12:06 AM",
            "12:05 AM","12:06 AM","12:06 AM","12:06 AM","12:06 AM",
            "12:07 AM","12:07 AM","12:07 AM","12:07 AM","12:08 AM",
            "12:08 AM","12:08 AM","12:08 AM","12:08 AM","12:08 AM",
            "12:09 AM","12:09 AM","12:09 AM","12:09 AM","12:09 AM",
            "12:10 AM","12:10 AM","12:10 AM","12:10 AM","12:11 AM",
            "12:11 AM","12:11 AM","12:11 AM","12:11 AM","12:11 AM",
            "12:12 AM","12:12 AM","12:12 AM","12:12 AM","12:12 AM"
    };

    /**
     * Each entry is 15 minutes after the sriSunrise entry at the same index, for example day 11
     * gives 05:55 AM against 06:10 AM.
     */
    private static String[] sriSunriseEnd = {
            "06:09 AM","06:09 AM","06:09 AM","06:09 AM","06:09 AM",
            "06:09 AM","06:09 AM","06:09 AM","06:09 AM","06:09 AM",
            "06:10 AM","06:10 AM","06:10 AM","06:10 AM","06:10 AM",
            "06:10 AM","06:10 AM","06:11 AM","06:11 AM","06:11 AM",
            "06:12 AM","06:12 AM","06:12 AM","06:12 AM","06:12 AM",
            "06:13 AM","06:13 AM","06:13 AM","06:13 AM","06:13 AM",
            "06:14 AM","06:14 AM","06:14 AM","06:14 AM","06:14 AM",
            "06:14 AM","06:15 AM","06:15 AM","06:15 AM","06:15 AM"
    };






    /**
     * Returns eight start times for a 1-based day; valid days run from 1 to 40, and day 0 or 41
     * throws ArrayIndexOutOfBoundsException from the first lookup.
     */
    public static ArrayList<String> getStartPrayerTime(int day) {
        ArrayList<String> ramadan_sri = new ArrayList<>();
        // The day-1 shift maps day 1 to index 0, so day 1 yields "04:32 AM" here.
        ramadan_sri.add(sriFajr[day -1]);
        ramadan_sri.add(sriSunrise[day -1]);
        ramadan_sri.add(sriDhuhr[day -1]);
        ramadan_sri.add(sriAsr[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);
        // Magrib fills slots 4 and 5 and Ishaa fills slots 6 and 7, so the list has eight entries
        // drawn from six tables and callers index it by those positions.
        ramadan_sri.add(sriMagrib[day -1]);
        ramadan_sri.add(sriIshaa[day -1]);
        ramadan_sri.add(sriIshaa[day -1]);


        return ramadan_sri;
    }


    /**
     * Returns six end times in which each slot mostly ends at the next table's start, for example
     * day 1 gives 05:54 AM, 06:09 AM, 03:36 PM, 06:24 PM, 07:40 PM and 12:06 AM.
     */
    public static ArrayList<String> getEndPrayerTime(int day) {
        ArrayList<String> ramadan_sri = new ArrayList<>();
        // Sunrise comes first here, so slot 0 ends at the time that getStartPrayerTime places in
        // its slot 1.
        ramadan_sri.add(sriSunrise[day -1]);
        ramadan_sri.add(sriSunriseEnd[day -1]);
        ramadan_sri.add(sriAsr[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);
        ramadan_sri.add(sriIshaa[day -1]);
        ramadan_sri.add(sriIshaaEnd[day -1]);


        return ramadan_sri;
    }


    /**
     * Returns eight entries where slots 0 to 3 repeat the suhoor end time and slots 4 to 7 repeat
     * the Magrib time; day 1 gives four "04:17 AM" then four "06:24 PM".
     */
    public static ArrayList<String> getSuhoorIfterTime(int day) {
        ArrayList<String> ramadan_sri = new ArrayList<>();
        // The same 1-based day rule applies here, so an out-of-range day fails on this first
        // lookup before anything is added.
        ramadan_sri.add(sriSuhoorEnd[day -1]);
        ramadan_sri.add(sriSuhoorEnd[day -1]);
        ramadan_sri.add(sriSuhoorEnd[day -1]);
        ramadan_sri.add(sriSuhoorEnd[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);
        ramadan_sri.add(sriMagrib[day -1]);


        return ramadan_sri;
    }

}
