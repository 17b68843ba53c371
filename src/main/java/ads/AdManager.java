/*
 * Process-wide singleton that keeps the interstitial pacing state (last shown time, screen
 * counter, showing flag) and an optional handed-over interstitial. It also loads banner and native
 * ads into containers. Every load first checks adsAllowed, which needs both the remote
 * "ads_enabled" flag and the billing check; if either fails, the container is hidden and nothing
 * loads. Load results come back through listeners that toggle container visibility, and clicks are
 * forwarded to the AdCallback. showAd and showInterstitial both route through showInterstitialAd,
 * which clears the showing flag only when it gets no ad.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import config.PrefsHelper;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * Holds the interstitial pacing: the remote values (PrefsHelper) and when one was last shown. It
 * also loads the banner and native ads the screens ask for.
 */
public class AdManager {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same fields.
     */
    private static AdManager instance;

    /**
     * Set by SettingsManager when a MAX interstitial is displayed, and by its restart.
     */
    private long lastShownTime;
    private int interstitialCounter;
    /**
     * Cleared here only by showInterstitialAd when it receives no ad; otherwise it changes only
     * through setShowingInterstitial.
     */
    private boolean showingInterstitial;
    // The loaded interstitial a screen handed over; none while no ad is served.
    private InterstitialAdManager interstitialAd;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * Pass-through to PrefsHelper's stored remote values, shared with the boolean getter below.
     */
    public int getInt(String key) {
        return PrefsHelper.getInt(key);
    }

    public boolean getBoolean(String key) {
        return PrefsHelper.getBoolean(key);
    }

    public void setLastShownTime(long time) {
        lastShownTime = time;
    }

    /**
     * Screens opened since the last interstitial.
     */
    public void setInterstitialCounter(int counter) {
        interstitialCounter = counter;
    }

    public void setShowingInterstitial(boolean showing) {
        showingInterstitial = showing;
    }

    public InterstitialAdManager getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Shows the given interstitial when there is one; either way the interstitial no longer counts
     * as showing once this returns without an ad.
     */
    public void showInterstitialAd(InterstitialAdManager ad) {
        // When an ad is present, the showing flag is left unchanged here.
        if (ad != null) {
            ad.showAd();
            return;
        }
        showingInterstitial = false;
    }

    public void showAd() {
        showInterstitialAd(interstitialAd);
    }

    /**
     * Lets go of the interstitial a screen handed over.
     */
    public void release() {
        interstitialAd = null;
    }

    public void logEvent(String event) {
        Log.i("AdManager", event);
    }

    private static boolean adsAllowed(Activity activity) {
        // Both must hold: the remote switch and the billing check for this activity.
        return PrefsHelper.getBoolean("ads_enabled") && BillingDataSource.BillingDataSourceConstants.isShowAds(activity);
    }

    /**
     * Loads an AppLovin banner into the container. Without ads (no consent, or the "no ads"
     * purchase) or when none loads, the container is hidden.
     */
    public void loadBanner(Activity activity, String placement, AdCallback callback, RelativeLayout container) {
        if (!adsAllowed(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        // The banner is added before loading, so it is already in place when adReceived makes the
        // container visible.
        AppLovinAdView banner = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
        container.addView(banner);
        banner.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.i("AdManager", placement + " banner failed: " + errorCode);
                // A failure hides the whole container, not just the banner view, and only the
                // error code is logged.
                container.setVisibility(View.GONE);
            }
        });
        banner.setAdClickListener(ad -> {
            if (callback != null) callback.onAdClicked();
        });
        // Starts the load; the result arrives on the listener set above.
        banner.loadNextAd();
    }

    /**
     * Loads a MAX native ad into the container (if one is given), marginTop pixels below its top;
     * a click is reported to the callback. Without ads nothing loads.
     */
    public void loadNative(Activity activity, String placement, ViewGroup container, View loadingView, int marginTop, AdCallback callback) {
        if (!adsAllowed(activity)) {
            // A null container is tolerated here and in every callback below, so only the loading
            // view may be handled.
            if (container != null) container.setVisibility(View.GONE);
            return;
        }
        MaxNativeAdLoader loader = new MaxNativeAdLoader(placement, activity);
        loader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                if (container == null) return;
                // Full width, wrapped height, with the requested top margin in pixels; for
                // example, marginTop 24 places the ad 24 px below the container's top edge.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = marginTop;
                // Earlier content is cleared, so a later load replaces the previous ad instead of
                // stacking a second one.
                container.removeAllViews();
                container.addView(nativeAdView, params);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                Log.i("AdManager", placement + " native failed");
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                if (container != null) container.setVisibility(View.GONE);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (callback != null) callback.onAdClicked();
            }
        });
        // No ready view is passed in; the loaded view arrives in onNativeAdLoaded.
        loader.loadAd(null);
    }

    public interface InterstitialListener {
        /**
         * shown: an interstitial was shown and has been closed; false when none was ready.
         */
        void onFinished(boolean shown);
    }

    /**
     * Shows the interstitial a screen handed over when it is ready; the listener hears when it
     * closes, or at once when there is none to show.
     */
    public void showInterstitial(InterstitialListener listener) {
        // An ad that exists but has not finished loading counts as none, and the listener is told
        // false synchronously.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            listener.onFinished(false);
            return;
        }
        // Replaces any listener already on the ad; only closing reports back, and opening is
        // ignored.
        interstitialAd.setListener(new AdStateListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                listener.onFinished(true);
            }
        });
        // The ad is non-null here, so this only calls its showAd and leaves the showing flag
        // untouched.
        showInterstitialAd(interstitialAd);
    }
}
