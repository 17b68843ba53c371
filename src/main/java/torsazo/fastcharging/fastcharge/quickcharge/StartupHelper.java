/*
 * Defers the screen's start by a fixed delay on the main thread. When the delay ends, the ad
 * request comes before onSplashComplete, and nothing happens if the screen is already finishing.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.os.Handler;
import android.os.Looper;

import ads.AdsConfig;

/**
 * Starts the older main screen. With the splash, the screen waits a moment, offers the
 * full-screen ad, then completes its deferred start; without it the screen starts at once and
 * there is nothing to wait for.
 */
public class StartupHelper {
    /**
     * Two seconds pass between showSplash and the deferred start.
     */
    private static final long SPLASH_MS = 2000;

    private final ActivityTorsaZo activity;

    public StartupHelper(ActivityTorsaZo activity, AdsConfig adsConfig) {
        this.activity = activity;
    }

    public void showSplash() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The posted task can outlive the screen, so a screen closed during the wait gets
            // neither the ad nor its deferred start.
            if (!activity.isFinishing()) {
                activity.showFullScreenAd();
                activity.onSplashComplete();
            }
        }, SPLASH_MS);
    }

    public void skipSplash() {
    }
}
