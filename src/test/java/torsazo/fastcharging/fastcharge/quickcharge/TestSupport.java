/*
 * Static helpers the screen tests share. animationsOff runs in setUp before any screen is built,
 * and battery builds the ACTION_BATTERY_CHANGED intents the tests send or make sticky. runUntil
 * polls the looper until a view reaches a state, and tapFirstSlice sends a touch at a point
 * computed from a view's size. The class holds no state of its own; animationsOff changes a global
 * setting and Lottie's cache for the shared application.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieCompositionFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the screen tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Advances the main looper in 50 ms steps until the condition holds. Lottie loads its files on
     * a background thread, so each step also gives that thread a moment.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // There are at most 600 steps, so 30 seconds of looper time and about 1.2 seconds of real
        // sleep. The condition is tested before each step, so a condition that is already true
        // costs no step.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The condition is tested once more after the loop because the last step may have made it
        // true.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /**
     * Turns the system's animations off (the animator duration scale), as a user can: Lottie then
     * jumps each animation to its end at once. Robolectric's windows never show, so Lottie would
     * otherwise wait to be shown. Lottie's cache of loaded files is emptied too, so that each test
     * loads them as a fresh process does.
     */
    public static void animationsOff() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        LottieCompositionFactory.clearCache(RuntimeEnvironment.getApplication());
    }

    /**
     * Taps inside the first slice of a pie chart (the slices start at 0 degrees, going clockwise).
     */
    public static void tapFirstSlice(View pie) {
        // r is 92 % of half the smaller side. Taking 0.7 r along both axes puts the point about
        // 0.99 r from the centre, between 0 and 90 degrees clockwise. Example for a 400 by 400
        // view: r is 184 and the point is (328.8, 328.8), 182.2 from the centre, so it falls
        // inside the disc.
        float r = Math.min(pie.getWidth(), pie.getHeight()) / 2f * 0.92f;
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pie.getWidth() / 2f + r * 0.7f, pie.getHeight() / 2f + r * 0.7f, 0));
    }

    public static Intent battery(int level, int plugged, int status, int health) {
        // Temperature 305 is in tenths of a degree and voltage 4200 is in millivolts; both are
        // fixed for every call. That is why the screens show 30.5 and 4.2 regardless of the level
        // or status passed in.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }
}
