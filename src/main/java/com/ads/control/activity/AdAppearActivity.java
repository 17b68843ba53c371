/*
 * Shows a short holding screen and, after a half-second delay, triggers an interstitial or
 * app-open ad chosen by the "type" intent extra. onCreate records the type and, for interstitials,
 * marks the ad manager as showing and resets its counter. onResume starts an inner countdown
 * timer, onPause pauses it and onDestroy cancels it. When the countdown ends, showAd runs on the
 * UI thread, and the adShown flag keeps it from acting more than once.
 */
package com.ads.control.activity;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import timer.PausableCountDownTimer;

public class AdAppearActivity extends BaseActivity {
    private String adType;
    /**
     * Set once the ad has been triggered. It stops showAd from acting twice and keeps onResume
     * from starting a new timer when the user comes back from the ad.
     */
    private boolean adShown;
    /**
     * Null until the first onResume, and cleared again in onDestroy.
     */
    private AdAppearTimer adTimer = null;

    public void registerBackCallback() {
        // Back presses are swallowed while the ad is being shown.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.adShown = false;
        String type = getIntent().getStringExtra("type");
        this.adType = type;
        if (type != null && type.equals("inter")) {
            AdManager.getInstance().setInterstitialCounter(0);
            AdManager.getInstance().setShowingInterstitial(true);
        }
        setContentView(R.layout.activity_ad_appear);
        registerBackCallback();
        Window window = getWindow();
        // The translucent flag must be cleared and the bar-background flag set for the transparent
        // status bar color to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdAppearTimer adAppearTimer = this.adTimer;
        if (adAppearTimer != null) {
            adAppearTimer.cancel();
            this.adTimer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdAppearTimer adAppearTimer = this.adTimer;
        if (adAppearTimer != null) {
            adAppearTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adShown) {
            return;
        }
        // The first resume creates the timer, and later resumes continue the paused one. Because
        // of this, time spent in the background does not count toward the 500 ms delay.
        AdAppearTimer adAppearTimer = this.adTimer;
        if (adAppearTimer != null) {
            adAppearTimer.resume();
        } else {
            // The timer runs for 500 ms, and onTick does nothing, so only the finish matters.
            this.adTimer = new AdAppearTimer(500L, 1500L);
            this.adTimer.start();
        }
    }

    private class AdAppearTimer extends PausableCountDownTimer {
        public AdAppearTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private void showAd() {
            if (AdAppearActivity.this.adShown) {
                return;
            }
            AdAppearActivity.this.adShown = true;
            // For "inter", the activity finishes right after handing the ad to the manager. For
            // "open", it hides its own content and stays open. Any other type only sets adShown.
            if (AdAppearActivity.this.adType != null && AdAppearActivity.this.adType.equals("inter")) {
                AdManager.getInstance().showInterstitialAd(AdManager.getInstance().getInterstitialAd());
                AdAppearActivity.this.finish();
            } else if (AdAppearActivity.this.adType == null || !AdAppearActivity.this.adType.equals("open")) {
            } else {
                Log.i("ad.debug", "Do show Open Ad if available");
                AdAppearActivity.this.findViewById(R.id.ad_appear_content).setVisibility(View.INVISIBLE);
                if (SettingsManager.getInstance() != null) {
                    SettingsManager.getInstance().showAdIfAvailable(AdAppearActivity.this);
                }
            }
        }

        @Override
        protected void onFinish() {
            // showAd touches views and calls finish, so it is posted to the UI thread.
            AdAppearActivity.this.runOnUiThread(() -> showAd());
        }

        @Override
        protected void onTick() {
        }
    }
}
