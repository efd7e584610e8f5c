package com.velbelix.telescope;

import android.hardware.Camera;

/**
 * Captures the photo once the autofocus pass that takePhoto started has ended.
 */
class AutoFocusListener implements Camera.AutoFocusCallback {
    final MainActivity activity;

    AutoFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.capturePhotoFile();
    }
}
