/*
 * Checks the battery usage screen. It shows live figures from a sticky broadcast at 80 % on AC,
 * the last session and its status pie from values that setup writes to the store, the daily chart
 * pages, the sliding session list, and the buttons that leave the screen. Each test opens the
 * screen with the kill-on-finish extra off, then idles the looper for 1.1 s so delayed work has
 * run before the views are read. Temperature shows in the unit held under KEY_TEMP_UNIT_C, and
 * that unit is read again when the screen comes back to the front.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batteryusage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import app.device.AppConstants;
import app.device.DateUtils;
import model.BatteryHistoryEntry;
import model.BatteryHistoryItem;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.TestSupport;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.animationsOff;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryUsageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @Before
    public void lastSession() {
        Locale.setDefault(Locale.US);
        animationsOff();
        db = new ChargeDatabase(app);
        // The broadcast is sticky, so a screen built later still receives it; it supplies the 80 %
        // level and the charging state.
        app.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        db.setStaticInt("KEY_STATUS_HEALTHY", 2);
        db.setStaticInt("KEY_STATUS_NORMAL", 1);
        db.setStaticInt("KEY_STATUS_OVER", 1);
        db.setStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS", 0);
        // The session ended ten minutes ago, so the charging-duration field reads 00:10:0x.
        db.setStaticLong("KEY_HISTORY_LAST_CHARGING_TIME", System.currentTimeMillis() - 600000);
        // The screen shows 3600000 ms as 1h 00m 00s and 900000 ms as 0h 15m 00s.
        db.setStaticLong("KEY_HISTORY_DURATION", 3600000);
        db.setStaticLong("KEY_HISTORY_DURATION_FULL_CHARGE", 900000);
        db.setStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", 20);
        db.setStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", 100);
        db.setStaticString("KEY_HISTORY_LAST_CHARGING_MODE", "Fast");
    }

    private Activity open(Intent extras) {
        // putExtras adds the caller's extras to the kill-on-finish flag, so a test can pass
        // EXTRA_SHOW_BUTTON_SETTING.
        Intent intent = new Intent(app, ActivityBatteryUsage.class).putExtra("EXTRA_KILL_WHEN_FINISH", false).putExtras(extras);
        Activity usage = Robolectric.buildActivity(ActivityBatteryUsage.class, intent).setup().get();
        // 1100 ms rather than a plain idle, so work posted up to a second ahead has also run.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return usage;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatteryAndTheLastSessionWithTheServicesStatusCodesAndTheStoredUnit() {
        // False selects Fahrenheit: 30.5 °C × 9/5 + 32 = 86.9 °F.
        db.setStaticBoolean("KEY_TEMP_UNIT_C", false);
        Activity usage = open(new Intent());
        assertEquals("80%", text(usage, R.id.tvLevel));
        assertEquals(app.getString(R.string.detail_good), text(usage, R.id.tvStatusLabel));
        assertEquals("4.2 V", text(usage, R.id.tvVoltage));
        assertEquals("86.9 °F", text(usage, R.id.tvTemperature));
        // The broadcast reports charging, and with that the time label shows the tap-and-stop
        // text.
        assertEquals(app.getString(R.string.tap_and_stop), text(usage, R.id.tvLabelTime));

        // A last status of 0 reads as healthy.
        assertEquals(app.getString(R.string.healthy), text(usage, R.id.tvStatus));
        assertEquals("Fast", text(usage, R.id.tvChargingModeDetail));
        assertEquals("20%", text(usage, R.id.startLevel));
        assertEquals("100%", text(usage, R.id.endLevel));
        assertEquals("1h 00m 00s", text(usage, R.id.tvPercentDuration));
        assertEquals("0h 15m 00s", text(usage, R.id.tvPercentDurationGreen));
        assertTrue(text(usage, R.id.tvChargingDuration).startsWith("00:10:0"));
        // Opening the screen broadcasts CM_HIDE_FULL_DIALOG; any recorded broadcast with that
        // action passes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "CM_HIDE_FULL_DIALOG".equals(i.getAction())));
    }

    @Test
    public void aUnitChangedInSettingsShowsOnComingBack() {
        db.setStaticBoolean("KEY_TEMP_UNIT_C", true);
        Intent intent = new Intent(app, ActivityBatteryUsage.class).putExtra("EXTRA_KILL_WHEN_FINISH", false);
        ActivityController<ActivityBatteryUsage> controller = Robolectric.buildActivity(ActivityBatteryUsage.class, intent).setup();
        // A plain idle runs only what is due now.
        ShadowLooper.idleMainLooper();
        assertEquals("30.5 °C", text(controller.get(), R.id.tvTemperature));
        // The screen is stopped before the unit changes, so the return path, not creation, has to
        // pick up the new value.
        controller.pause().stop();
        db.setStaticBoolean("KEY_TEMP_UNIT_C", false);
        // restart() runs onRestart, then onStart and onResume, as when coming back from settings.
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("86.9 °F", text(controller.get(), R.id.tvTemperature));
    }

    /**
     * Sends a lone ACTION_UP at (x, y) with meta state 0; the checks after it show the chart takes
     * this as a tap.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void thePieShowsTheCountsAndATappedSlicesShare() {
        Activity usage = open(new Intent());
        PieChart pie = usage.findViewById(R.id.piechart);
        // 4 is the session total: 2 healthy, 1 normal and 1 over.
        assertEquals("4", text(usage, R.id.center_text));
        assertEquals("2", text(usage, R.id.tvHealthyCount));
        // The first slice is the normal share, 25 %.
        TestSupport.tapFirstSlice(pie);
        assertEquals("25%", text(usage, R.id.center_text));
        // A selected slice also shows the centre icon.
        assertEquals(View.VISIBLE, usage.findViewById(R.id.center_icon).getVisibility());
        // A tap at the centre hits no slice, so the selection clears: the total comes back and the
        // icon hides.
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 2f);
        assertEquals("4", text(usage, R.id.center_text));
        assertEquals(View.GONE, usage.findViewById(R.id.center_icon).getVisibility());
    }

    @Test
    public void threeDailyPagesReadTheirDayAndTheTitleFollowsThePage() {
        // Days 0 to 2 each get two rows at 50 %: one at time 10 while charging, one at time 12 in
        // the unknown state.
        for (int day = 0; day < 3; day++) {
            BatteryHistoryEntry entry = new BatteryHistoryEntry();
            entry.day = day;
            entry.time = 10f;
            entry.percent = 50;
            entry.tag = AppConstants.CHARGE_STATE_CHARGING;
            db.insertBatteryHistory(entry);
            // The day's last row in the unknown state: its dashed line has no next point.
            entry.time = 12f;
            entry.tag = AppConstants.CHARGE_STATE_UNKNOWN;
            db.insertBatteryHistory(entry);
        }
        Activity usage = open(new Intent());
        ViewPager pager = usage.findViewById(R.id.smart_charging_viewpager);
        // The pager opens on its last page, today.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(DateUtils.getTodayDate(), text(usage, R.id.date));
        int charts = 0;
        for (Fragment page : ((androidx.fragment.app.FragmentActivity) usage).getSupportFragmentManager().getFragments()) {
            // Only Refreshable fragments are chart pages; any other fragment in the manager is
            // skipped.
            if (!(page instanceof fragment.Refreshable)) continue;
            // The chart is the first child of the page's root view.
            LineChart chart = (LineChart) ((android.view.ViewGroup) page.getView()).getChildAt(0);
            // Each chart has two entries, not six, so each page loaded only its own day's rows.
            assertEquals(2, chart.getData().getEntryCount());
            charts++;
        }
        // All three pages exist at once, even while the pager shows the last one.
        assertEquals(3, charts);
        pager.setCurrentItem(0);
        // The title follows the page: page 0 is two days ago and page 1 is yesterday.
        assertEquals(DateUtils.getDateTwoDaysAgo(), text(usage, R.id.date));
        pager.setCurrentItem(1);
        assertEquals(DateUtils.getYesterdayDate(), text(usage, R.id.date));
    }

    @Test
    public void theHistorySlidesInSortedAndBackClosesItBeforeTheScreen() {
        BatteryHistoryItem older = new BatteryHistoryItem();
        older.chargingMode = "Normal";
        // With timeEnd 1000 and 2000, the list puts the later session, "Fast", first.
        older.timeEnd = 1000;
        BatteryHistoryItem newer = new BatteryHistoryItem();
        newer.chargingMode = "Fast";
        newer.timeEnd = 2000;
        db.insertChargingHistory(older);
        db.insertChargingHistory(newer);
        Activity usage = open(new Intent());
        usage.findViewById(R.id.history).performClick();
        assertEquals(View.VISIBLE, usage.findViewById(R.id.detail_container).getVisibility());
        RecyclerView list = usage.findViewById(R.id.history_list);
        // Measuring with unspecified specs (0) and laying out in a 1000 × 2000 box makes the list
        // create its child rows, so they can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fast", ((TextView) list.getChildAt(0).findViewById(R.id.history_mode)).getText().toString());

        // The first back only hides the detail layer; the second finishes the screen.
        usage.onBackPressed();
        assertEquals(View.GONE, usage.findViewById(R.id.detail_container).getVisibility());
        assertTrue(!usage.isFinishing());
        usage.onBackPressed();
        assertTrue(usage.isFinishing());
    }

    @Test
    public void theButtonsOpenTheMonitorSettingsAndHome() {
        // The extra shows the settings button used near the end of this test.
        Activity usage = open(new Intent().putExtra("EXTRA_SHOW_BUTTON_SETTING", true));
        usage.findViewById(R.id.buttonMonitor).performClick();
        assertEquals(ActivityBatteryMonitor.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No power usage screen resolves here, so nothing opens; once one does, it opens.
        usage.findViewById(R.id.powerUsageDetail).performClick();
        // No activity handles ACTION_POWER_USAGE_SUMMARY yet, so the click starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent powerUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo system = new ResolveInfo();
        system.activityInfo = new ActivityInfo();
        system.activityInfo.packageName = "android";
        system.activityInfo.name = "PowerUsageSummary";
        // Registering a handler for that action lets the next click start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(powerUsage, system);
        usage.findViewById(R.id.powerUsageDetail).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
        usage.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), settings.getComponent().getClassName());
        // The settings screen is asked to highlight entry 1.
        assertEquals(1, settings.getIntExtra("EXTRA_SETTING_HIGHLIGHT", -1));
        // Home starts ActivitySmartCharging and finishes this screen.
        usage.findViewById(R.id.btnGoHome).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(ActivitySmartCharging.class.getName(), home.getComponent().getClassName());
        assertTrue(usage.isFinishing());
    }
}
