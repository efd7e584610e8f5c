package com.velbelix.telescope;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Fades the flash view out again once it has faded in.
 */
class AnimationEndListener extends AnimatorListenerAdapter {
    final MainActivity activity;

    AnimationEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.animView.animate().alpha(0.0f).setDuration(200).setListener(null).start();
    }
}
