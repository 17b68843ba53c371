/*
 * Keeps ads keyed by placement and shows the one stored for a placement when c is called. Calls a
 * and b are passed unchanged to the a field, which must be assigned before either is called. A
 * missing placement is reported as a no-ad error through the handler given to the constructor.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {
    /**
     * A concurrent map, so placements can be added and read from different threads.
     */
    protected Map<String, x4.a_2> b = new ConcurrentHashMap<>();
    /**
     * The ad most recently chosen for showing by c.
     */
    protected x4.a_2 c;
    protected y4.c_2 a;
    protected d_2<m_2> d;

    public k_2(d_2<m_2> errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(Context context, boolean isCcpaOrGdprValid, y4.b_2 listener) {
        a.a(context, isCcpaOrGdprValid, listener);
    }

    @Override
    public void b(Context context, String watermark, x4.d_2 signals, y4.b_2 listener) {
        a.b(context, watermark, signals, listener);
    }

    @Override
    public void c(final Activity activity, String watermark, String placement) {
        // Lookup is by exact placement id, and a null result means nothing is stored for it.
        x4.a_2 ad = b.get(placement);
        if (ad == null) {
            // The watermark argument goes into the error's ad unit position.
            d.handleError(b_2.f(placement, watermark, "Could not find ad for placement '" + placement + "'."));
        } else {
            // The runnable shows the local ad, so a later call to c before it runs still shows
            // this placement's ad.
            c = ad;
            l_2.a(new Runnable() {
                @Override
                public void run() {
                    ad.a(activity);
                }
            });
        }
    }
}
