package com.samsung.prayeralarm.model;

import com.samsung.prayeralarm.utils.HijriDateConversionImpl;
import com.samsung.prayeralarm.utils.IHijriDateConvesion;

import java.util.ArrayList;
import java.util.Calendar;

public class PrayerTimes {

    TimeEquation TE;

    double defaultTimes[] = { 5, 6, 12, 13, 18, 18, 18 }; // DEFAULT TIMES
    int IndexDhuhr = 2; // indexes into arrays of time labels
                        // and default times
    int IndexFazr = 0;
    int IndexSunrise = 1;
    int IndexAsr = 3;
    int IndexSunset = 4;
    int IndexMagrib = 5;
    int IndexEsa = 6;

    public static final int MIDDLE_OF_NIGHT = 1;
    public static final int ONE_SEVENTH_OF_NIGHT = 2;
    public static final int ANGLE_BASED_METHOD = 3;

    double FazrAngle = 15; // fazr angle (for fazr time calculations)
    double EsaAngle = 15; // esa angle (for esa time calculations)
    boolean MagribSunni = true; // magrib time convention flag
    double AsrJuristic = 1; // The Shafii shadow length is 1.
                                // hanafi's shadow length is 2.
    int HighLatitudeMethod; // the high latitude method to be used
                            // (if required)

    // Time Zone, Longitude, Latitude
    Double TimeZone, Longitude, Latitude;
    public double Fazr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Esa, Midnight;

    Calendar CAL; // calendar for date

    // Constructor
    public PrayerTimes(Calendar cal, double timezone, double lat, double lng) {
        this.CAL = cal;
        this.TimeZone = timezone;
        this.Latitude = lat;
        this.Longitude = lng;
    }

    public void setJuristic(int jmethodnumber) { // selects between asr shadow lengths
        if (jmethodnumber == 0) {

            enableShafeiSchool();

        } else if (jmethodnumber == 1) {
            enableHanafiSchool();
        }

    }

    public void setHighLatMethod(int highlatmethod) { // selects the High lattitude methode
                                                    // (impacts fazr, esa
                                                    // and magrib
                                                    // times)
        if (highlatmethod == MIDDLE_OF_NIGHT) {
            HighLatitudeMethod = MIDDLE_OF_NIGHT;
        } else if (highlatmethod == ONE_SEVENTH_OF_NIGHT) {
            HighLatitudeMethod = ONE_SEVENTH_OF_NIGHT;
        } else if (highlatmethod == ANGLE_BASED_METHOD) {
            HighLatitudeMethod = ANGLE_BASED_METHOD;
        }
    }

    public void setCalculationMethod(int methodnumber) { // selects the standard preset
                                                        // (fazr and esa
                                                        // angles) methode

        if (methodnumber == 0) {
            /* Shia Ithna-Ashari */
            enableShiaIthnaAshariConvention();

        } else if (methodnumber == 1) {
            /* University of Islamic Sciences, Karachi */
            enableUniversityOfIslamicSciencesKarachiConvention();

        } else if (methodnumber == 2) {
            /* Islamic Society of North America */
            enableISNAConvention();

        } else if (methodnumber == 3) {
            /* generic 18, 17 */

            enableMuslimWorldLeagueConvention();

        } else if (methodnumber == 4) {
            /* Umm al-Qura University, Mecca */

            enableUmmAlQuaraUniversityMeccaConvention();

        } else if (methodnumber == 5) {
            /* Egyptian General Authority of Survey */
            enableEgyptianGeneralAuthorityOfSurveyConvention();

        } else if (methodnumber == 6) {
            /* Institute of Geophysics, University of Tehran */
            enableInstituteOfGeophysicsTehranConvention();

        }

    }

    // --------------------- Calculation Functions -----------------------

