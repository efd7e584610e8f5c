package com.velbelix.telescope;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports a failed location request; the panels keep saying that they wait for a location.
 */
class LocationFailureCallback implements OnFailureListener {
    final MainActivity activity;

    LocationFailureCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        Crashlytics.logException(e);
    }
}
