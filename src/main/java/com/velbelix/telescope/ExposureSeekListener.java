package com.velbelix.telescope;

import android.widget.SeekBar;

/**
 * Maps the exposure bar's 0..100 back to -1.5..1.5, the inverse of updateExposureSeekBar.
 * VerticalSeekBar sets its progress itself, so changes are taken whatever fromUser says.
 */
class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    ExposureSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.setExposure(progress / 100.0f * 3.0f - 1.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
