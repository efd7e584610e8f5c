package com.velbelix.telescope;

/**
 * Low-precision positions and rise, transit and set times of the sun and the moon for one
 * moment and place. The sun follows the Astronomical Almanac's low-precision formulas and the
 * moon a truncated lunar series; positions are good to a few tenths of a degree and times to a
 * minute or two.
 *
 * Times are Julian Days in UT (as doubles). A time is NaN when the event does not happen within
 * the UTC day of the moment, e.g. the sun's rise and set in the polar day.
 */
public class SolarLunarCalculator {
    /** Where a body is at the moment and when it rises, transits and sets during that UTC day. */
    public static class Body {
        /** Apparent topocentric altitude above the horizon, in radians. */
        public double altitude;
        /** Compass heading, from north through east, in radians in [0, 2π). */
        public double azimuth;
        /** Julian Days in UT, or NaN when the event does not happen that UTC day. */
        public double rise = Double.NaN;
        public double transit = Double.NaN;
        public double set = Double.NaN;

        private Body() {
        }
    }

    public final Body sun = new Body();
    public final Body moon = new Body();

    private static final double DEG = Math.PI / 180.0;
    private static final double J2000 = 2451545.0;
    // Search step for the altitude and meridian crossings: 10 minutes, 144 steps a day.
    private static final int STEPS = 144;

    private final double jd;
    private final double dayStart;
    private final double longitude;
    private final double latitude;

