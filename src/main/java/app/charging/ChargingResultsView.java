/*
 * Drives the battery result screen used by the charging and battery monitor activities. At
 * construction it finds every widget in the host activity, hides the panels and buttons, and
 * starts a clock that ticks once a second. Battery-changed broadcasts copy level, plug type,
 * temperature, voltage, health and status into fields. updateRemainingTime and updateBatteryInfo
 * then render those fields, and about half a second later the clock's start time is reloaded.
 * showResult reveals the result, info and button panels in a staggered sequence. The host must
 * call registerReceivers to get data, and release and unregisterReceivers to stop the clock, ad
 * and receiver; AppConstants.BATTERY_PLUGGED is static state written here and read throughout.
 */
package app.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;

import torsazo.data.ChargeDatabase;

import app.device.AppConstants;
import app.device.FontProvider;
import app.device.SystemUtils;

import com.airbnb.lottie.LottieAnimationView;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import com.safedk.android.utils.Logger;

import java.util.Locale;

/**
 * The context must be an AppCompatActivity whose layout contains every id looked up here, because
 * each widget is found by casting it. instanceof checks on the host class then choose which panel,
 * button, ad and receiver behaviour apply.
 */
public class ChargingResultsView {
    private final String logTag = "BD_ViewResults";
    private final Context context;
    /**
     * Only modes 1 and 2 reveal an action button after showResult; any other value leaves both
     * buttons hidden.
     */
    private final int viewMode;
    /**
     * When true, a left or right button click notifies the listener and opens
     * ActivitySmartCharging before the host is finished.
     */
    private final boolean callBackHome;
    private final ChargeDatabase prefs;
    private final RelativeLayout infoPanel;
    private final View resultsPanel;
    private final LinearLayout leftButton;
    private final LinearLayout rightButton;
    private final CardView cardContainer;
    private final View successPanel;
    private final TextView chronometerText;
    private final TextView percentText;
    private final TextView healthText;
    private final ProgressBar batteryProgress;
    private final TextView voltageText;
    private final TextView temperatureText;
    private final TextView statusLabel;
    private final TextView hoursText;
    private final TextView minutesText;
    private final TextView pluggedText;
    private final TextView messageText;
    private final ImageView pluggedIcon;
    private final ImageView chargingIcon;
    private final BatteryManager batteryManager;
    private final RelativeLayout chargingPanel;
    private final Handler handler;
    /**
     * Read once at construction and passed as a float to the per-percent time estimate in
     * updateRemainingTime.
     */
    private final double batteryCapacity;
    /**
     * The fields below hold the values from the last battery broadcast and stay at their initial
     * values until one arrives; temperature is kept in degrees Celsius.
     */
    private float batteryTemperature = 0;
    private int batteryLevel = 0;
    private int voltage = 0;
    private int health = 0;
    private int status = 0;
    /**
     * System charge-time estimate in milliseconds, set only on API 28+. -1 means no estimate, and
     * any negative value makes updateRemainingTime fall back to the local estimate.
     */
    private long chargeTimeRemaining = -1;
    /**
     * Epoch milliseconds the clock counts from; the ticker reads it on every run, so replacing it
     * moves the displayed elapsed time at the next tick.
     */
    private long startTime;
    /**
     * Set only by loadNativeAd, when the host is ActivityChargingMonitor, the network is connected
     * and ads are enabled; release and hideAdPlaceholder check it for null.
     */
    private NativeAdsView adsView;

