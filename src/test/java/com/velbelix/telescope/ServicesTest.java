/*
 * Tests features that read stored state or the location service: the interstitial is rate-limited
 * through the lastAdShown timestamp in Prefs, and a known GPS location drives the sun/moon markers
 * and the info times. The timestamp is read and rewritten directly so the two-minute gap can be
 * tested without waiting.
 */
package com.velbelix.telescope;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.velbelix.telescope.support.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * 0 when nothing has been stored yet.
     */
    private static long lastAdShown() {
        return Prefs.loadLong(TestDevice.app(), "lastAdShown", 0);
    }

    @Test
    public void interstitialShowsOnResumeAtMostEveryTwoMinutes() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        long shown = lastAdShown();
        // Starting the activity stores a timestamp no earlier than the moment the test began.
        assertTrue(shown >= before);

        TestDevice.grant(TestDevice.LOCATION);
        activity.findViewById(R.id.infoButton).performClick();
        TestDevice.idle();
        // Within two minutes the info click leaves the timestamp unchanged.
        assertEquals(shown, lastAdShown());

        // The stored time is pushed back to one millisecond past two minutes: 2 * 60 * 1000 + 1 =
        // 120001 ms.
        Prefs.saveLong(activity, "lastAdShown", shown - 2 * 60 * 1000 - 1);
        activity.findViewById(R.id.infoButton).performClick();
        TestDevice.idle();
        // The old value was below shown, so any value at or above shown means a new time was
        // written.
        assertTrue(lastAdShown() >= shown);
    }

    @Test
    public void knownLocationReachesSunMoonMarkersAndInfoTimes() throws Exception {
        LocationManager locations = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        // With the sun/moon overlay enabled beforehand, the fix is applied to the markers at
        // start.
        Prefs.saveBoolean(TestDevice.app(), "sunMoonEnabled", true);

        TestDevice.grant(TestDevice.LOCATION);
        MainActivity activity = TestDevice.start(TestDevice.CAMERA_AND_STORAGE);
        activity.findViewById(R.id.infoButton).performClick();
        TestDevice.idle();

        // The last known GPS fix becomes the activity's location, and the waiting text gives way
        // to the times.
        assertEquals(48.8566, activity.lastLocation.getLatitude(), 1e-6);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waitingForLocationTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timesLayout).getVisibility());
        String sunRise = ((TextView) activity.findViewById(R.id.sunRiseGmtTextView)).getText().toString();
        // Sunrise in Paris falls between 03 and 07 GMT hours all year, so the check holds on any
        // test date.
        assertTrue(sunRise, sunRise.matches("0[3-7]:\\d\\d GMT"));
        assertTrue(activity.findViewById(R.id.sunImageView).getAnimation() != null);
    }
}
