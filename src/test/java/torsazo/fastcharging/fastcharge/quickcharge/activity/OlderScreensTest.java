/*
 * Covers the charge history, settings, language, policy and optimizing screens, each built
 * directly with Robolectric. setUp fixes the US locale and opens a ChargeDatabase over the
 * application. The tests use it to seed the keys a screen reads before it is built and to check
 * what its clicks store. One test checks that screens started with EXTRA_IS_PHONE_UNLOCKED false
 * hold a receiver for ACTION_USER_PRESENT. Those screens drop that receiver after an unlock or
 * when destroyed.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        db = new ChargeDatabase(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeHistoryShowsTheCountsTheServiceKeepsAndATappedSlicesShare() {
        // Two healthy, one normal and one over make the "4" in the chart centre. The duration
        // 5400000 ms is 90 minutes, shown as "1h 30m".
        db.setStaticInt("KEY_STATUS_HEALTHY", 2);
        db.setStaticInt("KEY_STATUS_NORMAL", 1);
        db.setStaticInt("KEY_STATUS_OVER", 1);
        db.setStaticString("KEY_HISTORY_LAST_CHARGING_MODE", "AC");
        db.setStaticLong("KEY_HISTORY_DURATION", 5400000);
        Activity history = Robolectric.buildActivity(ActivityChargeHistory.class).setup().get();
        assertEquals("4", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals("2", text(history, R.id.value_info_healthy));
        assertEquals("AC", text(history, R.id.value_mode));
        assertEquals("1h 30m", text(history, R.id.value_total_charging_time));

        // The first slice is the normal share, 25 %.
        TestSupport.tapFirstSlice(history.findViewById(R.id.chart_battery_charge_count));
        // The normal count is 1 of 4, so the tapped slice replaces the centre text with "25%" and
        // shows its colour marker.
        assertEquals("25%", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals(View.VISIBLE, history.findViewById(R.id.img_chart_item_color).getVisibility());
    }

    @Test
    public void settingsStoreEachSwitchTheMonitorAndHistoryInvertedAndTheUnit() {
        // Celsius is stored first so the unit button below switches to °F and stores false.
        db.setStaticBoolean("KEY_TEMP_UNIT_C", true);
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // The fast-charge row stores true and reveals its options; the Wi-Fi option row then
        // stores true and shows the on label.
        settings.findViewById(R.id.btn_setting_fast_charge).performClick();
        assertTrue(db.getStaticBoolean("KEY_FAST_CHARGE_ENABLE"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_setting_fast_charge).getVisibility());
        settings.findViewById(R.id.btn_setting_fast_charge_wifi).performClick();
        assertTrue(db.getStaticBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI"));
        assertEquals(app.getString(R.string.on), text(settings, R.id.tv_setting_fast_charge_wifi_status));

        SwitchButton monitor = settings.findViewById(R.id.sw_setting_monitor_charging_process);
        // The store seeds both inverted keys true: both switches start off.
        assertFalse(monitor.isChecked());
        // Clicking the row, not the switch itself, checks the monitor switch. Because the key is
        // inverted, that stores false; setting the history switch directly stores false in its key
        // the same way.
        settings.findViewById(R.id.btn_setting_monitor_charging_process).performClick();
        assertTrue(monitor.isChecked());
        assertFalse(db.getStaticBoolean("KEY_STATIC_VALUE_BOOLEAN_3"));
        ((SwitchButton) settings.findViewById(R.id.sw_setting_charging_history)).setChecked(true);
        assertFalse(db.getStaticBoolean("KEY_STATIC_VALUE_BOOLEAN_2"));

        settings.findViewById(R.id.btn_card_temp_unit).performClick();
        assertEquals("°F", text(settings, R.id.tv_setting_temp_unit_value));
        assertFalse(db.getStaticBoolean("KEY_TEMP_UNIT_C"));
        // The language card starts ActivitySettingLanguage, read here from the application's queue
        // of started activities.
        settings.findViewById(R.id.btn_card_language_setting).performClick();
        assertEquals(ActivitySettingLanguage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageListMarksTheStoredDefaultAndStoresATappedLanguage() {
        Activity languages = Robolectric.buildActivity(ActivitySettingLanguage.class).setup().get();
        // With no language stored, the default entry is marked. Tapping fr stores "fr", moves the
        // mark and changes the JVM default locale at once.
        assertEquals(View.VISIBLE, languages.findViewById(R.id.img_default).getVisibility());
        languages.findViewById(R.id.btn_fr).performClick();
        assertEquals("fr", db.getStaticString("KEY_LANGUAGE_LOCATION"));
        assertEquals(View.VISIBLE, languages.findViewById(R.id.img_fr).getVisibility());
        assertEquals(View.INVISIBLE, languages.findViewById(R.id.img_default).getVisibility());
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void thePolicyPageLoadsAndBackCloses() {
        Activity policy = Robolectric.buildActivity(ActivityPolicyView.class).setup().get();
        // The page is checked by the exact URL the WebView last loaded; the back button finishes
        // the screen.
        assertEquals("https://policy.example/privacy-policy", shadowOf((WebView) policy.findViewById(R.id.policy_view)).getLastLoadedUrl());
        policy.findViewById(R.id.btn_back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void screensOpenedOverTheLockScreenWaitForOneUnlockAndLetGoOfItWhenClosed() {
        Intent locked = new Intent().putExtra("EXTRA_IS_PHONE_UNLOCKED", false);
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        // The first screen starts locked. After one unlock broadcast and an idle, no receiver for
        // it remains, so the screen lets go of it after one unlock.
        Robolectric.buildActivity(ActivitySmartCharging.class, locked.setClass(app, ActivitySmartCharging.class)).setup();
        app.sendBroadcast(unlock);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(app).hasReceiverForIntent(unlock));

        // The same intent is reused with a new class. Kept locked, the history screen holds the
        // receiver until destroy releases it.
        ActivityController<ActivityChargeHistory> history = Robolectric.buildActivity(ActivityChargeHistory.class, locked.setClass(app, ActivityChargeHistory.class)).setup();
        assertTrue(shadowOf(app).hasReceiverForIntent(unlock));
        history.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(unlock));
    }

    @Test
    public void optimizingRunsToItsDoneCard() {
        Activity optimizing = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        // Twelve seconds of looper time let the optimizing sequence run to its done card.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.all_charging_problem_was_fixed), text(optimizing, R.id.tv_optimized_info));
        assertEquals(View.VISIBLE, optimizing.findViewById(R.id.view_done).getVisibility());
    }
}
