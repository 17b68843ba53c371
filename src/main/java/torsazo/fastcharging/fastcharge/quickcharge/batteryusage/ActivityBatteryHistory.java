/*
 * Shows the last stored charging session, live battery readings, a pie chart of session counts by
 * status and a scrollable history list, and opens a detail card for whichever tile is tapped.
 * Stored data flows from PreferenceStore through refreshData into updateStatistics, updatePieChart
 * and reloadHistoryItems. Live data flows from the BATTERY_CHANGED receiver into fields that
 * updateBatteryDisplay formats. A tap goes through onMenuClick and selectMode, then either
 * straight to updateCardByMode or through an interstitial first. The shared selectedMode decides
 * which card opens and which refreshed value is pushed into that open card. onCreate must read the
 * intent extras before building views, and open the preferences before refreshData.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batteryusage;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.SplashScreenActivity;
import torsazo.fastcharging.fastcharge.quickcharge.batterymonitor.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;
import torsazo.fastcharging.fastcharge.quickcharge.view.RoundCornerProgressBar;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import consent.ConsentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import helper.ChargeStatusHelper;
import helper.MonitorLaunchHelper;

import adapter.HistoryListAdapter;

import model.BatteryHistoryItem;

import comparator.HistoryItemComparator;

import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

import app.device.FontProvider;
import app.device.SystemUtils;
import util.BatteryUtils;

import config.PrefsHelper;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

/**
 * Implements OnChartValueSelectedListener so that taps on pie slices reach onValueSelected and
 * onNothingSelected; setupPieChart registers this activity as the chart's listener.
 */
public class ActivityBatteryHistory extends BaseActivity implements OnChartValueSelectedListener {
    private final String TAG = "CM_BatteryUsage";
    /**
     * Time in milliseconds of the last exit attempt that tryExit accepted; another attempt within
     * 500 ms of it is ignored.
     */
    long lastExitCheck;
    private PreferenceStore preferences;
    private FontProvider fontHelper;
    private PieChart pieChart;
    private TextView statusView;
    private TextView healthyCountView;
    private TextView normalCountView;
    private TextView overCountView;
    private TextView startClockView;
    private TextView startDayView;
    private TextView elapsedTimeView;
    private ImageView statusIconView;
    private TextView modeView;
    private ImageView modeIconView;
    private TextView startPercentView;
    private TextView endPercentView;
    private TextView startTimeView;
    private TextView endTimeView;
    private RoundCornerProgressBar chargeProgressBar;
    private TextView chargeDurationView;
    private TextView fullChargeTimeView;
    private TextView overchargeTimeView;
    private TextView percentView;
    private TextView rateView;
    private TextView healthView;
    private TextView percentTextView;
    private TextView voltageView;
    private TextView temperatureView;
    private ImageView pluggedIconView;
    private ProgressWaveView waveView;
    /**
     * Largest session total the pie chart has been built for; updatePieChart rebuilds the chart
     * only when the total grows beyond this.
     */
    private int lastTotalCount = 0;

    /**
     * The three session counts are read from preferences in updateStatistics and feed the count
     * labels, the pie chart, the count card and the slice percentages.
     */
    private int healthyCount = 0;
    private int normalCount = 0;
    private int overCount = 0;
    /**
     * Comes from EXTRA_SHOW_BUTTON_SETTING and defaults to false. Besides showing the settings
     * button, a false value sends card taps through the interstitial and skips the remote config
     * fetch.
     */
    private boolean showSettingButton = false;
    /**
     * True from the moment an interstitial is requested until onAdReady runs on a live activity;
     * while it is true, tryExit does nothing.
     */
    private boolean adPending;
    private ImageView pieIconView;
    private TextView pieCountView;
    /**
     * End time of the last stored session in epoch milliseconds; timerRunnable measures elapsed
     * time from it, and updateStatistics derives the start time by subtracting the stored
     * duration.
     */
    private long chargeEndTime;
    private ImageView pieSliceIconView;
    /**
     * Temperature already divided by ten, so a raw extra of 312 is stored as 31.2.
     */
    private float temperature = 0;
    private int batteryLevel = 0;
    /**
     * Starts at 0 so that the first broadcast from a plugged device counts as a change and
     * schedules a data reload.
     */
    private int pluggedState = 0;
    private int voltage = 0;
    private int batteryHealth = 0;
    /**
     * Comes from EXTRA_IS_CAN_CALL_BACK_HOME, default true. It controls whether live battery
     * values are displayed, whether exit opens the splash screen, whether the back-home button is
     * visible and whether the resume ad is turned off.
     */
    private boolean canCallBackHome = true;

    private ConsentHelper consentHelper;
    private View listOverlayView;
    private View detailOverlay;
    private RecyclerView historyRecycler;
    private HistoryListAdapter historyAdapter;
    /**
     * The same list instance is handed to HistoryListAdapter in initViews, so reloadHistoryItems
     * must clear and refill it in place rather than replace it, or the adapter would keep showing
     * the old list.
     */
    private final ArrayList historyItems = new ArrayList();
    /**
     * -1 means no card has been chosen yet. Values 0 to 18 select a card in updateCardByMode, and
     * the update methods compare against this value to push fresh text into a card that is already
     * open.
     */
    public int selectedMode = -1;
    /**
     * These cached strings, colors and resource ids are computed by updateBatteryDisplay and
     * updateStatistics, and reused by the show*Card methods so that opening a card needs no
     * recomputation.
     */
    private String percentText;
    private int percentColor;
    private String healthLabel;
    private int healthColor;
    private String voltageText;
    private String temperatureText;
    private int temperatureColor;
    /**
     * Set by the battery receiver when the plug state changes, and cleared as soon as the delayed
     * refresh is posted, so one change schedules exactly one reload.
     */
    private boolean refreshPending;
    private String statusText;
    private int statusColor;
    private int statusIconRes;
    private int statusTextRes;
    private String elapsedText;
    /**
     * Created only once a valid session exists; updateStatistics treats a non-null handler as
     * proof that the ticking timer has already been started.
     */
    private Handler timerHandler;
    private String modeText;
    private int modeIconRes;
    private String chargedPercentText;
    private String rateText;
    private int rateColor;
    private String chargeDurationText;
    private String startDateText;

    private FirebaseRemoteConfig remoteConfig;
    private int versionCode;

    /**
     * Both helpers are created at the end of onCreate, after the first refreshData; selectedMode
     * is still -1 then, so that pass never reaches cardHelper.
     */
    private MonitorLaunchHelper monitorLaunchHelper;

    private ChargeStatusHelper cardHelper;
    private View emptyIconView;
    private View emptyTextView;
    private View overchargeContainer;

    /**
     * Created lazily the first time a plug-state change has to schedule a refresh.
     */
    private Handler delayHandler;

