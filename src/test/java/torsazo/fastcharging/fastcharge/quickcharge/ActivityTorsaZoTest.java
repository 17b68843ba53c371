/*
 * Drives the main charging screen under Robolectric and checks its labels, dialogs, stored flags
 * and the next started activity. Each test opens the screen through open(), which builds the
 * activity and then idles the main looper so its deferred start runs. It then sends battery
 * broadcasts and clicks views. setUp runs before any screen is built: it fixes the US locale,
 * turns animations off through TestSupport and stores Celsius as the temperature unit. The
 * ChargeDatabase over the application context is the shared store the tests read the fast-charge
 * flag from after each click.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityChargeHistory;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityPowerOptimize;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivitySmartCharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;

@RunWith(RobolectricTestRunner.class)
public class ActivityTorsaZoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @Before
    public void setUp() {
        // With the US locale, decimals use a dot, so readings format as "30.5" and "4.2" as
        // asserted below.
        Locale.setDefault(Locale.US);
        animationsOff();
        db = new ChargeDatabase(app);
        // The temperature label is checked as "30.5", the Celsius reading of the broadcast's 305
        // tenths of a degree, so the unit must be stored before the screen reads it.
        db.setStaticBoolean("KEY_TEMP_UNIT_C", true);
    }

    /** Starts the screen as the splash path does, then lets its deferred start run. */
    private Activity open() {
        // setup() takes the activity through create, start and resume; anything the screen posts
        // with a delay only runs on the idle below.
        Activity main = Robolectric.buildActivity(ActivityTorsaZo.class).setup().get();
        // Three seconds of main looper time let the screen's delayed posts run before a test
        // touches it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Class<?> nextScreen() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // only once; if nothing was started, the result is null and this throws.
        return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBatteryPanelFollowsEachBroadcastAndStartTurnsFastChargeOnAfterItsIntro() throws Exception {
        Activity main = open();
        // Level 57, AC plug, charging, good health. TestSupport.battery also adds temperature 305
        // and voltage 4200, which the panel shows as "30.5" and "4.2".
        main.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("57", text(main, R.id.tv_battery_percent));
        assertEquals(app.getString(R.string.ac_charging), text(main, R.id.tv_charging_type));
        assertEquals(app.getString(R.string.charging_left), text(main, R.id.tv_time_left));
        assertEquals("30.5", text(main, R.id.tv_battery_temp_value));
        assertEquals("4.2", text(main, R.id.tv_battery_voltage_value));
        assertEquals(app.getString(R.string.btn_start), text(main, R.id.tv_btn_start_fast_charge));
        // No ad is served: the native card stays empty.
        assertEquals(View.GONE, main.findViewById(R.id.card_view_ads).getVisibility());

        // Clearing the queue first means nextScreen below sees only what the intro's confirm
        // button starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.btn_start_fast_charge).performClick();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fast_charge_intro), ((TextView) intro.findViewById(R.id.text_title)).getText().toString());
        // Confirming the intro does three things the asserts check: it stores the fast-charge
        // flag, starts ActivitySmartCharging and relabels the button to stop.
        intro.findViewById(R.id.confirm_button).performClick();
        assertTrue(db.getStaticBoolean("KEY_FAST_CHARGE_ENABLE"));
        assertEquals(ActivitySmartCharging.class, nextScreen());
        assertEquals(app.getString(R.string.btn_stop), text(main, R.id.tv_btn_start_fast_charge));

        // While the flag is on, the same button clears it directly, with no intro dialog in
        // between.
        main.findViewById(R.id.btn_start_fast_charge).performClick();
        assertFalse(db.getStaticBoolean("KEY_FAST_CHARGE_ENABLE"));

        // A plugged value of 0 means no power source; with a discharging status, the button
        // becomes optimize and opens ActivityPowerOptimize instead.
        main.sendBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.optimize), text(main, R.id.tv_btn_start_fast_charge));
        main.findViewById(R.id.btn_start_fast_charge).performClick();
        assertEquals(ActivityPowerOptimize.class, nextScreen());
    }

    @Test
    public void theQuickSettingsAndTheCardsAct() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off and a 15000 ms timeout are set before opening, so the clicks show a change:
        // Wi-Fi turns on and the timeout moves to 30s.
        wifi.setWifiEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Activity main = open();
        main.findViewById(R.id.button_setting_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        main.findViewById(R.id.button_setting_time_out).performClick();
        assertEquals("30s", text(main, R.id.tv_setting_time_out));

        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.card_charge_history).performClick();
        // The looper is idled before the check, so a start the card posts for later is also
        // caught.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ActivityChargeHistory.class, nextScreen());
        main.findViewById(R.id.card_share_app).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent's text ends with the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    @Test
    public void thePermissionChainAsksForOverlaysThenOffersFastChargeAndBackExitsThroughTheRateDialog() {
        Activity main = open();
        // Two more seconds let the overlay-permission dialog appear. Cancelling it leads, after
        // another second, to a separate offer dialog that has an enable button.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != overlay && offer.isShowing() && offer.findViewById(R.id.enable) != null);
        offer.findViewById(R.id.later).performClick();

        // Back does not finish at once: it shows the rate dialog, and that dialog's later option
        // finishes the activity.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.LaterLayout).performClick();
        assertTrue(main.isFinishing());
    }
}
