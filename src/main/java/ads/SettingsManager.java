/*
 * Handles full-screen ads: an app-open ad through AppOpenAdManager and a one-off MAX interstitial,
 * each built fresh on every call and shown as soon as it loads. Both check the remote
 * "ads_enabled" flag and the billing check first. The app-open path also stops when the session
 * reports a return from an external link. The interstitial path writes its display time into
 * AdManager, and restart resets that same pacing state. The instance in use is reached through
 * AdController, which owns it.
 */
package ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import config.PrefsHelper;
import core.AdController;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * Shows full-screen ads for the app's screens.
 */
public class SettingsManager {

    /**
     * The one the application holds; null before the application has started.
     */
    public static SettingsManager getInstance() {
        // Returns the controller's settingsManager field, or null when there is no controller.
        return AdController.getInstance() == null ? null : AdController.getInstance().settingsManager;
    }

    /**
     * Loads an app-open ad (Pangle and MAX) and shows it once one has loaded. Nothing loads without
     * ads (no consent, or the "no ads" purchase), nor right after the user came back from a link
     * the app opened.
     */
    public void showAdIfAvailable(Activity activity) {
        // The session flag is consulted before the ads check; AdController.getInstance() must be
        // non-null when this runs.
        if (AdController.getInstance().session.takeExternalLinkOpened()) {
            return;
        }
        if (!PrefsHelper.getBoolean("ads_enabled") || !BillingDataSource.BillingDataSourceConstants.isShowAds(activity)) {
            return;
        }
        // A new manager is made per call and shown from its own load callback; failure and
        // dismissal are ignored.
        AppOpenAdManager appOpenAd = new AppOpenAdManager(activity);
        appOpenAd.setListener(new AppOpenListener() {
            @Override
            public void onAdLoaded() {
                appOpenAd.showAd();
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdDismissed() {
            }
        });
        appOpenAd.loadMaxAd();
    }

    public interface InterstitialCallback {
        void onSuccess();

        void onAdFailed();

        void onAdClosed();
    }

    /**
     * Loads a MAX interstitial and shows it. Without ads (no consent, or the "no ads" purchase) or
     * when none loads, the callback hears onAdFailed; a shown ad ends with onAdClosed, then
     * onSuccess.
     */
    public void showInterstitial(Activity activity, InterstitialCallback callback) {
        if (!PrefsHelper.getBoolean("ads_enabled") || !BillingDataSource.BillingDataSourceConstants.isShowAds(activity)) {
            callback.onAdFailed();
            return;
        }
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        // The listener is attached before loadAd, so the load result is delivered to it.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                interstitialAd.showAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The display moment becomes the pacing's last shown time in AdManager.
                AdManager.getInstance().setLastShownTime(System.currentTimeMillis());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Callers can rely on the order: onAdClosed always comes before onSuccess.
                callback.onAdClosed();
                callback.onSuccess();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                callback.onAdFailed();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure reaches the caller the same way as a load failure.
                callback.onAdFailed();
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Starts the interstitial pacing over, as if the last interstitial was shown at lastShownTime;
     * resetCounter also zeroes the count of screens opened since.
     */
    public void restart(long lastShownTime, boolean resetCounter) {
        // For example, restart(now, true) treats an interstitial as shown just now and zeroes the
        // screen count; restart(now, false) keeps the count.
        AdManager.getInstance().setLastShownTime(lastShownTime);
        if (resetCounter) {
            AdManager.getInstance().setInterstitialCounter(0);
        }
    }
}