    // Shows the time elapsed since the last charge ended, ticking every second.
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: an elapsed time of 3,725,000 ms gives 3725 s, hence 62 minutes and 5 s,
            // hence 1 hour and 2 minutes, shown as 01:02:05. Hours are not wrapped at 24, so 100
            // hours prints as 100:00:00.
            long end = chargeEndTime;
            long now = System.currentTimeMillis();
            long elapsed = now - end;
            int totalSeconds = (int) (elapsed / 1000);
            int minutes = totalSeconds / 60;
            int secs = totalSeconds % 60;
            int hours = minutes / 60;
            int mins = minutes % 60;
            elapsedText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mins, secs);
            elapsedTimeView.setText(elapsedText);
            // Mode 8 is the time card, so while it is open its value is refreshed on every tick.
            if (selectedMode == 8) {
                cardHelper.updateText(elapsedText);
            }
            // The runnable re-posts itself every second for as long as the activity lives; only
            // onDestroy removes it.
            timerHandler.postDelayed(this, 1000L);
        }
    };
    private Handler overlayHandler;
    /**
     * One listener is shared by every tappable tile and button; onMenuClick tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = v -> ActivityBatteryHistory.this.onMenuClick(v);
    /**
     * Posted 200 ms after an interstitial completes, through scheduleUpdate(true), and removed in
     * onDestroy if it is still pending.
     */
    Runnable overlayRunnable = () -> ActivityBatteryHistory.this.updateCardByMode();

    /**
     * Whether the phone counts as unlocked; the remote config fetch and the ad loading in
     * onUnlocked wait until it is true.
     */
    private boolean unlocked = true;
    private UserPresentReceiver userPresentReceiver;

    /**
     * Registered in onStart and unregistered in onStop. Because BATTERY_CHANGED is a sticky
     * broadcast, registering delivers the current state at once, so the readings fill in without
     * waiting for a change.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras carries no readings, so it is dropped before any field is
            // touched.
            if (context == null || getApplicationContext() == null || intent.getExtras() == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                // A missing plugged extra reads as -1, which differs from any real state and
                // therefore also marks a reload.
                int newPlugged = intent.getIntExtra("plugged", -1);
                if (pluggedState != newPlugged) {
                    refreshPending = true;
                    pluggedState = newPlugged;
                }
                // A missing level or health extra reads as 0. Health 0 matches none of the cases
                // in updateBatteryDisplay, so the previous label and color stay in place.
                batteryLevel = intent.getIntExtra("level", 0);
                temperature = (float) intent.getIntExtra("temperature", 0) / 10.0f;
                voltage = intent.getIntExtra("voltage", 0);
                batteryHealth = intent.getIntExtra("health", 0);
            }
            // When the activity was opened with canCallBackHome false, the fields are still
            // updated here but the live section is not redrawn.
            if (canCallBackHome) {
                updateBatteryDisplay();
            }
            if (refreshPending) {
                refreshPending = false;
                if (delayHandler == null) {
                    delayHandler = new Handler();
                }
                // The reload runs one second after the plug change. A second change within that
                // second posts a second reload, which simply repeats the same work.
                delayHandler.postDelayed(delayedRefresh, 1000L);
            }
        }
    };
    /**
     * Runs refreshData on the main thread from delayHandler; onDestroy removes it if it has not
     * yet run.
     */
    private final Runnable delayedRefresh = () -> ActivityBatteryHistory.this.refreshData();

    /**
     * Mode 6: the charging-mode card, using the icon and label chosen in updateStatistics.
     */
    private void showChargingModeCard() {
        cardHelper.showDetail(modeIconRes, 2131951819, modeText, ContextCompat.getColor(this, 2131099798), 2131951833);
    }

    /**
     * Mode 11: the rate card, which uses the signed per-hour text and the color that reflects the
     * charge direction.
     */
    private void showRateCard() {
        cardHelper.showDetail(2131231311, 2131951827, rateText, rateColor, 2131951828);
    }

    // Shows the detail card directly, or after an interstitial when ads are enabled.
    private void requestShowCard() {
        // With ads enabled or the settings button hidden, the card waits for the interstitial
        // callback. adPending stays true until onAdReady runs, and tryExit ignores calls
        // meanwhile.
        if (consentHelper.isAdsEnabled() || !showSettingButton) {
            adPending = true;
            // onAdReady runs once the interstitial flow is over and opens the card after a 200 ms
            // delay.
            AdManager.getInstance().showInterstitial(this::onAdReady);
        } else {
            // Without the interstitial the card opens at once, on the same call stack.
            scheduleUpdate(false);
        }
    }

    // With no session stored there is no item to show, so no card opens.
    private void refreshItemCard() {
        if (historyItems.isEmpty()) return;
        // selectedIndex is the position of the last history list click.
        cardHelper.showHistoryDetail(selectedMode, (BatteryHistoryItem) historyItems.get(selectedIndex));
    }

    /**
     * Maps selectedMode to its card; -1 and any value outside 0 to 18 fall through the switch and
     * show nothing. Modes 12 to 16 share one handler, which passes the mode on so the helper can
     * tell the five tiles apart.
     */
    private void updateCardByMode() {
        switch (this.selectedMode) {
            case 0:
                this.showSessionCountsCard();
                return;
            case 1:
                this.showPercentCard();
                return;
            case 2:
                this.showBatteryHealthCard();
                return;
            case 3:
                this.showTemperatureCard();
                return;
            case 4:
                this.showVoltageCard();
                return;
            case 5:
                this.showPluggedStatusCard();
                return;
            case 6:
                this.showChargingModeCard();
                return;
            case 7:
                this.showStartedCard();
                return;
            case 8:
                this.showTimeCard();
                return;
            case 9:
                this.showFullChargeCard();
                return;
            case 10:
                this.showOverchargeCard();
                return;
            case 11:
                this.showRateCard();
                return;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                this.refreshItemCard();
                return;
            case 17:
                // Mode 17 is only set by a click on a history list item, so selectedIndex points
                // at that item.
                this.showSelectedItemCard();
                return;
            case 18:
                // Mode 18 opens the full history list overlay instead of a detail card.
                this.showHistoryList();
                return;
        }
    }

    private void showSelectedItemCard() {
        monitorLaunchHelper.showItem((BatteryHistoryItem) historyItems.get(selectedIndex));
    }

    private void showTimeCard() {
        cardHelper.showDetail(2131231323, 2131952262, elapsedText, ContextCompat.getColor(this, 2131099798), 2131951980);
    }

    private void showSessionCountsCard() {
        cardHelper.showCountDetail(normalCount, healthyCount, overCount);
    }

    private void showHistoryList() {
        if (this.historyItems.isEmpty()) {
            // The empty placeholders depend on the list contents at the moment the overlay opens;
            // they are not updated when reloadHistoryItems later changes the list.
            this.emptyIconView.setVisibility(View.VISIBLE);
            this.emptyTextView.setVisibility(View.VISIBLE);
        } else {
            this.emptyIconView.setVisibility(View.GONE);
            this.emptyTextView.setVisibility(View.GONE);
        }
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.layout_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detail layer underneath is hidden only after the fade-in has finished, so
                // there is never a frame with neither layer visible.
                detailOverlay.setVisibility(View.GONE);
                listOverlayView.clearAnimation();
            }
        });
        listOverlayView.setVisibility(View.VISIBLE);
        listOverlayView.startAnimation(anim);
        // Each time the list opens, it scrolls back to the newest entry, position 0 of the sorted
        // list.
        this.historyRecycler.smoothScrollToPosition(0);
        // Ad-free users get the banner slot hidden; everyone else gets a banner loaded into the
        // list's container.
        if (BatteryUtils.isAdFree(this)) {
            this.findViewById(2131362187).setVisibility(View.INVISIBLE);
        } else {
            AdManager.getInstance().loadBanner(this, "ActivityBatteryHistory", null, (RelativeLayout) this.findViewById(2131362993));
        }
    }

    /**
     * Releases the ad manager before leaving for the monitor screen. The extra is set to false so
     * that the monitor screen is opened in the same no-home mode.
     */
    private void launchBatteryMonitor() {
        AdManager.getInstance().release();
        Intent intent = new Intent(this, ActivityBatteryMonitor.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        // NEW_TASK lets the monitor start as its own task, independent of this activity's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(this, intent);
    }

    /**
     * Called at the end of onCreate and again by UserPresentReceiver; it does nothing while the
     * phone is still locked.
     */
    private void onUnlocked() {
        if (unlocked) {
            initRemoteConfig();
        }
    }

    /**
     * true delays the card by 200 ms using a lazily created handler, giving the interstitial time
     * to close first; false opens the card immediately.
     */
    private void scheduleUpdate(boolean delayed) {
        if (delayed) {
            if (overlayHandler == null) {
                overlayHandler = new Handler();
            }
            overlayHandler.postDelayed(overlayRunnable, 200L);
        } else {
            this.updateCardByMode();
        }
    }

    /**
     * Formats the latest receiver readings into texts and colors, updates the live views and
     * pushes the matching value into any open card for modes 1 to 4. Example: a level of 15 gives
     * "15%" in the low-level color, because 20 and below take the first color and 21 and above
     * take the second.
     */
    private void updateBatteryDisplay() {
        percentText = String.format(Locale.getDefault(), "%d%%", batteryLevel);
        if (batteryLevel <= 20) {
            percentColor = ContextCompat.getColor(this, 2131099776);
        } else {
            percentColor = ContextCompat.getColor(this, 2131099817);
        }
        percentTextView.setText(percentText);
        // The wave view takes the raw 0 to 100 level as its progress and is tinted with the same
        // color as the percentage.
        waveView.setProgress(batteryLevel);
        waveView.setWaveColor(percentColor);
        if (selectedMode == 1) {
            cardHelper.updateTextWithColor(percentText, percentColor);
        }
        // Good, cold and unknown share one color; dead, over-voltage, overheat and unspecified
        // failure share the other. A value that matches no case keeps whatever label and color an
        // earlier call set.
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthLabel = getString(2131951759);
                healthColor = ContextCompat.getColor(this, 2131099798);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthLabel = getString(2131951760);
                healthColor = ContextCompat.getColor(this, 2131099843);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthLabel = getString(2131951761);
                healthColor = ContextCompat.getColor(this, 2131099798);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthLabel = getString(2131951764);
                healthColor = ContextCompat.getColor(this, 2131099843);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthLabel = getString(2131951765);
                healthColor = ContextCompat.getColor(this, 2131099843);
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthLabel = getString(2131951957);
                healthColor = ContextCompat.getColor(this, 2131099798);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthLabel = getString(2131951956);
                healthColor = ContextCompat.getColor(this, 2131099843);
                break;
        }
        healthView.setText(healthLabel);
        healthView.setTextColor(healthColor);
        if (selectedMode == 2) {
            cardHelper.updateTextWithColor(healthLabel, healthColor);
        }
        // Readings above 100 are divided by 1000 before printing, so 4200 becomes 4.2. Readings of
        // 100 or below are printed unscaled.
        if (voltage > 100) {
            voltageText = String.format(Locale.getDefault(), "%.1f" + getString(2131952471), (float) voltage / 1000);
        } else {
            voltageText = String.format(Locale.getDefault(), "%.1f" + getString(2131952471), (float) voltage);
        }
        voltageView.setText(voltageText);
        if (selectedMode == 4) {
            cardHelper.updateText(voltageText);
        }
        // KEY_TEMP_UNIT_C selects Celsius; otherwise the value goes through
        // SystemUtils.celsiusToFahrenheit. The color threshold always uses Celsius: below 45.0
        // one color, 45.0 and above the other.
        if (preferences.getBoolean("KEY_TEMP_UNIT_C")) {
            temperatureText = String.format(Locale.getDefault(), getString(2131952301), (double) temperature);
        } else {
            temperatureText = String.format(Locale.getDefault(), getString(2131952302), SystemUtils.celsiusToFahrenheit(temperature));
        }
        if (temperature < 45.0f) {
            temperatureColor = ContextCompat.getColor(this, 2131099798);
        } else {
            temperatureColor = ContextCompat.getColor(this, 2131099843);
        }
        temperatureView.setText(temperatureText);
        if (selectedMode == 3) {
            cardHelper.updateTextWithColor(temperatureText, temperatureColor);
        }
        // Any positive plug state shows the animated plug icon. The scale animation is restarted
        // on every broadcast while plugged, and cleared as soon as the device is unplugged.
        if (pluggedState > 0) {
            pluggedIconView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale_infinite);
            pluggedIconView.startAnimation(anim);
        } else {
            pluggedIconView.clearAnimation();
            pluggedIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the merged history by passing 100 to both the charge and discharge history reads,
     * then sorting everything with HistoryItemComparator. The adapter check matters only if this
     * runs before initViews has created the adapter.
     */
    private void reloadHistoryItems() {
        historyItems.clear();
        historyItems.addAll(preferences.getChargeHistory(100));
        historyItems.addAll(preferences.getDischargeHistory(100));
        Collections.sort(historyItems, new HistoryItemComparator());
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When ads are already enabled, or the settings button is hidden, the banner loads straight
     * away and no fetch happens. Otherwise remote config decides, in onRemoteConfigFetched,
     * whether ads get enabled. Any exception during setup is swallowed, so a failure simply leaves
     * ads off.
     */
    private void initRemoteConfig() {
        if ((consentHelper != null && consentHelper.isAdsEnabled()) || !showSettingButton) {
            showBanner();
            return;
        }
        try {
            PrefsHelper.init(this);
            try {
                // If the package lookup fails, versionCode stays 0, which makes any positive
                // remote version look newer than the installed one.
                this.versionCode = this.getApplicationContext().getPackageManager().getPackageInfo(
                        this.getApplicationContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L).build();
            this.remoteConfig.setConfigSettingsAsync(settings);
            // fetch(0L) asks for values regardless of the one-hour minimum interval set above.
            // Registering the listener with this activity detaches it when the activity stops.
            this.remoteConfig.fetch(0L).addOnCompleteListener(this, this::onRemoteConfigFetched);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the launch extras into flags; each flag keeps its default when the intent has no
     * extras. The keyguard state is read first so that a caller's claim of "locked" can be checked
     * against the real lock screen.
     */
    private void readIntentExtras() {
        boolean keyguardLocked = ((KeyguardManager) getSystemService("keyguard")).inKeyguardRestrictedInputMode();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            unlocked = extras.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = extras.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        // In home-capable mode the resume ad is turned off and, when a SettingsManager instance
        // exists, restart(0L, true) is called on it.
        if (canCallBackHome) {
            BatteryUtils.setResumeAdEnabled(false);
            if (SettingsManager.getInstance() != null) {
                SettingsManager.getInstance().restart(0L, true);
            }
        }
        // A caller may pass locked, but if no keyguard is actually showing the phone counts as
        // unlocked anyway.
        if (!unlocked) {
            unlocked = !keyguardLocked;
        }
        if (!unlocked) {
            // Waits for the user to unlock the phone before loading ads.
            userPresentReceiver = new UserPresentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_PRESENT");
            // This receiver stays registered until onDestroy, so every unlock while the activity
            // is alive triggers onUnlocked again.
            registerReceiver(userPresentReceiver, filter);
        }
    }

    /**
     * Closes the topmost layer first: the detail card, then the monitor item view, then the
     * history list. Only when none of them was open does the activity leave. openSplash is true
     * for the on-screen exit button and false for the system back gesture.
     */
    private void tryExit(boolean openSplash) {
        long current = System.currentTimeMillis();
        // Calls arriving within 500 ms of an accepted one, or while an interstitial is pending, do
        // nothing and do not move lastExitCheck.
        if (current - lastExitCheck < 500L || adPending) {
            return;
        }
        lastExitCheck = current;
        if (cardHelper.dismiss() || monitorLaunchHelper.dismiss() || this.hideHistoryList()) {
            return;
        }
        if (openSplash) {
            exitToSplash();
        } else {
            finish();
        }
    }

    /**
     * The mode is stored before the card is requested, because updateCardByMode reads it either
     * now or after the ad delay.
     */
    private void selectMode(int mode) {
        this.selectedMode = mode;
        if (BatteryUtils.isAdFree(this)) {
            this.scheduleUpdate(false);
        } else {
            this.requestShowCard();
        }
    }

    /**
     * updateStatistics must run before updatePieChart, because it loads the counts the chart uses.
     * An exception in any step stops the remaining steps and is swallowed, so the screen may be
     * left partly updated.
     */
    private void refreshData() {
        try {
            this.updateStatistics();
            this.updatePieChart();
            this.reloadHistoryItems();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the list overlay was open and has now been closed, which tells tryExit the
     * back action was used up. The detail layer is made visible before the list fades out, so it
     * is already there underneath.
     */
    private boolean hideHistoryList() {
        if (this.listOverlayView.getVisibility() == View.VISIBLE) {
            this.detailOverlay.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.layout_fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listOverlayView.clearAnimation();
                }
            });
            this.listOverlayView.setVisibility(View.GONE);
            this.listOverlayView.startAnimation(anim);
            return true;
        }
        return false;
    }

    /**
     * Enables ads when show_smart_charging is true or the remote key_update_version_code is above
     * the installed version. Example: installed 10 and remote 12 means the app is not up to date,
     * so ads are enabled and the banner loads even if show_smart_charging is false.
     */
    private void onRemoteConfigFetched(Task task) {
        try {
            if (task.isSuccessful()) {
                this.remoteConfig.activate();
                boolean showSmartCharging = this.remoteConfig.getBoolean("show_smart_charging");
                long newVersion = this.remoteConfig.getLong("key_update_version_code");
                boolean isUpToDate = (long) this.versionCode >= newVersion;
                if (this.consentHelper != null) {
                    this.consentHelper.setAdsEnabled(showSmartCharging || !isUpToDate);
                }

                // For a new user on an outdated version, the three flags are written once;
                // afterwards KEY_CHECK_NEW_FEATURE is true, and that stops them from being written
                // again.
                if (this.preferences != null & !isUpToDate && !this.preferences.getBoolean("KEY_CHECK_NEW_FEATURE") && (this.consentHelper != null && this.consentHelper.isNewUser())) {
                    this.preferences.putBoolean("KEY_CHECK_NEW_FEATURE", true);
                    this.preferences.putBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                    this.preferences.putBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                }
                if (showSmartCharging || !isUpToDate) {
                    this.showBanner();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens settings with EXTRA_SETTING_HIGHLIGHT set to 1.
     */
    private void openSettings(View v) {
        Intent intent = new Intent(this.getApplicationContext(), ActivitySetting.class);
        intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
        startActivitySafely(this, intent);
    }

    /**
     * Index into historyItems of the last clicked list row; cards 12 to 17 read it.
     */
    private int selectedIndex;

    /**
     * A list row click always opens card 17 for that row, going through the same ad gating as the
     * tiles.
     */
    private void onHistoryItemClicked(int index) {
        this.selectedIndex = index;
        this.selectMode(17);
    }

    /**
     * Time of the last accepted tap; a tap within 500 ms of it is dropped before its id is even
     * looked at.
     */
    private long lastClickTime;

    /**
     * Maps each clickable view id to an action; most select a card mode, and two different ids
     * both map to mode 10. Unknown ids fall through without effect, and any exception thrown by an
     * action is swallowed.
     */
    private void onMenuClick(View view) {
        try {
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            int id = view.getId();
            switch (id) {
                case 2131362012:
                    // This button exits through tryExit, so any open card or list is closed first.
                    this.tryExit(true);
                    return;
                case 2131362018:
                    this.selectMode(2);
                    return;
                case 2131362021:
                    this.selectMode(1);
                    return;
                case 2131362023:
                    this.launchBatteryMonitor();
                    return;
                case 2131362035:
                    this.selectMode(3);
                    return;
                case 2131362039:
                    this.selectMode(4);
                    return;
                case 2131362059:
                    this.selectMode(11);
                    return;
                case 2131362116:
                    this.selectMode(8);
                    return;
                case 2131362132:
                    // This button leaves immediately through exitToSplash, without the layer
                    // checks or the debounce in tryExit.
                    this.exitToSplash();
                    return;
                case 2131362049:
                    this.selectMode(9);
                    return;
                case 2131362050:
                    this.selectMode(18);
                    return;
                case 2131362051:
                case 2131362052:
                    this.selectMode(10);
                    return;
                case 2131362053:
                    this.selectMode(5);
                    return;
                case 2131362054:
                    this.selectMode(7);
                    return;
                case 2131362056:
                    this.selectMode(6);
                    return;
                case 2131362057:
                    this.selectMode(0);
                    return;
                case 2131362101:
                    this.selectMode(12);
                    return;
                case 2131362102:
                    this.selectMode(14);
                    return;
                case 2131362103:
                    this.selectMode(13);
                    return;
                case 2131362104:
                    this.selectMode(16);
                    return;
                case 2131362105:
                    this.selectMode(15);
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The ready flag is not consulted: the card is shown either way. If the activity is finishing
     * or destroyed, nothing runs and adPending stays true.
     */
    private void onAdReady(boolean ready) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.scheduleUpdate(true);
            this.adPending = false;
        }
    }

    /**
     * Loads a native ad into the container that initViews hides for ad-free users.
     */
    private void showBanner() {
        AdManager.getInstance().loadNative(this, "ActivityBatteryHistory", findViewById(2131362189), null, 0, null);
    }

    /**
     * Reads the stored counts and the last session from preferences, formats every summary label,
     * and pushes the fresh value into the open card for modes 0, 5, 7, 6, 10, 11 and 9.
     */
    private void updateStatistics() {
        this.healthyCount = preferences.getInt("KEY_STATUS_HEALTHY");
        this.normalCount = preferences.getInt("KEY_STATUS_NORMAL");
        this.overCount = preferences.getInt("KEY_STATUS_OVER");

        this.healthyCountView.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        this.normalCountView.setText(String.format(Locale.getDefault(), "%d", normalCount));
        this.overCountView.setText(String.format(Locale.getDefault(), "%d", overCount));
        if (selectedMode == 0) {
            cardHelper.showCountDetail(normalCount, healthyCount, overCount);
        }

        // Stored status 0, 1 and 2 each get their own text, color, icon and description; any other
        // value shows the placeholder set.
        int status = this.preferences.getInt("KEY_HISTORY_LAST_CHARGING_STATUS");
        switch (status) {
            case 0:
                this.statusText = getString(2131951814);
                this.statusColor = ContextCompat.getColor(this, 2131099798);
                this.statusIconRes = 2131231278;
                this.statusTextRes = 2131952274;
                break;
            case 1:
                this.statusText = getString(2131951815);
                this.statusColor = ContextCompat.getColor(this, 2131099775);
                this.statusIconRes = 2131231303;
                this.statusTextRes = 2131952275;
                break;
            case 2:
                this.statusText = getString(2131951816);
                this.statusColor = ContextCompat.getColor(this, 2131099776);
                this.statusIconRes = 2131231304;
                this.statusTextRes = 2131952276;
                break;
            default:
                this.statusText = getString(2131952149);
                this.statusColor = ContextCompat.getColor(this, 2131099798);
                this.statusIconRes = 2131231305;
                this.statusTextRes = 2131952149;

        }

        this.statusIconView.setImageResource(this.statusIconRes);
        this.statusView.setText(this.statusText);
        this.statusView.setTextColor(this.statusColor);
        // Mode 5, the plugged-status card, shows these values.
        if (selectedMode == 5) {
            cardHelper.updateStatus(statusIconRes, statusText, statusColor, statusTextRes);
        }

        // A negative start or end level is treated as "no level recorded", which switches the
        // level, rate and progress sections to placeholders.
        int startLevel = this.preferences.getInt("KEY_HISTORY_LEVEL_START_CHARGE");
        int endLevel = this.preferences.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
        chargeEndTime = preferences.getLong("KEY_HISTORY_LAST_CHARGING_TIME");
        long duration = this.preferences.getLong("KEY_HISTORY_DURATION");

        // Example: an end time of 10:00 with a stored duration of 90 minutes gives a start time of
        // 08:30, and that start time is what the start clock and day labels show.
        long start = this.chargeEndTime - duration;
        if (chargeEndTime > 0 && startLevel >= 0 && endLevel >= 0) {
            // The timer is started only the first time valid data appears; later refreshes reuse
            // the running timer, which reads chargeEndTime afresh on every tick.
            if (timerHandler == null) {
                timerHandler = new Handler();
                timerHandler.postDelayed(timerRunnable, 0L);
            }
            startClockView.setText(SystemUtils.formatTime(start));
            startDayView.setText(BatteryUtils.formatDay(start));
            startDateText = BatteryUtils.formatFullDate(start);
        } else {
            // With no valid session, the elapsed label gets the placeholder and the timer is not
            // started.
            elapsedText = getString(2131952149);
            elapsedTimeView.setText(this.elapsedText);
            startClockView.setText(2131952149);
            startDayView.setText(2131952149);
            startDateText = getString(2131952149);
        }

        if (selectedMode == 7) {
            cardHelper.updateText(startDateText);
        }

        // Labels follow the mode the service stores for the last session: AC, USB, WIRELESS or
        // DOCK. Anything else, including NA, shows the placeholder.
        switch (String.valueOf(this.preferences.getString("KEY_HISTORY_LAST_CHARGING_MODE"))) {
            default:
                modeText = getString(2131952149);
                modeIconRes = 2131231307;
                break;
            case "WIRELESS":
                this.modeText = "WIRELESS";
                this.modeIconRes = 2131231266;
                break;
            case "USB":
                this.modeText = "USB";
                this.modeIconRes = 2131231334;
                break;
            case "AC":
                this.modeText = "AC";
                this.modeIconRes = 2131231249;
                break;
            case "DOCK":
                this.modeText = "DOCK";
                this.modeIconRes = 2131231246;
        }

        this.modeIconView.setImageResource(this.modeIconRes);
        this.modeView.setText(this.modeText);
        if (selectedMode == 6) {
            cardHelper.updateIconAndValue(modeIconRes, modeText);
        }

        // Example: charging from 30 to 80 gives +50, shown as "+50%". Draining from 80 to 60 gives
        // -20, shown as "-20%", because %d already prints the minus sign, which is why only the
        // non-negative format adds "+".
        int deltaLevel = endLevel - startLevel;
        if (startLevel >= 0 && endLevel >= 0) {
            this.chargedPercentText = String.format(Locale.getDefault(), deltaLevel < 0 ? "%d%%" : "+%d%%", deltaLevel);
            double ratePerHour = BatteryUtils.ratePerHour(deltaLevel, duration);
            // The hourly rate from BatteryUtils.ratePerHour follows the same sign rule.
            this.rateText = String.format(Locale.getDefault(), ratePerHour < 0.0 ? "%.1f%% /h" : "+%.1f%% /h", ratePerHour);
            this.startPercentView.setText(String.format(Locale.getDefault(), "%d%%", startLevel));
            this.endPercentView.setText(String.format(Locale.getDefault(), "%d%%", endLevel));
            this.chargeProgressBar.setProgress((float) startLevel);
            this.chargeProgressBar.setSecondaryProgress((float) endLevel);
            // The three bar segments always add up to 100. When draining from 80 to 60, the
            // segments are 60 kept, 20 lost and 20 empty. When charging from 30 to 80, they are 30
            // already present, 50 gained and 20 empty.
            if (deltaLevel < 0) {
                this.chargeProgressBar.setProgress((float) endLevel);
                this.chargeProgressBar.setProgressColor(ContextCompat.getColor(this, 2131099811));
                this.chargeProgressBar.setSecondaryProgress((float) (-deltaLevel));
                this.chargeProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, 2131099814));
                this.chargeProgressBar.setThreeProgress((float) (100 - startLevel));
                this.startPercentView.setTextColor(ContextCompat.getColor(this, 2131099814));
                this.endPercentView.setTextColor(ContextCompat.getColor(this, 2131099814));
                this.rateColor = ContextCompat.getColor(this, 2131099814);
            } else {
                this.chargeProgressBar.setProgress((float) startLevel);
                this.chargeProgressBar.setProgressColor(ContextCompat.getColor(this, 2131099811));
                this.chargeProgressBar.setSecondaryProgress((float) deltaLevel);
                this.chargeProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, 2131099813));
                this.chargeProgressBar.setThreeProgress((float) (100 - endLevel));
                this.startPercentView.setTextColor(ContextCompat.getColor(this, 2131099798));
                this.endPercentView.setTextColor(ContextCompat.getColor(this, 2131099798));
                this.rateColor = ContextCompat.getColor(this, 2131099798);
            }
        } else {
            // With no recorded levels, the rate and percent fall back to the placeholder in the
            // neutral color.
            this.startPercentView.setText(2131952149);
            this.endPercentView.setText(2131952149);
            this.chargedPercentText = getString(2131952149);
            this.rateText = getString(2131952149);
            this.rateColor = ContextCompat.getColor(this, 2131099798);
        }

        this.percentView.setText(this.chargedPercentText);
        this.rateView.setText(this.rateText);
        this.percentView.setTextColor(this.rateColor);
        this.rateView.setTextColor(this.rateColor);

        if (selectedMode == 10) {
            cardHelper.updateTextWithColor(chargedPercentText, rateColor);
        }
        if (selectedMode == 11) {
            cardHelper.updateTextWithColor(rateText, rateColor);
        }

        // Without a complete session, the bar is reset to 0, 0 and 100, which shows an entirely
        // empty bar, and the overcharge row is hidden.
        if (this.chargeEndTime <= 0 || startLevel < 0 || endLevel < 0) {
            this.startTimeView.setText(2131952149);
            this.endTimeView.setText(2131952149);
            this.chargeProgressBar.setProgress(0.0F);
            this.chargeProgressBar.setSecondaryProgress(0.0F);
            this.chargeProgressBar.setThreeProgress(100.0F);
            this.overchargeContainer.setVisibility(View.GONE);
            chargeDurationText = getString(2131952149);
        } else {
            this.chargeDurationText = SystemUtils.formatDuration(duration);
            // When the session and the current moment fall on the same day, only clock times are
            // shown; otherwise the date is included as well.
            if (SystemUtils.isSameDay(System.currentTimeMillis(), this.chargeEndTime, start)) {
                this.startTimeView.setText(SystemUtils.formatTime(start));
                this.endTimeView.setText(SystemUtils.formatTime(this.chargeEndTime));
            } else {
                this.startTimeView.setText(SystemUtils.formatDateTime(start));
                this.endTimeView.setText(SystemUtils.formatDateTime(this.chargeEndTime));
            }

            long fullDuration = this.preferences.getLong("KEY_HISTORY_DURATION_FULL_CHARGE");
            long overDuration = this.preferences.getLong("KEY_HISTORY_TIME_OVERCHARGED");
            // The full-charge and overcharge row is shown only when at least one of the two stored
            // durations is positive.
            if (fullDuration <= 0 && overDuration <= 0) {
                this.overchargeContainer.setVisibility(View.GONE);
            } else {
                this.overchargeContainer.setVisibility(View.VISIBLE);
            }

            this.fullChargeTimeView.setText(SystemUtils.formatDuration(fullDuration));
            this.overchargeTimeView.setText(SystemUtils.formatDuration(overDuration));
        }

        this.chargeDurationView.setText(this.chargeDurationText);
        if (selectedMode == 9) {
            cardHelper.updateText(chargeDurationText);
        }
    }

    /**
     * Rebuilds the chart only when the total is non-zero and larger than the last drawn total; a
     * smaller non-zero total leaves the chart as it was. Example: 7 healthy, 2 normal and 1 over
     * give a total of 10, so normal is 20, excessive is 10 and good is 100 - 10 - 20 = 70.
     */
    private void updatePieChart() {
        int total = this.healthyCount + this.normalCount + this.overCount;
        if (total != 0 && total > this.lastTotalCount) {
            this.pieIconView.setVisibility(View.VISIBLE);
            this.pieCountView.setVisibility(View.VISIBLE);

            this.lastTotalCount = total;
            this.pieCountView.setText(String.format(Locale.getDefault(), "%d", total));

            float normalPercent = this.normalCount * 100.0F / (float) total;
            float excessive = this.overCount * 100.0F / (float) total;
            // Every slice keeps at least 2% so it stays visible.
            float good = 100.0F - (float) ((int) excessive) - (float) ((int) normalPercent);
            if ((int) good < 2) {
                good = 2.0F;
            }

            if ((int) normalPercent < 2) {
                normalPercent = 2.0F;
            }

            if ((int) excessive < 2) {
                excessive = 2.0F;
            }

            ArrayList<PieEntry> entries = new ArrayList<>();
            // The x values 0, 1 and 2 identify the slices; onValueSelected switches on them, so
            // their order has to stay in step with that method and with the color list below.
            PieEntry normalEntry = new PieEntry((int) normalPercent);
            normalEntry.setX(0.0F);
            PieEntry healthyEntry = new PieEntry((int) good);
            healthyEntry.setX(1.0F);
            PieEntry overEntry = new PieEntry((int) excessive);
            overEntry.setX(2.0F);
            entries.add(normalEntry);
            entries.add(healthyEntry);
            entries.add(overEntry);
            PieDataSet pieDataSet = new PieDataSet(entries, "");
            pieDataSet.setSliceSpace(3.0F);
            pieDataSet.setSelectionShift(5.0F);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Integer.valueOf(ContextCompat.getColor(this, 2131099775)));
            colors.add(Integer.valueOf(ContextCompat.getColor(this, 2131099774)));
            colors.add(Integer.valueOf(ContextCompat.getColor(this, 2131099776)));
            pieDataSet.setColors(colors);
            pieDataSet.setDrawValues(false);
            PieData pieData = new PieData(pieDataSet);
            this.pieChart.setData(pieData);
            // Clears any slice highlight left over from before the rebuild.
            this.pieChart.highlightValues(null);
            this.pieChart.animateY(1500, Easing.EaseInOutQuad);
            this.pieChart.invalidate();
        } else if (total == 0) {
            // With no sessions, the center icon and count are hidden, but the chart data is left
            // untouched.
            this.pieIconView.setVisibility(View.INVISIBLE);
            this.pieCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints the status bar and the navigation bar the same color.
     */
    private void applyWindowColors() {
        SystemUtils.tintStatusBar(this.getWindow(), ContextCompat.getColor(this, 2131099771));
        this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, 2131099771));
    }

    /**
     * Mode 2 card, showing the cached health label and color.
     */
    private void showBatteryHealthCard() {
        cardHelper.showDetail(2131231247, 2131951958, this.healthLabel, this.healthColor, 2131951959);
    }

    /**
     * Mode 1 card, showing the cached level text and color.
     */
    private void showPercentCard() {
        cardHelper.showDetail(2131231204, 2131951767, this.percentText, this.percentColor, 2131951768);
    }

    /**
     * Mode 3 card, showing the cached temperature text and color.
     */
    private void showTemperatureCard() {
        cardHelper.showDetail(2131231322, 2131952300, this.temperatureText, this.temperatureColor, 2131951777);
    }

    /**
     * Mode 4 card; the voltage value always uses the neutral color.
     */
    private void showVoltageCard() {
        cardHelper.showDetail(2131231248, 2131952470, this.voltageText, ContextCompat.getColor(this, 2131099798), 2131951783);
    }

    /**
     * Mode 9 card, showing the session duration text.
     */
    private void showFullChargeCard() {
        cardHelper.showDetail(2131231301, 2131951811, this.chargeDurationText, ContextCompat.getColor(this, 2131099798), 2131951834);
    }

    /**
     * Mode 10 card, showing the signed level change in the rate color.
     */
    private void showOverchargeCard() {
        cardHelper.showDetail(2131231209, 2131951813, this.chargedPercentText, this.rateColor, 2131951824);
    }

    /**
     * Mode 5 card, built from the status fields chosen in updateStatistics.
     */
    private void showPluggedStatusCard() {
        cardHelper.showDetail(statusIconRes, 2131951832, statusText, statusColor, statusTextRes);
    }

    /**
     * Mode 7 card, showing the full start date text.
     */
    private void showStartedCard() {
        cardHelper.showDetail(2131231219, 2131952308, this.startDateText, ContextCompat.getColor(this, 2131099798), 2131952309);
    }

    /**
     * The splash screen is opened only in home-capable mode; the activity finishes in both cases.
     */
    public void exitToSplash() {
        if (this.canCallBackHome) {
            startActivitySafely(this, new Intent(this, SplashScreenActivity.class));
        }
        this.finish();
    }

    /**
     * Routes system back presses to tryExit(false), so back closes open layers first and then
     * finishes without opening the splash screen.
     */
    public void registerBackHandler() {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ActivityBatteryHistory.this.tryExit(false);
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Configures a donut chart with a transparent hole at 80 percent of the radius and no labels,
     * legend or description, leaving only colored slices. Taps highlight a slice and report it to
     * this activity.
     */
    public void setupPieChart() {
        pieChart.setUsePercentValues(true);
        Description description = pieChart.getDescription();
        description.setEnabled(false);
        pieChart.setExtraOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        pieChart.setDragDecelerationFrictionCoef(0.95F);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(80);
        pieChart.setTransparentCircleRadius(80);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0.0F);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setNoDataTextTypeface(this.fontHelper.getTypeface());
        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    /**
     * Binds every view and click handler. It must run after readIntentExtras, because the settings
     * and back-home buttons follow those flags, and after fontHelper exists, because the adapter
     * needs it.
     */
    public void initViews() {
        View paddingTop = this.findViewById(2131362189);
        View paddingBottom = this.findViewById(2131362190);
        View paddingBottom2 = this.findViewById(2131362191);
        // Ad-free users have the three ad placeholder containers removed from the layout.
        if (BatteryUtils.isAdFree(this) && paddingTop != null) {
            paddingTop.setVisibility(View.GONE);
            paddingBottom.setVisibility(View.GONE);
            paddingBottom2.setVisibility(View.GONE);
        }
        // Broadcasts CM_HIDE_FULL_DIALOG each time the views are built.
        Intent hideIntent = new Intent();
        hideIntent.setAction("CM_HIDE_FULL_DIALOG");
        sendBroadcast(hideIntent);

        this.pieChart = (PieChart) this.findViewById(2131362207);
        this.pieCountView = (TextView) this.findViewById(2131363332);
        this.pieSliceIconView = (ImageView) this.findViewById(2131362463);
        this.pieIconView = (ImageView) this.findViewById(2131362459);
        RelativeLayout menuButton = (RelativeLayout) this.findViewById(2131362012);
        menuButton.setOnClickListener(this.clickListener);
        FrameLayout btnSetting = (FrameLayout) this.findViewById(2131362135);
        btnSetting.setOnClickListener(this::openSettings);
        if (this.showSettingButton) {
            btnSetting.setVisibility(View.VISIBLE);
        } else {
            btnSetting.setVisibility(View.GONE);
        }

        this.waveView = (ProgressWaveView) this.findViewById(2131362948);
        this.percentTextView = (TextView) this.findViewById(2131363257);
        this.healthView = (TextView) this.findViewById(2131363253);
        this.voltageView = (TextView) this.findViewById(2131363286);
        this.temperatureView = (TextView) this.findViewById(2131363274);
        this.pluggedIconView = (ImageView) this.findViewById(2131362401);

        this.healthyCountView = (TextView) this.findViewById(2131363638);
        this.normalCountView = (TextView) this.findViewById(2131363639);
        this.overCountView = (TextView) this.findViewById(2131363640);
        this.startClockView = (TextView) this.findViewById(2131362564);
        this.startDayView = (TextView) this.findViewById(2131362562);
        this.elapsedTimeView = (TextView) this.findViewById(2131363641);
        this.statusView = (TextView) this.findViewById(2131362563);
        this.statusIconView = (ImageView) this.findViewById(2131362450);
        this.modeView = (TextView) this.findViewById(2131363320);
        this.modeIconView = (ImageView) this.findViewById(2131362458);

        this.startPercentView = (TextView) this.findViewById(2131363643);
        this.endPercentView = (TextView) this.findViewById(2131363644);
        this.startTimeView = (TextView) this.findViewById(2131363330);
        this.endTimeView = (TextView) this.findViewById(2131363329);
        this.chargeProgressBar = (RoundCornerProgressBar) this.findViewById(2131362959);
        this.fullChargeTimeView = (TextView) this.findViewById(2131363637);
        this.overchargeTimeView = (TextView) this.findViewById(2131363642);
        this.overchargeContainer = this.findViewById(2131363677);
        this.chargeDurationView = (TextView) this.findViewById(2131363636);
        this.percentView = (TextView) this.findViewById(2131362205);
        this.rateView = (TextView) this.findViewById(2131362206);

        this.findViewById(2131362023).setOnClickListener(clickListener);
        this.findViewById(2131362050).setOnClickListener(clickListener);
        this.findViewById(2131362132).setOnClickListener(this.clickListener);
        View backHomeButton = this.findViewById(2131363658);
        if (canCallBackHome) {
            backHomeButton.setVisibility(View.VISIBLE);
        } else {
            backHomeButton.setVisibility(View.GONE);
        }
        this.detailOverlay = this.findViewById(2131363777);
        this.listOverlayView = this.findViewById(2131363743);
        this.historyRecycler = (RecyclerView) this.findViewById(2131362972);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter is given the shared historyItems list itself, and row clicks come back here
        // as an index.
        this.historyAdapter = new HistoryListAdapter(this, this.fontHelper, this.historyItems);
        this.historyRecycler.setLayoutManager(layoutManager);
        this.historyRecycler.setAdapter(this.historyAdapter);
        this.historyAdapter.setOnItemClickListener((index) -> ActivityBatteryHistory.this.onHistoryItemClicked(index));

        this.emptyIconView = this.findViewById(2131362500);
        this.emptyTextView = this.findViewById(2131363490);

        this.findViewById(2131362057).setOnClickListener(clickListener);
        this.findViewById(2131362053).setOnClickListener(clickListener);
        this.findViewById(2131362056).setOnClickListener(clickListener);
        this.findViewById(2131362054).setOnClickListener(clickListener);
        this.findViewById(2131362116).setOnClickListener(clickListener);
        this.findViewById(2131362021).setOnClickListener(clickListener);
        this.findViewById(2131362018).setOnClickListener(clickListener);
        this.findViewById(2131362039).setOnClickListener(clickListener);
        this.findViewById(2131362035).setOnClickListener(clickListener);
        this.findViewById(2131362049).setOnClickListener(clickListener);
        View fullChargeTile = this.findViewById(2131362051);
        View overchargeTile = this.findViewById(2131362052);
        fullChargeTile.setOnClickListener(clickListener);
        overchargeTile.setOnClickListener(clickListener);
        this.findViewById(2131362059).setOnClickListener(clickListener);

        this.findViewById(2131362101).setOnClickListener(clickListener);
        this.findViewById(2131362103).setOnClickListener(clickListener);
        this.findViewById(2131362102).setOnClickListener(clickListener);
        this.findViewById(2131362105).setOnClickListener(clickListener);
        this.findViewById(2131362104).setOnClickListener(clickListener);
    }


    /**
     * Setup order matters: the extras set the flags that initViews reads, the preferences must
     * exist before refreshData, and the card helpers are created last, so the first refresh never
     * calls them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558433);
        // Resets the flag so that only the extras and the keyguard check made in readIntentExtras
        // decide it.
        unlocked = true;
        consentHelper = new ConsentHelper(this);

        this.fontHelper = new FontProvider(this.getApplicationContext());
        this.readIntentExtras();
        this.preferences = new PreferenceStore(this.getApplicationContext());

        this.initViews();
        this.applyFonts();
        this.applyWindowColors();
        this.setupPieChart();
        this.refreshData();
        this.registerBackHandler();


        this.monitorLaunchHelper = new MonitorLaunchHelper(this, this.fontHelper);
        this.cardHelper = new ChargeStatusHelper(this, this.fontHelper);
        // Loads ads or fetches remote config only if the phone is already unlocked; otherwise
        // UserPresentReceiver calls this later.
        this.onUnlocked();
    }

    /**
     * Must run after initViews, because its first line uses pieCountView, which initViews assigns.
     */
    public void applyFonts() {
        this.fontHelper.applyBold(pieCountView);
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363170));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363356));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131362561));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363321));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131362564));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362562));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362556));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131362563));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362555));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363641));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363319));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363320));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362558));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131362205));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363643));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363644));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362550));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363636));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362551));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363637));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362557));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363642));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363330));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363329));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131362206));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362559));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362553));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362552));
        this.fontHelper.applyBold((TextView) this.findViewById(2131362554));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363638));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363639));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363640));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363257));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363243));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363253));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363286));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363274));
        this.fontHelper.applyRegular((TextView) this.findViewById(2131363261));
        this.fontHelper.applyBold((TextView) this.findViewById(2131363490));
    }

    /**
     * Closes the preferences and removes all three pending runnables, so no timer tick, delayed
     * reload or delayed card runs against a destroyed activity. The unlock receiver is
     * unregistered only if readIntentExtras registered it.
     */
    @Override
    public void onDestroy() {
        if (this.preferences != null) {
            this.preferences.close();
            this.preferences = null;
        }

        if (this.timerHandler != null) {
            this.timerHandler.removeCallbacks(this.timerRunnable);
            this.timerHandler = null;
        }

        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacks(this.delayedRefresh);
            this.delayHandler = null;
        }

        if (this.overlayHandler != null) {
            this.overlayHandler.removeCallbacks(this.overlayRunnable);
            this.overlayHandler = null;
        }

        if (this.userPresentReceiver != null) {
            unregisterReceiver(this.userPresentReceiver);
        }

        super.onDestroy();
        // Requests a garbage collection after teardown.
        Runtime.getRuntime().gc();
    }

    /**
     * When a slice is deselected, the center shows the total session count again and the slice
     * icon is hidden.
     */
    @Override
    public void onNothingSelected() {
        pieCountView.setText(String.format(Locale.getDefault(), "%d", healthyCount + normalCount + overCount));
        pieSliceIconView.setVisibility(View.GONE);
    }

    /**
     * While the phone counts as locked, the resume ad is turned off before the base class resumes.
     */
    @Override
    protected void onResume() {
        if (!unlocked) {
            BatteryUtils.setResumeAdEnabled(false);
        }
        super.onResume();
    }

    /**
     * The receiver lives from onStart to onStop, so live readings update only while the activity
     * is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering is wrapped so that an unregister without a matching registration cannot
        // crash onStop.
        try {
            this.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the real percentage of the tapped slice, not the value raised to 2 for drawing.
     * Example: with 7 healthy, 2 normal and 1 over, tapping the healthy slice shows 100 - 10 - 20
     * = 70%, the same remainder rule that updatePieChart applies.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }
        float totalCount = healthyCount + normalCount + overCount;
        float normalPercent = normalCount * 100.0F / totalCount;
        float excessivePercent = overCount * 100.0F / totalCount;

        pieSliceIconView.setVisibility(View.VISIBLE);
        switch ((int) e.getX()) {
            case 0:
                pieCountView.setText(String.format(Locale.getDefault(), "%d%%", (int) normalPercent));
                pieSliceIconView.setImageResource(2131231603);
                break;
            case 1:
                pieCountView.setText(String.format(Locale.getDefault(), "%d%%", 100 - (int) excessivePercent - (int) normalPercent));
                pieSliceIconView.setImageResource(2131231602);
                break;
            case 2:
                pieCountView.setText(String.format(Locale.getDefault(), "%d%%", (int) excessivePercent));
                pieSliceIconView.setImageResource(2131231604);
        }
    }

    // SafeDK wrapper around Context.startActivity that logs the call and skips a null intent.
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // The intent is handed to the given context unchanged; the null check only guards that
        // call.
        context.startActivity(intent);
    }

    /**
     * Registered only when the activity starts while the phone is locked. Each unlock marks the
     * phone as unlocked and runs onUnlocked, which loads ads or fetches remote config.
     */
    public class UserPresentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                unlocked = true;
                onUnlocked();
            }

        }
    }
}
