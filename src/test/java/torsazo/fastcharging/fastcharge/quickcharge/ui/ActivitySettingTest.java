/*
 * Robolectric tests that drive ActivitySetting through clicks and switch changes, then check what
 * it stored in ChargeDatabase, which dialog it showed, which activity or broadcast it sent and
 * what result it set. Each test builds a fresh activity with setup(), which takes it through
 * create, start and resume. The store is read through db, which is built on the same application
 * the screen runs in. nextStarted takes started intents off the activity's shadow, and
 * ShadowDialog.getLatestDialog gives the dialog shown last.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @org.junit.Before
    public void openStore() {
        db = new ChargeDatabase(app);
    }

    /**
     * Takes a recorded start off the activity's shadow. It gives the class name of an explicit
     * intent, or the action, a space and the data URI of an implicit one. A start must come first:
     * with none recorded, the shadow returns null and the call throws.
     */
    private String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void switchesStoreTheirKeysAndTurningAFeatureOnAsksThroughTheModeDialog() {
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // One click on the monitor row must both store true and open the mode dialog that is read
        // below.
        settings.findViewById(R.id.s0_monitor).performClick();
        assertTrue(db.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        Dialog mode = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.smartCharging), ((TextView) mode.findViewById(R.id.mode_title)).getText().toString());
        mode.findViewById(R.id.submit).performClick();
        // Confirming checks the overlay permission, which is missing here: its dialog follows.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals(View.GONE, overlay.findViewById(R.id.dontAskAgainText).getVisibility());

        ((SwitchButton) settings.findViewById(R.id.s0_disconnected_switch)).setChecked(true);
        // Checking the disconnected switch writes the history key, not a key named after the
        // switch, and opens the mode dialog again, this time titled quickCharge.
        assertTrue(db.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));
        assertEquals(app.getString(R.string.quickCharge),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mode_title)).getText().toString());

        ((SwitchButton) settings.findViewById(R.id.s0_time_switch)).setChecked(false);
        // Turning the reminder switch off stores false and still opens the full-charge settings
        // screen.
        assertFalse(db.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        assertEquals(AlarmFullSettingActivity.class.getName(), nextStarted(settings));

        settings.findViewById(R.id.s0_temp_f_frame).performClick();
        assertFalse(db.getStaticBoolean("KEY_TEMP_UNIT_C"));
        // The toolbar update is checked only as the last broadcast the application recorded, so
        // earlier broadcasts in this test don't matter.
        assertEquals("TOOLBAR_NOTIFICATION_UPDATE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void rowsOpenTheirScreensAndBackReportsMode11() {
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Each click is followed at once by nextStarted, so every intent is taken off the shadow
        // before the next row starts another.
        settings.findViewById(R.id.s0_log_time).performClick();
        assertEquals(AlarmFullSettingActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.s0_log_lang).performClick();
        assertEquals(ActivitySettingLanguage.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.s0_log_policy).performClick();
        assertEquals(ActivityPolicyView.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.s0_log_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        settings.findViewById(R.id.s0_log_store).performClick();
        assertTrue(nextStarted(settings).startsWith(Intent.ACTION_VIEW + " https://play.google.com/store/apps/dev?id="));
        settings.findViewById(R.id.s0_log_feedback).performClick();
        assertTrue(nextStarted(settings).startsWith(Intent.ACTION_SENDTO + " mailto:"));

        settings.findViewById(R.id.s0_log_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.SubmitLayout) != null);

        settings.findViewById(R.id.s0_but_back).performClick();
        assertTrue(settings.isFinishing());
        // getIntExtra falls back to 0 here, so a result without RESULT_MODE reads 0 and fails
        // against 11.
        assertEquals(11, shadowOf(settings).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    @Test
    public void feedbackWithNoMailAppLeavesTheScreenOpen() {
        // With activity checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException. The feedback row's SENDTO mail intent meets that case here.
        shadowOf(app).checkActivities(true);
        Activity settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.s0_log_feedback).performClick();
        // The test passes only if the click returns without throwing and the screen is not
        // finishing.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void onResumeTheSwitchesAndLanguageFollowTheStore() {
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        Activity settings = controller.get();
        // The store changes happen while the screen is paused, so only onResume can bring them
        // onto the switch and the locale.
        controller.pause();
        db.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
        db.setStaticString("KEY_LANGUAGE_LOCATION", "de");
        controller.resume();
        assertTrue(((SwitchButton) settings.findViewById(R.id.s0_disconnected_switch)).isChecked());
        assertEquals("de", Locale.getDefault().getLanguage());
    }
}
