/*
 * Shows a short thank-you screen on which one view fades and scales in while another fades out,
 * and then finishes itself after 3000 ms. On destroy it asks the runtime for a garbage collection,
 * which the JVM may treat only as a hint.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

public class ThankYouActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_thank_you);

        Animation fadeScaleIn = AnimationUtils.loadAnimation(this, R.anim.thank_you_fade_scale_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.thank_you_fade_out);

        View scaleLayout = findViewById(R.id.thank_you_scale_layout);
        scaleLayout.startAnimation(fadeScaleIn);
        View fadeLayout = findViewById(R.id.thank_you_fade_layout);
        fadeLayout.startAnimation(fadeOut);
        // The Handler is created in onCreate on the main thread, so finish runs there; the 3000 ms
        // delay is set separately from the animations' own durations.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
