/*
 * Wraps an interstitial ad and the shared billing source for one screen. Construction registers
 * this object as the billing source's purchase listener. After that, each successful or
 * already-owned purchase reaches the screen's AdsListener as a BillingResult with the matching
 * response code. When handleBillingUpdate is called, it tells the screen to hide its ads once the
 * billing check reports no ads. Ad requests are dropped while that check says no ads.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ads;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import ads.AdsConfig;
import ads.InterstitialAdManager;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * The older main screen's ads: a full-screen ad on request while ads are on, and the purchase
 * updates passed to the screen, which hides its ad slots once the purchase check says no ads.
 */
public class AdsManager implements BillingDataSource.PurchaseListener {

    public interface AdsListener {
        void onAdsHidden();

        void onBillingUpdate(BillingResult result);
    }

    private final AppCompatActivity activity;
    private final AdsListener listener;
    private final InterstitialAdManager interstitialAd;

    public AdsManager(AppCompatActivity activity, AdsListener listener, boolean exitMode) {
        this.activity = activity;
        this.listener = listener;
        interstitialAd = new InterstitialAdManager(activity, new AdsConfig(activity), exitMode, true, "AdsManager");
        // Registering here means purchase events reach this manager as soon as it exists.
        BillingDataSource.getInstance(activity).setListener(this);
    }

    public void showFullScreenAd() {
        // Checked on every request, so a purchase made after construction stops ads without
        // rebuilding the manager.
        if (BillingDataSource.BillingDataSourceConstants.isShowAds(activity)) {
            interstitialAd.showAd();
        }
    }

    /**
     * The result's code is not consulted; the billing check alone decides, and nothing is called
     * while ads remain on.
     */
    public void handleBillingUpdate(BillingResult result) {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(activity)) {
            listener.onAdsHidden();
        }
    }

    @Override
    public void onPurchased(String sku) {
        // The result is built here and carries only a response code; the sku is not passed on.
        listener.onBillingUpdate(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
    }

    @Override
    public void onAlreadyOwned() {
        listener.onBillingUpdate(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build());
    }
}
