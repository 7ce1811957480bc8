package com.samsung.prayeralarm.model;

public class Trigonometry {
    private static final double ROUND_ANGLE = 360.0; // round angle in degrees
    private static final double FULL_ANGLE = 180.0;  // half-circle angle in degrees
    private static final double HOURS_IN_A_DAY = 24.0;
    // Sine
    public static double DegreeSin(double d){
        return (Math.sin(degreeToRadians(d)));
    }
    // Cosin
    public static double DegreeCos(double d){
        return (Math.cos(degreeToRadians(d)));
    }
    // Tan
    public static double DegreeTan(double d){
        return (Math.tan(degreeToRadians(d)));
    }


    // Arc Sine in degrees
    public static double DegreeArcSin(double d){
        return radiansToDegree(Math.asin(d));
    }
    // Arc cos in degrees
    public static double DegreeArcCos(double d){
        return radiansToDegree(Math.acos(d));
    }
    // Arc tan in degrees
    public static double DegreeArcTan(double d){
        return radiansToDegree(Math.atan(d));
    }
    // Arc tan2 in degrees
    public static double DegreeArcTan2(double y,double x){
        return radiansToDegree(Math.atan2(y, x));
    }
    // Arc cot in degrees
    public static double DegreeArcCot(double d){
        return radiansToDegree(Math.atan2(1.0, d));
    }

    // range reduce angle in degrees.
    public static double fixAngle(double a) {
        a = a - ROUND_ANGLE * (Math.floor(a / ROUND_ANGLE));
        return a < 0 ? a + FULL_ANGLE : a;
    }


    // range reduce hours to 0..24
    public static double fixHour(double a)   {
        a = a - HOURS_IN_A_DAY * Math.floor(a / HOURS_IN_A_DAY);
        return a < 0 ? a + HOURS_IN_A_DAY : a;
    }


    public static double degreeToRadians(double degree){
        return (degree * Math.PI) / FULL_ANGLE;
    }

    public static double radiansToDegree(double radians){
        return (radians * FULL_ANGLE) / Math.PI ;
    }
}
