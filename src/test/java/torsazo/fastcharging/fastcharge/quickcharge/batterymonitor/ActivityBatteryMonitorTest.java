/*
 * Exercises the battery monitor screen through its backState field. open() starts the screen with
 * EXTRA_IS_CAN_CALL_BACK_HOME and polls until backState is 1, after the intro; the result test
 * later sees it become 2. plugIn runs before each test: it turns animations off, opens a
 * PreferenceStore over the application and leaves a sticky charging broadcast at 57 % over USB.
 * The tests then seed the keys a service would keep, send battery and "UPDATE_TIME_COUNT_CHARGING"
 * broadcasts, and check labels, the temperature line chart, cards and dialogs.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batterymonitor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.SplashScreenActivity;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.runUntil;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceStore store;

    @Before
    public void plugIn() {
        Locale.setDefault(Locale.US);
        animationsOff();
        store = new PreferenceStore(app);
        // Being sticky, this reading reaches the screen's battery receiver as soon as the receiver
        // registers, so the screen has values without a further send.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    /** Opens the monitor as the battery history screen does and waits for the intro to end. */
    private ActivityBatteryMonitor open(boolean canGoHome) throws InterruptedException {
        Intent intent = new Intent(app, ActivityBatteryMonitor.class).putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", canGoHome);
        ActivityBatteryMonitor monitor = Robolectric.buildActivity(ActivityBatteryMonitor.class, intent).setup().get();
        // runUntil is needed because the intro runs through Lottie, which loads on a background
        // thread.
        runUntil(() -> monitor.backState == 1);
        return monitor;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void afterTheIntroTheBroadcastsFillTheLabelsChartsAndCardsAndTheServiceRestartsTheSessionClock() throws InterruptedException {
        // The service's keys: this plug-in at 50 %, the last session's start level 7 %.
        store.putLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 3725000);
        store.putInt("KEY_LEVEL_START_CHARGE", 50);
        store.putInt("KEY_HISTORY_LEVEL_START_CHARGE", 7);
        ActivityBatteryMonitor monitor = open(false);
        View screen = monitor.getWindow().getDecorView();
        assertEquals(View.GONE, monitor.findViewById(R.id.bm_intro).getVisibility());

        // 3725000 ms is 1 h 2 min 5 s, so the session clock reads "01:02:" followed by ticking
        // seconds; polling allows for the clock's first refresh.
        runUntil(() -> text(screen, R.id.bm_elapsed).startsWith("01:02:"));
        // The sticky reading formats as "57%", voltage 4200 mV as "4.2 V", 305 tenths as "30.5 °C"
        // and the USB plug in parentheses.
        assertEquals("57%", text(screen, R.id.bm_level));
        assertEquals("+7%", text(screen, R.id.bm_level_delta));
        assertEquals(app.getString(R.text.monitor_health_good), text(screen, R.id.bm_health));
        assertEquals("4.2 V", text(screen, R.id.bm_voltage));
        assertEquals("30.5 °C", text(screen, R.id.bm_temperature));
        assertEquals("(USB)", text(screen, R.id.bm_plug_suffix));
        assertEquals(app.getString(R.text.monitor_charging), text(screen, R.id.bm_state));
        assertEquals("Li-ion", text(screen, R.id.bm_technology));
        assertEquals(app.getString(R.text.monitor_time_to_full), text(screen, R.id.bm_time_left_label));
        // After the intro the temperature chart holds 30 entries, and its maximum label uses two
        // decimals, "30.50°C".
        assertEquals(30, ((LineChart) monitor.findViewById(R.id.bm_temperature_chart)).getData().getEntryCount());
        assertEquals("30.50°C", text(screen, R.id.bm_temperature_chart_max));

        // A dock plug with overheat health changes the plug suffix and the health label; the level
        // label reaching "58%" shows this broadcast has been handled.
        monitor.sendBroadcast(battery(58, BatteryManager.BATTERY_PLUGGED_DOCK, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        runUntil(() -> text(screen, R.id.bm_level).equals("58%"));
        assertEquals("(" + app.getString(R.text.monitor_dock) + ")", text(screen, R.id.bm_plug_suffix));
        assertEquals(app.getString(R.text.monitor_health_overheat), text(screen, R.id.bm_health));

        // The service's broadcast alone restarts the clock from the stored start.
        store.putLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 7200000);
        // 7200000 ms is exactly 2 h, so after this broadcast the clock restarts from the new start
        // and reads "02:00:".
        app.sendBroadcast(new Intent("UPDATE_TIME_COUNT_CHARGING"));
        runUntil(() -> text(screen, R.id.bm_elapsed).startsWith("02:00:"));

        // The default button opens a card dialog for the level, showing the latest reading, 58 %.
        monitor.findViewById(R.id.button_default).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.text.monitor_level_title), text(card.getWindow().getDecorView(), R.id.card_title));
        assertEquals("58%", text(card.getWindow().getDecorView(), R.id.card_value));
    }

    @Test
    public void comingBackKeepsTheReadingsTheTemperatureChartShowed() throws InterruptedException {
        Intent intent = new Intent(app, ActivityBatteryMonitor.class).putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        // The controller is kept so the test can drive pause, stop, restart and resume on the same
        // instance.
        ActivityController<ActivityBatteryMonitor> controller = Robolectric.buildActivity(ActivityBatteryMonitor.class, intent).setup();
        ActivityBatteryMonitor monitor = controller.get();
        runUntil(() -> monitor.backState == 1);
        monitor.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 320));
        ShadowLooper.idleMainLooper();
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        LineChart chart = monitor.findViewById(R.id.bm_temperature_chart);
        assertTrue(chart.getData().getDataSets().get(0).getEntries().stream().anyMatch(e -> e.getY() == 32f));
    }

    @Test
    public void backAsksForFeedbackAndFinishShowsTheResultWhoseHomeButtonOpensTheSplash() throws InterruptedException {
        ActivityBatteryMonitor monitor = open(true);
        // Back goes through the dispatcher and shows the feedback dialog instead of leaving;
        // dismissing it leaves the screen open for the done button.
        monitor.getOnBackPressedDispatcher().onBackPressed();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertEquals(app.getString(R.string.monitor_feedback_title), text(feedback.getWindow().getDecorView(), R.id.feedback_title));
        feedback.dismiss();

        // Done swaps in the result view, sets backState to 2 and hides tv_tr.
        monitor.findViewById(R.id.bm_done).performClick();
        runUntil(() -> monitor.findViewById(R.id.result_message) != null);
        assertEquals(2, monitor.backState);
        assertEquals(View.GONE, monitor.findViewById(R.id.tv_tr).getVisibility());
        assertEquals(app.getString(R.text.monitor_result), text(monitor.getWindow().getDecorView(), R.id.result_message));

        // Because the screen was opened with going home allowed, the home button starts
        // SplashScreenActivity and finishes the monitor.
        monitor.findViewById(R.id.result_home).performClick();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(monitor.isFinishing());
    }
}
