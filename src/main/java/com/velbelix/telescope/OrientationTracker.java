package com.velbelix.telescope;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the activity's orientation at the device's rotation, rounded to right angles: 50 degrees
 * gives 90 and 340 gives 0.
 */
class OrientationTracker extends OrientationEventListener {
    final MainActivity activity;

    OrientationTracker(MainActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        activity.orientation = ((degrees + 45) / 90 * 90) % 360;
    }
}
