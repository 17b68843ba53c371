// Stand-in for the AppLovin MAX app-open ad (not served): it never becomes ready, and each load
// ends in onAdLoadFailed with no fill.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.NO_AD);
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(String placement) {
        // The ad given to onAdDisplayFailed is null here; the SDK passes the MaxAd that failed to
        // show.
        if (listener != null) listener.onAdDisplayFailed(null, MaxError.NO_AD);
    }
}
