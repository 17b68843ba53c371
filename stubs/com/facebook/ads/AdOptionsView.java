// Stand-in for Meta Audience Network's ad options view (not served): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout layout) {
        // Draws no AdChoices icon, unlike Meta's view.
        super(context);
    }
}