    /** A moment in UTC (month 1..12) and a place in radians, east longitude and north latitude. */
    public SolarLunarCalculator(int year, int month, int day, int hour, int minute, int second, double longitude, double latitude) {
        this.dayStart = julianDay(year, month, day);
        this.jd = dayStart + (hour + (minute + second / 60.0) / 60.0) / 24.0;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void calculate() {
        calculate(sun, false);
        calculate(moon, true);
    }

    /** Converts a Julian Day in UT to {year, month, day, hour, minute, second} in UTC. */
    public static int[] toDateParts(double julianDay) {
        if (Double.isNaN(julianDay) || Double.isInfinite(julianDay)) {
            // Month and day 0 are out of range, so a DateTime built from these parts fails.
            return new int[]{0, 0, 0, 0, 0, 0};
        }
        // Round once, to whole seconds counted from the midnight that starts Julian Day 0, so a
        // time never shows as second 60 or minute 60.
        long seconds = Math.round((julianDay + 0.5) * 86400.0);
        long z = seconds / 86400L;
        int secondOfDay = (int) (seconds % 86400L);

        // Meeus, Astronomical Algorithms, chapter 7 (Gregorian calendar).
        long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
        long a = z + 1 + alpha - alpha / 4;
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);
        int day = (int) (b - d - (long) Math.floor(30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day, secondOfDay / 3600, secondOfDay / 60 % 60, secondOfDay % 60};
    }

    private void calculate(Body body, boolean isMoon) {
        double[] eq = equatorial(isMoon, jd);
        double hourAngle = hourAngle(jd, eq[0]);
        double altitude = altitude(hourAngle, eq[1]);
        // Topocentric parallax (only the moon's matters), then standard refraction.
        altitude -= Math.asin(Math.sin(eq[2]) * Math.cos(altitude));
        body.altitude = altitude + refraction(altitude);
        double azimuth = Math.atan2(-Math.cos(eq[1]) * Math.sin(hourAngle),
                Math.sin(eq[1]) * Math.cos(latitude) - Math.cos(eq[1]) * Math.cos(hourAngle) * Math.sin(latitude));
        body.azimuth = azimuth < 0 ? azimuth + 2 * Math.PI : azimuth;

        // Scans the UTC day for sign changes, keeping the first of each kind.
        double prevT = dayStart;
        double prevAlt = aboveHorizon(isMoon, prevT);
        double prevHa = hourAngle(prevT, equatorial(isMoon, prevT)[0]);
        for (int i = 1; i <= STEPS; i++) {
            double t = dayStart + (double) i / STEPS;
            double alt = aboveHorizon(isMoon, t);
            double ha = hourAngle(t, equatorial(isMoon, t)[0]);
            if (prevAlt < 0 && alt >= 0 && Double.isNaN(body.rise)) body.rise = crossing(isMoon, false, prevT, t);
            if (prevAlt >= 0 && alt < 0 && Double.isNaN(body.set)) body.set = crossing(isMoon, false, prevT, t);
            // The hour angle goes from negative to positive only at the upper meridian crossing.
            if (prevHa < 0 && ha >= 0 && Double.isNaN(body.transit)) body.transit = crossing(isMoon, true, prevT, t);
            prevT = t;
            prevAlt = alt;
            prevHa = ha;
        }
    }

    /** Bisects [a, b], over which the hour angle or the altitude above the horizon rises or falls through 0. */
    private double crossing(boolean isMoon, boolean meridian, double a, double b) {
        boolean startsNegative = value(isMoon, meridian, a) < 0;
        for (int i = 0; i < 12; i++) {
            double mid = (a + b) / 2;
            if ((value(isMoon, meridian, mid) < 0) == startsNegative) a = mid; else b = mid;
        }
        return (a + b) / 2;
    }

    private double value(boolean isMoon, boolean meridian, double t) {
        return meridian ? hourAngle(t, equatorial(isMoon, t)[0]) : aboveHorizon(isMoon, t);
    }

    /**
     * Geocentric altitude minus that of rising or setting: -0.833° for the sun (refraction and
     * semidiameter) and 0.7275 × parallax - 0.5667° for the moon (about +0.125°).
     */
    private double aboveHorizon(boolean isMoon, double t) {
        double[] eq = equatorial(isMoon, t);
        double h0 = isMoon ? 0.7275 * eq[2] - 0.5667 * DEG : -0.833 * DEG;
        return altitude(hourAngle(t, eq[0]), eq[1]) - h0;
    }

    /** Local hour angle in [-π, π), from the mean sidereal time. */
    private double hourAngle(double t, double rightAscension) {
        double gmst = (280.46061837 + 360.98564736629 * (t - J2000)) * DEG;
        double h = Math.IEEEremainder(gmst + longitude - rightAscension, 2 * Math.PI);
        return h >= Math.PI ? h - 2 * Math.PI : h;
    }

    private double altitude(double hourAngle, double declination) {
        return Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
    }

    /** Sæmundsson's refraction for an altitude in radians, held at its -1° value below that. */
    private static double refraction(double altitude) {
        double h = Math.max(altitude / DEG, -1.0);
        return 1.02 / Math.tan((h + 10.3 / (h + 5.11)) * DEG) / 60.0 * DEG;
    }

    /** Geocentric {right ascension, declination, horizontal parallax} in radians (UT taken as TT). */
    private static double[] equatorial(boolean isMoon, double t) {
        double n = t - J2000;
        double lambda;
        double beta = 0;
        double parallax;
        if (isMoon) {
            double c = n / 36525.0;
            lambda = 218.32 + 481267.881 * c
                    + 6.29 * sin(135.0 + 477198.87 * c) - 1.27 * sin(259.3 - 413335.36 * c)
                    + 0.66 * sin(235.7 + 890534.22 * c) + 0.21 * sin(269.9 + 954397.74 * c)
                    - 0.19 * sin(357.5 + 35999.05 * c) - 0.11 * sin(186.5 + 966404.03 * c);
            beta = 5.13 * sin(93.3 + 483202.02 * c) + 0.28 * sin(228.2 + 960400.89 * c)
                    - 0.28 * sin(318.3 + 6003.15 * c) - 0.17 * sin(217.6 - 407332.21 * c);
            parallax = 0.9508 + 0.0518 * cos(135.0 + 477198.87 * c) + 0.0095 * cos(259.3 - 413335.36 * c)
                    + 0.0078 * cos(235.7 + 890534.22 * c) + 0.0028 * cos(269.9 + 954397.74 * c);
        } else {
            double meanLongitude = 280.460 + 0.9856474 * n;
            double meanAnomaly = 357.528 + 0.9856003 * n;
            lambda = meanLongitude + 1.915 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly);
            parallax = 0.00244;
        }
        double epsilon = (23.439 - 0.0000004 * n) * DEG;
        lambda *= DEG;
        beta *= DEG;
        double x = Math.cos(beta) * Math.cos(lambda);
        double y = Math.cos(epsilon) * Math.cos(beta) * Math.sin(lambda) - Math.sin(epsilon) * Math.sin(beta);
        double z = Math.sin(epsilon) * Math.cos(beta) * Math.sin(lambda) + Math.cos(epsilon) * Math.sin(beta);
        return new double[]{Math.atan2(y, x), Math.asin(z), parallax * DEG};
    }

    /** Julian Day of 0h UT on a Gregorian date (Meeus, chapter 7). */
    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static double sin(double degrees) {
        return Math.sin(degrees * DEG);
    }

    private static double cos(double degrees) {
        return Math.cos(degrees * DEG);
    }
}
