package util;

import android.content.Context;

import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * Battery sums and conversions of the BaseActivity screens, and their ad-free check.
 */
public class BatteryUtils {

    /**
     * Ad-free once the purchase that removes the ads is recorded.
     */
    public static boolean isAdFree(Context context) {
        return !BillingDataSource.BillingDataSourceConstants.isShowAds(context);
    }
}
