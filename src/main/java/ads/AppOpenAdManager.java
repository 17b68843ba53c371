/*
 * Loads an app-open ad from two networks, Pangle and AppLovin MAX, and reports a single combined
 * result to an AppOpenListener. Pangle starts loading as soon as its SDK init succeeds in the
 * constructor, while MAX loads only when loadMaxAd is called. The shared loaded flag makes
 * onAdLoaded fire once, for whichever network finishes first. Failure is reported only after both
 * networks have failed. showAd prefers a Pangle ad and otherwise uses a ready MAX ad, and
 * dismissal from either path comes back as onAdDismissed.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;

public class AppOpenAdManager {
    private final String tag = "LOAD_AD_OpenAds";
    private final Activity activity;
    /**
     * Set when Pangle delivers an ad; showAd checks it before MAX.
     */
    private PAGAppOpenAd pangleAd;
    /**
     * Set as soon as MAX loading starts, and cleared on load failure, display failure or hide.
     */
    private MaxAppOpenAd maxAd;
    private AppOpenListener callback;

    /**
     * Shared by both load callbacks, so the second network to load does not notify again.
     */
    private boolean loaded = false;
    private boolean maxFailed = false;
    private boolean pangleFailed = false;

    public AppOpenAdManager(Activity activity) {
        this.activity = activity;
        initPangle();
    }

    private static PAGConfig buildPangleConfig() {
        return new PAGConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .setChildDirected(0)
                .setGDPRConsent(1)
                .setDoNotSell(1)
                // app icon resource id
                .appIcon(2131231159)
                .debugLog(true)
                .supportMultiProcess(true)
                .build();
    }

    private void notifyDismissed() {
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    // Reports failure only once both networks have failed to load.
    private void notifyLoadFailed() {
        // Example: MAX fails first, so maxFailed is true and pangleFailed is false, and nothing is
        // reported; Pangle's error then sets pangleFailed and onAdFailed fires. Both flags are
        // needed, so this requires loadMaxAd to have been called and Pangle to have reached a load
        // attempt.
        if (callback != null && maxFailed && pangleFailed) {
            callback.onAdFailed();
        }
    }

    private void notifyLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    private void initPangle() {
        PAGConfig pagConfig = buildPangleConfig();
        // The Pangle load starts only from the success callback; if init fails, no Pangle ad is
        // requested and pangleFailed stays false.
        PAGSdk.init(activity, pagConfig, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                Log.i(tag, "Pangle init success: ");
                loadPangleAd();
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(tag, "Pangle init fail: " + code);
            }
        });
    }

    private void loadPangleAd() {
        Log.i(tag, "loadPangleOpenAds Start");
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        request.setTimeout(4000);
        PAGAppOpenAd.loadAd("YOUR_PANGLE_OPEN_AD_PLACEMENT_ID", request, new PAGAppOpenAdLoadListener() {
            @Override
            public void onAdLoaded(PAGAppOpenAd ad) {
                Log.i(tag, "Pangle loadOpenAds onAdLoaded");
                // Stored even when MAX loaded first, so showAd will pick Pangle from then on.
                pangleAd = ad;
                if (!loaded) {
                    loaded = true;
                    notifyLoaded();
                }
                // Routes Pangle's dismissal to notifyDismissed for the caller.
                ad.setAdInteractionListener(pangleInteractionListener);
            }

            @Override
            public void onError(int code, String msg) {
                Log.i(tag, "Pangle loadOpenAds onError: code = " + code + " /message = " + msg);
                pangleFailed = true;
                notifyLoadFailed();
            }
        });
    }

    public void loadMaxAd() {
        Log.i(tag, "loadMaxOpenAds Start");
        // Each call builds a new MAX ad object and replaces any earlier one.
        maxAd = new MaxAppOpenAd("YOUR_MAX_AD_UNIT_ID", activity);
        maxAd.setListener(maxAdListener);

        maxAd.loadAd();

    }

    /**
     * Events that arrive while no listener is set are dropped, so set the listener before loading
     * finishes to receive them.
     */
    public void setListener(@Nullable AppOpenListener listener) {
        this.callback = listener;
    }

    /**
     * Returns false when neither network has an ad to show, and the caller then continues without
     * one.
     */
    public boolean showAd() {
        Log.i(tag, "showOpenAds()");
        if (pangleAd != null) {
            Log.i(tag, "Pangle showOpenAds");
            pangleAd.show(activity);
            return true;
        }
        // isReady is needed because maxAd is non-null from the start of loading, before any ad is
        // available.
        if (maxAd != null && maxAd.isReady()) {
            Log.i(tag, "Max showOpenAds()");
            maxAd.showAd("YOUR_MAX_AD_UNIT_ID");
            return true;
        }
        return false;
    }

    PAGAppOpenAdInteractionListener pangleInteractionListener = new PAGAppOpenAdInteractionListener() {
        @Override
        public void onAdClicked() {
            Log.i(tag, "Pangle onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            Log.i(tag, "Pangle onAdDismissed");
            notifyDismissed();
        }

        @Override
        public void onAdShowed() {
            Log.i(tag, "Pangle onAdShowed");
        }
    };

    MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.i(tag, "Max onAdLoaded(): " + ad.getNetworkName());
            if (!loaded) {
                loaded = true;
                notifyLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.i(tag, "MAXSdk onAdLoadFailed(): " + error.getMessage());
            maxFailed = true;
            // Cleared so that showAd does not try this ad.
            maxAd = null;
            notifyLoadFailed();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.i(tag, "MAXSdk onAdDisplayed()");
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.i(tag, "MAXSdk onAdDisplayFailed(): " + error.getMessage());
            // A display failure is reported as a dismissal, so the caller continues just as it
            // would after the ad closes.
            maxAd = null;
            notifyDismissed();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.i(tag, "MAXSdk onAdHidden()");
            maxAd = null;
            notifyDismissed();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.i(tag, "MAXSdk onAdClicked()");
        }
    };
}
