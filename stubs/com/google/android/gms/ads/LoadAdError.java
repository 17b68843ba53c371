// Stand-in for Google Mobile Ads' load error (not served).
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(int code, String message) {
        // The code is dropped here, unlike the SDK, which keeps it for getCode.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
