/*
 * Image button with a translucent white overlay while pressed, and dimmed by setEnabled while
 * disabled.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HighlightButton extends AppCompatImageView implements View.OnTouchListener {

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);

        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN adds the overlay and ACTION_UP removes it, while other actions such as MOVE
        // leave it as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN || !isEnabled()) {
            setColorFilter(Color.argb(155, 255, 255, 255));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        }

        // Returning false passes the event on to normal view handling, so clicks still fire.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        } else {
            setColorFilter(Color.argb(155, 255, 255, 255));
        }
    }
}
