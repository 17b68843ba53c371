// Stand-in for Meta Audience Network's media view (not served): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        // Shows no media, unlike Meta's view, which shows the ad's image or video.
        super(context, attrs);
    }
}