    // calculate prayer times
    public void calculate() {
        // a copy, so that calculating again starts from the same default times
        double defaultTimes[] = this.defaultTimes.clone();

        // make all times range in [0,1]
        for (int i = 0; i < defaultTimes.length; i++) {
            defaultTimes[i] = defaultTimes[i] / 24.0;
        }

        // แปลงวัน เดือน ปี เป็น Julian Date
        TE = new TimeEquation();
        double julianDate = TE.julianDateFromCalendar(CAL, Longitude);
        double t = defaultTimes[IndexDhuhr] + julianDate;// including the time of NOON
        // creating Time equation object and finding the time equation
        TE.calculateSunsPosition(t);
        double temp = 12 - TE.EqT;

        // Zuhr
        Dhuhr = Trigonometry.fixHour(temp);
        Dhuhr = Dhuhr + (TimeZone - Longitude / 15);

        // shuruQ
        Sunrise = Dhuhr - TE.sunAngleTime(0.833, julianDate, Latitude);

        // ghroob
        Sunset = Dhuhr + TE.sunAngleTime(0.833, julianDate, Latitude); 

        // Fajer prayer Time
        TE.calculateSunsPosition(defaultTimes[IndexFazr] + julianDate);
        Fazr = Dhuhr - TE.sunAngleTime(FazrAngle, julianDate + defaultTimes[IndexFazr], Latitude);

        // Asr Time
        Asr = Dhuhr + TE.asrTime(AsrJuristic, julianDate, Latitude);

        // magrib - Sunni
        if (MagribSunni) {
            Maghrib = Sunset + 0.05;
        } else { // Shia
            Maghrib = Dhuhr + TE.sunAngleTime(4, julianDate, Latitude);
        }
        // Esa
        // If the angle is set to -1 we should compute it with Umm Al-Qura method
        if (EsaAngle == -1) {
            // get the hijri date of the day being calculated
            IHijriDateConvesion converter = new HijriDateConversionImpl();
            int cday = CAL.get(Calendar.DATE);
            int cmonth = CAL.get(Calendar.MONTH);
            int cyear = CAL.get(Calendar.YEAR);
            int hmonth = converter.getHijriDate(cday, cmonth + 1, cyear).month;

            // check if its ramadan
            if (hmonth == 9) {
                Esa = Maghrib + 1.5; // during ramadhan 1h 30 min after magrib
            } else {
                Esa = Maghrib + 2.0; // 2hours after magrib
            }
        } else {
            Esa = Dhuhr + TE.sunAngleTime(EsaAngle, julianDate + defaultTimes[IndexEsa], Latitude);
        }

        // high lat method/////////////////////////////////////
        if (HighLatitudeMethod == MIDDLE_OF_NIGHT) {
            double night = Trigonometry.fixHour(Sunrise - Sunset) / 2;
            if (Double.isNaN(Fazr) || Trigonometry.fixHour(Sunrise - Fazr) > night) {
                Fazr = Trigonometry.fixHour(Sunrise - night);
            }
            if (Double.isNaN(Esa) || Trigonometry.fixHour(Esa - Sunset) > night) {
                Esa = Trigonometry.fixHour(Sunset + night);
            }
            if (Double.isNaN(Maghrib) || Trigonometry.fixHour(Maghrib - Sunset) > night) {
                Maghrib = Trigonometry.fixHour(Sunset + night);
            }

        } else if (HighLatitudeMethod == ONE_SEVENTH_OF_NIGHT) {
            double night = Trigonometry.fixHour(Sunrise - Sunset) / 7;
            if (Double.isNaN(Fazr) || Trigonometry.fixHour(Sunrise - Fazr) > night) {
                Fazr = Trigonometry.fixHour(Sunrise - night);
            }
            if (Double.isNaN(Esa) || Trigonometry.fixHour(Esa - Sunset) > night) {
                Esa = Trigonometry.fixHour(Sunset + night);
            }
            if (Double.isNaN(Maghrib) || Trigonometry.fixHour(Maghrib - Sunset) > night) {
                Maghrib = Trigonometry.fixHour(Sunset + night);
            }

        } else if (HighLatitudeMethod == ANGLE_BASED_METHOD) {

            double div = 60.0 / FazrAngle;
            double n = Trigonometry.fixHour(Sunrise - Sunset) / div;
            if (Double.isNaN(Fazr) || Trigonometry.fixHour(Sunrise - Fazr) > n) {
                Fazr = Trigonometry.fixHour(Sunrise - n);
            }
            div = 60.0 / EsaAngle;
            n = Trigonometry.fixHour(Sunrise - Sunset) / div;
            // Umm al-Qura's Esa (-1) follows Maghrib and has no angle to base it on
            if (EsaAngle != -1 && (Double.isNaN(Esa) || Trigonometry.fixHour(Esa - Sunset) > n)) {
                Esa = Trigonometry.fixHour(Sunset + n);
            }
            div = 15;
            n = Trigonometry.fixHour(Sunrise - Sunset) / div;
            if (Double.isNaN(Maghrib) || Trigonometry.fixHour(Maghrib - Sunset) > n) {
                Maghrib = Trigonometry.fixHour(Sunset + n);
            }

        }

        // Midnight

        double nightTime = (24 + Sunrise - Sunset); // from sunset to the next sunrise
        Midnight = Trigonometry.fixHour(Sunset + Trigonometry.fixHour(nightTime) / 2);

        System.out.println("PRAYER TIMES " + doubleToTime(Fazr) + " " + doubleToTime(Sunrise) + " "
                + doubleToTime(Dhuhr) + " " + doubleToTime(Asr) + " " + doubleToTime(Sunset) + " "
                + doubleToTime(Maghrib) + " " + doubleToTime(Esa) + " " + doubleToTime(Midnight));

    }

