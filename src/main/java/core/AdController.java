package core;

import android.app.Application;

import ads.SettingsManager;
import config.PrefsHelper;

/**
 * The application base: it opens the ad settings and holds the ad manager the screens share.
 */
public class AdController extends Application {
    private static AdController instance;

    public SettingsManager settingsManager;

    public static AdController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.init(this);
        settingsManager = new SettingsManager();
    }
}
