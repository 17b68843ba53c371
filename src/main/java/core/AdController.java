/*
 * The application class sets a static self reference and initializes the settings store before any
 * screen runs. It then creates the shared SettingsManager and keeps a per-run Session. Screens
 * reach these through getInstance.
 */
package core;

import android.app.Application;
import android.content.Intent;

import ads.SettingsManager;
import config.PrefsHelper;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;

/**
 * The application base: it opens the ad settings and holds the ad manager the screens share.
 */
public class AdController extends Application {
    /**
     * Set in onCreate. It is null only before the application has been created.
     */
    private static AdController instance;

    public SettingsManager settingsManager;
    /**
     * Lives as long as the process; nothing is persisted.
     */
    public final Session session = new Session();

    /**
     * What happened in this run of the app that the ads take into account.
     */
    public static class Session {
        private boolean externalLinkOpened;

        public void setExternalLinkOpened(boolean opened) {
            externalLinkOpened = opened;
        }

        /**
         * Whether a link was opened since the last call; the next app-open ad is skipped once.
         */
        public boolean takeExternalLinkOpened() {
            // Read-and-clear: a second call returns false until setExternalLinkOpened(true) runs
            // again.
            boolean opened = externalLinkOpened;
            externalLinkOpened = false;
            return opened;
        }
    }

    public static AdController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before any PrefsHelper read, which is why it runs in the application's
        // onCreate.
        PrefsHelper.init(this);
        settingsManager = new SettingsManager();
    }

    /**
     * Goes on from a screen the splash opened to the main screen, in place of the screens before it.
     */
    public void continueFromSplash() {
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK removes
        // the activities already in the task, so back does not return to them.
        startActivity(new Intent(this, ActivitySmartCharging.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
