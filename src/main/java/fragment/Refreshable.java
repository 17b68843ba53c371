/*
 * A page that can reload its data when asked.
 */
package fragment;

/**
 * A page that reloads its data when its screen refreshes.
 */
public interface Refreshable {
    void refresh();
}
