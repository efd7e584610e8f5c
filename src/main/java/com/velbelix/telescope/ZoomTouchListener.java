package com.velbelix.telescope;

import android.view.MotionEvent;
import android.view.View;

/**
 * Steps the pressed +/- button once, then repeats through the activity's uiRunnable until the
 * button is released.
 */
class ZoomTouchListener implements View.OnTouchListener {
    static final long FIRST_REPEAT_DELAY = 400;

    final MainActivity activity;

    ZoomTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.uiHandler.removeCallbacks(activity.uiRunnable);
                activity.handleButtonTouch(v);
                activity.uiHandler.postDelayed(activity.uiRunnable, FIRST_REPEAT_DELAY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.uiHandler.removeCallbacks(activity.uiRunnable);
                break;
        }
        return false;
    }
}
