/*
 * On a press the button steps once and repeatRunnable is scheduled 400 ms later; a release or a
 * cancel removes any pending repeat.
 */
package com.velbelix.telescope;

import android.view.MotionEvent;
import android.view.View;

/**
 * Steps the pressed +/- button once, then repeats through the activity's repeatRunnable until the
 * button is released.
 */
class RepeatTouchListener implements View.OnTouchListener {
    static final long FIRST_REPEAT_DELAY = 400;

    final MainActivity activity;

    RepeatTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any pending repeat first keeps a second press from leaving two repeat
                // chains running.
                activity.uiHandler.removeCallbacks(activity.repeatRunnable);
                activity.handleButtonTouch(v);
                activity.uiHandler.postDelayed(activity.repeatRunnable, FIRST_REPEAT_DELAY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.uiHandler.removeCallbacks(activity.repeatRunnable);
                break;
        }
        // Returns false so that the view's own touch handling still runs.
        return false;
    }
}
