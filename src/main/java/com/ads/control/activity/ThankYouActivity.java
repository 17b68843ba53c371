package com.ads.control.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import core.AnimRes;
import core.IdRes;
import core.LayoutRes;

import base.BaseActivity;

/**
 * Plays an intro and closes itself 3 seconds later.
 */
public class ThankYouActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(LayoutRes.activity_thank_you);

        Animation fadeScaleIn = AnimationUtils.loadAnimation(this, AnimRes.fade_scale_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, AnimRes.fade_out);

        View scaleLayout = findViewById(IdRes.scale_layout);
        scaleLayout.startAnimation(fadeScaleIn);
        View fadeLayout = findViewById(IdRes.fade_layout);
        fadeLayout.startAnimation(fadeOut);
        // The delayed finish still fires if the user leaves earlier.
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
        // This only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }
}