    public void enableMuslimWorldLeagueConvention() {
        // uses generic 18 and 17 degrees
        FazrAngle = 18;
        EsaAngle = 17;
    }

    public void enableISNAConvention() {
        FazrAngle = 15;
        EsaAngle = 15;
    }

    public void enableEgyptianGeneralAuthorityOfSurveyConvention() {
        FazrAngle = 19.5;
        EsaAngle = 17.5;
    }

    public void enableUmmAlQuaraUniversityMeccaConvention() {
        // fazr is 18.5 degrees however isha time is not calculated
        // it starts one and a half hour after magrib during ramadan
        // and two hours after magrib at other times
        FazrAngle = 18.5;
        EsaAngle = -1; // this is for identification purposes
    }

    public void enableUniversityOfIslamicSciencesKarachiConvention() {
        FazrAngle = 18;
        EsaAngle = 18;
    }

    public void enableInstituteOfGeophysicsTehranConvention() {
        FazrAngle = 17.7;
        EsaAngle = 14;
    }

    public void enableShiaIthnaAshariConvention() {
        FazrAngle = 16;
        EsaAngle = 14;
    }

    public void enableHanafiSchool() {
        AsrJuristic = 2;
    }

    public void enableShafeiSchool() {
        AsrJuristic = 1;
    }

    public void enableShiaMadhab() {
        MagribSunni = false;
    }

    public void enableSunniMadhab() {
        MagribSunni = true;
    }

    // convert 0..24 double to hh:mm AM/PM
    public String doubleToTime(double timenumber) {
        int hours = (int) timenumber;
        int minutes = (int) ((timenumber - hours) * 60);
        if (hours == 12) {
            return String.format("%1$02d:%2$02d PM", hours, minutes);
        } else if (hours == 0) {
            return String.format("%1$02d:%2$02d AM", 12, minutes);
        } else if (hours == 24) {
            return String.format("%1$02d:%2$02d AM", 12, minutes);
        } else if (hours > 12) {
            return String.format("%1$02d:%2$02d PM", hours % 12, minutes);
        } else {
            return String.format("%1$02d:%2$02d AM", hours, minutes);
        }

    }

    // return all prayer times in one array
    public ArrayList<String> getPrayerTimes() {
        ArrayList<String> ptimes = new ArrayList<String>();

        ptimes.add(doubleToTime(Fazr));
        ptimes.add(doubleToTime(Sunrise));
        ptimes.add(doubleToTime(Dhuhr));
        ptimes.add(doubleToTime(Asr));
        ptimes.add(doubleToTime(Sunset));
        ptimes.add(doubleToTime(Maghrib));
        ptimes.add(doubleToTime(Esa));
        ptimes.add(doubleToTime(Midnight));

        return ptimes;
    }

    // return all prayer names
    public ArrayList<String> getPrayerNames() {
        String names[] = { "Fazr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Esa",
                "Midnight" };
        ArrayList<String> pt = new ArrayList<String>();

        pt.add(names[IndexFazr]);
        pt.add(names[IndexSunrise]);
        pt.add(names[IndexDhuhr]);
        pt.add(names[IndexAsr]);
        pt.add(names[IndexSunset]);
        pt.add(names[IndexMagrib]);
        pt.add(names[IndexEsa]);
        pt.add(names[names.length - 1]); // midnight

        return pt;
    }

    public ArrayList<String> getPrayerEndTimes() {
        // NOTE : THIS ARRAY indicate the time where praying time end AND other time start
        ArrayList<String> PrayerEndsTimes = new ArrayList<String>();

        PrayerEndsTimes.add(doubleToTime(Sunrise));// Sunrise where Fazr time ends
        PrayerEndsTimes.add(doubleToTime(Sunrise + 0.25));// 15 minutes after sunrise
        PrayerEndsTimes.add(doubleToTime(Asr));// Asr
        PrayerEndsTimes.add(doubleToTime(Sunset));// Sunset
        PrayerEndsTimes.add(doubleToTime(Esa));// ESA
        PrayerEndsTimes.add(doubleToTime(Midnight));
        return PrayerEndsTimes;
    }
}
