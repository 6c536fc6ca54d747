/*
 * Redraws a view repeatedly with a self-reposting Runnable on a main-looper Handler. start cancels
 * any running tick before it makes a new one, and stop removes the pending tick.
 */
package com.cyvaren.mobile.sdk._internal.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Redraws one view every delayMs on the main thread until stopped. Starting again restarts it. */
public class FrameTicker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void start(final View view, final int delayMs) {
        // Cancels the previous tick first, so two loops never run at once.
        stop();
        this.tick = new Runnable() {
            @Override
            public void run() {
                view.invalidate();
                // Each run schedules the next one; the first run happens without delay, through
                // the post in start.
                handler.postDelayed(this, delayMs);
            }
        };
        this.handler.post(this.tick);
    }

    public void stop() {
        if (this.tick != null) {
            // Removes any pending run; a run already executing reposts itself, but that repost is
            // removed on the next stop.
            this.handler.removeCallbacks(this.tick);
            this.tick = null;
        }
    }
}
