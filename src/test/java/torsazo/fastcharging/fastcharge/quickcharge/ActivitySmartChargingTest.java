/*
 * Robolectric tests of the ActivitySmartCharging home screen: battery broadcasts filling its
 * panel, feature buttons routed through the ad gate, the intro overlay followed by permission and
 * tip dialogs, the quick-settings tiles, the new-feature prompt and the rate dialog on back.
 * Starting state is set through ChargeDatabase values, Robolectric shadows and TestSupport helpers
 * before the activity is built, because the screen reads it while starting. Time is driven by
 * idling the main looper for fixed spans, so the waits here follow the screen's own delays.
 * passIntro and open wrap the two most common waits.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;
import torsazo.fastcharging.fastcharge.quickcharge.batteryusage.ActivityBatteryUsage;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityAntiTheft;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;
import torsazo.fastcharging.fastcharge.quickcharge.ui.AlarmFullSettingActivity;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySmartChargingTest {

    /**
     * Reads a view's current text as a plain string; the id must name a TextView or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachBatteryBroadcastFillsTheBatteryPanel() {
        // Fixes the locale so the decimal point and unit formatting compare exactly as written.
        Locale.setDefault(Locale.US);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        // A history start 3725000 ms ago, that is 1 h 2 min 5 s, makes the chronometer read from
        // 01:02:05 once the broadcast is handled.
        new ChargeDatabase(main).setStaticLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 3725000);
        // The 4.20 V and 30.5 °C checked below come from the fixed values TestSupport.battery puts
        // in the broadcast.
        main.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("57", text(main, R.id.tv_level));
        assertEquals(57, ((ProgressWaveView) main.findViewById(R.id.progress_wave)).getProgress());
        assertEquals(main.getString(R.string.plug_usb), text(main, R.id.tv_plug));
        assertEquals(main.getString(R.string.health_good), text(main, R.id.tv_health_value));
        assertEquals("4.20 V", text(main, R.id.tv_voltage_value));
        assertEquals("30.5 °C", text(main, R.id.tv_temperature_value));
        assertEquals(main.getString(R.string.charging_time_left), text(main, R.id.tv_time_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_charging).getVisibility());
        // Three idle seconds past 1:02:05 leave the seconds between 05 and 09, so only the prefix
        // is checked.
        assertTrue(text(main, R.id.chronometer).startsWith("(01:02:0"));

        // A full broadcast swaps the time-left value for the fully charged text and updates health
        // and plug type as well.
        main.sendBroadcast(battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.fully_charged), text(main, R.id.tv_time_hours));
        assertEquals(main.getString(R.string.health_overheat), text(main, R.id.tv_health_value));
        assertEquals(main.getString(R.string.plug_ac), text(main, R.id.tv_plug));
    }

    @Test
    public void theTemperatureFollowsTheStoredUnit() {
        Locale.setDefault(Locale.US);
        // Set before the build so the screen starts in Fahrenheit: 30.5 °C times 9/5 plus 32 gives
        // 86.9 °F.
        new ChargeDatabase(RuntimeEnvironment.getApplication()).setStaticBoolean("KEY_TEMP_UNIT_C", false);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        // Plug type 0 with a discharging status selects the battery-left label and the no-plug
        // text.
        main.sendBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("86.9 °F", text(main, R.id.tv_temperature_value));
        assertEquals(main.getString(R.string.battery_time_left), text(main, R.id.tv_time_status));
        assertEquals(main.getString(R.string.plug_none), text(main, R.id.tv_plug));
    }

    /**
     * The shared application whose queue of started activities open and several tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intro overlay waits for an ad that never comes: 1.2 s of titles, 2 s, then its 6 s timeout. */
    private static void passIntro() {
        // Ten seconds clears the 9.2 s those three steps add up to.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /**
     * Marks both new-feature prompts as answered, so tests that don't cover the prompt reach the
     * later dialogs and buttons directly.
     */
    private void newFeatureDone() {
        ChargeDatabase db = new ChargeDatabase(app);
        db.setStaticBoolean("KEY_SKIP_NEW_FEATURE_1", true);
        db.setStaticBoolean("KEY_SKIP_NEW_FEATURE_2", true);
    }

    /** Clicks, lets the ad gate run its closed path (no ad is served), and names the screen opened. */
    private Class<?> open(View button) {
        button.performClick();
        // The wait must outlast the gate's delay, or nothing has been started yet and null comes
        // back.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            // Returns null when nothing was started, so a missing launch fails as a class mismatch
            // in the caller's assertion.
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theFeatureButtonsOpenTheirScreensThroughTheAdGateAndTheGiftPlays() throws InterruptedException {
        // Animations off and both prompts answered before the build, so neither holds up the
        // button clicks.
        animationsOff();
        newFeatureDone();
        // With overlay permission granted, the overlay ask dialog that other tests see does not
        // take part.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        // Drops launches made during setup so each open sees only the intent from its own click.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(ActivityBatteryUsage.class, open(main.findViewById(R.id.btn_battery_usage)));
        // Anti-theft is read straight after the click with no idle, so it starts without the ad
        // gate, carrying ANTI_THEFT_MODE 1.
        main.findViewById(R.id.btn_anti_theft).performClick();
        Intent antiTheft = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAntiTheft.class.getName(), antiTheft.getComponent().getClassName());
        assertEquals(1, antiTheft.getIntExtra("ANTI_THEFT_MODE", -1));
        assertEquals(AlarmFullSettingActivity.class, open(main.findViewById(R.id.btn_alarm)));
        assertEquals(ActivityBatteryMonitor.class, open(main.findViewById(R.id.btn_full_battery)));
        assertEquals(ActivityBatteryMonitor.class, open(main.findViewById(R.id.btn_pull_out_charger)));
        // btn_dis_charging picks its target from the last broadcast: discharging opens the battery
        // monitor, charging opens the charging monitor.
        main.sendBroadcast(battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityBatteryMonitor.class, open(main.findViewById(R.id.btn_dis_charging)));
        main.sendBroadcast(battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityChargingMonitor.class, open(main.findViewById(R.id.btn_dis_charging)));
        assertEquals(ActivitySetting.class, open(main.findViewById(R.id.btn_setting)));

        main.findViewById(R.id.btn_gift).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gift).getVisibility());
        // The gift hides itself when its animation is done; the test waits on that condition
        // rather than a fixed time.
        TestSupport.runUntil(() -> main.findViewById(R.id.gift).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.gift_animation).getVisibility());
    }

    @Test
    public void afterTheIntroTheOverlayDialogThenSmartChargingOnceWhichOpensTheChargingMonitor() {
        newFeatureDone();
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        passIntro();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // button3 is the do-not-ask-again toggle; it is stored as soon as it is tapped, before the
        // dialog closes.
        overlay.findViewById(R.id.button3).performClick();
        assertTrue(new ChargeDatabase(app).getStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN"));
        overlay.findViewById(R.id.cancel).performClick();

        // Cancelling the overlay ask brings up a second dialog, the smart-charging offer.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != overlay && offer.isShowing());
        shadowOf(app).clearNextStartedActivities();
        assertEquals(ActivityChargingMonitor.class, open(offer.findViewById(R.id.enable)));
        // With do-not-ask-again and the shown tip both stored, a second screen passes its intro
        // without a new dialog, so the latest dialog is still the offer.
        assertTrue(new ChargeDatabase(app).getStaticBoolean("KEY_IS_SHOWED_CHARGING_TIP"));

        Robolectric.buildActivity(ActivitySmartCharging.class).setup();
        passIntro();
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }

    /**
     * Clicks without idling, for tiles whose effect is checked at once.
     */
    private void tap(Activity main, int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void theQuickSettingsTilesChangeTheDevice() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver resolver = app.getContentResolver();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        assertEquals("15s", text(main, R.id.timeout_label));

        tap(main, R.id.wifi_container);
        assertTrue(wifi.isWifiEnabled());
        // The toggle alpha shows the state: 1 when on, 0.7 when off, as the next test shows.
        assertEquals(1f, main.findViewById(R.id.wifi_toggle).getAlpha(), 0f);
        // Bluetooth's starting state isn't set here, so the check is only that a tap inverts it.
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        tap(main, R.id.bt_container);
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
        tap(main, R.id.auto_sync_container);
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        // Starting from silent, the ringer tile cycles to vibrate, then normal, then back to
        // silent.
        int[] ringer = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT};
        for (int mode : ringer) {
            tap(main, R.id.mode_container);
            assertEquals(mode, audio.getRingerMode());
        }
        // From automatic, taps step manual brightness through 204, 128 and 64, and a fourth tap
        // returns to automatic mode.
        int[] brightness = {204, 128, 64};
        for (int level : brightness) {
            tap(main, R.id.brightness_container);
            assertEquals(level, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        }
        tap(main, R.id.brightness_container);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The timeout tile steps from 15 s to 30 s and relabels itself.
        tap(main, R.id.timeout_container);
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("30s", text(main, R.id.timeout_label));

        // GPS and cellular open the system settings screens rather than changing a value.
        tap(main, R.id.gps_container);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tap(main, R.id.cellular_container);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theTilesShowWhatChangedInTheSystemScreensOnReturn() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ActivitySmartCharging> controller = Robolectric.buildActivity(ActivitySmartCharging.class).setup();
        Activity main = controller.get();
        assertEquals(1f, main.findViewById(R.id.gps_toggle).getAlpha(), 0f);
        tap(main, R.id.gps_container);
        // Pausing and stopping stands in for the system screen the tap opened covering this one.
        controller.pause().stop();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        controller.restart().resume();
        assertEquals(0.7f, main.findViewById(R.id.gps_toggle).getAlpha(), 0f);
        assertEquals("30s", text(main, R.id.timeout_label));
    }

    @Test
    public void withoutThePermissionsATileAsksForThemAndChangesNothing() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int ringer = audio.getRingerMode();
        tap(main, R.id.mode_container);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Which container is gone tells which permission is asked for: farContainer for the
        // ringer, goodContainer for wifi below.
        assertEquals(View.GONE, ask.findViewById(R.id.farContainer).getVisibility());
        assertEquals(ringer, audio.getRingerMode());
        ask.findViewById(R.id.continue_btn).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Denying OP_WRITE_SETTINGS makes the wifi tile ask as well, while wifi keeps its state.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        tap(main, R.id.wifi_container);
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(View.GONE, ask.findViewById(R.id.goodContainer).getVisibility());
        assertEquals(wifiOn, wifi.isWifiEnabled());
    }

    @Test
    public void theOverlayAskTogglesDoNotAskAgainAndOpensTheSystemScreenForItsResult() {
        newFeatureDone();
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        passIntro();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button3).performClick();
        assertTrue(new ChargeDatabase(app).getStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN"));
        ImageView icon = ask.findViewById(R.id.button32);
        // Once set, the toggle's icon is the active check drawable.
        assertEquals(R.drawable.ic_check_circle_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ask.findViewById(R.id.continue_btn).performClick();
        // Launched for a result, so in this task: a new task would answer "cancelled" at once.
        Intent system = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals(0, system.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pausingStopsTheClockAndLeavingDuringTheIntroOpensNothingAfterwards() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ActivitySmartCharging> controller = Robolectric.buildActivity(ActivitySmartCharging.class).setup();
        Activity main = controller.get();
        main.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        // Delivers the broadcast only: its panel update is still due when the screen pauses.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Pausing with the panel update still queued shows that the chronometer holds still while
        // paused.
        controller.pause();
        String clock = text(main, R.id.chronometer);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(clock, text(main, R.id.chronometer));

        // The intro's titles are over; it waits for the ad a few seconds more.
        controller.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After destroy, the intro's remaining steps have no effect: the overlay is left visible
        // and no dialog is ever shown.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.customAdsLayout).getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theNewFeaturePromptStoresEachAnswerAndHidesWhenBothAreDone() {
        // Without newFeatureDone the new-feature prompt appears after the intro, starting on panel
        // 2.
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        passIntro();
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_new_feature_2).getVisibility());
        ChargeDatabase db = new ChargeDatabase(app);
        // chk1 enables the charging monitor and moves on to panel 3; chk4 skips the second feature
        // and leaves charging history off.
        tap(main, R.id.chk1);
        assertTrue(db.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_new_feature_3).getVisibility());
        tap(main, R.id.chk4);
        assertTrue(db.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2"));
        assertFalse(db.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));
        // A second later the whole prompt, panel 1, is hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.panel_new_feature_1).getVisibility());
        // The host goes on: the overlay permission is asked for next.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button3) != null);
    }

    @Test
    public void theIntroHidesAfterItsTimeoutAndLeavingPlaysTheClosingAnimation() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        // With the tip shown and overlays allowed, no dialog follows the intro, so its timing can
        // be watched alone.
        new ChargeDatabase(app).setStaticBoolean("KEY_IS_SHOWED_CHARGING_TIP", true);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        // At 5 s the intro overlay is still waiting for the ad; by 10 s its timeout has hidden it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.customAdsLayout).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.customAdsLayout).getVisibility());

        // Back offers the rate dialog first; choosing later plays the closing animation on
        // root_anim and the screen finishes within 3 s.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.LaterLayout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_anim).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRateDialogSendsHighRatingsToTheStoreAndLowOnesToMail() {
        newFeatureDone();
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Two stars send a mail and leave KEY_SHOW_RATE_DIALOG false; five stars open the store
        // page for this package and store it as true.
        rate.findViewById(R.id.Star2).performClick();
        rate.findViewById(R.id.SubmitLayout).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertFalse(new ChargeDatabase(app).getStaticBoolean("KEY_SHOW_RATE_DIALOG"));

        rate.findViewById(R.id.Star5).performClick();
        rate.findViewById(R.id.SubmitLayout).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(app.getPackageName()));
        assertTrue(new ChargeDatabase(app).getStaticBoolean("KEY_SHOW_RATE_DIALOG"));
    }
}
