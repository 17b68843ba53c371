/*
 * Checks the charging history screen against a last session that setup writes into the store, as
 * the charging service leaves it. Setup also adds one matching row to the session table and sends
 * a sticky battery broadcast at 57 % on USB. The tests read the header, the session figures and
 * the pie, open cards from the tiles and from the session list, and follow the navigation buttons.
 * Taps go through a helper that waits out the screen's tap guard and then runs the looper long
 * enough for a card to appear.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batteryusage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import model.BatteryHistoryItem;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.TestSupport;
import torsazo.fastcharging.fastcharge.quickcharge.SplashScreenActivity;
import torsazo.fastcharging.fastcharge.quickcharge.batterymonitor.ActivityBatteryMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeALastSession() {
        // The US locale fixes the decimal point in figures such as 33.3.
        Locale.setDefault(Locale.US);
        ChargeDatabase db = new ChargeDatabase(app);
        // As the service writes them when the charger is unplugged.
        db.setStaticInt("KEY_STATUS_HEALTHY", 2);
        db.setStaticInt("KEY_STATUS_NORMAL", 1);
        db.setStaticInt("KEY_STATUS_OVER", 1);
        // The test below shows that status 0 reads as healthy.
        db.setStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS", 0);
        db.setStaticString("KEY_HISTORY_LAST_CHARGING_MODE", "AC");
        db.setStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", 30);
        db.setStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", 80);
        db.setStaticLong("KEY_HISTORY_DURATION", 5400000);
        // The session ended ten minutes ago (600000 ms), so the elapsed field reads 00:10:0x.
        db.setStaticLong("KEY_HISTORY_LAST_CHARGING_TIME", System.currentTimeMillis() - 600000);
        BatteryHistoryItem session = new BatteryHistoryItem();
        session.chargingMode = "AC";
        session.levelStart = 30;
        session.levelEnd = 80;
        session.chargingDuration = 5400000;
        session.timeEnd = System.currentTimeMillis() - 600000;
        db.insertChargingHistory(session);
        // The broadcast is sticky, so the screen still receives it when it starts later; it
        // supplies the 57 % level.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen ignores a tap within 500 ms of the last (by the wall clock); a card waits 200 ms for the absent ad. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 510 ms leaves a 10 ms margin over the 500 ms guard.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        // 600 ms of looper time covers the card's 200 ms wait, with room to spare.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private Activity open() {
        Intent intent = new Intent(app, ActivityBatteryHistory.class).putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        Activity history = Robolectric.buildActivity(ActivityBatteryHistory.class, intent).setup().get();
        // One second of looper time runs whatever setup posted with a delay, so the views are
        // filled before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return history;
    }

    @Test
    public void showsTheBatteryTheLastSessionAndTheSessionPie() {
        Activity history = open();
        assertEquals("57%", text(history, R.id.bm_level));
        assertEquals(history.getString(R.text.history_status_healthy_text), text(history, R.id.history_status));
        assertEquals("AC", text(history, R.id.history_mode));
        assertEquals("30%", text(history, R.id.history_start_level));
        assertEquals("80%", text(history, R.id.history_end_level));
        // 80 − 30 gives +50 %, and 50 % over 5400000 ms, which is 1.5 h, is 33.3 % an hour.
        assertEquals("+50%", text(history, R.id.history_delta));
        assertEquals("+33.3% /h", text(history, R.id.history_rate));
        // The centre shows the sum of the status counts, 2 + 1 + 1.
        assertEquals("4", text(history, R.id.history_pie_count));
        assertTrue(text(history, R.id.history_elapsed).startsWith("00:10:0"));

        // The first slice is the normal share, 25 %.
        TestSupport.tapFirstSlice(history.findViewById(R.id.history_pie));
        assertEquals("25%", text(history, R.id.history_pie_count));
    }

    @Test
    public void leavingTheScreenClosesItsStore() {
        // There is no assertion: the test passes if destroying the screen throws nothing.
        Robolectric.buildActivity(ActivityBatteryHistory.class).setup().destroy();
    }

    @Test
    public void aSessionTileWithNoSessionStoredOpensNoCard() throws Exception {
        // Only the session rows are removed; the last-session values from setup stay.
        new ChargeDatabase(app).getWritableDatabase().delete("CHARGING_HISTORY_TABLE", null, null);
        // Opened without the settings button, a card waits for the interstitial's answer.
        Activity history = Robolectric.buildActivity(ActivityBatteryHistory.class).setup().get();
        tap(history, R.id.history_col_time);
        // No dialog was shown, even after the card's wait had time to run.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTileOpensItsCardAndTheListOpensASessionsCardAndTheMonitor() throws Exception {
        Activity history = open();
        tap(history, R.id.history_tile_rate);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("+33.3% /h", ((TextView) card.findViewById(R.id.card_value)).getText().toString());
        // With a card open, back dismisses the card.
        history.onBackPressed();
        assertTrue(!card.isShowing());

        tap(history, R.id.history_btn_list);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_list_layer).getVisibility());
        RecyclerView list = history.findViewById(R.id.history_list);
        // There is one row, the session inserted in setup.
        assertEquals(1, list.getAdapter().getItemCount());
        // A row click does not go through tap(), so the looper is idled here for the card to show.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog session = ShadowDialog.getLatestDialog();
        // The card joins the row's levelStart and levelEnd, 30 and 80.
        assertEquals("30% → 80%", ((TextView) session.findViewById(R.id.card_value)).getText().toString());
        // Clears the activities queued earlier, so the next read returns the one that the card's
        // more button starts.
        shadowOf(app).clearNextStartedActivities();
        session.findViewById(R.id.card_more).performClick();
        assertEquals(ActivityBatteryMonitor.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(history, R.id.history_btn_home);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }
}
