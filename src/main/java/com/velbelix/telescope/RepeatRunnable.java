package com.velbelix.telescope;

/**
 * Repeats the step of the button that is held, every 100 ms.
 */
class RepeatRunnable implements Runnable {
    static final long REPEAT_DELAY = 100;

    final MainActivity activity;

    RepeatRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleButtonTouch(activity.lastTouchedView);
        activity.uiHandler.postDelayed(this, REPEAT_DELAY);
    }
}
