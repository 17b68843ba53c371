/*
 * Shows live battery state on a charging screen. A receiver for battery-changed broadcasts copies
 * the intent extras into shared static fields of AppConstants. It then refreshes the
 * remaining-time text, the detail texts, the blinking icons and the wave progress. Each broadcast,
 * and the custom "UPDATE_TIME_COUNT_CHARGING" action, posts a half-second delayed runnable. That
 * runnable reads the stored start time and starts a one-second loop printing elapsed time as
 * (hh:mm:ss), but only if the loop is not already running. The constructor binds views, so the
 * activity's layout must already be set; register() and unregister() pair with the host's
 * lifecycle, and stopTimer() ends the loop.
 */
package app.charging2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.AppConstants;
import app.device.FontProvider;
import app.device.SystemUtils;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import java.util.Locale;

public class ChargingInfoView {
    private final Activity activity;
    private final ChargeDatabase settings;

    private final BatteryManager batteryManager;

    private TextView levelText, statusText, hoursText, minutesText, hoursUnitText, minutesUnitText, chronometerText, healthText, plugText, voltageText, temperatureText;
    private ProgressWaveView progressWaveView;
    private ImageView chargingIcon, plugIcon;

    /**
     * -1 means no system estimate. It is overwritten only on API 28+, and updateTimeAndIcons uses
     * it only when it is zero or more.
     */
    private long chargeTimeRemaining = -1;

    /**
     * updateHandler is replaced on every scheduleUpdate. A non-null timerHandler marks the
     * elapsed-time loop as running, and stopTimer nulls it so the next update starts a fresh loop.
     */
    private Handler updateHandler, timerHandler;
    /**
     * Epoch milliseconds that the elapsed-time loop subtracts from the current time on every tick.
     */
    private long chargingStartTime;
    /**
     * Read from settings on each register(), so a unit change takes effect on the next
     * registration.
     */
    private boolean celsius = true;
    /**
     * True while the intro fill animation runs, so broadcasts in that window do not overwrite the
     * animated progress.
     */
    private boolean animating = false;
    /**
     * Reset by register(), so every registration plays the intro animation once on its first
     * broadcast.
     */
    private boolean firstUpdate = true;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // A plug type above zero means a power source is attached. That choice picks which
            // stored start time the timer counts from.
            if (AppConstants.BATTERY_PLUGGED > 0) {
                chargingStartTime = settings.getStaticLong("KEY_HISTORY_TIME_START");
            } else {
                chargingStartTime = settings.getStaticLong("KEY_HISTORY_LAST_CHARGING_TIME");
            }
            // A zero or missing stored time makes the count start now, showing (00:00:00).
            if (chargingStartTime <= 0) {
                chargingStartTime = System.currentTimeMillis();
            }

