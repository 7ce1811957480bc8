/*
 * Converts a Gregorian date to an approximate Hijri date by astronomy. julianday turns the date
 * into an astronomical Julian day. moonPhaseTime gives the Julian day of a numbered lunar phase
 * with periodic corrections, and visible moves a new moon to the day it is counted from.
 * getHijriDate steps lunation numbers down until that day is not after the date, then takes year
 * and month from the lunation number and the day from the distance.
 */
package com.samsung.prayeralarm.utils;

public class HijriDateConversionImpl implements IHijriDateConvesion {

    final static double RADIANS_PER_DEGREE = Math.PI / 180.0;

    static double MINAGE = 13.5;
    static double SUNSET = 19.5;
    static double TIMEZONE = 3.0;

    /**
     * Evaluated once at class load (6.0), so later changes to SUNSET or MINAGE do not update it.
     */
    static double TIMEDIFF = (SUNSET - MINAGE);

    /**
     * Only k values 0 to 3 get periodic corrections; any other k returns the mean value with only
     * the deltaT adjustment.
     */
    double moonPhaseTime(long y, int k) {

        double lunation = y + (k / 4.0);
        // Time in centuries of lunations
        double t = lunation / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;

        double interJD = 2415020.75933 + (29.53058868 * lunation) - (0.0001178 * t2) - (0.000000155 * t3) + 0.00033
                * Math.sin(RADIANS_PER_DEGREE * (166.56 + (132.87 * t) - (0.009173 * t2)));
        double sunAnomaly = RADIANS_PER_DEGREE * (359.2242 + (29.10535608 * lunation) - (0.0000333 * t2) - (0.00000347 * t3));
        double moonAnomaly = RADIANS_PER_DEGREE * (306.0253 + (385.81691806 * lunation) + (0.0107306 * t2) + (0.00001236 * t3));
        double moonDiff = (21.2964 + (390.67050646 * lunation) - (0.0016528 * t2) - (0.00000239 * t3)) * (RADIANS_PER_DEGREE * 2.0);

        double phaseTimeDiff = 0.1734 - (0.000393 * t);

        if (k == 0 || k == 2)
            interJD += (phaseTimeDiff * Math.sin(sunAnomaly))
                    + (0.0021 * Math.sin(2 * sunAnomaly)) - (0.4068 * Math.sin(moonAnomaly))
                    + (0.0161 * Math.sin(2 * moonAnomaly)) - (0.0004 * Math.sin(3 * moonAnomaly))
                    + (0.0104 * Math.sin(moonDiff)) - (0.0051 * Math.sin(sunAnomaly + moonAnomaly))
                    - (0.0074 * Math.sin(sunAnomaly - moonAnomaly)) + (0.0004 * Math.sin(moonDiff + sunAnomaly))
                    - (0.0004 * Math.sin(moonDiff - sunAnomaly)) - (0.0006 * Math.sin(moonDiff + moonAnomaly))
                    + (0.0010 * Math.sin(moonDiff - moonAnomaly)) + (0.0005 * Math.sin(sunAnomaly + 2 * moonAnomaly));
        else if ((k == 1) || (k == 3)) {
            interJD += ((0.1721 - (0.0004 * t)) * Math.sin(sunAnomaly)) + (0.0021 * Math.sin(2 * sunAnomaly))
                    - (0.6280 * Math.sin(moonAnomaly)) + (0.0089 * Math.sin(2 * moonAnomaly))
                    - (0.0004 * Math.sin(3 * moonAnomaly)) + (0.0079 * Math.sin(moonDiff))
                    - (0.0119 * Math.sin(sunAnomaly + moonAnomaly)) - (0.0047 * Math.sin(sunAnomaly - moonAnomaly))
                    + (0.0003 * Math.sin(moonDiff + sunAnomaly)) - (0.0004 * Math.sin(moonDiff - sunAnomaly))
                    - (0.0006 * Math.sin(moonDiff + moonAnomaly)) + (0.0021 * Math.sin(moonDiff - moonAnomaly))
                    + (0.0003 * Math.sin(sunAnomaly + 2 * moonAnomaly)) + (0.0004 * Math.sin(sunAnomaly - 2 * moonAnomaly))
                    - (0.0003 * Math.sin(2 * sunAnomaly + moonAnomaly));

            if (k == 1) {
                interJD += 0.0028 - (0.0004 * Math.cos(sunAnomaly)) + (0.0003 * Math.cos(moonAnomaly));
            } else
                interJD -= 0.0028 + (0.0004 * Math.cos(sunAnomaly)) - (0.0003 * Math.cos(moonAnomaly));
        }

        double deltaT = (0.41 + (1.2053 * t) + (0.4992 * t2)) / 1440.0;
        return interJD - deltaT;
    }

