/*
 * Starts the app the way the launcher does and checks where the splash leads. startFromLauncher
 * asks the package manager for the launch intent and builds whatever activity it names with that
 * intent. It then idles ten seconds of main looper time so the splash animations and the ad gate
 * finish. The tests check the application class, the ad controller's settings manager, the splash
 * texts and the screen the splash starts next. That next screen depends on the sticky battery
 * broadcast and on whether a first language has been stored.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import core.AdController;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySettingLanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher and lets the splash animations and the ad gate run. */
    private Activity startFromLauncher() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here;
        // asSubclass throws ClassCastException if that entry is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void freshInstallRunsTheSplashIntoTheFirstRunLanguageScreen() throws Exception {
        Activity splash = startFromLauncher();

        assertTrue(app instanceof SmartChargingApp);
        assertTrue(AdController.getInstance().settingsManager != null);
        assertTrue(splash instanceof SplashScreenActivity);
        TextView title = splash.findViewById(R.id.splash_title_text);
        assertEquals(app.getString(R.string.splash_title), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_footer_text).getVisibility());
        // On a fresh install, the splash starts the language screen with
        // EXTRA_SETTING_FIRST_LANGUAGE true. It stays unfinished, waiting for that screen to
        // return.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivitySettingLanguage.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_SETTING_FIRST_LANGUAGE", false));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void whileChargingTheSubtitleIsTheSloganAndTheFooterHides() throws Exception {
        // The broadcast is made sticky before the splash starts, so the splash's reading of the
        // battery status sees charging and swaps the subtitle and footer.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Activity splash = startFromLauncher();

        TextView subtitle = splash.findViewById(R.id.splash_subtitle_text);
        assertEquals(app.getString(R.string.slogan_small_battery_charging), subtitle.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_footer_text).getVisibility());
    }

    @Test
    public void confirmingTheFirstLanguageLeadsToTheMainScreenAndLaterStartsGoStraightThere() throws Exception {
        Activity splash = startFromLauncher();
        Intent languageIntent = shadowOf(splash).getNextStartedActivity();
        // The language screen is built from the very intent the splash sent, so it carries the
        // first-language extra.
        Activity language = Robolectric.buildActivity(ActivitySettingLanguage.class, languageIntent).setup().get();
        language.findViewById(R.id.button_fr).performClick();
        language.findViewById(R.id.button_done).performClick();
        assertTrue(language.isFinishing());

        ChargeDatabase db = new ChargeDatabase(app);
        // Choosing fr and then done stores "fr" as the language and marks the first language as
        // shown.
        assertEquals("fr", db.getStaticString("KEY_LANGUAGE_LOCATION"));
        assertTrue(db.getStaticBoolean("KEY_SHOW_LANGUAGE_FIRST"));
        // Even a RESULT_CANCELED result moves the splash on to ActivitySmartCharging and finishes
        // it.
        shadowOf(splash).receiveResult(languageIntent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivitySmartCharging.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The default locale is reset to English, so the assert below shows that a later launch
        // applies the stored "fr" again while going straight to the main screen.
        Locale.setDefault(Locale.ENGLISH);
        Activity later = startFromLauncher();
        assertEquals(ActivitySmartCharging.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fr", Locale.getDefault().getLanguage());
    }
}
