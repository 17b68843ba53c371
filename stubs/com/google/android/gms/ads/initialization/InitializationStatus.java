// Stand-in for Google Mobile Ads' initialization status (not served): no adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
