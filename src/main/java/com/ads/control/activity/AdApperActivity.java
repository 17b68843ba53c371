/*
 * Shows a brief placeholder screen and, when its countdown finishes, either shows an interstitial
 * and closes, or hides its content and hands off to SettingsManager for an app-open ad. The "type"
 * intent extra picks the path: "inter" also resets the AdManager interstitial counter and sets its
 * showing flag at creation. The timer is created and started on the first resume, paused in
 * onPause, resumed on later resumes and cancelled in onDestroy. The shownAds flag keeps the ad
 * from being shown twice, and back presses are swallowed.
 */
package com.ads.control.activity;

import timer.PausableCountDownTimer;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

public class AdApperActivity extends BaseActivity {
    /**
     * The "type" intent extra. Only "inter" and "open" lead to an ad; null or any other value just
     * sets shownAds when the timer finishes.
     */
    private String typeAds;
    /**
     * Created on the first onResume and set back to null in onDestroy after it is cancelled.
     */
    private AdCountdownTimer countDownTimer = null;
    /**
     * Set once onFinish has acted. After that, onResume neither resumes nor creates a timer, so
     * coming back to this screen does nothing.
     */
    private boolean shownAds;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.shownAds = false;
        String type = getIntent().getStringExtra("type");
        this.typeAds = type;
        // Only the interstitial path changes AdManager state at creation: the counter goes to 0
        // and the showing flag turns on.
        if (type != null && type.equals("inter")) {
            AdManager.getInstance().setInterstitialCounter(0);
            AdManager.getInstance().setShowingInterstitial(true);
        }
        setContentView(R.layout.activity_ad_appear);
        setupBackPressHandler();
        // These window changes let the layout extend under a transparent status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing rather than cancelling keeps the timer object, so onResume continues it instead
        // of starting a new one.
        if (this.countDownTimer != null) {
            this.countDownTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is built with millisInFuture 500 and countDownInterval 1500.
        if (!this.shownAds) {
            if (this.countDownTimer != null) {
                this.countDownTimer.resume();
            } else {
                AdCountdownTimer timer = new AdCountdownTimer(500, 1500);
                this.countDownTimer = timer;
                timer.start();
            }
        }
    }

    public void setupBackPressHandler() {
        // Back presses are ignored while this screen is shown
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };
        // Because the callback is registered with this activity as its lifecycle owner, AndroidX
        // removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * As an inner class it reads and writes the activity's shownAds and typeAds directly.
     */
    private class AdCountdownTimer extends PausableCountDownTimer {
        public AdCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        protected void onFinish() {
            // The work runs on the UI thread because it changes views and finishes the activity.
            AdApperActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // shownAds is checked again inside the posted runnable, so a second finish
                    // cannot show a second ad.
                    if (!AdApperActivity.this.shownAds) {
                        AdApperActivity.this.shownAds = true;
                        if (AdApperActivity.this.typeAds != null && AdApperActivity.this.typeAds.equals("inter")) {
                            AdManager.getInstance().showInterstitialAd(AdManager.getInstance().getInterstitialAd());
                            // The interstitial path closes this screen right after asking for the
                            // ad. The open path keeps the activity alive and only hides its
                            // content.
                            AdApperActivity.this.finish();
                        } else if (AdApperActivity.this.typeAds != null && AdApperActivity.this.typeAds.equals("open")) {
                            Log.i("jane.doe", "Do showAdIfAvailable");
                            AdApperActivity.this.findViewById(R.id.ad_appear_content).setVisibility(View.INVISIBLE);
                            SettingsManager.getInstance().showAdIfAvailable(AdApperActivity.this);
                        }
                    }
                }
            });
        }

        @Override
        protected void onTick() {
        }
    }
}
