/*
 * Checks the prayer-time calculator against fixed places and days. Each test builds a PrayerTimes
 * for a day, zone offset and coordinates, and picks the calculation, juristic and high-latitude
 * methods by their int codes. It then runs calculate and compares the resulting hour fields,
 * rounded to whole minutes, or the formatted strings. Further tests pin the Julian-date and
 * sun-position helpers and the Hijri converter on known days.
 */
package com.samsung.prayeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.prayeralarm.model.PrayerTimes;
import com.samsung.prayeralarm.model.TimeEquation;
import com.samsung.prayeralarm.utils.HijriDateConversionImpl;
import com.samsung.prayeralarm.utils.IHijriDateConvesion;

import org.junit.Test;

import java.util.Calendar;

public class PrayerTimesTest {

    /**
     * The three setters must run before calculate, which fills the public hour fields.
     * Calendar.set here fixes only the date and leaves the current time of day as it is. Months
     * use Calendar's zero-based constants.
     */
    static PrayerTimes calc(int year, int month, int day, double tz, double lat, double lng, int calc, int juristic, int highLat) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        PrayerTimes pt = new PrayerTimes(cal, tz, lat, lng);
        pt.setCalculationMethod(calc);
        pt.setJuristic(juristic);
        pt.setHighLatMethod(highLat);
        pt.calculate();
        return pt;
    }

    /**
     * Dhaka at UTC+6 on the equinox day, with no high-latitude method, so only the two method
     * codes vary between calls.
     */
    static PrayerTimes dhaka(int calc, int juristic) {
        return calc(2025, Calendar.MARCH, 20, 6, 23.8103, 90.4125, calc, juristic, 0);
    }

    /**
     * Turns fractional hours into rounded minutes: 12.0833 h gives 724.998, which rounds to 725.
     * Comparing whole minutes keeps sub-minute floating-point differences from failing a test.
     */
    static int minutes(double hours) {
        return (int) Math.round(hours * 60);
    }

    @Test
    public void calculationMethodsUseTheirTwilightAngles() {
        PrayerTimes isna = dhaka(2, 0), mwl = dhaka(3, 0), karachi = dhaka(1, 0), egypt = dhaka(5, 0),
                tehran = dhaka(6, 0), shia = dhaka(0, 0);
        // Fajr: the deeper the angle, the earlier (ISNA 15, Shia 16, Tehran 17.7, MWL/Karachi 18, Egypt 19.5)
        assertTrue(isna.Fazr > shia.Fazr && shia.Fazr > tehran.Fazr && tehran.Fazr > mwl.Fazr && mwl.Fazr > egypt.Fazr);
        // MWL and Karachi share the 18-degree Fajr angle, so their Fajr agrees to the minute.
        assertEquals(minutes(mwl.Fazr), minutes(karachi.Fazr));
        // Isha: Tehran/Shia 14, ISNA 15, MWL 17, Egypt 17.5, Karachi 18
        assertTrue(shia.Esa < isna.Esa && isna.Esa < mwl.Esa && mwl.Esa < egypt.Esa && egypt.Esa < karachi.Esa);
        assertEquals(minutes(shia.Esa), minutes(tehran.Esa));
        // At the equinox in Dhaka (23.8 N), each degree of depression is about 4.4 minutes.
        assertEquals(minutes(isna.Fazr) - minutes(mwl.Fazr), 13, 2);
        // Dhuhr depends on solar noon alone, not on any twilight angle, so every method gives the
        // same minute.
        assertEquals(minutes(mwl.Dhuhr), minutes(isna.Dhuhr));
        assertEquals("12:05 PM", mwl.doubleToTime(mwl.Dhuhr));
        assertEquals("06:09 PM", mwl.doubleToTime(mwl.Sunset));
    }

    @Test
    public void hanafiAsrComesLaterThanShafii() {
        PrayerTimes shafii = dhaka(3, 0), hanafi = dhaka(3, 1);
        assertEquals("03:31 PM", shafii.getPrayerTimes().get(3));
        assertTrue(minutes(hanafi.Asr) - minutes(shafii.Asr) > 40);
        assertEquals(minutes(shafii.Dhuhr), minutes(hanafi.Dhuhr));
    }

    @Test
    public void highLatitudeMethodsBoundFajrAndIshaInOsloSummer() {
        double tz = 1, lat = 59.9139, lng = 10.7522;
        PrayerTimes none = calc(2025, Calendar.JUNE, 21, tz, lat, lng, 3, 0, 0);
        // At about 60 N in midsummer the Sun never sinks 17 or 18 degrees below the horizon. With
        // high-latitude code 0, Fajr and Isha therefore come out NaN.
        assertTrue(Double.isNaN(none.Fazr) && Double.isNaN(none.Esa));
        // Night length in hours from sunset to the next sunrise; adding 24 carries sunrise into
        // the following day. For example, sunset 21.7 and sunrise 2.9 give 5.2 hours.
        double night = 24 + none.Sunrise - none.Sunset;
        // Midnight is sunset plus half the night. The expected minutes are taken modulo 1440, so a
        // value past 24:00 is compared as minutes of the next day.
        assertEquals(minutes(none.Sunset + night / 2) % 1440, minutes(none.Midnight));

        PrayerTimes middle = calc(2025, Calendar.JUNE, 21, tz, lat, lng, 3, 0, 1);
        // Code 1 puts Fajr half the night before sunrise and Isha half the night after sunset, so
        // both fall on the midnight point.
        assertEquals(minutes(none.Sunrise - night / 2), minutes(middle.Fazr));
        assertEquals(minutes(none.Sunset + night / 2) % 1440, minutes(middle.Esa));

        PrayerTimes seventh = calc(2025, Calendar.JUNE, 21, tz, lat, lng, 3, 0, 2);
        // Code 2 puts each one a seventh of the night away from sunrise or sunset.
        assertEquals(minutes(none.Sunrise - night / 7), minutes(seventh.Fazr));
        assertEquals(minutes(none.Sunset + night / 7), minutes(seventh.Esa));

        PrayerTimes angle = calc(2025, Calendar.JUNE, 21, tz, lat, lng, 3, 0, 3);
        // Code 3 uses angle/60 of the night. MWL's 18-degree Fajr and 17-degree Isha give 0.3 and
        // about 0.283 of it; a 5.2-hour night puts Fajr 1.56 hours before sunrise.
        assertEquals(minutes(none.Sunrise - night * 18 / 60), minutes(angle.Fazr));
        assertEquals(minutes(none.Sunset + night * 17 / 60), minutes(angle.Esa));

        // In winter the twilight angles are reached, and half of the long night leaves them alone.
        PrayerTimes winter = calc(2025, Calendar.DECEMBER, 21, tz, lat, lng, 3, 0, 0);
        PrayerTimes winterMiddle = calc(2025, Calendar.DECEMBER, 21, tz, lat, lng, 3, 0, 1);
        // Fixes the absolute winter Fajr minute, on top of comparing it with the plain result.
        assertEquals("06:32 AM", winterMiddle.doubleToTime(winterMiddle.Fazr));
        assertEquals(minutes(winter.Fazr), minutes(winterMiddle.Fazr));
        assertEquals(minutes(winter.Esa), minutes(winterMiddle.Esa));
    }

    @Test
    public void ummAlQuraIshaFollowsMaghribOfTheCalculatedDay() {
        // 20 March 2025 falls in Ramadan 1446: Isha 90 minutes after Maghrib, else 120
        PrayerTimes ramadan = calc(2025, Calendar.MARCH, 20, 3, 21.3891, 39.8579, 4, 0, 0);
        assertEquals(90, minutes(ramadan.Esa) - minutes(ramadan.Maghrib));
        // Under this method Maghrib sits 3 minutes after sunset, and Isha is measured from
        // Maghrib, not from sunset.
        assertEquals(3, minutes(ramadan.Maghrib) - minutes(ramadan.Sunset));
        // the angle-based high-latitude method has no Isha angle to apply here
        PrayerTimes june = calc(2025, Calendar.JUNE, 21, 3, 21.3891, 39.8579, 4, 0, 3);
        // Outside Ramadan the interval is 120 minutes, and high-latitude code 3 does not move it.
        assertEquals(120, minutes(june.Esa) - minutes(june.Maghrib));
    }

    @Test
    public void julianDateAndSunPositionInWinter() {
        TimeEquation te = new TimeEquation();
        Calendar cal = Calendar.getInstance();
        cal.set(2000, Calendar.JANUARY, 1);
        // This is the standard Julian date of that day at 0h UT. An exact match with offset 0
        // shows the helper uses only the calendar's date fields, not the current time that
        // getInstance left in it.
        assertEquals(2451544.5, te.julianDateFromCalendar(cal, 0), 1e-9);
        cal.set(2025, Calendar.MARCH, 1);
        double march1 = te.julianDateFromCalendar(cal, 0);
        cal.set(2025, Calendar.FEBRUARY, 28);
        // Consecutive days differ by exactly 1 across the end of February, so the month-to-day
        // conversion holds at a month boundary.
        assertEquals(1, march1 - te.julianDateFromCalendar(cal, 0), 1e-9);
        // in December the Sun's right ascension is past 12 h; the equation of time stays within minutes
        cal.set(2025, Calendar.DECEMBER, 21);
        te.calculateSunsPosition(te.julianDateFromCalendar(cal, 0));
        // calculateSunsPosition must run first, because getEquationOfTime returns what that call
        // stored on the object.
        assertEquals(0, te.getEquationOfTime(), 0.1);
    }

    @Test
    public void hijriDatesOfKnownDays() {
        HijriDateConversionImpl conv = new HijriDateConversionImpl();
        // getHijriDate takes day, month and year with months counted from 1, unlike Calendar's
        // constants. Month 9 matches the Ramadan day used in the Umm al-Qura test.
        IHijriDateConvesion.HijriCalendar h = conv.getHijriDate(15, 3, 2025);
        assertEquals(15, h.day);
        assertEquals(9, h.month);
        assertEquals(1446, h.year);
        h = conv.getHijriDate(27, 6, 2025); // 1 Muharram 1447
        assertEquals(1, h.day);
        assertEquals(1, h.month);
        assertEquals(1447, h.year);
    }
}
