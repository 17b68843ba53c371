/*
 * Robolectric tests for the charging monitor that the service opens on plug-in. Each test sends a
 * sticky 64%, AC, charging, good-health broadcast and turns wifi on. mode is a static field on the
 * activity: 1 is the settings panel, 2 the animation, and 3 the result. Taps on the panel write
 * the chosen values to ChargeDatabase right away. The device itself, such as wifi or the screen
 * timeout, changes only when the choices are confirmed. Other tests cover cancel, back, the
 * settings button, and the cleanup when the screen is destroyed.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import ads.AdsConfig;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.runUntil;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;

@RunWith(RobolectricTestRunner.class)
public class ActivityChargingMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    private ChargeDatabase db;

    @Before
    public void plugIn() {
        animationsOff();
        db = new ChargeDatabase(app);
        app.sendStickyBroadcast(battery(64, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        // Wifi starts on, so the panel reports "on". Later checks can then tell whether confirm or
        // cancel changed it.
        wifi.setWifiEnabled(true);
    }

    /** Starts the monitor the way the service does on plug-in, and waits for the settings panel. */
    private Activity startFromService() throws InterruptedException {
        Intent intent = new Intent(app, ActivityChargingMonitor.class)
                .putExtra("EXTRA_IS_PHONE_UNLOCKED", true).putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        Activity monitor = Robolectric.buildActivity(ActivityChargingMonitor.class, intent).setup().get();
        // mode is read from the class, not the instance, because it is static. The wait ends once
        // the panel is shown.
        runUntil(() -> ActivityChargingMonitor.mode == 1);
        return monitor;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelShowsChoicesBesideTheDeviceAndAppliesThemOnlyOnConfirm() throws InterruptedException {
        // Opening the panel leaves the system screen timeout at 45000, which shows the choices are
        // not applied on display.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        Activity monitor = startFromService();
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(app.getString(R.string.on), text(monitor, R.id.wifiStatusText));
        assertEquals(app.getString(R.string.on), text(monitor, R.id.wifiToggleText));

        monitor.findViewById(R.id.wifiItem).performClick();
        assertFalse(db.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_WIFI"));
        assertEquals(app.getString(R.string.off), text(monitor, R.id.wifiToggleText));
        monitor.findViewById(R.id.hapticItem).performClick();
        assertTrue(db.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_HAPTIC"));
        // Two taps give 2 and a third wraps to 0, so the sound mode cycles through three values.
        monitor.findViewById(R.id.soundModeItem).performClick();
        monitor.findViewById(R.id.soundModeItem).performClick();
        assertEquals(2, db.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE"));
        monitor.findViewById(R.id.soundModeItem).performClick();
        assertEquals(0, db.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE"));

        monitor.findViewById(R.id.brightnessItem).performClick();
        Dialog brightness = ShadowDialog.getLatestDialog();
        // The default button sets brightness to 50, and submit stores it and updates the label to
        // "50%".
        brightness.findViewById(R.id.default_btn).performClick();
        brightness.findViewById(R.id.submit).performClick();
        assertEquals(50, db.getStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE"));
        assertEquals("50%", text(monitor, R.id.brightnessValueText));

        monitor.findViewById(R.id.timeoutItem).performClick();
        Dialog timeout = ShadowDialog.getLatestDialog();
        NumberPicker picker = timeout.findViewById(R.id.weekday);
        assertEquals(1, picker.getValue());
        // The column is set to 60 just before submit, yet 15 is stored. Submit writes the picker's
        // current entry, index 1 meaning 15 seconds, rather than keeping the stored value.
        db.setStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 60);
        timeout.findViewById(R.id.submit).performClick();
        assertEquals(15, db.getStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE"));
        assertEquals(String.format(app.getString(R.string.sec), 15), text(monitor, R.id.timeoutSummaryText));

        // Wifi is still on after being switched off in the panel. It goes off only when confirm
        // applies the choices on the way to mode 3.
        assertTrue(wifi.isWifiEnabled());
        monitor.findViewById(R.id.confirmButton).performClick();
        runUntil(() -> ActivityChargingMonitor.mode == 3);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void cancelLeavesTheDeviceAndTheResultShowsTheLiveBatteryAndGoesHome() throws InterruptedException {
        Activity monitor = startFromService();
        monitor.findViewById(R.id.wifiItem).performClick();
        // Cancel skips applying the choices, so wifi stays on even though it was switched off in
        // the panel.
        monitor.findViewById(R.id.cancelButton).performClick();
        runUntil(() -> ActivityChargingMonitor.mode == 3);
        assertTrue(wifi.isWifiEnabled());

        runUntil(() -> monitor.findViewById(R.id.bd_panel_charging_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.results_frame).getVisibility());
        // The result card shows the live battery from the sticky broadcast: 64%, good health, AC.
        assertEquals("64%", text(monitor, R.id.percent_text));
        assertEquals(app.getString(R.string.bd_health_good), text(monitor, R.id.health_text));
        assertEquals(app.getString(R.string.bd_ac), text(monitor, R.id.plugged_text));
        assertTrue(text(monitor, R.id.chronometer).matches("\\d\\d:\\d\\d:\\d\\d"));

        // Back on the result card opens the smart charging screen and finishes this one.
        monitor.findViewById(R.id.back).performClick();
        assertEquals(ActivitySmartCharging.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void closingTheScreenStopsItsClockAndItsWaitForAnUnlock() throws InterruptedException {
        // Restricted input mode makes the keyguard report a locked phone, and the extra says the
        // phone was not unlocked. Together they make the screen wait for ACTION_USER_PRESENT.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Intent intent = new Intent(app, ActivityChargingMonitor.class).putExtra("EXTRA_IS_PHONE_UNLOCKED", false);
        ActivityController<ActivityChargingMonitor> controller = Robolectric.buildActivity(ActivityChargingMonitor.class, intent).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        assertTrue(shadowOf(app).hasReceiverForIntent(unlock));
        // Destroying the screen must stop its clock and unregister the unlock receiver. The checks
        // below show the clock text frozen and no receiver left.
        controller.pause().stop().destroy();
        String clock = text(controller.get(), R.id.chronometer);
        // The clock reads the wall clock: a second passes for real.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(clock, text(controller.get(), R.id.chronometer));
        assertFalse(shadowOf(app).hasReceiverForIntent(unlock));
    }

    @Test
    public void backInThePanelAsksThenPlaysTheAnimationAndOnTheResultFinishes() throws InterruptedException {
        Activity monitor = startFromService();
        // Back on the panel asks first. Confirming starts the animation (mode 2), during which
        // back is ignored; once the result shows (mode 3), back finishes the screen.
        monitor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.turnOnQuickCharge), ((TextView) ask.findViewById(R.id.text_title)).getText().toString());
        ask.findViewById(R.id.confirm_button).performClick();
        assertEquals(2, ActivityChargingMonitor.mode);
        monitor.onBackPressed();
        assertFalse(monitor.isFinishing());
        runUntil(() -> ActivityChargingMonitor.mode == 3);
        monitor.onBackPressed();
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void theSettingsButtonOpensSettingsOnTheMonitorRowAndTheRemoteConfigKeepsTheStoredValues() throws InterruptedException {
        AdsConfig config = new AdsConfig(app);
        // A stored frequency of 7 set before the start must survive the config fetch the screen
        // triggers.
        config.setAdsFrequencyMain(7);
        Activity monitor = startFromService();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.setting).getVisibility());
        monitor.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(monitor).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), settings.getComponent().getClassName());
        // EXTRA_SETTING_HIGHLIGHT 0 tells the settings screen which row to highlight, the monitor
        // row.
        assertEquals(0, settings.getIntExtra("EXTRA_SETTING_HIGHLIGHT", -1));
        // No Remote Config server answers: the stored values stay.
        assertEquals(7, new AdsConfig(app).getAdsFrequencyMain());
        assertFalse(new AdsConfig(app).isSmartChargingEnabled());
    }
}
