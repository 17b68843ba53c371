package com.ads.control.activity;

import timer.PausableCountDownTimer;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

public class AdApperActivity extends BaseActivity {
    private String typeAds;
    private AdCountdownTimer countDownTimer = null;
    private boolean shownAds;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.shownAds = false;
        String stringExtra = getIntent().getStringExtra("type");
        this.typeAds = stringExtra;
        // Only the "inter" type resets the interstitial counter and marks one as showing; a null
        // or other type skips this.
        if (stringExtra != null && stringExtra.equals("inter")) {
            AdManager.getInstance().setInterstitialCounter(0);
            AdManager.getInstance().setShowingInterstitial(true);
        }
        setContentView(R.layout.activity_ad_appear);
        setupBackPressHandler();
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.getDecorView().setSystemUiVisibility(1024);
        // Color 0 has zero alpha, so the status bar is fully transparent over the full-screen
        // layout.
        window.setStatusBarColor(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and dropping the timer keeps onFinish from running against a destroyed
        // activity.
        PausableCountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
            this.countDownTimer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the countdown from finishing while the screen is in the background.
        PausableCountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is created on the first resume, not in onCreate. Once an ad has been shown,
        // returning here never starts it again.
        if (!this.shownAds) {
            PausableCountDownTimer countDownTimer2 = this.countDownTimer;
            if (countDownTimer2 != null) {
                countDownTimer2.resume();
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
        // Registered with this activity as lifecycle owner, so the callback goes away when it is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private class AdCountdownTimer extends PausableCountDownTimer {
        public AdCountdownTimer(long j, long j2) {
            super(j, j2);
        }

        @Override
        protected void onFinish() {
            // onFinish may run off the main thread, and the work below touches views and finishes
            // the activity.
            AdApperActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This guard makes the ad show at most once per activity instance. A null or
                    // unknown type only sets the flag.
                    if (!AdApperActivity.this.shownAds) {
                        AdApperActivity.this.shownAds = true;
                        if (AdApperActivity.this.typeAds != null && AdApperActivity.this.typeAds.equals("inter")) {
                            AdManager.getInstance().showInterstitialAd(AdManager.getInstance().getInterstitialAd());
                            // Interstitials close this screen right away. The "open" path leaves
                            // it open with the view hidden but still taking its space.
                            AdApperActivity.this.finish();
                        } else if (AdApperActivity.this.typeAds != null && AdApperActivity.this.typeAds.equals("open")) {
                            Log.i("jane.doe", "Do showAdIfAvailable");
                            AdApperActivity.this.findViewById(R.id.ad_appear_content).setVisibility(4);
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
