package com.velbelix.telescope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class SolarLunarCalculatorTest {
    private static final double DEG = Math.PI / 180.0;

    // Reference values from the astronomy-engine npm package (2.1.19): apparent topocentric
    // positions with normal refraction, rise and set by SearchRiseSet, transit by SearchHourAngle.
    @Test
    public void matchesReferenceForParis() {
        SolarLunarCalculator c = new SolarLunarCalculator(2024, 3, 14, 15, 0, 0, 2.3522 * DEG, 48.8566 * DEG);
        c.calculate();

        assertEquals(25.849, c.sun.altitude / DEG, 0.5);
        assertEquals(231.842, c.sun.azimuth / DEG, 0.5);
        assertTime("06:05:16", c.sun.rise, 2);
        assertTime("11:59:37", c.sun.transit, 2);
        assertTime("17:54:52", c.sun.set, 2);

        assertEquals(61.218, c.moon.altitude / DEG, 1);
        assertEquals(160.912, c.moon.azimuth / DEG, 1);
        assertTime("07:44:17", c.moon.rise, 5);
        assertTime("15:39:52", c.moon.transit, 5);
        assertTime("23:54:29", c.moon.set, 5);
    }

    @Test
    public void midnightSunHasNoRiseOrSet() {
        // Longyearbyen at the June solstice: the sun stays up all day but still transits.
        SolarLunarCalculator c = new SolarLunarCalculator(2024, 6, 21, 12, 0, 0, 15.6267 * DEG, 78.2232 * DEG);
        c.calculate();

        assertEquals(34.781, c.sun.altitude / DEG, 0.5);
        assertTrue(Double.isNaN(c.sun.rise));
        assertTrue(Double.isNaN(c.sun.set));
        assertTime("10:59:24", c.sun.transit, 2);
        try {
            int[] p = SolarLunarCalculator.toDateParts(c.sun.set);
            new DateTime(p[0], p[1], p[2], p[3], p[4], p[5], 0, DateTimeZone.UTC);
            fail("a set time that does not exist must not make a DateTime");
        } catch (IllegalArgumentException expected) {
        }
        // 23:59:59.8 rounds up to the next day, never to second 60.
        assertArrayEquals(new int[]{2024, 6, 22, 0, 0, 0}, SolarLunarCalculator.toDateParts(2460483.5 - 0.2 / 86400));
    }

    /** Asserts a Julian Day is within some minutes of an "hh:mm:ss" UTC time. */
    private static void assertTime(String expected, double julianDay, double minutes) {
        int[] p = SolarLunarCalculator.toDateParts(julianDay);
        String[] hms = expected.split(":");
        double want = Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]) + Integer.parseInt(hms[2]) / 60.0;
        assertEquals(expected, want, p[3] * 60 + p[4] + p[5] / 60.0, minutes);
    }
}
