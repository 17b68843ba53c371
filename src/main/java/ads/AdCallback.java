/*
 * Single click callback used by AdManager's banner and native loaders.
 */
package ads;

/**
 * What a banner or native ad tells its screen.
 */
public interface AdCallback {
    void onAdClicked();
}