    /**
     * One receiver instance handles both battery-changed and the UPDATE_TIME_COUNT_CHARGING
     * action; the latter only reloads the clock start time.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning on a null context or action keeps the equals calls below from throwing.
            if (context == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Level falls back to 0 and plugged to -1 when an extra is missing. -1 is not
                // positive, so every plug-dependent branch treats it as unplugged.
                batteryLevel = intent.getIntExtra("level", 0);
                AppConstants.BATTERY_PLUGGED = intent.getIntExtra("plugged", -1);
                // The extra is in tenths of a degree Celsius, so a reading of 315 becomes 31.5.
                batteryTemperature = intent.getIntExtra("temperature", 0) / 10f;
                voltage = intent.getIntExtra("voltage", 0);
                health = intent.getIntExtra("health", 0);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The result is in milliseconds, or -1 when the system has no estimate to
                    // give.
                    chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                    Log.i(logTag, "mChargeTimeRemaining = " + (chargeTimeRemaining / (1000 * 60 * 60)) + "h:" + ((chargeTimeRemaining % (1000 * 60 * 60)) / (1000 * 60)) + "s");
                }
                // The time and battery panels are redrawn from the fields just stored. The delayed
                // start-time reload then sees the new plug state when it chooses which history key
                // to read.
                updateRemainingTime();
                updateBatteryInfo();
                scheduleTimerUpdate();
            } else if (intent.getAction().equals("UPDATE_TIME_COUNT_CHARGING")) {
                scheduleTimerUpdate();
            }
        }
    };

    /**
     * Picks the charge or discharge label from the plug state and fills the hours and minutes
     * fields. When charging on API 28+ with a system estimate it uses that; otherwise it
     * multiplies a per-percent duration by the number of percent points left.
     */
    private void updateRemainingTime() {
        if (AppConstants.BATTERY_PLUGGED > 0) {
            statusLabel.setText(R.string.remaining_charge_h);
        } else {
            statusLabel.setText(R.string.remaining_discharge_h);
        }
        // When plugged, the points counted are 101 minus the level, or 0 once status is FULL; when
        // unplugged they are the level itself. For example, plugged at 80% with 60000 ms per
        // percent gives 21 × 60000 = 1260000 ms, shown as 00 h 21 min.
        long timeRemain = SystemUtils.getMillisPerPercent(AppConstants.BATTERY_PLUGGED, (float) batteryCapacity, status == BatteryManager.BATTERY_STATUS_FULL) * (AppConstants.BATTERY_PLUGGED > 0 ? ((status == BatteryManager.BATTERY_STATUS_FULL) ? 0 : (101 - batteryLevel)) : batteryLevel);
        // While charging on API 28+, prefer the system's own estimate when it has one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && chargeTimeRemaining >= 0 & AppConstants.BATTERY_PLUGGED > 0) {
            // Hours come from integer division by 3600000 and minutes from the remainder divided
            // by 60000, both zero-padded to two digits; 5400000 ms shows 01 and 30.
            hoursText.setText(String.format(Locale.getDefault(), "%02d", chargeTimeRemaining / (1000 * 60 * 60)));
            minutesText.setText(String.format(Locale.getDefault(), "%02d", (chargeTimeRemaining % (1000 * 60 * 60)) / (1000 * 60)));
        } else {
            // Same hour and minute split, applied to the local estimate.
            hoursText.setText(String.format(Locale.getDefault(), "%02d", timeRemain / (1000 * 60 * 60)));
            minutesText.setText(String.format(Locale.getDefault(), "%02d", (timeRemain % (1000 * 60 * 60)) / (1000 * 60)));
        }
    }

    /**
     * Formats the time elapsed since startTime as HH:MM:SS on the constructor's handler.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is truncated to whole seconds and then split; 3725000 ms gives 3725 s,
            // which is 62 min and 5 s, then 1 h and 2 min, so 01:02:05.
            int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            chronometerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
            // Reposts itself, so after the first post it ticks once a second on the constructor's
            // handler until release removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * looper. Every panel and button starts GONE, so only showResult and its delayed steps make
     * them visible.
     */
    public ChargingResultsView(Context context, int viewMode, boolean callBackHome) {
        this.context = context;
        this.viewMode = viewMode;
        this.callBackHome = callBackHome;
        this.prefs = new ChargeDatabase(context);
        FontProvider fontProvider = new FontProvider(context);
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        resultsPanel = ((AppCompatActivity) context).findViewById(R.id.results_frame);
        resultsPanel.setVisibility(View.GONE);
        chargingPanel = ((AppCompatActivity) context).findViewById(R.id.charging_panel);
        chargingPanel.setVisibility(View.GONE);

        messageText = ((AppCompatActivity) context).findViewById(R.id.message_text);

        // One listener serves the left, right and dashboard buttons, and onButtonClick dispatches
        // on the view id.
        View.OnClickListener onClickListener = this::onButtonClick;
        cardContainer = ((AppCompatActivity) context).findViewById(R.id.card_container);
        leftButton = ((AppCompatActivity) context).findViewById(R.id.action_button_left);
        rightButton = ((AppCompatActivity) context).findViewById(R.id.action_button_right);
        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        successPanel = ((AppCompatActivity) context).findViewById(R.id.success_panel);
        successPanel.setVisibility(View.GONE);
        infoPanel = ((AppCompatActivity) context).findViewById(R.id.bd_panel_charging_info);
        infoPanel.setVisibility(View.GONE);
        statusLabel = ((AppCompatActivity) context).findViewById(R.id.status_label);
        hoursText = ((AppCompatActivity) context).findViewById(R.id.hours_value);
        minutesText = ((AppCompatActivity) context).findViewById(R.id.minutes_value);
        batteryProgress = ((AppCompatActivity) context).findViewById(R.id.battery_progress);
        percentText = ((AppCompatActivity) context).findViewById(R.id.percent_text);
        healthText = ((AppCompatActivity) context).findViewById(R.id.health_text);
        voltageText = ((AppCompatActivity) context).findViewById(R.id.voltage_text);
        temperatureText = ((AppCompatActivity) context).findViewById(R.id.temp_text);
        pluggedIcon = ((AppCompatActivity) context).findViewById(R.id.plugged_icon);
        pluggedText = ((AppCompatActivity) context).findViewById(R.id.plugged_text);
        chargingIcon = ((AppCompatActivity) context).findViewById(R.id.charging_icon);
        batteryCapacity = SystemUtils.getBatteryCapacity(context);
        chronometerText = ((AppCompatActivity) context).findViewById(R.id.chronometer);
        // Initial clock base, which loadStartTime replaces about 500 ms after each broadcast the
        // receiver handles.
        startTime = prefs.getStaticLong("KEY_HISTORY_TIME_START");

        handler = new Handler();
        // A zero delay queues the first tick for the next loop turn; after that the ticker reposts
        // itself.
        handler.postDelayed(clockTicker, 0);

        FrameLayout dashboardButton = ((AppCompatActivity) context).findViewById(R.id.dashboard_button);
        dashboardButton.setOnClickListener(onClickListener);

        // Only the charging monitor host tries to show an ad placeholder.
        if (context instanceof ActivityChargingMonitor) {
            loadNativeAd();
        }

        // Apply fonts
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.percent_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.hours_value));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.percent_sign));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.minutes_value));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.complete_label));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.status_label));
        fontProvider.applyBoldTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.health_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.voltage_label));
        fontProvider.applyBoldTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.voltage_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.temp_label));
        fontProvider.applyBoldTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.temp_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.remaining_label));
        fontProvider.applyBoldTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.dashboard_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.chronometer));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.plugged_text));
        fontProvider.applyCondensedTypeface((TextView) ((AppCompatActivity) context).findViewById(R.id.message_text));

        // Places the button and card for the current orientation. The method is public so the
        // placement can be reapplied when the orientation changes.
        updateLayoutForOrientation();
    }

    /**
     * Fades the charging panel in; only ActivityChargingMonitor hosts reach this method, through
     * showResultPanel.
     */
    private void showChargingPanel() {
        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bd_anim_fading_in);
        chargingPanel.setVisibility(View.VISIBLE);
        chargingPanel.startAnimation(animFadeIn);
    }

    /**
     * The charging monitor host gets the charging panel; every other host gets the success panel
     * with its follow-on animation.
     */
    private void showResultPanel() {
        if (context instanceof ActivityChargingMonitor) {
            showChargingPanel();
        } else {
            showSuccessPanel();
        }
    }

    /**
     * Runs 150 ms after showResult through a posted callback.
     */
    private void showInfoPanel() {
        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bd_anim_fading_in);
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.startAnimation(animFadeIn);
    }

    /**
     * Battery monitor hosts reveal the left button and all other hosts the right one; both are
     * handled by the same branch of onButtonClick.
     */
    private void showActionButtons() {
        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bd_anim_fading_in);
        if (context instanceof ActivityBatteryMonitor) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.startAnimation(animFadeIn);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.startAnimation(animFadeIn);
        }
    }

    /**
     * The animation and the message drop-in start only when the panel's fade-in ends, so the three
     * effects play in sequence rather than together.
     */
    private void showSuccessPanel() {
        Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bd_anim_fading_in);
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LottieAnimationView lottie = ((AppCompatActivity) context).findViewById(R.id.successAnim);
                lottie.setVisibility(View.VISIBLE);
                lottie.playAnimation();
                Animation animText = AnimationUtils.loadAnimation(context, R.anim.bd_anim_drop_in);
                messageText.setVisibility(View.VISIBLE);
                messageText.startAnimation(animText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        successPanel.setVisibility(View.VISIBLE);
        successPanel.startAnimation(animFadeIn);
    }

    /**
     * Renders the fields from the last broadcast. A health value the switch doesn't match leaves
     * the previous text and colour in place.
     */
    private void updateBatteryInfo() {
        percentText.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
        batteryProgress.setProgress(batteryLevel);
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(R.string.bd_health_unknown);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_crimson_500));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.bd_health_good);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_green_500));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.bd_health_overheat);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_orange_500));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.bd_health_dead);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_orange_500));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.bd_health_over_voltage);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_orange_500));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.bd_health_unspecified_failure);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_crimson_500));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.bd_health_cold);
                healthText.setTextColor(context.getResources().getColor(R.color.bd_green_500));
                break;
        }
        // voltage
        if (voltage > 100) {
            // Readings above 100 are divided by 1000, so 4200 is shown as 4.2; readings of 100 or
            // below are shown unchanged.
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + context.getString(R.string.bd_mV), voltage / 1000f));
        } else {
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + context.getString(R.string.bd_mV), (float) voltage));
        }
        // temperature
        if (prefs.getStaticBoolean("KEY_TEMP_UNIT_C")) {
            temperatureText.setText(String.format(Locale.getDefault(), context.getString(R.string.bd_temp_unit_c), batteryTemperature));
        } else {
            temperatureText.setText(String.format(Locale.getDefault(), context.getString(R.string.bd_temp_unit_f), batteryTemperature * 1.8f + 32f));
        }

        // Any positive plug value counts as charging, and the rotation is restarted on each
        // broadcast. When unplugged, the animation is cleared before the icon is hidden.
        if (AppConstants.BATTERY_PLUGGED > 0) {
            chargingIcon.setVisibility(View.VISIBLE);
            Animation rotate;
            rotate = AnimationUtils.loadAnimation(context, R.anim.bd_anim_rotation_gi_for_charging);
            chargingIcon.startAnimation(rotate);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.GONE);
        }
        // Dock reuses the AC icon and text. Any other value, including -1, shows the battery icon
        // and the not-charging text.
        switch (AppConstants.BATTERY_PLUGGED) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                pluggedIcon.setVisibility(View.VISIBLE);
                pluggedIcon.setImageResource(R.drawable.bd_ic_charging_station);
                pluggedText.setText(R.string.bd_ac);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                pluggedIcon.setVisibility(View.VISIBLE);
                pluggedIcon.setImageResource(R.drawable.bd_ic_wireless);
                pluggedText.setText(R.string.bd_wireless_plugged);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                pluggedIcon.setVisibility(View.VISIBLE);
                pluggedIcon.setImageResource(R.drawable.bd_ic_usb);
                pluggedText.setText(R.string.bd_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                pluggedIcon.setVisibility(View.VISIBLE);
                pluggedIcon.setImageResource(R.drawable.bd_ic_charging_station);
                pluggedText.setText(R.string.bd_ac);
                break;
            default:
                pluggedIcon.setVisibility(View.VISIBLE);
                pluggedIcon.setImageResource(R.drawable.bd_ic_battery);
                pluggedText.setText(R.string.bd_not_charging);
                break;
        }
        // The threshold is compared in Celsius whatever unit is displayed: 50 or above turns the
        // text orange.
        if (batteryTemperature < 50) {
            temperatureText.setTextColor(context.getResources().getColor(R.color.bd_green_500));
        } else {
            temperatureText.setTextColor(context.getResources().getColor(R.color.bd_orange_500));
        }
    }

    /**
     * Defers loadStartTime by 500 ms on a new Handler bound to the calling thread.
     */
    private void scheduleTimerUpdate() {
        new Handler().postDelayed(this::loadStartTime, 500);
    }

    /**
     * Exceptions are printed and not rethrown, so adsView may remain null after this call.
     */
    private void loadNativeAd() {
        try {
            if (SystemUtils.isNetworkConnected(context)) {
                if (BillingDataSource.BillingDataSourceConstants.isShowAds(context)) {
                    adsView = ((AppCompatActivity) context).findViewById(R.id.ads_container_0);
                    adsView.showPlaceholder();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id; ids that match no case do nothing.
     */
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.action_button_right:
            case R.id.action_button_left:
                // With callBackHome the listener is told first, then ActivitySmartCharging is
                // started. The current activity is finished in either case.
                if (callBackHome) {
                    if (resultListener != null) {
                        resultListener.onDismiss();
                    }
                    Intent intentConfirm = new Intent(context, ActivitySmartCharging.class);
                    startActivitySafely(context, intentConfirm);
                }
                ((AppCompatActivity) context).finish();
                break;
            case R.id.dashboard_button:
                Intent intent = new Intent(context, ActivityBatteryMonitor.class);
                // These extras are passed to the battery monitor that opens; the current host is
                // not finished on this path.
                intent.putExtra("EXTRA_KILL_WHEN_FINISH", false);
                intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                startActivitySafely(context, intent);
                break;
        }

    }

    /**
     * Called 300 ms after showResult through a posted callback.
     */
    private void showButtonsForMode() {
        if (viewMode == 1 || viewMode == 2) {
            showActionButtons();
        }
    }

    /**
     * While plugged, the clock counts from KEY_HISTORY_TIME_START; otherwise it counts from
     * KEY_HISTORY_LAST_CHARGING_TIME.
     */
    private void loadStartTime() {
        if (AppConstants.BATTERY_PLUGGED > 0) {
            startTime = prefs.getStaticLong("KEY_HISTORY_TIME_START");
        } else {
            startTime = prefs.getStaticLong("KEY_HISTORY_LAST_CHARGING_TIME");
        }
        // A stored value of zero or less restarts the clock from now, so the next tick shows
        // 00:00:00.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * The hosts call this as they are destroyed: the clock stops and the ad is released.
     */
    public void release() {
        // Without this the ticker keeps reposting itself every second and keeps this object
        // reachable from the handler's queue.
        handler.removeCallbacks(clockTicker);
        if (adsView != null) {
            adsView.destroyAds();
        }
    }

    /**
     * Only the two monitor hosts register. The same receiver instance is registered for both
     * actions, so one unregisterReceiver call removes it from both.
     */
    public void registerReceivers() {
        if (context instanceof ActivityChargingMonitor || context instanceof ActivityBatteryMonitor) {
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            context.registerReceiver(batteryReceiver, new IntentFilter("UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    public void unregisterReceivers() {
        try {
            if (context instanceof ActivityChargingMonitor || context instanceof ActivityBatteryMonitor) {
                // Uses the same host checks as registerReceivers, so other hosts skip the call.
                context.unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notified from a left or right button click, only when callBackHome is true, before
     * ActivitySmartCharging starts and the host finishes.
     */
    public interface ResultListener {
        void onDismiss();
    }

    private ResultListener resultListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Hides a visible info panel so it can fade in again, and drops in the results frame. The info
     * panel then appears at 150 ms and the buttons at 300 ms; the message text is set at once,
     * before either delayed step runs.
     */
    public void showResult(String message) {
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
        }
        Animation animDropIn = AnimationUtils.loadAnimation(context, R.anim.bd_anim_drop_in);
        resultsPanel.setVisibility(View.VISIBLE);
        resultsPanel.startAnimation(animDropIn);
        showResultPanel();
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(this::showInfoPanel, 150);
        delayHandler.postDelayed(this::showButtonsForMode, 300);
        messageText.setText(message);
    }

    /**
     * In landscape the left button is centred vertically at the end, and the card is placed at its
     * start. In portrait the button is centred at the bottom and the card sits above it. Each
     * branch removes the other orientation's rules so that switching back and forth does not leave
     * conflicting rules.
     */
    public void updateLayoutForOrientation() {
        boolean orientationIsLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        RelativeLayout.LayoutParams cardContainerParams = (RelativeLayout.LayoutParams) cardContainer.getLayoutParams();
        if (orientationIsLandscape) {
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            leftParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            cardContainerParams.removeRule(RelativeLayout.ABOVE);
            cardContainerParams.addRule(RelativeLayout.START_OF, leftButton.getId());
        } else {
            leftParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            leftParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            cardContainerParams.removeRule(RelativeLayout.START_OF);
            cardContainerParams.addRule(RelativeLayout.ABOVE, leftButton.getId());
        }
        // Setting the params again makes each view pick up the changed rules on the next layout
        // pass.
        leftButton.setLayoutParams(leftParams);
        cardContainer.setLayoutParams(cardContainerParams);
    }

    /**
     * Does nothing when no ad view was set; any exception is logged with its message and not
     * rethrown.
     */
    public void hideAdPlaceholder() {
        try {
            if (adsView != null) {
                adsView.hidePlaceholder();
            }
        } catch (Exception ex) {
            Log.i(logTag, "Exception = " + ex.getMessage());
        }
    }

    /**
     * Passes the log tag and both flags to the ad view; any exception is logged with its message
     * and not rethrown.
     */
    public void showAd(boolean preferMeta, boolean metaEnabled) {
        try {
            adsView.loadAds(logTag, preferMeta, metaEnabled);
        } catch (Exception ex) {
            Log.i(logTag, "Exception = " + ex.getMessage());
        }
    }

    /**
     * A null intent is ignored; any other intent is started with the given context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
