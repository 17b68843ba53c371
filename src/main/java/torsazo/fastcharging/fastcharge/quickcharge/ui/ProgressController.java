/*
 * Runs a 4-second CountDownTimer that ticks every 50 ms and writes the elapsed share as a percent
 * into the activity's info text. At the end it writes 100% and calls the done listener if one is
 * set. The activity's layout must already contain that text view when the controller is built.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The optimizing progress of the older optimizing screens: the percent on the screen's info line
 * climbs to 100 over a few seconds, then the done listener is told.
 */
public class ProgressController {
    private static final long DURATION_MS = 4000;

    public interface DoneListener {
        void onDone();
    }

    private final TextView infoText;
    private final CountDownTimer timer;
    private DoneListener doneListener;

    public ProgressController(Activity activity, boolean start) {
        infoText = activity.findViewById(R.id.tv_optimize_animation_info);
        timer = new CountDownTimer(DURATION_MS, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed over total, truncated: 1000 ms left gives 100 * 3000 / 4000 = 75%.
                infoText.setText(String.format(Locale.getDefault(), "%d%%", (int) (100 * (DURATION_MS - millisUntilFinished) / DURATION_MS)));
            }

            @Override
            public void onFinish() {
                // Ticks can stop short of 100, so the finish writes it explicitly.
                infoText.setText(String.format(Locale.getDefault(), "%d%%", 100));
                // The listener is read only when the timer finishes, so one set after construction
                // still fires.
                if (doneListener != null) {
                    doneListener.onDone();
                }
            }
        };
        if (start) {
            timer.start();
        }
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public void cancel() {
        timer.cancel();
    }
}
