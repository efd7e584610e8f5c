/*
 * Hides the focus marker when posted; GONE also frees the space the marker takes in the layout.
 */
package com.velbelix.telescope;

import android.view.View;

/**
 * Hides the focus marker.
 */
class HideFocusIndicatorRunnable implements Runnable {
    final MainActivity activity;

    HideFocusIndicatorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.focusImage.setVisibility(View.GONE);
    }
}
