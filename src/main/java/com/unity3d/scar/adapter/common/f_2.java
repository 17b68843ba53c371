/*
 * Declares six ad operations with Android contexts: one taking a GDPR/CCPA validity flag, three
 * taking ad info with different listener types (one of them also a RelativeLayout and a size), one
 * taking an advertising id, and one taking an activity and a placement id.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface f_2 {
    void a(Context context, boolean areGDPRAndCCPAValid, y4.b_2 initializationListener);

    void e(Context context, x4.c_2 adInfo, h_2 listener);

    void f(Context context, x4.c_2 adInfo, i_2 listener);

    void d(Context context, RelativeLayout layout, x4.c_2 adInfo, int width, int height, g_2 listener);

    void b(Context context, String advertisingId, x4.d_2 adString, y4.b_2 listener);

    void c(Activity activity, String scarAdMetadata, String placementId);
}
