// Stand-in for the AppLovin MAX ad (not served).
package com.applovin.mediation;

/**
 * The SDK's ad also gives its unit id, format and revenue.
 */
public interface MaxAd {
    String getNetworkName();
}
