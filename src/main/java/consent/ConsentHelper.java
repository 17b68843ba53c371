package consent;

import android.content.Context;
import android.preference.PreferenceManager;

public class ConsentHelper {

    public static class Checker {
        /**
         * A consent tool stores the IAB TCF answers in the default preferences: consent is
         * required where GDPR applies and no consent string has been stored yet.
         */
        public static boolean isConsentRequired(Context context) {
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("IABTCF_gdprApplies", 0) == 1 && prefs.getString("IABTCF_TCString", "").isEmpty();
        }
    }
}
