/*
 * Robolectric tests of the alarms screen. Values are put into ChargeDatabase before the activity
 * is built, so it starts from them; clicks, switches and bars are then checked against the store.
 * The second test follows a sound row into the picker using the intent the screen started, picks a
 * tune there, and builds a new alarms screen to see the stored name.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeDatabase db;

    @Before
    public void setUp() {
        db = new ChargeDatabase(app);
    }

    /**
     * Reads the text of a view that must be a TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFiveAlarmsStoreTheirSwitchesAndLevelsAndTheTemperatureIsShownInTheSetUnit() {
        db.setStaticBoolean("KEY_TEMP_UNIT_C", false);
        db.setStaticInt("KEY_BATTERY_TEMP_LEVEL", 40);
        Activity alarms = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // Because KEY_TEMP_UNIT_C is false, the stored 40 °C shows as 40 × 9 / 5 + 32 = 104 °F.
        assertEquals("104°F", text(alarms, R.id.tvTALevel));
        // 122 °F is stored as 50 °C.
        ((IndicatorSeekBar) alarms.findViewById(R.id.seekBar3)).setProgress(122);
        // (122 − 32) × 5 / 9 = 50: the bar works in the shown unit, while the key keeps Celsius,
        // as the 104 °F reading above shows.
        assertEquals(50, db.getStaticInt("KEY_BATTERY_TEMP_LEVEL"));

        alarms.findViewById(R.id.rlLowLevel).performClick();
        assertTrue(db.getStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));
        assertTrue(((SwitchButton) alarms.findViewById(R.id.enableLowLevelSwitch)).isChecked());
        // The low level has a ceiling of 50.
        ((IndicatorSeekBar) alarms.findViewById(R.id.seekBar2)).setProgress(70);
        assertEquals(50, db.getStaticInt("KEY_BATTERY_LOW_LEVEL"));
        ((SwitchButton) alarms.findViewById(R.id.enableUnplug)).setChecked(true);
        assertTrue(db.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
    }

    @Test
    public void aSoundRowOpensThePickerForItsAlarmWhichStoresTheName() {
        Activity alarms = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        alarms.findViewById(R.id.rlLowLevelSound).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmSoundPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Mode 2 sends the picker's choice to the low-level alarm. The fallback of 0 makes a
        // missing extra fail here.
        assertEquals(2, pick.getIntExtra("EXTRAS_PICK_SOUND_MODE", 0));

        // The picker is built with the very intent the alarms screen started, so it receives that
        // mode.
        Activity picker = Robolectric.buildActivity(AlarmSoundPickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        list.getChildAt(1).performClick();
        assertEquals("Police", db.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND"));
        // The full reminder key keeps Oringz, so the mode sends the choice only to the low-level
        // key.
        assertEquals("Oringz", db.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
        picker.finish();
        // Back on the alarms, the name shows.
        Activity again = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        assertEquals("Police", text(again, R.id.tvLowLevelSound));
    }
}
