// Stand-in for Pangle's app-open ad (not served): there is no ad server, so each load ends in
// onError with no fill and no ad is ever handed out.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PAGAppOpenAd {
    public static final int NO_FILL = 20001;

    private PAGAppOpenAdInteractionListener listener;

    public static void loadAd(String placementId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad to show"));
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Shows nothing and reports only a dismissal, where Pangle's ad first shows and calls
        // onAdShowed.
        if (listener != null) listener.onAdDismissed();
    }
}
