// Stand-in for StartApp's medium rectangle banner (not served): an empty view that reports, once
// it is created, that no ad came.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {
    public Mrec(Activity activity, BannerListener listener) {
        super(activity);
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }
}
