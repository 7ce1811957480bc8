package com.samsung.prayeralarm.model;

import java.util.Calendar;

public class TimeEquation {
    double EqT;
    double D;
    private final double ROUND_ANGLE = 360.0; // round angle in degrees
    private final double FULL_ANGLE = 180.0;  // half-circle angle in degrees
    private final double HOURS_IN_A_DAY = 24.0;
    public double julianDateFromCalendar(Calendar CAL, double Longitude) {
        int year = CAL.get(Calendar.YEAR);
        // add 1 since January in java is 0 rather than 1.
        int month = CAL.get(Calendar.MONTH) + 1;
        int dayofmonth = CAL.get(Calendar.DAY_OF_MONTH);
        // January and February count as months 13 and 14 of the year before
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        // convert the calander date to Julian date
        double a2 = Math.floor(year / 100.0);
        double b2 = 2 - a2 + Math.floor(a2 / 4);
        // This JD would start at 0h, but we need JD at TimeZone=longitude for correct
        // day start
        double JD = dayofmonth
                + Math.floor(365.25 * (year + 4716))
                + Math.floor(30.6001 * (month + 1))
                + b2 - 1524.5 - (Longitude / 360);
        return JD;
    }


    // Sun's position
    public void calculateSunsPosition(double JD){
        /*****************Sun's Position*************************/
        double D2 = JD - 2451545; // days since Jan 1, 2000 12:00 UT
        System.out.println("DIFFT D2 " + D2);
        // mean anomaly of the Sun
        double g2 = Trigonometry.fixAngle(357.529 + 0.98560028 * D2);
        System.out.println("DIFFT g2 " + g2);
        // q2 - mean longitude of the Sun
        double q2 = Trigonometry.fixAngle(280.459 + 0.98564736 * D2);
        System.out.println("DIFFT q2 " + q2);
        // L2 - the Sun's true, ecliptic longitude
        double L2 = Trigonometry.fixAngle(q2 + 1.915
                * Trigonometry.DegreeSin(g2) + 0.020
                * Trigonometry.DegreeSin(2 * g2));
        System.out.println("DIFFT L2 " + L2);
        // obliquity of the ecliptic
        double e2 = 23.439 - 0.00000036 * D2;
        System.out.println("DIFFT e2 " + e2);
        // the right ascension of the Sun
        double RA2 = Trigonometry.DegreeArcTan2(Trigonometry.DegreeCos(e2) * Trigonometry.DegreeSin(L2), Trigonometry.DegreeCos(L2)) / 15;
        RA2 = Trigonometry.fixHour(RA2);
        System.out.println("DIFFT RA2 " + RA2);
        // declination of the Sun - the angular distance of the Sun, as viewed from the Earth's center,
        // north or south of the Celestial eq
        double DD2 = Trigonometry.DegreeArcSin(Trigonometry.DegreeSin(e2) * Trigonometry.DegreeSin(L2));
        System.out.println("DIFFT DD2 " + DD2);
        // saving time equation
        this.EqT = q2 / 15 - RA2;
        this.D = DD2;
        return;
    }

    // Time Equation
    public double getEquationOfTime(){
        return this.EqT;
    }

    // declination of the Sun (DD2)
    public double getDeclinationOfSun(){
        return this.D;
    }

    // hours between noon and the time the sun is g degrees below the horizon
    public double sunAngleTime(double g, double time, double lat) {
        calculateSunsPosition(time);
        // hour angle (HA) - the angular distance from the observer's meridian to the hour circle
        // of the object.
        double decl = getDeclinationOfSun();

        double term1 = - Trigonometry.DegreeSin(g) - Trigonometry.DegreeSin(lat) * Trigonometry.DegreeSin(decl);
        double term2 = Trigonometry.DegreeCos(lat) * Trigonometry.DegreeCos(decl);

        double HA = Trigonometry.DegreeArcCos(term1 / term2) / 15;

        return HA;
    }


    // compute asr time
    public double asrTime(double t, double time, double lat) {
        // t is the shadow length factor of the Asr juristic method
        calculateSunsPosition(time);
        System.out.println("DIFFT DD3 " + D);
        double g = Trigonometry.DegreeArcCot(t + Trigonometry.DegreeTan(Math.abs(lat - D)));
        double term1 = Trigonometry.DegreeSin(g) - Trigonometry.DegreeSin(lat) * Trigonometry.DegreeSin(D);
        double term2 = Trigonometry.DegreeCos(lat) * Trigonometry.DegreeCos(D);
        double A = Trigonometry.DegreeArcCos(term1 / term2) / 15;
        return A;
    }




}
