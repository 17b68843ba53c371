/*
 * Receives the combined load, failure and dismissal events from AppOpenAdManager.
 */
package ads;

public interface AppOpenListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdDismissed();
}
