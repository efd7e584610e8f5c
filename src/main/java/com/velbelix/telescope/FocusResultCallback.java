package com.velbelix.telescope;

import android.hardware.Camera;
import android.view.View;

/**
 * Hides the processing panel and stops its bar when the autofocus pass ends.
 */
class FocusResultCallback implements Camera.AutoFocusCallback {
    final MainActivity activity;

    FocusResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.processingLayout.setVisibility(View.INVISIBLE);
        activity.progressBar.stop();
    }
}
