// Stand-in for the AppLovin SDK's ad (not served).
package com.applovin.sdk;

public interface AppLovinAd {
}
