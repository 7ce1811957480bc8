/*
 * Declares a Gregorian-to-Hijri conversion that returns a mutable holder for the resulting date
 * fields.
 */
package com.samsung.prayeralarm.utils;

public interface IHijriDateConvesion {

    HijriCalendar getHijriDate(int day, int month, int year);

    class HijriCalendar {
        public int day;
        public float time;
        public int month;
        public int year;
        public int week;
        public double moon_time;
    }
}
