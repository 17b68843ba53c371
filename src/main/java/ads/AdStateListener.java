/*
 * Callback interface with one event for an ad opening and one for it closing.
 */
package ads;

public interface AdStateListener {
    void onAdOpened();

    void onAdClosed();
}
