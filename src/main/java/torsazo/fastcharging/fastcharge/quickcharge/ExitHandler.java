/*
 * handleExit asks the screen for its full-screen ad before finishing it, so the request is made
 * while the screen is still alive.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import ads.AdsConfig;

/**
 * Leaves the older main screen: the full-screen ad is offered on the way out.
 */
public class ExitHandler {
    private final ActivityTorsaZo activity;

    public ExitHandler(ActivityTorsaZo activity, AdsConfig adsConfig) {
        this.activity = activity;
    }

    public void handleExit() {
        activity.showFullScreenAd();
        activity.finish();
    }
}
