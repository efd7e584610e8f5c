package com.velbelix.telescope;

import android.view.animation.Animation;

/**
 * At the end of the switch-camera spin, opens the next camera and lets the button switch again.
 */
class SwitchCameraAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    SwitchCameraAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.cameraController.switchCamera();
        activity.switchingCamera = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
