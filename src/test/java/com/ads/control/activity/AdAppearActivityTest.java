/*
 * Robolectric test that starts AdAppearActivity once with type "inter" and once with "open", runs
 * the main looper for a second, and checks the two outcomes: the interstitial variant finishes,
 * while the app-open variant stays open with ad_appear_content invisible.
 */
package com.ads.control.activity;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdAppearActivityTest {

    private static AdAppearActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdAppearActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(AdAppearActivity.class, intent).setup().get();
    }

    @Test
    public void anInterstitialClosesTheScreenAndAnAppOpenAdHidesItsContent() {
        AdAppearActivity inter = open("inter");
        AdAppearActivity appOpen = open("open");
        // One idle serves both screens because they share the main looper, so their delayed work
        // must fall due within that second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(inter.isFinishing());
        assertFalse(appOpen.isFinishing());
        assertEquals(View.INVISIBLE, appOpen.findViewById(R.id.ad_appear_content).getVisibility());
    }
}
