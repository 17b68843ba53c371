/*
 * Runs a self-reposting Runnable on a main-thread Handler. Each run shows the remaining seconds,
 * plays the animation, decrements the count and reposts itself after 1000 ms; at zero it calls the
 * finish listener once and stops. With 3 seconds it shows 3, 2 and 1, then finishes about 3 s
 * after start. A count of 0 or less finishes at once without showing a number.
 */
package charging.settings;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts whole seconds down to zero on a text view, playing the tick animation on each second;
 * the finish listener hears when it reaches zero.
 */
public class CountdownTimer {

    public interface OnFinishListener {
        void onFinish(CountdownTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView text;
    private int secondsLeft;
    private Animation tickAnimation;
    private OnFinishListener finishListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                if (finishListener != null) finishListener.onFinish(CountdownTimer.this);
                return;
            }
            text.setText(String.format(Locale.getDefault(), "%d", secondsLeft));
            if (tickAnimation != null) text.startAnimation(tickAnimation);
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(TextView text, int seconds) {
        this.text = text;
        this.secondsLeft = seconds;
    }

    public void setTickAnimation(Animation animation) {
        tickAnimation = animation;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void start() {
        // Removing the pending run first keeps a repeated start from running two chains at once;
        // the count is not reset, so a restart continues from where it stopped.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void cancel() {
        // Stops the chain before the finish listener runs; secondsLeft keeps its current value.
        handler.removeCallbacks(tick);
    }
}
