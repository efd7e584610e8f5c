package com.velbelix.telescope;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Keeps the location and refreshes the sun and moon markers and the info panel's times.
 */
class LocationSuccessListener implements OnSuccessListener<Location> {
    final MainActivity activity;

    LocationSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Location location) {
        activity.lastLocation = location;
        activity.updateSunMoonAngles();
        activity.updateSunMoonTimes();
    }
}
