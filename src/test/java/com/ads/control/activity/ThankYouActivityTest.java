/*
 * Robolectric test that ThankYouActivity's entry animation has already ended once setup returns
 * and that the screen finishes about three seconds after it was opened.
 */
package com.ads.control.activity;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    @Test
    public void playsItsAnimationAndClosesAfterThreeSeconds() {
        // The time is taken before the build so that the time setup itself uses is subtracted from
        // the first wait.
        long opened = SystemClock.uptimeMillis();
        ThankYouActivity screen = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        // The cover has faded out (and stays so) over the content that scaled in.
        assertTrue(screen.findViewById(R.id.thank_you_fade_layout).getAnimation().hasEnded());

        // Idles up to 2.9 s after opening, just short of the close, and then 0.2 s more carries it
        // past 3 s.
        ShadowLooper.idleMainLooper(opened + 2900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }
}
