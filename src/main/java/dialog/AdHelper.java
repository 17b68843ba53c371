/*
 * Shows a result panel over the activity's content the first time show is called. It fills in the
 * message and loads a native ad into the panel once, then later calls only change the text. The
 * home button forwards to whatever exit listener is set at the time of the click. release empties
 * the ad container when the screen goes away.
 */
package dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.AdManager;
import app.device.FontProvider;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

/**
 * The result the battery monitor ends with: a panel over the screen with a message, a native ad
 * (none without ads or for ad-free users) and a home button that goes to the exit listener.
 */
public class AdHelper {
    private final Activity activity;
    private final FontProvider fonts;
    private final String placement;
    private View panel;
    private ViewGroup adContainer;
    private Runnable exitListener;

    /**
     * placement numbers the native ad's placement, "Result1" for 1.
     */
    public AdHelper(Activity activity, PreferenceStore preferences, FontProvider fonts, int placement) {
        this.activity = activity;
        this.fonts = fonts;
        // For example, placement 2 becomes "Result2".
        this.placement = "Result" + placement;
    }

    public void setOnExitListener(Runnable listener) {
        exitListener = listener;
    }

    public void show(String message) {
        // The panel is built once. Repeated shows reuse it and do not load another ad.
        if (panel == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Inflating against the content view without attaching gives the panel that parent's
            // layout params; it is then added on top of the existing content.
            panel = LayoutInflater.from(activity).inflate(R.layout.monitor_result, content, false);
            content.addView(panel);
            fonts.applyBoldFont((TextView) panel.findViewById(R.id.result_message));
            fonts.applyBoldFont((TextView) panel.findViewById(R.id.result_home));
            panel.findViewById(R.id.result_home).setOnClickListener(v -> {
                // The listener is read at click time, so it may be set after show, and a null
                // listener makes the button do nothing.
                if (exitListener != null) exitListener.run();
            });
            adContainer = panel.findViewById(R.id.result_ad);
            // The placement is the only ad argument that varies; the ad lands in the panel's
            // result_ad container.
            AdManager.getInstance().loadNative(activity, placement, adContainer, null, 0, null);
        }
        ((TextView) panel.findViewById(R.id.result_message)).setText(message);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the native ad go with the screen.
     */
    public void release() {
        // Does nothing if show was never called, since the container is then null.
        if (adContainer != null) adContainer.removeAllViews();
    }
}
