/*
 * Wraps the Play Billing client in a process-wide singleton that sells one in-app product and
 * turns ads off once a purchase is confirmed. The constructor opens the connection, and
 * onBillingSetupFinished then loads the product details and re-reads owned purchases. Product
 * details go into productDetailsList, and launchBillingFlow reads them from there. Both re-read
 * purchases (through onPurchasesQueried) and new purchases (through onPurchasesUpdated) go through
 * processPurchases. processPurchases acknowledges completed purchases, and a successful
 * acknowledgement writes the ads flag and notifies the listener. A failed or lost connection
 * retries with a doubling delay.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ads.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    public static class BillingDataSourceConstants {
        /**
         * The preference key is shared by isShowAds, which reads it, and setAdsShown, which writes
         * it. A missing value reads as true, so ads show until an acknowledgement writes false.
         */
        static String SHOW_ADS_KEY = "show_ads_in_app";
        /**
         * Reads from the private preferences file named after the package, the same file
         * setAdsShown writes to.
         */
        public static boolean isShowAds(Context context) {
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            boolean showAds = settings.getBoolean(SHOW_ADS_KEY, true);
            Log.i(TAG, "BillingDataSourceConstant: isShowAds = " + showAds);
            return showAds;
        }
    }

    /**
     * onPurchased runs on the UI thread once for each product id in an acknowledged purchase.
     * onAlreadyOwned is called directly from the purchase-update callback, without being posted to
     * the UI thread.
     */
    public interface PurchaseListener{
        void onPurchased(String sku);
        void onAlreadyOwned();
    }

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile BillingDataSource instance;

    private static final String TAG = "CM_BillingDataSource:" + BillingDataSource.class.getSimpleName();
    private static final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    private final AppCompatActivity activity;
    private final BillingClient billingClient;
    /**
     * The reconnect delay starts at 1000 ms, doubles on every scheduleReconnect up to 15 minutes,
     * and is reset to 1000 ms by a successful setup.
     */
    private long retryDelayMs = 1000;
    /**
     * Only an OK response with a non-empty list replaces these details, so an empty or failed
     * response keeps whatever was loaded earlier.
     */
    private final List<ProductDetails> productDetailsList = new ArrayList<>();

    public PurchaseListener listener;
    /**
     * Only the first caller's activity is stored; later calls with other activities return the
     * same instance, still tied to that first activity.
     */
    public static BillingDataSource getInstance(@NonNull AppCompatActivity activity) {
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance = new BillingDataSource(activity);
                }
            }
        }
        return instance;
    }

    private BillingDataSource(@NonNull AppCompatActivity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The outcome arrives in onBillingSetupFinished, which starts the product and purchase
        // queries or schedules a retry.
        this.billingClient.startConnection(this);
    }

    private void notifyPurchased(String sku)
    {
        // There is no null check here; its only caller checks listener before posting this to the
        // UI thread.
        this.listener.onPurchased(sku);
    }

    private void showPurchaseThankYou()
    {
        Toast.makeText(activity,"Purchase successful. Thank you so much!",Toast.LENGTH_LONG).show();
    }

    /**
     * Response code 0 is success. On success each product id is reported, ads are switched off and
     * a toast is shown. On failure nothing happens, and the purchase stays unacknowledged, so the
     * next processPurchases pass tries to acknowledge it again.
     */
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            for (String productId : purchase.getProducts()) {
                if (listener != null) activity.runOnUiThread(() -> notifyPurchased(productId));
            }
            // Stores false under the ads key, so isShowAds returns false from then on.
            setAdsShown(false);

            activity.runOnUiThread(this::showPurchaseThankYou);
        }
    }

    /**
     * The raw list is passed unchecked into processPurchases, which treats it as a list of
     * Purchase.
     */
    private void onPurchasesQueried(BillingResult billingResult,
                                    List purchaseList) {

        if (billingResult.getResponseCode() == 0) {
            this.processPurchases(purchaseList);
        } else {
            Log.e(TAG,"Problem getting purchases: " + billingResult.getDebugMessage());
        }
    }

    private void startConnection() {
        this.billingClient.startConnection(this);
    }

    /**
     * Skips purchases not yet in the PURCHASED state, and sends only unacknowledged ones to
     * acknowledgePurchase. A purchase that is already acknowledged never triggers the listener,
     * the ads flag or the toast again.
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "Purchase not completed yet, state: " + purchase.getPurchaseState());
                    continue;
                }
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(), result -> onPurchaseAcknowledged(purchase, result));
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
        }
    }

    /**
     * Asks for the single in-app product "charge_master_pro"; the result comes to
     * onProductDetailsResponse because this object is the listener.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams
                .newBuilder()
                .setProductList(ImmutableList
                        .of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("charge_master_pro")
                                .setProductType("inapp")
                                .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * The current delay is used before it is doubled. Successive failures retry after 1000, 2000,
     * 4000, … ms, capped at 900000 ms.
     */
    private void scheduleReconnect() {
        mainHandler.postDelayed(this::startConnection,retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, TimeUnit.MINUTES.toMillis(15));

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        // The delay is reset first so a later disconnect starts over at one second. The two
        // queries then run independently, and either may finish first.
        if (responseCode == 0) {
            retryDelayMs = 1000;
            this.queryProductDetails();
            this.refreshPurchases();

        } else { // For non OK responses we have to retry the connection
            scheduleReconnect();
        }
    }

    // Here we got the products
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i(TAG, "onProductDetailsResponse");

        switch (responseCode) {
            case 0: // OK
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                // An empty OK result leaves the earlier product details in place, so
                // launchBillingFlow may still use them.
                if ( list.isEmpty() ){
                    Log.e(TAG,
                        "onProductDetailsResponse: Found null or empty ProductStateLiveDataDetails. " +
                                "Check to see if the Products you requested are correctly published " +
                                "in the Google Play Console.");
                } else {
                    this.productDetailsList.clear();
                    this.productDetailsList.addAll(list);
                }
                break;

            // Error responses
            case -1:
                // These codes are logged only. No retry is made, and productDetailsList keeps its
                // previous contents.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;

            case 1: // user canceled
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                // Any code not listed above is logged at the "what a terrible failure" level.
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    // Here we have a new purchase or an error
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        // Only code 0 with a non-null list reaches processPurchases. Codes 5 and 1 show a toast
        // built on the stored activity. Code 7 notifies the listener if one is set.
        switch (billingResult.getResponseCode()) {

            case 0: // OK
                if (list != null) {
                    processPurchases(list);
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                }
                break;

            case 5: // developer error
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                Toast.makeText(activity,"Purchase Error , please try again a later!",Toast.LENGTH_LONG).show();
                break;

            case 1: // user canceled
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                Toast.makeText(activity,"Purchase canceled , please try again a later!",Toast.LENGTH_LONG).show();
                break;

            case 7: // item already owned
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                if(listener!=null)listener.onAlreadyOwned();
                break;

            default:
                Log.d(TAG,"BillingResult ["+billingResult.getResponseCode()+"]: "+ billingResult.getDebugMessage());
        }
    }

    // If the connection is lost we must reconnect
    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection uses the same backoff as a failed setup, so the delay continues from
        // its current value.
        scheduleReconnect();
    }


    /**
     * Does nothing until product details have arrived, and always offers the first cached product.
     * The activity parameter shadows the field and is the one the flow is launched on.
     */
    public void launchBillingFlow(Activity activity) {

        if(this.productDetailsList.size() > 0){

            ProductDetails productDetails = this.productDetailsList.get(0);
            if (productDetails != null) {

                List productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                billingClient.launchBillingFlow(activity,billingFlowParams);
            }
        }
    }

    /**
     * The query is asynchronous; its result goes through onPurchasesQueried to processPurchases,
     * so the second log line runs before any result is known.
     */
    public void refreshPurchases() {
        Log.d(TAG, "Refreshing purchases.");
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (billingResult, purchaseList) -> onPurchasesQueried(billingResult, purchaseList));
        Log.d(TAG, "Refreshing purchases started.");
    }

    /**
     * Re-reads owned purchases when the caller invokes it, so a purchase completed while away gets
     * acknowledged.
     */
    public void onResume(){
        Log.d(TAG, "ON_RESUME");
        this.refreshPurchases();
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Writes to the same package-named file that isShowAds reads. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void setAdsShown(boolean showAdsValue) {

        Context mContext = this.activity;
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(BillingDataSourceConstants.SHOW_ADS_KEY, showAdsValue);
            editor.apply();
        }
    }
}
