package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivitySmartChargingTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachBatteryBroadcastFillsTheBatteryPanel() {
        Locale.setDefault(Locale.US);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        new ChargeDatabase(main).setStaticLong("KEY_HISTORY_TIME_START", System.currentTimeMillis() - 3725000);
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
        assertTrue(text(main, R.id.chronometer).startsWith("(01:02:0"));

        main.sendBroadcast(battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.fully_charged), text(main, R.id.tv_time_hours));
        assertEquals(main.getString(R.string.health_overheat), text(main, R.id.tv_health_value));
        assertEquals(main.getString(R.string.plug_ac), text(main, R.id.tv_plug));
    }

    @Test
    public void theTemperatureFollowsTheStoredUnit() {
        Locale.setDefault(Locale.US);
        new ChargeDatabase(RuntimeEnvironment.getApplication()).setStaticBoolean("KEY_TEMP_UNIT_C", false);
        Activity main = Robolectric.buildActivity(ActivitySmartCharging.class).setup().get();
        main.sendBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("86.9 °F", text(main, R.id.tv_temperature_value));
        assertEquals(main.getString(R.string.battery_time_left), text(main, R.id.tv_time_status));
        assertEquals(main.getString(R.string.plug_none), text(main, R.id.tv_plug));
    }
}
