/*
 * Robolectric test of the full-charge reminder screen. It moves the level bar, flips the switches
 * and the snooze row, and checks each value in ChargeDatabase and on screen. It then follows the
 * sound row to the picker and the back button to finishing. The store is read through a
 * ChargeDatabase made on the screen itself, so it sees the screen's writes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFullSettingActivityTest {

    @Test
    public void theLevelBarKeepsItsFloorAndTheSwitchesAndSoundRowWork() {
        Activity screen = Robolectric.buildActivity(AlarmFullSettingActivity.class).setup().get();
        ChargeDatabase db = new ChargeDatabase(screen);
        TextView progress = screen.findViewById(R.id.txtProgress);
        assertEquals("100%", progress.getText().toString());

        IndicatorSeekBar level = screen.findViewById(R.id.sb_seer);
        level.setProgress(80);
        assertEquals(80, db.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL"));
        level.setProgress(30);
        // The bar has a floor of 50: setting 30 stores 50 and the label shows 50%, while 80, above
        // the floor, is kept as it is.
        assertEquals(50, db.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL"));
        assertEquals("50%", progress.getText().toString());

        ((SwitchButton) screen.findViewById(R.id.sw_full_charging_reminder)).setChecked(false);
        assertFalse(db.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        screen.findViewById(R.id.container_snooze).performClick();
        // One click on the snooze row turns off both the stored key and its switch, so the row and
        // the switch move together.
        assertFalse(db.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE"));
        assertFalse(((SwitchButton) screen.findViewById(R.id.swSnoozeReminder)).isChecked());
        ((SwitchButton) screen.findViewById(R.id.swVibration)).setChecked(false);
        assertFalse(db.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION"));
        ((SwitchButton) screen.findViewById(R.id.sw_alarm_full_sound)).setChecked(false);
        assertFalse(db.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));

        assertEquals("Oringz", ((TextView) screen.findViewById(R.id.selected_ringtone)).getText().toString());
        screen.findViewById(R.id.container_sound).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmSoundPickerActivity.class.getName(), picker.getComponent().getClassName());
        // getBooleanExtra falls back to false, so this check also passes when the intent carries
        // no IS_ANTI_THEFT extra at all.
        assertFalse(picker.getBooleanExtra("IS_ANTI_THEFT", false));
        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
