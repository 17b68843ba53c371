// Stand-in for the SafeDK SDK's logger (not served): writes the SDK's trace lines to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
