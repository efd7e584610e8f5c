package com.velbelix.telescope;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs every 500 ms while the autofocus toggle is on and the device has moved: the processing
 * panel shows while it moves, and once it has been still for a second an autofocus pass runs.
 */
class AutoFocusTimerTask extends TimerTask {
    static final long STILL_TIME = 1000;

    final MainActivity activity;

    AutoFocusTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            if (!activity.autoFocusEnabled || !activity.focusing) {
                return;
            }

            if (System.currentTimeMillis() - activity.lastMotionTime < STILL_TIME) {
                activity.processingLayout.setVisibility(View.VISIBLE);
            } else {
                activity.autoFocusIfSupported();
            }
        });
    }
}
