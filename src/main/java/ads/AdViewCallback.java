/*
 * Three-way report an ad view gives its screen: loaded, failed or clicked.
 */
package ads;

/**
 * What an ad view reports to its screen.
 */
public interface AdViewCallback {
    void onAdLoaded();

    void onAdFailed();

    void onAdClicked();
}
