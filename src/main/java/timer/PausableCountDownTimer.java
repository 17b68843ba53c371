/*
 * A main-thread countdown driven by one self-posting Runnable. It keeps an absolute end time while
 * running and the time left while paused. start turns the time left into an end time, pause turns
 * it back, and each tick recomputes the remaining time from the clock, so late ticks do not make
 * it drift. Subclasses get onTick on each interval and onFinish once at the end.
 */
package timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed: onTick runs every interval and
 * onFinish once the time left reaches zero. A paused countdown keeps the time it had left.
 */
public abstract class PausableCountDownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    /**
     * The time left when not running: set at construction, kept by pause, and zeroed by finish or
     * cancel.
     */
    private long millisLeft;
    /**
     * In elapsedRealtime terms, which keep counting during deep sleep and ignore wall-clock
     * changes.
     */
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Remaining time comes from the end time, not from counting ticks.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                // running is cleared first, so a resume from inside onFinish sees a stopped timer
                // with nothing left and does nothing.
                onFinish();
                return;
            }
            onTick();
            // The wait is capped by the time left: with an interval of 1000 ms and 300 ms left,
            // the next run comes after 300 ms and finishes on time.
            handler.postDelayed(this, Math.min(left, interval));
        }
    };

    public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.interval = countDownInterval;
    }

    public void start() {
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        running = true;
        // Clears any pending run, so calling start twice never leaves two chains ticking.
        handler.removeCallbacks(tick);
        // Posting right away gives an immediate onTick, or an immediate onFinish if no time was
        // left.
        handler.post(tick);
    }

    public void pause() {
        if (!running) return;
        // Clamped at zero in case the end passed before the final tick ran.
        millisLeft = Math.max(0, endTime - SystemClock.elapsedRealtime());
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Does nothing while running or once the time is used up, so a cancelled or finished timer
        // cannot be resumed.
        if (!running && millisLeft > 0) start();
    }

    public void cancel() {
        running = false;
        // Zeroing makes cancel final for resume; start would still run, but it would finish at
        // once.
        millisLeft = 0;
        handler.removeCallbacks(tick);
    }

    protected abstract void onTick();

    protected abstract void onFinish();
}
