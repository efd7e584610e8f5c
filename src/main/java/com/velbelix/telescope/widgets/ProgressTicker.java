/*
 * Repeating task that sets the bar's progress from elapsed time: 2,345 ms gives 345 / 10 = 34, so
 * progress cycles through 0 to 99 each second.
 */
package com.velbelix.telescope.widgets;

// Tick class for progressbar
class ProgressTicker implements Runnable {
    final MyProgressBar bar;

     ProgressTicker(MyProgressBar progressBar) {
        bar = progressBar;
    }

    @Override
    public void run() {
        long current = System.currentTimeMillis();
        bar.progress = (int) (((current - bar.startTime)) % 1000) / 10;
        bar.invalidate();

        if (bar.getHandler() != null) {
            bar.getHandler().postDelayed(bar.ticker, 10);
        }
    }
}
