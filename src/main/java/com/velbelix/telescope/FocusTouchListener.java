package com.velbelix.telescope;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tap focuses the camera at that point, on a square touch area kept inside the screen. Screen
 * coordinates are used, so that a tap on the bottom panel lands on the full-screen preview too.
 */
class FocusTouchListener implements View.OnTouchListener {
    static final int TOUCH_AREA_SIZE = 100;

    final MainActivity activity;

    FocusTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            View screen = v.getRootView();
            int half = TOUCH_AREA_SIZE / 2;
            Rect touchRect = new Rect(Math.max(x - half, 0), Math.max(y - half, 0),
                    Math.min(x + half, screen.getWidth()), Math.min(y + half, screen.getHeight()));
            activity.focusAt(touchRect, new Point(x, y));
        }
        return true;
    }
}
