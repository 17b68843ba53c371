/*
 * Base screen that gives subclasses two hooks, onReady after creation and onResumeRefresh on each
 * resume, plus a lazily connected BillingDataSource. Purchase and refresh calls connect first
 * through initPurchases, so they work whether or not a subclass connected earlier. The resume hook
 * touches billing only once something has connected.
 */
package base;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * Base of the app's screens: onReady runs once the screen's onCreate has finished. Screens that
 * sell plans buy through the app's BillingDataSource.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until initPurchases runs; onResumeRefresh uses that to decide whether to call billing.
     */
    private BillingDataSource billing;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so views set in onCreate are ready when
        // onReady runs.
        onReady();
    }

    public void onReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /**
     * Lays the screen out over the whole display; called before the content is set.
     */
    public void prepareWindow() {
        // Sets the fullscreen window flag, which hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Connects to the store; the purchases it lists (none while unpaid) are processed by
     * BillingDataSource, which turns the ads off only for an acknowledged purchase.
     */
    public void initPurchases() {
        // Each call fetches BillingDataSource.getInstance again and stores the result in the
        // field.
        billing = BillingDataSource.getInstance(this);
    }

    /**
     * Opens the store's purchase flow. BillingDataSource sells the app's one product, so every
     * plan row leads to it; sku and subscription only name the row that was tapped.
     */
    public void openPurchase(String sku, boolean subscription) {
        Log.i("BaseActivity", "openPurchase " + sku + (subscription ? " (subscription)" : ""));
        initPurchases();
        billing.launchBillingFlow(this);
    }

    /**
     * Asks the store again for the purchases already made.
     */
    public void refreshPlans() {
        initPurchases();
        billing.refreshPurchases();
    }

    /**
     * Runs on each resume; once purchases are set up, the store is asked for them again.
     */
    public void onResumeRefresh() {
        if (billing != null) {
            billing.onResume();
        }
    }
}
