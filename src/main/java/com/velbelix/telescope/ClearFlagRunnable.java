package com.velbelix.telescope;

/**
 * Posted a second after a recording stops: drops the focusing that pressing the button started,
 * so no autofocus pass runs while the recorder closes its file.
 */
class ClearFlagRunnable implements Runnable {
    final MainActivity activity;

    ClearFlagRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.focusing = false;
    }
}
