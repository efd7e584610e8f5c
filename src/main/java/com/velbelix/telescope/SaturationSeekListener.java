/*
 * Maps the bar's progress to a saturation factor and passes it on: 0 gives 0, 50 gives 1.0 and 100
 * gives 2.0. Starting or stopping a drag does nothing.
 */
package com.velbelix.telescope;

import android.widget.SeekBar;

/**
 * Maps the saturation bar's 0..100 back to 0..2, the inverse of updateSaturationSeekBar.
 */
class SaturationSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    SaturationSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.setSaturation(progress / 100.0f * 2.0f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
