package com.velbelix.telescope;

import android.view.View;

/**
 * Brings the exposure and saturation bars to the stored values whenever the bottom panel is laid
 * out.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final MainActivity activity;

    LayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        activity.updateExposureSeekBar();
        activity.updateSaturationSeekBar();
    }
}
