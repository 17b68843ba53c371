package ads;

import config.PrefsHelper;

/**
 * Holds the interstitial pacing: the remote values (PrefsHelper) and when one was last shown.
 */
public class AdManager {
    private static AdManager instance;

    private long lastShownTime;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public int getInt(String key) {
        return PrefsHelper.getInt(key);
    }

    public void setLastShownTime(long time) {
        lastShownTime = time;
    }
}
