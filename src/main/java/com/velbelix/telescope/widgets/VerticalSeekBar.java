/*
 * Vertical SeekBar with its minimum at the bottom, made by swapping width and height when
 * measuring and resizing and by rotating the canvas.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		super.setSecondaryProgress(progress);
		// Calling onSizeChanged again with the current size hands SeekBar the swapped dimensions
		// after the progress changes.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees and then shifting by the height puts the bar's start at the
		// bottom edge and its end at the top.
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			return false;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Touch height maps inversely to progress: with max 100 and height 400, y 100 gives
			// 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}
}