            // Only the first run after stopTimer starts the loop. Later runs just refresh
            // chargingStartTime, which the running loop reads on its next tick.
            if (timerHandler == null) {
                timerHandler = new Handler();
                timerHandler.postDelayed(timerRunnable, 0);
            }
        }
    };

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 3,725,000 ms elapsed gives 3725 s, which is 62 min and 5 s, which is 1 h
            // and 2 min, so the text is "(01:02:05)".
            int elapsedSeconds = (int) ((System.currentTimeMillis() - chargingStartTime) / 1000);
            int totalMinutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            chronometerText.setText(String.format(Locale.getDefault(), "(%02d:%02d:%02d)", hours, minutes, seconds));
            // Reposts itself every second until stopTimer removes the callback.
            timerHandler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver batteryReceiver;

    public ChargingInfoView(Activity activity, ChargeDatabase settings) {
        // Built before the other final fields are set, but it reads batteryManager and the views
        // only when a broadcast arrives, which is after construction.
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null || intent.getAction() == null) {
                    return;
                }

                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // Missing extras default to 0, which later code reads as unplugged, unknown
                    // status or unknown health.
                    AppConstants.BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    AppConstants.BATTERY_PLUGGED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    // Temperature is reported in tenths of a degree
                    AppConstants.BATTERY_TEMPERATURE = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.f;
                    AppConstants.BATTERY_VOLTAGE = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    AppConstants.BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    AppConstants.BATTERY_HEALTH = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    // computeChargeTimeRemaining exists only from API 28. On older devices
                    // chargeTimeRemaining stays -1, and the per-percent estimate is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                    }

                    // Values above 100 are millivolts
                    if (AppConstants.BATTERY_VOLTAGE > 100) {
                        AppConstants.BATTERY_VOLTAGE = AppConstants.BATTERY_VOLTAGE / 1000f;
                    }
                    AppConstants.MS_PER_PERCENT = SystemUtils.getMillisPerPercent(AppConstants.BATTERY_PLUGGED, AppConstants.RATE_RATIO, AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL);

                    // The UI refreshes must run after the shared fields are updated, because
                    // updateTimeAndIcons reads MS_PER_PERCENT and chargeTimeRemaining set just
                    // above.
                    updateTimeAndIcons();
                    updateTexts();
                    updateChargingAnimation();

                    levelText.setText(String.format(Locale.getDefault(), "%d", AppConstants.BATTERY_LEVEL));

                    // The first broadcast animates the wave toward the level. Later ones set it
                    // directly, but while the animation is still running they skip it, and
                    // onAnimationEnd applies the final value.
                    if (firstUpdate) {
                        firstUpdate = false;
                        animateProgress();
                    } else if (!animating) {
                        progressWaveView.setProgress(AppConstants.BATTERY_LEVEL);
                        levelText.setText(String.format(Locale.getDefault(), "%d", AppConstants.BATTERY_LEVEL));
                    }

                    // Each broadcast cancels any pending update and posts a new one, so a burst of
                    // broadcasts leads to a single run 500 ms after the last.
                    scheduleUpdate();
                } else if (intent.getAction().equals("UPDATE_TIME_COUNT_CHARGING")) {
                    scheduleUpdate();
                }
            }
        };

        this.activity = activity;
        this.settings = settings;

        this.batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);

        bindViews();
    }

    /**
     * Looks views up by ID again instead of using the bound fields, so it also reaches label views
     * that have no field. It needs the layout already set.
     */
    public void setTypeface(FontProvider fontProvider) {
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(2131362914));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(2131362915));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(2131362901));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131363088));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131363086));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131363087));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131363089));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131363090));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.chronometer));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(2131363022));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362963));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362921));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362920));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362930));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362929));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362907));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(2131362906));
    }

    /**
     * Nulling timerHandler lets the next updateRunnable start a new loop rather than assuming one
     * is running.
     */
    public void stopTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerHandler = null;
    }

    /**
     * While plugged and not full, the percent still to charge is 101 minus the level; otherwise
     * the level itself is multiplied. Example: level 40, plugged, MS_PER_PERCENT 60,000 gives 61 ×
     * 60,000 = 3,660,000 ms, shown as 01 h 01 min.
     */
    public void updateTimeAndIcons() {
        long timeRemaining;
        int percent = AppConstants.BATTERY_LEVEL;

        if (AppConstants.BATTERY_PLUGGED > 0 && AppConstants.BATTERY_STATUS != BatteryManager.BATTERY_STATUS_FULL) {
            percent = 101 - AppConstants.BATTERY_LEVEL;
        }
        timeRemaining = AppConstants.MS_PER_PERCENT * percent;

        // When plugged and the system gives an estimate of zero or more, that estimate replaces
        // the per-percent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (AppConstants.BATTERY_PLUGGED > 0 & chargeTimeRemaining >= 0) {
                timeRemaining = chargeTimeRemaining;
            }
        }

        // Whole hours, then the minutes left over; seconds are dropped.
        long hours = timeRemaining / (1000 * 60 * 60);
        long minutes = (timeRemaining % (1000 * 60 * 60)) / (1000 * 60);

        hoursText.setText(String.format(Locale.getDefault(), "%02d", hours));
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));

        // When full, hoursText shows a string resource instead of a number. statusText becomes
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL) {
            hoursText.setText(2131886337);
            hoursUnitText.setVisibility(View.GONE);
            minutesText.setVisibility(View.GONE);
            minutesUnitText.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
        } else {
            hoursUnitText.setVisibility(View.VISIBLE);
            minutesText.setVisibility(View.VISIBLE);
            minutesUnitText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
        }

        // The blink animation is reloaded on every broadcast, which restarts it each time.
        if (AppConstants.BATTERY_PLUGGED > 0) {
            chargingIcon.setVisibility(View.VISIBLE);

            android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
            chargingIcon.startAnimation(anim);

            statusText.setText(2131886321);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.GONE);

            statusText.setText(2131886261);
        }
    }

    /**
     * Voltage and temperature are formatted with resource format strings. Fahrenheit is C × 1.8 +
     * 32, so 30.0 °C shows as 86.0.
     */
    public void updateTexts() {
        if (voltageText != null) {
            voltageText.setText(String.format(Locale.getDefault(), activity.getString(2131886764), AppConstants.BATTERY_VOLTAGE));
        }

        if (temperatureText != null) {
            if (celsius) {
                temperatureText.setText(String.format(Locale.getDefault(), activity.getString(2131886584), AppConstants.BATTERY_TEMPERATURE));
            } else {
                temperatureText.setText(String.format(Locale.getDefault(), activity.getString(2131886585), AppConstants.BATTERY_TEMPERATURE * 1.8f + 32));
            }
        }

        // Dock shares the AC icon and text. The default branch covers 0 (unplugged) and any
        // unlisted value, and it still shows an icon.
        switch (AppConstants.BATTERY_PLUGGED) {
            case BatteryManager.BATTERY_PLUGGED_AC:
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                plugIcon.setVisibility(View.VISIBLE);
                plugIcon.setImageResource(2131231132);
                plugText.setText(2131886109);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugIcon.setVisibility(View.VISIBLE);
                plugIcon.setImageResource(2131231153);
                plugText.setText(2131886756);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugIcon.setVisibility(View.VISIBLE);
                plugIcon.setImageResource(2131231157);
                plugText.setText(2131886769);
                break;
            default:
                plugIcon.setVisibility(View.VISIBLE);
                plugIcon.setImageResource(2131231078);
                plugText.setText(2131886530);
                break;
        }

        // Unknown, good and cold use one color; overheat, dead, over-voltage and unspecified
        // failure use another. An unlisted value leaves the previous text and color.
        switch (AppConstants.BATTERY_HEALTH) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(2131886347);
                healthText.setTextColor(activity.getResources().getColor(2131099768));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(2131886219);
                healthText.setTextColor(activity.getResources().getColor(2131099768));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(2131886221);
                healthText.setTextColor(activity.getResources().getColor(2131099741));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(2131886218);
                healthText.setTextColor(activity.getResources().getColor(2131099741));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(2131886220);
                healthText.setTextColor(activity.getResources().getColor(2131099741));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(2131886346);
                healthText.setTextColor(activity.getResources().getColor(2131099741));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(2131886217);
                healthText.setTextColor(activity.getResources().getColor(2131099768));
                break;
            default:
                break;
        }
    }

    /**
     * The pending run is removed from the old handler before that handler is replaced, since a new
     * Handler cannot cancel callbacks posted to another.
     */
    private void scheduleUpdate() {
        if (updateHandler != null) {
            updateHandler.removeCallbacks(updateRunnable);
        }
        updateHandler = null;
        updateHandler = new Handler();
        updateHandler.postDelayed(updateRunnable, 500);
    }

    /**
     * plugIcon blinks only while plugged and with the charging-monitor setting on; otherwise any
     * running animation is cleared.
     */
    private void updateChargingAnimation() {
        if (AppConstants.BATTERY_PLUGGED > 0
                && settings.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE")) {
            Animation blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
            plugIcon.startAnimation(blinkAnimation);
        } else {
            plugIcon.clearAnimation();
        }
    }

    /**
     * ObjectAnimator drives the "progress" property by name, so ProgressWaveView must keep a
     * matching setter. With only one target value given, it also reads the start value through the
     * matching getter. The update listener pushes each frame's value through
     * applyAnimatedProgress.
     */
    @SuppressLint("AnimatorKeep")
    private void animateProgress() {
        int finalProgress = AppConstants.BATTERY_LEVEL;
        ObjectAnimator animator = ObjectAnimator.ofInt(progressWaveView, "progress", finalProgress);
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact final level and clears animating, so later broadcasts set
                // progress directly again.
                progressWaveView.setProgress(finalProgress);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.reverse();
        animator.addUpdateListener(animation -> applyAnimatedProgress(animation));
        animator.start();
    }

    /**
     * Fills fixed label views with string resources by ID. It needs the layout already set.
     */
    public void setLabels() {
        ((TextView) activity.findViewById(2131363087)).setText(2131886586);
        ((TextView) activity.findViewById(2131363090)).setText(2131886588);
        ((TextView) activity.findViewById(2131362901)).setText(2131886215);
        ((TextView) activity.findViewById(2131363022)).setText(2131886430);
        ((TextView) activity.findViewById(2131362929)).setText(2131886762);
        ((TextView) activity.findViewById(2131362920)).setText(2131886583);
        ((TextView) activity.findViewById(2131362906)).setText(2131886348);
    }

    /**
     * Every ID must exist in the activity's current layout. setSelected(true) lets a TextView set
     * to marquee ellipsizing scroll.
     */
    private void bindViews() {
        levelText = (TextView) activity.findViewById(2131362914);
        statusText = (TextView) activity.findViewById(2131363088);
        statusText.setSelected(true);
        hoursText = (TextView) activity.findViewById(2131363086);
        hoursText.setSelected(true);
        minutesText = (TextView) activity.findViewById(2131363089);
        hoursUnitText = (TextView) activity.findViewById(2131363087);
        minutesUnitText = (TextView) activity.findViewById(2131363090);
        chargingIcon = (ImageView) activity.findViewById(2131362261);
        chronometerText = (TextView) activity.findViewById(R.id.chronometer);

        healthText = (TextView) activity.findViewById(2131362907);
        healthText.setSelected(true);

        progressWaveView = (ProgressWaveView) activity.findViewById(2131362667);
        plugIcon = (ImageView) activity.findViewById(2131362290);

        plugText = (TextView) activity.findViewById(2131362963);
        temperatureText = (TextView) activity.findViewById(2131362921);
        voltageText = (TextView) activity.findViewById(2131362930);
    }

    /**
     * The cast to int holds because the animator was built with ofInt.
     */
    private void applyAnimatedProgress(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        progressWaveView.setProgress(value);
    }

    /**
     * One receiver is registered twice, once for each action. Battery-changed is a sticky
     * broadcast, so registering delivers the current state right away and starts the first update
     * and intro animation.
     */
    public void register() {
        firstUpdate = true;
        celsius = settings.getStaticBoolean("KEY_TEMP_UNIT_C");
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activity.registerReceiver(batteryReceiver, new IntentFilter("UPDATE_TIME_COUNT_CHARGING"));
    }

    /**
     * Does not stop the elapsed-time loop; the host calls stopTimer for that. Registering twice
     * needs only one unregister call.
     */
    public void unregister() {
        // A pending update would restart the timer after the host stops it.
        if (updateHandler != null) {
            updateHandler.removeCallbacks(updateRunnable);
        }
        try {
            // unregisterReceiver throws if the receiver is not registered, so a second call or a
            // call without register() is caught and printed instead of crashing.
            activity.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
