/*
 * Robolectric tests for the anti-theft screen, which the ANTI_THEFT_MODE extra switches between
 * pattern setup or settings (1) and the alarm with countdown (0). Each test seeds ChargeDatabase
 * static columns before opening the screen. The screen reads those columns when it is built, so
 * seeding afterwards would come too late. The tests then trace patterns with synthetic touch
 * events and read back the columns and views the screen changes. A stored pattern is "pass_"
 * followed by the dot numbers in drawing order, so drawing 1, 2, 3, 6 stores "pass_1236".
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.PatternsUnlockView;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAntiTheftTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh handle over the Robolectric application for each test. The assertions read values
     * the activity wrote, and the activity reads values written here, so both use the same store.
     */
    private ChargeDatabase db;

    @Before
    public void openStore() {
        db = new ChargeDatabase(app);
    }

    /**
     * setup() runs create, start and resume, so the extra has been read and the views exist before
     * any lookup.
     */
    private Activity open(int mode) {
        Intent intent = new Intent(app, ActivityAntiTheft.class).putExtra("ANTI_THEFT_MODE", mode);
        return Robolectric.buildActivity(ActivityAntiTheft.class, intent).setup().get();
    }

    /** Draws through the dots (1 to 9, row by row); the view's reset delay is left to the caller. */
    private static void draw(Activity screen, int... cells) {
        // Cell numbers run 1 to 9 row by row. Column is (c-1)%3 and row is (c-1)/3, and each lands
        // at the centre of its third. For cell 6, column 2 and row 1 give x = 5/6 of the width and
        // y = 3/6 of the height. This relies on the view being laid out; at zero size every point
        // falls on the corner.
        PatternsUnlockView pattern = screen.findViewById(R.id.pattern_view);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = pattern.getWidth() * (((cells[i] - 1) % 3) * 2 + 1) / 6f;
            float y = pattern.getHeight() * (((cells[i] - 1) / 3) * 2 + 1) / 6f;
            // The first cell sends DOWN and the rest send MOVE, all sharing one timestamp, so the
            // dots are joined in the order given.
            pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP event ends the gesture. The second test reads the status right after draw with no
        // looper wait, so the verdict is already set when UP has been dispatched.
        pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void drawAndWait(Activity screen, int... cells) {
        draw(screen, cells);
        // This moves the main looper clock 1100 ms ahead, so tasks posted with a shorter delay,
        // such as the pattern view's reset, run before the next drawing.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_lock_status)).getText().toString();
    }

    @Test
    public void settingUpNeedsThreeDotsTwiceThenSavesThePatternAndTurnsProtectionOn() {
        Activity screen = open(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_pattern_setup).getVisibility());
        // Two dots are under the three-dot minimum, so the screen stays on the first step and
        // shows the too-short status.
        drawAndWait(screen, 1, 2);
        assertEquals(app.getString(R.string.pattern_too_short), status(screen));
        drawAndWait(screen, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.pattern_confirm_title), ((TextView) screen.findViewById(R.id.tv_pattern_title)).getText().toString());
        // A three-dot confirmation that differs from 1-2-3-6 is rejected. The first pattern
        // survives, because redrawing 1-2-3-6 afterwards is accepted.
        drawAndWait(screen, 1, 2, 3);
        assertEquals(app.getString(R.string.pattern_wrong), status(screen));
        drawAndWait(screen, 1, 2, 3, 6);
        screen.findViewById(R.id.button_pattern_save).performClick();
        assertEquals("pass_1236", db.getStaticString("COLUMN_ANTI_THEFT_PASS"));
        assertTrue(db.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_settings).getVisibility());
    }

    @Test
    public void theStoredPatternOpensTheSettingsWhoseControlsWriteTheirColumns() {
        // With protection on and a pattern stored before opening, mode 1 starts locked and the
        // settings panel stays hidden until the diagonal 1-5-9 is drawn.
        db.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
        db.setStaticString("COLUMN_ANTI_THEFT_PASS", "pass_159");
        Activity screen = open(1);
        assertEquals(View.GONE, screen.findViewById(R.id.panel_settings).getVisibility());
        draw(screen, 1, 2, 3);
        assertEquals(app.getString(R.string.pattern_wrong), status(screen));
        drawAndWait(screen, 1, 5, 9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_settings).getVisibility());

        // Each control writes its column the moment it changes; there is no separate save step in
        // the settings panel.
        screen.findViewById(R.id.option_always).performClick();
        assertTrue(db.getStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS"));
        screen.findViewById(R.id.row_flash).performClick();
        assertFalse(db.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH"));
        ((SwitchButton) screen.findViewById(R.id.switch_vibrate)).setChecked(false);
        assertFalse(db.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE"));
        ((IndicatorSeekBar) screen.findViewById(R.id.seek_time_out)).setProgress(15);
        assertEquals(15, db.getStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT"));
        assertEquals("15s", ((TextView) screen.findViewById(R.id.tv_time_out)).getText().toString());
        ((IndicatorSeekBar) screen.findViewById(R.id.seek_volume)).setProgress(0);
        assertEquals(0, db.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME"));
        // Protection was on from the seeding, so this click turns it off.
        screen.findViewById(R.id.row_enable).performClick();
        assertFalse(db.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE"));

        // The sound row opens the picker with IS_ANTI_THEFT set, so the picker can tell this
        // caller from others.
        screen.findViewById(R.id.row_alarm_sound).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmSoundPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("IS_ANTI_THEFT", false));
        screen.findViewById(R.id.button_info).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.row_change_pattern).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_pattern_setup).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.panel_settings).getVisibility());
    }

    @Test
    public void theAlarmCountsDownAndTheRightPatternStopsItAndTurnsProtectionOff() {
        // CURRENT_TIME_OUT sets the countdown length, here 3 seconds. The check below allows any
        // value up to 3 because a tick may already have passed.
        db.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
        db.setStaticString("COLUMN_ANTI_THEFT_PASS", "pass_123");
        db.setStaticInt("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT", 3);
        Activity screen = open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_countdown).getVisibility());
        assertTrue(Integer.parseInt(((TextView) screen.findViewById(R.id.tv_countdown)).getText().toString()) <= 3);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_alert).getVisibility());
        // Once the 3-second countdown has run out, the alert image becomes visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_alert).getVisibility());
        // While the alarm is up, back is ignored and the screen keeps running.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The correct pattern finishes the screen, turns protection off, and sends the stop
        // broadcast, which is the last one the application sent.
        drawAndWait(screen, 1, 2, 3);
        assertTrue(screen.isFinishing());
        Intent stop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("BROADCAST_ANTI_THEFT", stop.getAction());
        assertTrue(stop.getBooleanExtra("BROADCAST_ANTI_THEFT_STOP_ALERTS", false));
        assertFalse(db.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE"));
    }
}
