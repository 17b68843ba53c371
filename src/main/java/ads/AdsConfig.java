/*
 * Keeps ad settings in the private "ads_config" preferences file and decides once, in the
 * constructor, whether ads are enabled. The installer check and the stored frequency flag are read
 * only at construction, so a later setFrequencyEnabled call changes isFrequencyEnabled but not
 * isAdsEnabled until a new instance is built. Getters fall back to the built-in ID fields when
 * nothing is stored, and saveAdIds writes the values that override them. The FAN getters return
 * IDs for only one package name and null for all others.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdsConfig {
    private String tag = "CM_AdsUtils";

    //--------------------------------------- keys ---------------------------------------------------

    //admob ----------------------------------------------------------------------------------------
    private String adMobAppId = "YOUR_ADMOB_APP_ID";
    private String adMobFullId = "YOUR_ADMOB_FULL_ID";
    private String adMobNativeId = "YOUR_ADMOB_NATIVE_ID";
    private String adMobBannerId = "YOUR_ADMOB_BANNER_ID";

    //FAN ------------------------------------------------------------------------------------------
    private String fanAppId = "YOUR_FAN_APP_ID";
    private String fanFullId = "YOUR_FAN_FULL_ID";
    private String fanNativeId = "YOUR_FAN_NATIVE_ID";
    //--------------------------------------- keys ---------------------------------------------------


    private final boolean adsEnabled;
    /**
     * True when the installing package is the Play Store package or contains one of three vendor
     * substrings.
     */
    private final boolean fromGooglePlay;

    private SharedPreferences prefs;
    private Context context;

    public AdsConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);

        // May be null when the system has no installer on record, and the check below treats null
        // as not from a store.
        String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        Log.i(tag, "installerPackageName = " + installerPackage);
        // The Play Store package must match exactly, while the others match by case-sensitive
        // substring. For example, "com.xiaomi.market" matches, but "com.XIAOMI.market" does not.
        fromGooglePlay = installerPackage != null && (
                installerPackage.equals("com.android.vending") ||
                        installerPackage.contains("oppo") ||
                        installerPackage.contains("vivo") ||
                        installerPackage.contains("xiaomi")
        );
        // The frequency flag defaults to true, so on a fresh install ads are enabled whatever the
        // installer is. A sideloaded install with the flag stored as false gets no ads.
        adsEnabled = fromGooglePlay || isFrequencyEnabled();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isFromGooglePlay() {
        Log.i(tag, "isFromGooglePlay = " + fromGooglePlay);
        return fromGooglePlay;
    }

    public boolean isFrequencyEnabled() {
        return prefs.getBoolean("key_ads_frequency", true);
    }

    public void setFrequencyEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_ads_frequency", enabled);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after this sees the new value.
        editor.apply();
    }

    /**
     * Returns 2 until a value has been stored.
     */
    public long getAdsFrequencyMain() {
        return prefs.getLong("key_ads_frequency_main", 2);
    }

    public void setAdsFrequencyMain(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_ads_frequency_main", value);
        editor.apply();
    }

    public void setAdsFrequencySub(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_ads_frequency_sub", value);
        editor.apply();
    }

    /**
     * Returns 0 until a version code has been stored.
     */
    public long getUpdateVersionCode() {
        return prefs.getLong("key_update_version_code", 0L);
    }

    public boolean isSmartChargingEnabled() {
        return prefs.getBoolean("show_smart_charging", false);
    }

    public void setSmartChargingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_smart_charging", enabled);
        editor.apply();
    }

    public void setUpdateVersionCode(long versionCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_update_version_code", versionCode);
        editor.apply();
    }

    /**
     * All six IDs go through one editor and one apply, so they are committed together. Passing
     * null for a value removes that key, and the getters then fall back to the built-in fields.
     */
    public void saveAdIds(
            String appId,
            String fullId,
            String nativeId,
            String fanAppId,
            String fanFullId,
            String fanNativeId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ads_utils_app_id", appId);
        editor.putString("ads_utils_full_id", fullId);
        editor.putString("ads_utils_native_id", nativeId);

        editor.putString("ads_utils_fan_app_id", fanAppId);
        editor.putString("ads_utils_fan_full_id", fanFullId);
        editor.putString("ads_utils_fan_native_id", fanNativeId);
        editor.apply();
    }

    /**
     * AdMob serves whenever ads are enabled.
     */
    public boolean isAmEnabled() {
        return adsEnabled;
    }

    public String getAmAppId() {
        return prefs.getString("ads_utils_app_id", adMobAppId);
    }

    public String getAmAdUnitId() {
        // Reads the stored native ID, so this returns the native unit when one has been saved.
        return prefs.getString("ads_utils_native_id", adMobNativeId);
    }

    /**
     * Returns null for every package except the one matched by isTorsaZoApp.
     */
    public String getFanFullId() {
        if (isTorsaZoApp()) {
            // An empty stored value counts as missing and is replaced by the built-in app ID and
            // unit ID joined by "_".
            String id = prefs.getString("ads_utils_fan_full_id", "");
            if (id == null || id.isEmpty()) {
                id = fanAppId + "_" + fanFullId;
            }
            return id;
        }

        return null;
    }

    public String getFanNativeId() {
        if (isTorsaZoApp()) {
            String id = prefs.getString("ads_utils_fan_native_id", "");
            if (id == null || id.isEmpty()) {
                id = fanAppId + "_" + fanNativeId;
            }
            return id;
        }

        return null;
    }

    boolean isTorsaZoApp() {
        // The dotted package name is built from four parts and compared case-insensitively with
        // the running app's package.
        String packageName = "torsazo" + "." + "fastcharging" + "." + "fastcharge" + "." + "quickcharge";
        return context.getPackageName().equalsIgnoreCase(packageName);
    }
}
