/*
 * Loads and shows full-screen interstitial ads from AppLovin MAX, Audience Network and Unity Ads
 * for one activity. The constructor starts the SDKs and, in exit mode, an Audience Network load,
 * while checkAndLoadAll and reloadAds start the other loads. showAd shows the first ready ad in an
 * order set by exitMode and falls back to Unity Ads. showAdAfterLoading can play a loading
 * animation before that. Ad callbacks set the matching field back to null when an ad closes or
 * fails, which lets later loads create a new one, and they pass open and close events to an
 * optional AdStateListener.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.device.SystemUtils;
import torsazo.fastcharging.fastcharge.quickcharge.R;

public class InterstitialAdManager {

    private String logTag = "LOAD_AD_Full";
    private final Activity activity;
    private final AdsConfig adConfig;

    /**
     * These counters are only ever incremented, so they act as lifetime caps. reloadAds stops
     * requesting MAX after 5 failures and Audience Network after 3, and onMaxFailed falls back to
     * Audience Network only while fanErrorCount is below 3.
     */
    private int maxErrorCount = 0;
    private int fanErrorCount = 0;

    /**
     * A null field means no ad of that kind is loading or loaded. The null checks in reloadAds,
     * loadFanInterstitial, isLoaded and showAd all rely on the callbacks resetting these fields.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private MaxInterstitialAd maxExitInterstitialAd;
    private InterstitialAd fanInterstitialAd;

    private AdStateListener listener;

    /**
     * In exit mode Audience Network is loaded at construction and tried first by showAd. Otherwise
     * MAX is tried first and Audience Network is only a fallback.
     */
    private final boolean exitMode;
    /**
     * checkAndLoad clears this when ads are disabled, which stops onMaxFailed from starting a
     * fallback Audience Network load.
     */
    private boolean autoReload;
    private boolean exitAdPending = false;

    private View loadingView;

    /**
     * The viewKey is appended to the log tag so that each manager's log lines can be told apart.
     * The loading view is optional and is hidden until showAdAfterLoading shows it.
     */
    public InterstitialAdManager(Activity activity, AdsConfig adConfig, boolean exitMode, boolean autoReload, String viewKey) {
        // For example, a viewKey of "home" gives the tag "LOAD_AD_Full home".
        logTag += " " + viewKey;
        this.activity = activity;
        this.adConfig = adConfig;
        this.exitMode = exitMode;
        this.autoReload = autoReload;

        // The layout may lack this view, so it can be null, and every later use checks it first.
        loadingView = activity.findViewById(R.id.nativeAds_loadingView);
        if (null != loadingView) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        MobileAds.initialize(activity, InterstitialAdManager::onMobileAdsInitialized);
        AudienceNetworkAds.initialize(activity);
        // Only Audience Network is loaded here, and only in exit mode; MAX and Unity loads wait
        // for checkAndLoadAll or reloadAds.
        checkAndLoad();
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * With no network nothing happens, and autoReload stays as given. An exception from the
     * network check or the config is printed and swallowed, so construction never fails here.
     */
    private void checkAndLoad() {
        try {
            if (SystemUtils.isNetworkConnected(activity)) {
                if (adConfig.isAdsEnabled()) {
                    if (exitMode) {
                        loadFanInterstitial();
                    }
                } else {
                    autoReload = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached both from a MAX load failure and from initMaxAndLoad when the SDK isn't ready, and
     * each counts as one MAX error. In exit mode no fallback is started, because Audience Network
     * was already requested at construction.
     */
    private void onMaxFailed() {
        maxInterstitialAd = null;
        maxErrorCount++;
        if (autoReload && !exitMode && fanErrorCount < 3) {
            loadFanInterstitial();
        }
    }

    /**
     * The listener may be null because setListener accepts null, so every notification is guarded.
     */
    private void notifyAdClosed() {
        if (null != listener) {
            listener.onAdClosed();
        }
    }

    private void notifyAdOpened() {
        if (null != listener) {
            listener.onAdOpened();
        }
    }

    /**
     * GONE, unlike the INVISIBLE set in the constructor, also frees the view's layout space.
     * clearAnimation stops the fade if it is still running.
     */
    private void hideLoadingView() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }

    private void loadFanInterstitial() {
        // The guard keeps an ad that is still loading or loaded from being replaced. The field
        // becomes null again only on dismissal, on error or in destroyAds.
        if (null != fanInterstitialAd) return;
        Log.i(logTag, "loadFanInterstitialAds Start: countFanError = " + fanErrorCount);
        fanInterstitialAd = new InterstitialAd(activity, adConfig.getFanFullId());
        // Create listeners for the Interstitial Ad
        InterstitialAdListener fanListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                notifyAdOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                fanInterstitialAd = null;
                notifyAdClosed();
            }

            // A failure is only counted here; any retry is left to reloadAds, which gives up once
            // fanErrorCount reaches 3.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i(logTag, "loadFanInterstitialAds onError = " + adError.getErrorMessage());
                fanInterstitialAd = null;
                fanErrorCount++;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.i(logTag, "loadFanInterstitialAds onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.i(logTag, "loadFanInterstitialAds onLoggingImpression");
            }
        };
        fanInterstitialAd.loadAd(fanInterstitialAd.buildLoadAdConfig()
                .withAdListener(fanListener)
                .build());
    }

    private void loadMaxInterstitial() {
        // Each call builds a new MaxInterstitialAd and overwrites the field. reloadAds calls it
        // only when the field is null, but initMaxAndLoad does not check.
        Log.i(logTag, "loadMAXInterstitialAd Start: countErrorMax = " + maxErrorCount);
        maxInterstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        final MaxAdListener maxAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.i(logTag, "loadMAXInterstitialAd onAdLoaded = " + ad.getNetworkName());
                if (exitAdPending) {
                    loadMaxExitInterstitial();
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.i(logTag, "loadMAXInterstitialAd onAdDisplayed");
                notifyAdOpened();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Clearing the field lets the next reloadAds request a fresh MAX ad.
                maxInterstitialAd = null;
                notifyAdClosed();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.i(logTag, "loadMAXInterstitialAd onAdLoadFailed: " + error.getMessage());
                onMaxFailed();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.i(logTag, "loadMAXInterstitialAd onAdDisplayFailed: " + error.getMessage());
                // The field is nulled before showAdAfterLoading runs showAd again. Because of this
                // order, showAd skips the failed MAX ad and tries Audience Network, then Unity.
                maxInterstitialAd = null;
                showAdAfterLoading();
            }
        };
        maxInterstitialAd.setListener(maxAdListener);
        maxInterstitialAd.loadAd();
    }

    private void loadMaxExitInterstitial() {
        if (null != maxExitInterstitialAd) return;
        Log.i(logTag, "loadMAXInterstitialAdExit Start");
        maxExitInterstitialAd = new MaxInterstitialAd("YOUR_MAX_EXIT_AD_UNIT_ID", activity);
        final MaxAdListener maxAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.i(logTag, "loadMAXInterstitialAdExit onAdLoaded: NetworkName = " + ad.getNetworkName());
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.i(logTag, "loadMAXInterstitialAdExit onAdDisplayed");
                notifyAdOpened();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                maxExitInterstitialAd = null;
                notifyAdClosed();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.i(logTag, "loadMAXInterstitialAdExit onAdLoadFailed: " + error.getMessage());
            }

            // A display failure is reported to the listener as a close, so a caller waiting on
            // onAdClosed still moves on.
            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.i(logTag, "loadMAXInterstitialAdExit onAdDisplayFailed: " + error.getMessage());
                maxExitInterstitialAd = null;
                notifyAdClosed();
            }
        };
        maxExitInterstitialAd.setListener(maxAdListener);
        maxExitInterstitialAd.loadAd();
    }

    /**
     * MAX is loaded only when the AppLovin SDK is already initialized, and no initialization is
     * started here. Otherwise, or if getInstance throws, the path falls through to onMaxFailed,
     * which adds one MAX error.
     */
    private void initMaxAndLoad() {
        try {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            if (sdk.isInitialized()) {
                Log.i(logTag, "MAXSdk isInitialized");
                loadMaxInterstitial();
                return;
            }
        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
        }
        onMaxFailed();
    }

    /**
     * One show listener is shared by both Unity fallbacks in showAd. A show failure counts as a
     * close, so the listener always gets an end event.
     */
    private final IUnityAdsShowListener unityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            Log.i(logTag, "UnityAds onUnityAdsShowFailure:  s = " + placementId);
            notifyAdClosed();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.i(logTag, "UnityAds onUnityAdsShowStart:  s = " + placementId);
            notifyAdOpened();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.i(logTag, "UnityAds onUnityAdsShowClick:  s = " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            Log.i(logTag, "UnityAds onUnityAdsShowComplete:  s = " + placementId);
            notifyAdClosed();
        }
    };

    /**
     * Loads the "HomeFullAds" placement, and first initializes Unity Ads if needed, loading in the
     * completion callback. Load results are only logged, so showAd cannot tell whether a Unity ad
     * is ready.
     */
    private void loadUnityInterstitial() {
        try {
            Log.i(logTag, "loadUnityInterstitialAds Start");
            final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Log.i(logTag, "UnityAds onUnityAdsAdLoaded:  s = " + placementId);
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                    Log.i(logTag, "UnityAds onUnityAdsFailedToLoad: s = " + placementId
                            + " / ERR = " + unityAdsLoadError.toString() + " / s1 = " + message);
                }
            };
            if (UnityAds.isInitialized()) {
                UnityAds.load("HomeFullAds", loadListener);
                return;
            }
            // The false argument turns off Unity test mode.
            UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    Log.i(logTag, "UnityAds onInitializationComplete");
                    UnityAds.load("HomeFullAds", loadListener);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    Log.i(logTag, "UnityAds onInitializationFailed = " + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a loading view, the ad is shown 1500 ms after the animation ends, and the view is
     * hidden 500 ms after that. For an animation of d ms, that is d+1500 and d+2000 ms. The method
     * always returns true.
     */
    public boolean showAdAfterLoading() {
        if (null != loadingView) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.start_game_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // new Handler() uses the current thread's looper, which here is the UI thread
                    // running the animation callbacks.
                    new Handler().postDelayed(this::showAdAfterFade, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                private void showAdAfterFade() {
                    showAd();
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(animation);
        } else {
            showAd();
        }
        return true;
    }

    /**
     * Starts MAX and Unity loads, but not Audience Network. Exceptions are printed and swallowed.
     */
    public void checkAndLoadAll() {
        try {
            if (SystemUtils.isNetworkConnected(activity)) {
                initMaxAndLoad();
                loadUnityInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the MAX and Audience Network ads and nulls the fields, so reloadAds can create them
     * again.
     */
    public void destroyAds() {
        if (null != maxInterstitialAd) {
            maxInterstitialAd.destroy();
        }
        maxInterstitialAd = null;
        if (null != fanInterstitialAd) {
            fanInterstitialAd.destroy();
        }
        fanInterstitialAd = null;
    }

    /**
     * Each network has its own cap. For example, once maxErrorCount reaches 5, MAX is never
     * requested again, while Unity is requested on every call.
     */
    public void reloadAds() {
        if (maxErrorCount < 5 && null == maxInterstitialAd) {
            loadMaxInterstitial();
        }
        if (fanErrorCount < 3 && null == fanInterstitialAd) {
            loadFanInterstitial();
        }
        loadUnityInterstitial();
    }

    /**
     * Unity Ads is not counted, so this can return false even though showAd will still try a Unity
     * ad.
     */
    public boolean isLoaded() {
        return (maxInterstitialAd != null && maxInterstitialAd.isReady()) || (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded());
    }

    public void setListener(@Nullable AdStateListener listener) {
        this.listener = listener;
    }

    /**
     * The order is Audience Network, MAX, Unity in exit mode, and MAX, Audience Network, Unity
     * otherwise. The Unity branch runs even if nothing was loaded, and its outcome arrives through
     * unityShowListener.
     */
    public void showAd() {
        if (exitMode) {
            if (null != fanInterstitialAd && fanInterstitialAd.isAdLoaded()) {
                fanInterstitialAd.show();
            } else if (null != maxInterstitialAd && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
            } else {
                UnityAds.show(activity, "HomeFullAds", unityShowListener);
            }
        } else {
            if (null != maxInterstitialAd && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
            } else if (null != fanInterstitialAd && fanInterstitialAd.isAdLoaded()) {
                fanInterstitialAd.show();
            } else {
                UnityAds.show(activity, "HomeFullAds", unityShowListener);
            }
        }
        // The loading view is hidden 500 ms after any show attempt, whichever network was chosen.
        new Handler().postDelayed(this::hideLoadingView, 500);
    }
}
