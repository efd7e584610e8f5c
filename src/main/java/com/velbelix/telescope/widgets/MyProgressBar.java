/*
 * Rounded horizontal bar that fills from empty to full once per second while running. start
 * records a start time and posts a ProgressTicker, which recomputes progress and invalidates the
 * view every 10 ms. stop removes the ticker and resets progress. Both act only while getHandler is
 * non-null, that is, while the view is attached.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbelix.telescope.support.DensityUtils;

public class MyProgressBar extends View {
    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF backgroundRect = new RectF();
    private RectF progressRect = new RectF();
    private float radius;

    /**
     * Package-private, so ProgressTicker can read startTime, write progress and repost this same
     * runnable.
     */
    Runnable ticker = new ProgressTicker(this);
    long startTime;
    int progress;

    private boolean running;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.parseColor("#7f7b78"));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#2fc6c3"));

        radius = DensityUtils.dpToPx(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewHeight = getHeight() - DensityUtils.dpToPx(1);
        int viewWidth = getWidth() - DensityUtils.dpToPx(1);
        // progress is a percentage: with viewWidth 300, progress 50 gives a 150 px fill, and
        // integer division truncates.
        int progressWidth = (progress * viewWidth) / 100;

        backgroundRect.set(0, 0, viewWidth, viewHeight);
        progressRect.set(0, 0, progressWidth, viewHeight);

        canvas.drawRoundRect(backgroundRect, radius, radius, backPaint);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    }

    public void start() {
        running = true;
        progress = 0;
        startTime = System.currentTimeMillis();
        // When the view is not attached, start only resets the state and no ticking begins.
        if (getHandler() != null) {
            getHandler().post(ticker);
        }
    }

    public void stop() {
        running = false;
        progress = 0;
        if (getHandler() != null) {
            getHandler().removeCallbacks(ticker);
        }
    }
}
