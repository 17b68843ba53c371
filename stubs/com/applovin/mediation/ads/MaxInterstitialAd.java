// Stand-in for the AppLovin MAX interstitial (not served): it never becomes ready, and each load
// ends in onAdLoadFailed with no fill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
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

    public void showAd() {
        // The ad given to onAdDisplayFailed is null here, while the SDK passes the ad that failed
        // to show.
        if (listener != null) listener.onAdDisplayFailed(null, MaxError.NO_AD);
    }

    public void showAd(String placement) {
        showAd();
    }

    public void destroy() {
        listener = null;
    }
}
