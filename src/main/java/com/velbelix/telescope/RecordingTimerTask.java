/*
 * Each tick is moved onto the UI thread before it changes views, because TimerTask runs on the
 * timer's own thread.
 */
package com.velbelix.telescope;

import android.view.View;

import java.util.Locale;
import java.util.TimerTask;

/**
 * Counts the recording's seconds and shows them as hh:mm:ss, blinking the recording indicator.
 */
class RecordingTimerTask extends TimerTask {
    final MainActivity activity;

    RecordingTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            activity.recordElapsed++;
            long seconds = activity.recordElapsed;
            // For 3725 seconds this gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5,
            // which shows as 01:02:05.
            activity.durationText.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60));
            // The indicator flips on every tick, so if it starts hidden it shows on odd seconds.
            activity.animImage.setVisibility(activity.animImage.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });
    }
}