    /**
     * Julian days start at noon, so a fraction up to 0.5 returns x + 1. Otherwise the fraction
     * becomes hours after midnight plus TIMEZONE: 0.6 gives 0.1 * 24 + 3 = 5.4, which is within
     * TIMEDIFF, so x is returned.
     */
    double visible(long k, Double t) {
        double x = moonPhaseTime(k, 0);

        float difference = (float) (x - (long) x);

        if (difference <= 0.5)
            return x + 1;

        difference = (float) ((difference - 0.5) * 24.0 + TIMEZONE);

        if (difference > TIMEDIFF)
            return x + 1;

        return x;
    }

    /**
     * For 1 January 2000 at hour 0, the date counts as month 13 of 1999. That gives 730134 + 428 +
     * 1 + 1720994.5 = 2451557.5, and the correction with a = 19 adds 2 - 19 + 4, reaching
     * 2451544.5.
     */
    double julianday(int d0, int m0, int y0, float t) {
        long y, m;
        double jd;

        if (y0 < 0)
            y0++;

        //  Shift the start of the year to March
        if (m0 > 2) {
            y = y0;
            m = m0;
        } else {
            y = y0 - 1;
            m = m0 + 12;
        }

        double yearDays = 365.25 * y;

        // Makes the later truncating cast round negative totals down: y = -1 gives -366 rather
        // than -365.
        if (y < 1L)
            yearDays = yearDays - 0.75;

        //  Add all to compute the astronomical julian date
        jd = (long) yearDays + (long) (30.6001 * (m + 1L)) + d0 + t + 1720994.5;

        //  Gregorian calendar correction
        if (y0 + m0 * 0.01 + (d0 + t) * 0.0001 >= 1582.1015) {
            double a = (long) (0.01 * y);
            jd = jd + 2.0 - a + (long) (0.25 * a);
        }

        return jd;
    }

    @Override
    public HijriCalendar getHijriDate(int day, int month, int year) {
        final int DEFAULT_HOURS = 0;

        HijriCalendar hc = new HijriCalendar();
        double jd = julianday(day, month, year, DEFAULT_HOURS);

        // For 1 January 2000 this is 100.0027, so k starts at (long)(0.6 + 1236.884) = 1237.
        double curMonth = (year + (int)(month - 0.5) / 12.0 + day * 1.0 / 365.0) - 1900;

        long k = (long)(0.6 + curMonth * 12.3685);

        long k_NewMoon;
        double moonAppearTime;

        // The loop only decreases k, so it needs the starting estimate to be at or above the
        // lunation holding the date. It stops at the first k whose visible day is not after jd.
        do{
            moonAppearTime = visible(k, 0.0);
            if (moonAppearTime > jd) {
                k = k - 1;
            } else {
                break;
            }
        }while (true);

        k = k + 1;
        k_NewMoon = k - 1;

        long mo = k_NewMoon - 1048;

        // Java division truncates toward zero, so a negative mo needs the adjustment below: mo =
        // -5 gives month -4, which becomes month 8 of year 1404.
        hc.year = (int) (1405L + mo / 12L);
        hc.month = (int)(mo % 12L + 1L);
        if( (mo !=0) && (hc.month <= 0)){
            hc.month = hc.month + 12;
            hc.year = hc.year - 1;
        }

        if(hc.year <=0 ){
            hc.year = hc.year - 1;
        }

        hc.day = (int) (jd - moonAppearTime + 1);

        hc.time = 0.5f;

        // The standard (JD + 1.5) mod 7 weekday, with 0 for Sunday.
        long week = (long)(jd + 1.5) % 7;
        hc.week = (int) week;
        return hc;
    }
}
