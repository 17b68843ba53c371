/*
 * Robolectric tests for the battery monitor screen. Each test pins the locale, turns off
 * animations, and sends a sticky battery broadcast of 57%, USB, charging and good health, which
 * the screen picks up when it registers. open() waits until navState reaches 1, meaning the intro
 * is over. The tests then send more broadcasts or seed history rows and check the texts, the
 * charts, the move to the result panel, and the KEY_CAN_UPDATE_BAT_TEMP flag, which is off while
 * the screen runs and on after it stops.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.device.AppConstants;
import data.TemperatureHistory;
import model.BatteryHistoryEntry;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.runUntil;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @Before
    public void plugIn() {
        // A US locale fixes the decimal point in texts such as "4.2 V" and "30.5 °C".
        Locale.setDefault(Locale.US);
        animationsOff();
        db = new ChargeDatabase(app);
        // The broadcast is sticky, so the screen receives it as soon as it registers, with no need
        // to send it again.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    /** Opens the monitor as the main screen's buttons do and waits for the intro to end. */
    private ActivityController<ActivityBatteryMonitor> open() throws InterruptedException {
        Intent intent = new Intent(app, ActivityBatteryMonitor.class)
                .putExtra("EXTRA_KILL_WHEN_FINISH", false).putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        ActivityController<ActivityBatteryMonitor> controller = Robolectric.buildActivity(ActivityBatteryMonitor.class, intent).setup();
        // runUntil polls until the condition holds. navState 1 is the state after the intro, and
        // the later taps and texts depend on it.
        runUntil(() -> controller.get().navState == 1);
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void afterTheIntroEachBatteryBroadcastFillsTheDetailsAndTheTimerCounts() throws InterruptedException {
        // 3,725,000 ms is 1 h 2 min 5 s, so the elapsed text must start with "01:02:".
        db.setStaticLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 3725000);
        ActivityBatteryMonitor monitor = open().get();
        assertEquals(View.GONE, monitor.findViewById(R.id.frame_intro).getVisibility());
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.boosterSetting1).getVisibility());
        // The flag is off while the screen is running. The saver test shows it switching back on
        // after pause and stop.
        assertFalse(db.getStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP"));

        monitor.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        runUntil(() -> text(monitor, R.id.elapsedLevelTv).startsWith("01:02:"));
        assertEquals("57%", text(monitor, R.id.txt_battery_percent));
        assertEquals(57, ((ProgressWaveView) monitor.findViewById(R.id.progress_view)).getProgress());
        assertEquals(app.getString(R.string.battery_status_good), text(monitor, R.id.txt_aling_top));
        assertEquals("4.2 V", text(monitor, R.id.txt_aling_bottom));
        assertEquals("30.5 °C", text(monitor, R.id.txt_battery_state_text_bottom));
        assertEquals(app.getString(R.string.battery_status_charging), text(monitor, R.id.txt_battery_status_text_bottom));
        assertEquals("(" + app.getString(R.string.status_plugged_usb) + ")", text(monitor, R.id.scanning_text));
        assertEquals("Li-ion", text(monitor, R.id.txt_technology_text));
        // No factory file here: the count is the sum of the stored session counts.
        db.setStaticInt("KEY_STATUS_HEALTHY", 2);
        db.setStaticInt("KEY_STATUS_OVER", 1);
        monitor.sendBroadcast(battery(58, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        runUntil(() -> text(monitor, R.id.txt_battery_percent).equals("58%"));
        assertEquals("3", text(monitor, R.id.textView17));
        // A new session: the service's broadcast (no extras) restarts the clock.
        db.setStaticLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 60000);
        monitor.sendBroadcast(new Intent("UPDATE_TIME_COUNT_CHARGING"));
        runUntil(() -> text(monitor, R.id.elapsedLevelTv).startsWith("00:01:"));
    }

    @Test
    public void theChartsShowTheRecordedTemperaturesAndTodaysLevels() throws InterruptedException {
        BatteryHistoryEntry unknown = new BatteryHistoryEntry();
        unknown.time = 1f;
        unknown.percent = 40;
        BatteryHistoryEntry charging = new BatteryHistoryEntry();
        charging.time = 2f;
        charging.percent = 60;
        charging.tag = AppConstants.CHARGE_STATE_CHARGING;
        BatteryHistoryEntry full = new BatteryHistoryEntry();
        full.time = 3f;
        full.percent = 100;
        full.tag = AppConstants.CHARGE_STATE_FULL;
        // The rows are inserted out of time order, with the unknown-state row at time 1 added
        // last. The chart still treats it as the first point, so it orders points by time and not
        // by insertion.
        db.insertBatteryHistory(charging);
        db.insertBatteryHistory(full);
        db.insertBatteryHistory(unknown);

        ActivityBatteryMonitor monitor = open().get();
        // Opening the screen records the 30.5 °C from the sticky broadcast as the first stored
        // temperature.
        assertEquals(30.5, new TemperatureHistory(app).getTemperatures().get(0), 0.01);
        // Only one temperature is stored, yet the bar chart has 50 entries, so its slot count does
        // not follow the history length.
        assertEquals(50, ((BarChart) monitor.findViewById(R.id.chartTemperature)).getData().getEntryCount());
        // Dashed from the unknown point to the next, the line over the known points, the FULL mark.
        assertEquals(3, ((LineChart) monitor.findViewById(R.id.chartBattery)).getData().getDataSets().size());
    }

    @Test
    public void aDayEndingInTheUnknownStateIsStillCharted() throws InterruptedException {
        // One object is inserted twice, with its time and tag changed in between. The chart shows
        // two points, so each insert stored the fields as they were at that moment.
        BatteryHistoryEntry entry = new BatteryHistoryEntry();
        entry.time = 2f;
        entry.percent = 60;
        entry.tag = AppConstants.CHARGE_STATE_CHARGING;
        db.insertBatteryHistory(entry);
        entry.time = 5f;
        entry.tag = AppConstants.CHARGE_STATE_UNKNOWN;
        db.insertBatteryHistory(entry);
        ActivityBatteryMonitor monitor = open().get();
        assertEquals(2, ((LineChart) monitor.findViewById(R.id.chartBattery)).getData().getEntryCount());
    }

    @Test
    public void theSaverButtonAndBackShowTheResultWhoseButtonsLeadOnAndBackThenFinishes() throws InterruptedException {
        ActivityController<ActivityBatteryMonitor> controller = open();
        ActivityBatteryMonitor monitor = controller.get();
        // The first booster button opens the system battery saver settings rather than a screen of
        // the app.
        monitor.findViewById(R.id.boosterSetting).performClick();
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(monitor).getNextStartedActivity().getAction());

        // On the main panel, back asks for confirmation. Confirming moves to navState 2, the
        // result, where the side action button appears.
        monitor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm_button).performClick();
        runUntil(() -> monitor.findViewById(R.id.action_button_left).getVisibility() == View.VISIBLE);
        assertEquals(2, monitor.navState);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.results_frame).getVisibility());
        monitor.findViewById(R.id.dashboard_button).performClick();
        assertEquals(ActivityBatteryMonitor.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());

        // On the result panel, back finishes the screen. Pausing and stopping it switches the
        // temperature update flag back on.
        monitor.onBackPressed();
        assertTrue(monitor.isFinishing());
        controller.pause().stop();
        assertTrue(db.getStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP"));
    }

    @Test
    public void theSaverButtonFadesThePanelsIntoTheResult() throws InterruptedException {
        ActivityBatteryMonitor monitor = open().get();
        // The saver button hides the main content and fades in the result card. runUntil waits for
        // the fade, since the card only becomes visible once it ends.
        monitor.findViewById(R.id.btnBatterySaver).performClick();
        runUntil(() -> monitor.findViewById(R.id.bd_panel_charging_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, monitor.findViewById(R.id.content_main).getVisibility());
        assertEquals(app.getString(R.string.result_battery), text(monitor, R.id.message_text));
        // The card shows this battery; with no charge recorded, its clock counts from now.
        runUntil(() -> text(monitor, R.id.chronometer).startsWith("00:00:"));
        assertEquals("57%", text(monitor, R.id.percent_text));
        assertEquals(app.getString(R.string.bd_usb), text(monitor, R.id.plugged_text));
    }
}
