/*
 * Combines the stored ads-enabled flag, a fresh-install check and a check of the consent answers a
 * consent tool stores, to decide whether ads may be shown.
 */
package consent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import config.PrefsHelper;

public class ConsentHelper {
    private final Context context;

    public ConsentHelper(Context context) {
        this.context = context;
    }

    /**
     * Whether ads may load: the answer the splash stored from the consent check, which the older
     * screens may turn on again once their remote check asks for it.
     */
    public boolean isAdsEnabled() {
        // Reads the flag that setAdsEnabled writes. Before anything is stored, it reads false.
        return PrefsHelper.getBoolean("ads_enabled");
    }

    public void setAdsEnabled(boolean enabled) {
        PrefsHelper.setAdsEnabled(enabled);
    }

    /**
     * A user who installed this version fresh, rather than updating to it.
     */
    public boolean isNewUser() {
        // An install that has never been updated has equal first-install and last-update times.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            // Any lookup failure counts as not new.
            return false;
        }
    }

    public static class Checker {
        /**
         * A consent tool stores the IAB TCF answers in the default preferences: consent is
         * required where GDPR applies and no consent string has been stored yet.
         */
        public static boolean isConsentRequired(Context context) {
            // Reads the default preferences, not the ads_settings file that PrefsHelper uses.
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Both must hold: gdprApplies equal to 1, and an empty or missing TC string. If
            // gdprApplies is missing, it reads as 0, so no consent is required.
            return prefs.getInt("IABTCF_gdprApplies", 0) == 1 && prefs.getString("IABTCF_TCString", "").isEmpty();
        }
    }
}
