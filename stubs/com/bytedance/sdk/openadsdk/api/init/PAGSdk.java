// Stand-in for Pangle's SDK entry point (not served): initialization completes locally, on the
// main thread, with no ad server behind it.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        // Always succeeds and ignores the config, where Pangle can call fail.
        new Handler(Looper.getMainLooper()).post(callback::success);
    }
}
