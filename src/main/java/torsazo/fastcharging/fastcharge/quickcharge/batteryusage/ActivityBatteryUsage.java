/*
 * Shows a battery screen that combines live battery readings, the last stored charging session, a
 * pie chart of charging-outcome counts, a pager of three chart fragments, a sliding history list
 * and native ads. onCreate reads the launch extras and lock state, binds views, builds the pager
 * and chart, starts the ad SDK and runs a first refreshData. While the screen sits between onStart
 * and onStop, each sticky BATTERY_CHANGED broadcast updates the live readings at once and runs
 * refreshData again one second later. Ads load only when the phone is unlocked and the ad SDK is
 * ready, sometimes after a Firebase Remote Config fetch that rewrites the shared AdsConfig. Flags
 * taken from the extras decide whether Home is offered and whether onDestroy ends the whole
 * process.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batteryusage;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.device.DateUtils;
import app.device.FontProvider;
import app.device.SystemUtils;

import ads.AdsConfig;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.FrameLayout;
import com.safedk.android.utils.Logger;

import fragment.Refreshable;

import adapter.HistoryListAdapter;

import model.BatteryHistoryItem;

import comparator.HistoryItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import com.google.firebase.FirebaseApp;

/**
 * Serves as its own ViewPager page listener, which retitles the header with a date for each page.
 * It is also its own pie-chart selection listener, which swaps the centre count for the tapped
 * slice's percentage.
 */
public class ActivityBatteryUsage extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnChartValueSelectedListener {
    private final String logTag = "SC_BatteryUsage";
    private BatteryManager batteryManager;
    private FontProvider typefaceProvider;

    // Pie chart views
    private PieChart batteryPieChart;
    private TextView centerText;
    private ImageView centerIcon;
    /**
     * Largest outcome total drawn so far. updatePieChart redraws only when the new total is
     * greater, so the 1.5 s animation does not replay after every battery broadcast.
     */
    private int lastPieTotal = 0;
    /**
     * Outcome counts read from the store by updateSummary; the chart and both selection callbacks
     * reuse them without reading the store again.
     */
    private int healthyCount = 0;
    private int normalCount = 0;
    private int overCount = 0;
    /**
     * Set from EXTRA_SHOW_BUTTON_SETTING. It decides whether the settings button shows, and its
     * negation is passed as both flags to adsView.loadAds.
     */
    private boolean showSettingButton = false;

    // Battery info views
    private ProgressBar batteryProgress;
    private TextView batteryPercentText;
    private TextView remainingTimeText;
    private TextView chargingHintText;
    private TextView healthText;
    private TextView voltageText;
    private TextView temperatureText;
    private ImageView chargingIcon;

    // Charging history views
    private TextView healthyCountText;
    private TextView normalCountText;
    private TextView overCountText;
    private TextView lastChargingStatusText;
    private TextView durationText;
    private TextView chargingModeText;
    private TextView chargeDurationText;
    private TextView startLevelText;
    private TextView endLevelText;
    private TextView fullChargeDurationText;
    private TextView overchargeDurationText;
    private TextView startTimeText;
    private TextView endTimeText;
    private RoundCornerProgressBar chargeProgress;
    private View overchargeBar;
    private TextView pageTitleText;
    private ImageView chartIcon;
    private ImageView levelArrowIcon;
    private ViewPager viewPager;
    private CircleIndicator pageIndicator;

    // Database
    private ChargeDatabase batteryPrefs;

    // Battery state
    private double batteryCapacity = 0;
    private float batteryTemperature = 0;
    private int batteryLevel = 0;
    /**
     * Plugged extra from the last broadcast; every check tests it against zero, so any positive
     * value counts as charging.
     */
    private int pluggedType = 0;
    private int batteryVoltage = 0;
    private int batteryHealth = 0;
    private boolean mIsFullBattery;
    /**
     * System charge-time estimate in ms, read on API 28 and above. A negative value means there is
     * none, and the computed estimate is kept.
     */
    private long chargeTimeRemaining = -1;
    /**
     * Reread from the store in each onStart, so a unit changed in settings takes effect when the
     * user returns.
     */
    private boolean useCelsius = true;

    // Activity control
    private boolean autoFinish = true;
    /**
     * From EXTRA_IS_CAN_CALL_BACK_HOME. It controls the Home button's visibility, whether Home
     * starts the smart-charging screen, the ad placeholder and the Remote Config path.
     */
    private boolean allowHome = true;
    /**
     * Same list object the adapter holds, so showHistoryList refills it in place rather than
     * replacing it, and the adapter sees the new rows.
     */
    private ArrayList<BatteryHistoryItem> historyItems = new ArrayList<>();
    private View detailBackground;
    private View historyContainer;
    private RecyclerView historyList;
    private HistoryListAdapter historyAdapter;

    // Ads
    private NativeAdsView adsView;
    /**
     * Set when the ad SDK reports ready, or when initialising it throws. maybeLoadAds requires it
     * together with isPhoneUnlocked.
     */
    private boolean mIsMaxSdkInitialized = false;
    /**
     * Kept as a field so the same method reference is passed to the SDK each time initAppLovinSdk
     * starts initialisation.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;

    private AdsConfig adConfig;

    // Firebase Remote Config
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Stays 0 if the package lookup fails, and is then compared with the remote update version
     * code.
     */
    private int appVersionCode;
    private long updateVersionCode;

    // Timer
    private Handler durationTimer;
    /**
     * Read by the ticker on every tick, so a later updateSummary that changes it moves the
     * displayed elapsed time without restarting the ticker.
     */
    private long lastChargeEndTime;

    // Shows the time elapsed since the last charging session, refreshed every second
    private Runnable elapsedTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed ms are cut to whole seconds and split by integer division. For example,
            // 3,725 s gives 62 min and 5 s, then 1 h and 2 min, shown as 01:02:05. Hours do not
            // wrap at 24, so a session two days old shows 48 or more.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - lastChargeEndTime) / 1000L);
            int elapsedMinutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            int hours = elapsedMinutes / 60;
            int minutes = elapsedMinutes % 60;
            durationText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
            // Reposting itself keeps the ticker running once a second until onDestroy removes its
            // callbacks.
            durationTimer.postDelayed(this, 1000L);
        }
    };

    /**
     * One listener shared by the back, power usage, monitor, history and Home buttons;
     * onButtonClick dispatches on the view id.
     */
    View.OnClickListener clickListener = this::onButtonClick;

    /**
     * False when the launch extras say the phone was locked and the keyguard still restricts
     * input. Ads wait until an ACTION_USER_PRESENT broadcast sets it back to true.
     */
    private boolean isPhoneUnlocked = true;
    private UserPresentReceiver userPresentReceiver;

    /**
     * Resolves the system battery usage summary screen first and launches it only if some activity
     * handles that action. Any exception is printed and not thrown.
     */
    public static void openPowerUsage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                startActivitySafely(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batteryusage);
        isPhoneUnlocked = true;
        // Built before bindViews, which asks it whether smart charging is enabled when deciding on
        // the ad placeholder.
        adConfig = new AdsConfig(this);
        batteryCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());
        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        typefaceProvider = new FontProvider(getApplicationContext());
        // Must run before bindViews, because bindViews reads showSettingButton and allowHome,
        // which this sets from the launch extras. It may also register the unlock receiver.
        checkPhoneUnlocked();
        // Opened before bindViews, which loads the charging history from it; onDestroy closes it.
        batteryPrefs = new ChargeDatabase(getApplicationContext());
        bindViews();
        applyFonts();
        setupSystemBars();
        setupViewPager();
        setupChart();
        // Starts the ad path: SDK readiness leads to maybeLoadAds, then possibly Remote Config,
        // then the ad load.
        initAppLovinSdk();
        // First fill of the summary, chart and fragments. Later refreshes come one second after
        // each battery broadcast.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // at once. Registration is paired with onStop. The unit is reread here, so a change made in
        // settings shows on coming back.
        useCelsius = batteryPrefs.getStaticBoolean("KEY_TEMP_UNIT_C");
        registerReceiver(this.mBatteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The try keeps an unregister of a receiver that is not registered from crashing the
            // stop; the exception is only printed.
            unregisterReceiver(this.mBatteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the store and nulls the field; a refreshData scheduled by a late broadcast would
        // then fail inside its own try.
        if (this.batteryPrefs != null) {
            this.batteryPrefs.closeDatabase();
            this.batteryPrefs = null;
        }

        // Stops the elapsed-time ticker so it no longer posts after the screen is gone.
        if (this.durationTimer != null) {
            this.durationTimer.removeCallbacks(this.elapsedTimeRunnable);
        }
        this.durationTimer = null;

        // Non-null only when checkPhoneUnlocked registered it, which happens when the phone was
        // locked at launch.
        if (this.userPresentReceiver != null) {
            unregisterReceiver(this.userPresentReceiver);
        }

        super.onDestroy();
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        // Ends the whole process after the activity is destroyed, unless the Home button cleared
        // autoFinish first.
        if (autoFinish) {
            Process.killProcess(Process.myPid());
        }
    }

    public void bindViews() {
        // Implicit broadcast with the CM_HIDE_FULL_DIALOG action; it names no package or
        // component, so any receiver registered for that action gets it.
        Intent closeDialog = new Intent();
        closeDialog.setAction("CM_HIDE_FULL_DIALOG");
        sendBroadcast(closeDialog);

        adsView = findViewById(R.id.native_ad_view);
        // Shows the ad placeholder only when Home is disallowed or smart charging is enabled, and
        // only if billing says ads are shown.
        if (!allowHome || adConfig.isSmartChargingEnabled()) {
            if (BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
                adsView.showPlaceholder();
            }
        }
        batteryPieChart = findViewById(R.id.piechart);
        centerText = findViewById(R.id.center_text);
        centerIcon = findViewById(R.id.center_icon);
        chartIcon = findViewById(R.id.iconChart);

        RelativeLayout backBtn = findViewById(R.id.goBack);
        FrameLayout powerUsageBtn = findViewById(R.id.powerUsageDetail);

        backBtn.setOnClickListener(clickListener);
        powerUsageBtn.setOnClickListener(clickListener);
        viewPager = findViewById(R.id.smart_charging_viewpager);
        pageIndicator = findViewById(R.id.indicator);

        healthyCountText = findViewById(R.id.tvHealthyCount);
        normalCountText = findViewById(R.id.tvNrmCount);
        overCountText = findViewById(R.id.tvOverCount);
        lastChargingStatusText = findViewById(R.id.tvStatus);
        durationText = findViewById(R.id.tvChargingDuration);
        chargingModeText = findViewById(R.id.tvChargingModeDetail);
        chargeDurationText = findViewById(R.id.tvPercentDuration);
        startLevelText = findViewById(R.id.startLevel);
        endLevelText = findViewById(R.id.endLevel);
        levelArrowIcon = findViewById(R.id.iconLevel);
        fullChargeDurationText = findViewById(R.id.tvPercentDurationGreen);
        overchargeDurationText = findViewById(R.id.tvPercentDurationRed);
        startTimeText = findViewById(R.id.tvStartTimeCharge);
        endTimeText = findViewById(R.id.tvEndTimeCharge);
        chargeProgress = findViewById(R.id.progress_bar);
        overchargeBar = findViewById(R.id.viewOverChargeProgress);
        pageTitleText = findViewById(R.id.date);
        pageTitleText.setText(DateUtils.getTodayDate());
        android.widget.FrameLayout settingsBtn = findViewById(R.id.settingsButton);
        settingsBtn.setOnClickListener(this::openSettings);
        // The button always gets its click handler, but stays GONE unless the launch extra asked
        // for it.
        if (showSettingButton) {
            settingsBtn.setVisibility(View.VISIBLE);
        } else {
            settingsBtn.setVisibility(View.GONE);
        }

        batteryProgress = findViewById(R.id.pbLevel);
        batteryPercentText = findViewById(R.id.tvLevel);
        remainingTimeText = findViewById(R.id.tvDuration);
        chargingHintText = findViewById(R.id.tvLabelTime);
        // TextView marquee scrolling runs only while the view is selected.
        chargingHintText.setSelected(true);
        healthText = findViewById(R.id.tvStatusLabel);
        voltageText = findViewById(R.id.tvVoltage);
        temperatureText = findViewById(R.id.tvTemperature);
        chargingIcon = findViewById(R.id.ivChargingIcon);

        View monitorBtn = findViewById(R.id.buttonMonitor);
        monitorBtn.setOnClickListener(clickListener);

        View historyBtn = findViewById(R.id.history);
        historyBtn.setOnClickListener(clickListener);

        View goHomeBtn = findViewById(R.id.btnGoHome);
        goHomeBtn.setOnClickListener(clickListener);

        View mGoHomeButtonWrapper = findViewById(R.id.go_home_button_wrapper);
        if (allowHome) {
            mGoHomeButtonWrapper.setVisibility(View.VISIBLE);
        } else {
            mGoHomeButtonWrapper.setVisibility(View.GONE);
        }

        // First load comes unsorted; showHistoryList later clears, reloads and sorts the same list
        // before showing it.
        historyItems.addAll(batteryPrefs.getChargingHistory());

        detailBackground = findViewById(R.id.detail_backround);
        historyContainer = findViewById(R.id.detail_container);

        historyList = findViewById(R.id.history_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter keeps this list by reference, which is why later updates mutate historyItems
        // and then notify the adapter.
        historyAdapter = new HistoryListAdapter(ActivityBatteryUsage.this, historyItems);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Gives labels the condensed face and values the bold face. Ids come straight from the layout,
     * so each one must exist there.
     */
    public void applyFonts() {
        typefaceProvider.applyCondensedTypeface(centerText);
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tv_monitor_battery_title));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tv_battery_used));

        typefaceProvider.applyBoldTypeface(findViewById(R.id.tv_battery_normal));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tv_battery_healthy));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tv_battery_over));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelStatus));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelLastStatus));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvStatus));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelChargingDuration));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvChargingDuration));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelChargingMode));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvChargingModeDetail));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelLevel));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.startLevel));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.endLevel));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelPercentDuration));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvPercentDuration));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelPercentDurationGreen));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvPercentDurationGreen));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.labelPercentDurationRed));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvPercentDurationRed));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvStartTimeCharge));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvEndTimeCharge));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvInterval));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.date));

        typefaceProvider.applyCondensedTypeface(findViewById(R.id.lblPieHealthy));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.lblPieNormal));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.lblPieOver));

        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvHealthyCount));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvNrmCount));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvOverCount));

        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvLevel));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvDuration));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvLabelTime));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvStatusLabel));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvVoltage));
        typefaceProvider.applyCondensedTypeface(findViewById(R.id.tvTemperature));
        typefaceProvider.applyBoldTypeface(findViewById(R.id.tvLevelUnit));
    }

    /**
     * Builds a thin ring: the hole covers 85% of the radius with transparent hole and circle
     * colours, and the ring shows percentages of the total. The chart draws no text of its own,
     * because centerText and centerIcon are separate views over it. Taps highlight a slice and
     * reach onValueSelected through the listener set here.
     */
    public void setupChart() {
        this.batteryPieChart.setUsePercentValues(true);
        this.batteryPieChart.getDescription().setEnabled(false);
        this.batteryPieChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f);
        this.batteryPieChart.setDragDecelerationFrictionCoef(0.95f);
        this.batteryPieChart.setDrawHoleEnabled(true);
        this.batteryPieChart.setHoleColor(0);
        this.batteryPieChart.setTransparentCircleColor(0);
        this.batteryPieChart.setTransparentCircleAlpha(110);
        this.batteryPieChart.setHoleRadius(85.0f);
        this.batteryPieChart.setTransparentCircleRadius(85.0f);
        this.batteryPieChart.setDrawCenterText(false);
        this.batteryPieChart.setDrawEntryLabels(false);
        this.batteryPieChart.setRotationAngle(0.0f);
        this.batteryPieChart.setRotationEnabled(false);
        this.batteryPieChart.setHighlightPerTapEnabled(true);
        this.batteryPieChart.setOnChartValueSelectedListener(this);
        // Only the typeface of the chart's no-data text is set here; that text shows until
        // updatePieChart first supplies data.
        this.batteryPieChart.setNoDataTextTypeface(typefaceProvider.getRegularTypeface());

        Legend pieLegend = this.batteryPieChart.getLegend();
        pieLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        pieLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        pieLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        pieLegend.setDrawInside(false);
        pieLegend.setEnabled(false);
    }

    /**
     * Fixed three-page pager: usage line chart, charge chart and a usage line chart with a marker.
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. onPageSelected
     * titles the pages, in order, with two days ago, yesterday and today.
     */
    static class BatteryPagerAdapter extends FragmentPagerAdapter {

        BatteryPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return UsageLineChartFragment.newInstance();
                case 1:
                    return ChargeChartFragment.newInstance();
                case 2:
                    return UsageLineChartWithMarkerFragment.newInstance();
            }
            // Positions outside 0 to 2 also get the marker chart; getCount is 3, so the pager
            // never asks for them.
            return UsageLineChartWithMarkerFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Returns true when the history panel was open and is now sliding out, so onBackPressed
     * consumes that press instead of leaving the screen. The background view comes back at once,
     * and showHistoryList hides it again when its slide-in ends.
     */
    private boolean hideDetailPanel() {
        if (historyContainer.getVisibility() == View.VISIBLE) {
            detailBackground.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    historyContainer.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            historyContainer.setVisibility(View.GONE);
            historyContainer.startAnimation(animation);
            return true;
        }
        return false;
    }

    /**
     * Refills the shared list from the store, sorts it with HistoryItemComparator and notifies the
     * adapter before sliding the panel in. It then scrolls to the first row, so the panel opens at
     * the top of the sorted order.
     */
    private void showHistoryList() {
        historyItems.clear();
        ArrayList<BatteryHistoryItem> arrayList = historyItems;
        arrayList.addAll(batteryPrefs.getChargingHistory());
        Collections.sort(arrayList, new HistoryItemComparator());
        historyAdapter.notifyDataSetChanged();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailBackground.setVisibility(View.GONE);
                historyContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        historyContainer.setVisibility(View.VISIBLE);
        historyContainer.startAnimation(animation);
        historyList.smoothScrollToPosition(0);
    }

    /**
     * Returns early when billing says ads are not shown. An SDK that is already initialised goes
     * straight to maybeLoadAds; otherwise initialisation starts and onSdkInitialized continues the
     * path. If anything throws, the flag is still set and ads are attempted. UserPresentReceiver
     * calls this again after unlock.
     */
    private void initAppLovinSdk() {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) return;

        mIsMaxSdkInitialized = false;
        try {
            boolean isSdkInitialized = AppLovinSdk.getInstance(this).isInitialized();
            if (isSdkInitialized) {

                Log.i(logTag, "MAXSdk isSdkInitialized");
                mIsMaxSdkInitialized = true;
                maybeLoadAds();
            } else {
                mIsMaxSdkInitialized = false;

                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            mIsMaxSdkInitialized = true;
            maybeLoadAds();
        }
    }

    /**
     * Passes false for the same two extras this screen reads in checkPhoneUnlocked.
     */
    private void openBatteryMonitor() {
        Intent batteryMonitorIntent = new Intent(this, ActivityBatteryMonitor.class);
        batteryMonitorIntent.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        batteryMonitorIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivitySafely(this, batteryMonitorIntent);
    }

    private void refreshAds() {
        if (BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            try {
                // Both loadAds flags are true only when the settings button is hidden.
                adsView.loadAds(logTag, !showSettingButton, !showSettingButton);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Both gates must hold. Whichever event comes last, SDK readiness or unlock through
     * initAppLovinSdk, moves the path on to loadRemoteConfig.
     */
    private void maybeLoadAds() {
        if (isPhoneUnlocked && mIsMaxSdkInitialized) {
            loadRemoteConfig();
        }
    }

    /**
     * Completion callback for the SDK initialisation started in initAppLovinSdk.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        mIsMaxSdkInitialized = true;
        maybeLoadAds();
    }

    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                // Goes through onBackPressed so an open history panel closes first.
                onBackPressed();
                break;
            case R.id.buttonMonitor:
                openBatteryMonitor();
                break;
            case R.id.history:
                showHistoryList();
                break;
            case R.id.powerUsageDetail:
                openPowerUsage(ActivityBatteryUsage.this);
                break;
            case R.id.btnGoHome:
                // The screen always finishes; the smart-charging screen starts only when Home is
                // allowed, and autoFinish is cleared first so onDestroy does not kill the process
                // it runs in.
                if (allowHome) {
                    autoFinish = false;
                    startActivitySafely(this, new Intent(this, ActivitySmartCharging.class));
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void loadRemoteConfig() {
        // Only the Home-allowed, smart-charging-off case fetches Remote Config; every other case
        // loads ads directly.
        if (allowHome && !adConfig.isSmartChargingEnabled()) {
            try {
                FirebaseApp.initializeApp(this);
                remoteConfig = FirebaseRemoteConfig.getInstance();
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                    // The installed version code is compared with the remote one in
                    // onRemoteConfigComplete; if the lookup fails it stays 0.
                    appVersionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A cache expiration of 0 seconds asks for fresh values on every fetch. The
                // listener is scoped to this activity, so it is dropped if the activity stops
                // first.
                remoteConfig.fetch(0L).addOnCompleteListener(this, task -> onRemoteConfigComplete(task));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshAds();
        }
    }

    private void onRemoteConfigComplete(Task task) {
        // A failed fetch does nothing: no ads load, and any placeholder stays.
        if (task.isSuccessful()) {
            remoteConfig.activate();
            updateVersionCode = remoteConfig.getLong("key_update_version_code");
            boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
            boolean isFrequencyEnabled = remoteConfig.getBoolean("key_ads_frequency");
            long adsFrequencyMain = remoteConfig.getLong("key_ads_frequency_main");
            long adsFrequencySub = remoteConfig.getLong("key_ads_frequency_sub");
            // The app counts as latest only when its code equals the remote one exactly. For
            // example, 40 installed against a remote 41 enables smart charging, turns frequency
            // off and loads ads.
            boolean isLatestVersion = ((long) appVersionCode == updateVersionCode);
            adConfig.setSmartChargingEnabled(showSmartCharging || !isLatestVersion);
            adConfig.setFrequencyEnabled(isLatestVersion && isFrequencyEnabled);
            adConfig.setAdsFrequencyMain(adsFrequencyMain);
            adConfig.setAdsFrequencySub(adsFrequencySub);

            // Runs once: KEY_CHECK_NEW_FEATURE is stored as true along with the two feature flags.
            // It applies only to a non-latest install that adConfig reports as coming from Google
            // Play.
            if (!isLatestVersion && !batteryPrefs.getStaticBoolean("KEY_CHECK_NEW_FEATURE") && adConfig.isFromGooglePlay()) {
                batteryPrefs.setStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
                batteryPrefs.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                batteryPrefs.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
            }

            // Ads load whenever smart charging is on or the version differs; otherwise the
            // placeholder is hidden and no ad is requested here.
            if (showSmartCharging || !isLatestVersion) {
                refreshAds();
                return;
            }
            if (adsView != null) {
                adsView.hidePlaceholder();
            }
        }
    }

    /**
     * Called once from onCreate and one second after each battery broadcast. It refreshes the
     * summary and pie, then every attached fragment that implements Refreshable. The outer try
     * keeps a failure in any step from crashing the broadcast path.
     */
    private void refreshData() {
        try {
            this.updateSummary();
            this.updatePieChart();

            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSummary() {
        // Counters are read as stored; the outcome totals and every summary value come from the
        // same ChargeDatabase.
        this.healthyCount = batteryPrefs.getStaticInt("KEY_STATUS_HEALTHY");
        this.normalCount = batteryPrefs.getStaticInt("KEY_STATUS_NORMAL");
        this.overCount = batteryPrefs.getStaticInt("KEY_STATUS_OVER");

        healthyCountText.setText(String.format(Locale.getDefault(), "%d", this.healthyCount));
        normalCountText.setText(String.format(Locale.getDefault(), "%d", this.normalCount));
        overCountText.setText(String.format(Locale.getDefault(), "%d", this.overCount));

        // Stored status codes are 0 healthy, 1 normal and 2 overcharge, as the service writes them,
        // which differs from the pie order. Any other value shows as not available.
        int historyStatus = batteryPrefs.getStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS");
        switch (historyStatus) {
            case 0:
                lastChargingStatusText.setText(R.string.healthy);
                break;
            case 1:
                lastChargingStatusText.setText(R.string.normal);
                break;
            case 2:
                lastChargingStatusText.setText(R.string.overcharge);
                break;
            default:
                lastChargingStatusText.setText(R.string.not_available);
                break;
        }

        this.lastChargeEndTime = batteryPrefs.getStaticLong("KEY_HISTORY_LAST_CHARGING_TIME");
        long chargeDuration = batteryPrefs.getStaticLong("KEY_HISTORY_DURATION");
        // lastChargeEndTime holds the stored end of the last session, and the session start is
        // that minus its duration. For example, an end of 10:00 with a duration of 3,600,000 ms
        // gives a start of 09:00.
        long estimatedStartTime = this.lastChargeEndTime - chargeDuration;
        // A stored end time of zero or less means no session is recorded. Otherwise the ticker
        // starts once; later calls only update lastChargeEndTime, which the running ticker reads.
        if (this.lastChargeEndTime <= 0) {
            durationText.setText(R.string.not_available);
        } else {
            if (this.durationTimer == null) {
                this.durationTimer = new Handler();
                this.durationTimer.postDelayed(this.elapsedTimeRunnable, 0L);
            }
        }

        String chargingMode = batteryPrefs.getStaticString("KEY_HISTORY_LAST_CHARGING_MODE");
        // The stored literal NA marks a missing mode; any other string is shown as is.
        if (chargingMode.equalsIgnoreCase("NA")) {
            chargingModeText.setText(R.string.not_available);
        } else {
            chargingModeText.setText(chargingMode);
        }

        int startLevel = batteryPrefs.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
        int endLevel = batteryPrefs.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");

        // A negative start level means no session is recorded, so the end level and arrow are
        // hidden.
        if (startLevel < 0) {
            startLevelText.setText(R.string.not_available);
            endLevelText.setVisibility(View.GONE);
            levelArrowIcon.setVisibility(View.GONE);
        } else {
            startLevelText.setText(String.format(Locale.getDefault(), "%d%%", startLevel));
            endLevelText.setText(String.format(Locale.getDefault(), "%d%%", endLevel));
            endLevelText.setVisibility(View.VISIBLE);
            levelArrowIcon.setVisibility(View.VISIBLE);
            // A level that fell during the session is drawn in the overcharged colour; an equal or
            // higher end level uses the normal text colour.
            if (endLevel < startLevel) {
                startLevelText.setTextColor(getResources().getColor(R.color.dpm_notify_button_overcharged));
                endLevelText.setTextColor(getResources().getColor(R.color.dpm_notify_button_overcharged));
                levelArrowIcon.setColorFilter(getResources().getColor(R.color.dpm_notify_button_overcharged));
            } else {
                startLevelText.setTextColor(getResources().getColor(R.color.dpm_usage_textcolor));
                endLevelText.setTextColor(getResources().getColor(R.color.dpm_usage_textcolor));
                levelArrowIcon.setColorFilter(getResources().getColor(R.color.dpm_usage_textcolor));
            }
        }

        if (this.lastChargeEndTime > 0) {
            chargeDurationText.setText(SystemUtils.formatDuration(chargeDuration));
            // When SystemUtils.isSameDay accepts now, the end and the estimated start together,
            // plain clock times are shown; otherwise day and time.
            if (SystemUtils.isSameDay(System.currentTimeMillis(), this.lastChargeEndTime, estimatedStartTime)) {
                startTimeText.setText(SystemUtils.formatTime(estimatedStartTime));
                endTimeText.setText(SystemUtils.formatTime(this.lastChargeEndTime));
            } else {
                startTimeText.setText(SystemUtils.formatDayTime(estimatedStartTime));
                endTimeText.setText(SystemUtils.formatDayTime(this.lastChargeEndTime));
            }
            long fullChargeDuration = batteryPrefs.getStaticLong("KEY_HISTORY_DURATION_FULL_CHARGE");
            long overchargeDuration = batteryPrefs.getStaticLong("KEY_HISTORY_TIME_OVERCHARGED");
            // The primary bar shows the full-charge share of the whole session, and the secondary
            // bar fills the rest. For example, 900,000 ms at full out of 3,600,000 ms gives 100 ×
            // 900,000 / 3,600,000 = 25, leaving 75 in the secondary colour.
            if (fullChargeDuration > 0) {
                chargeProgress.setProgress(100L * fullChargeDuration / chargeDuration);
                chargeProgress.setSecondaryProgress(100);
                overchargeBar.setVisibility(View.VISIBLE);
            } else if (overchargeDuration > 0) {
                chargeProgress.setProgress(0);
                chargeProgress.setSecondaryProgress(100);
                overchargeBar.setVisibility(View.VISIBLE);
            } else {
                chargeProgress.setProgress(100);
                chargeProgress.setSecondaryProgress(0);
                overchargeBar.setVisibility(View.GONE);
            }
            fullChargeDurationText.setText(SystemUtils.formatDuration(fullChargeDuration));
            overchargeDurationText.setText(SystemUtils.formatDuration(overchargeDuration));
        } else {
            startTimeText.setText(R.string.not_available);
            endTimeText.setText(R.string.not_available);
            chargeDurationText.setText(R.string.not_available);
            chargeProgress.setProgress(0);
            chargeProgress.setSecondaryProgress(0);
            overchargeBar.setVisibility(View.GONE);
        }
    }

    private void updatePieChart() {
        int totalCount = this.healthyCount + this.normalCount + this.overCount;
        // A total of zero hides the icon and centre text and draws nothing. A total no larger than
        // the last drawn one keeps the existing chart. For example, 9 after 9 skips, and 10 after
        // 9 redraws.
        if (totalCount == 0 || totalCount <= this.lastPieTotal) {
            if (totalCount == 0) {
                this.chartIcon.setVisibility(View.INVISIBLE);
                this.centerText.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }

        this.chartIcon.setVisibility(View.VISIBLE);
        this.centerText.setVisibility(View.VISIBLE);
        this.lastPieTotal = totalCount;
        this.centerText.setText(String.format(Locale.getDefault(), "%d", totalCount));

        // Healthy is the remainder after truncating the other two shares, so the integer entries
        // add up to 100 before the minimum is applied. For counts of 5 healthy, 3 normal and 1
        // over, normal is 33.3 and over is 11.1, so healthy is 100 − 11 − 33 = 56.
        float normalPercent = (100.0f * this.normalCount) / totalCount;
        float overPercent = (100.0f * this.overCount) / totalCount;
        float healthyPercent = 100.0f - (int) overPercent - (int) normalPercent;

        // Every slice keeps at least 2% so it stays visible
        if ((int) healthyPercent < 2) {
            healthyPercent = 2.0f;
        }
        // Raising a share to 2 can push the sum above 100. For 99, 1 and 0, the entries are 99, 2
        // and 2, and the chart draws each as a part of 103.
        if ((int) normalPercent < 2) {
            normalPercent = 2.0f;
        }
        if ((int) overPercent < 2) {
            overPercent = 2.0f;
        }

        // X values 0, 1 and 2 tag the normal, healthy and over slices for onValueSelected. The
        // order also matches the colour list below.
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        PieEntry normalEntry = new PieEntry((int) normalPercent);
        normalEntry.setX(0.0f);
        PieEntry healthyEntry = new PieEntry((int) healthyPercent);
        healthyEntry.setX(1.0f);
        PieEntry overEntry = new PieEntry((int) overPercent);
        overEntry.setX(2.0f);
        pieEntries.add(normalEntry);
        pieEntries.add(healthyEntry);
        pieEntries.add(overEntry);

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setSliceSpace(3.0f);
        pieDataSet.setSelectionShift(5.0f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.dpm_notify_button_normal));
        colors.add(getResources().getColor(R.color.dpm_notify_button_healthy));
        colors.add(getResources().getColor(R.color.dpm_notify_button_overcharged));
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);
        this.batteryPieChart.setData(pieData);
        // Clears any slice highlighted on the previous data before the new data animates in.
        this.batteryPieChart.highlightValues(null);
        this.batteryPieChart.animateY(1500, Easing.EaseInOutQuad);
        this.batteryPieChart.invalidate();
    }

    /**
     * Writes the fields set by the last battery broadcast into the live views; it reads no stored
     * data.
     */
    private void updateBatteryInfo() {
        batteryPercentText.setText(String.format(Locale.getDefault(), "%d%%", this.batteryLevel));
        batteryProgress.setProgress(this.batteryLevel);
        // A value matching no case, such as the default 0 used when the extra is missing, leaves
        // the health label as it was.
        switch (this.batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(R.string.detail_unknown);
                healthText.setTextColor(getResources().getColor(R.color.power_green));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.detail_good);
                healthText.setTextColor(getResources().getColor(R.color.power_green));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.detail_overheat);
                healthText.setTextColor(getResources().getColor(R.color.power_red));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.detail_dead);
                healthText.setTextColor(getResources().getColor(R.color.power_red));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.detail_overvolt);
                healthText.setTextColor(getResources().getColor(R.color.power_red));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.detail_failure);
                healthText.setTextColor(getResources().getColor(R.color.power_red));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.detail_cold);
                healthText.setTextColor(getResources().getColor(R.color.power_green));
                break;
        }
        // Readings above 100 are taken as millivolts, so 4,200 shows 4.2; smaller readings are
        // taken as volts, so 4 shows 4.0.
        if (this.batteryVoltage > 100) {
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.volt), this.batteryVoltage / 1000.0f));
        } else {
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.volt), (float) this.batteryVoltage));
        }
        if (this.useCelsius) {
            temperatureText.setText(String.format(Locale.getDefault(), getString(R.string.tempdetail_Celsius), (double) this.batteryTemperature));
        } else {
            temperatureText.setText(String.format(Locale.getDefault(), getString(R.string.tempdetail_Fahrenheit), SystemUtils.celsiusToFahrenheit(this.batteryTemperature)));
        }
        // A positive plugged value starts the pulsing animation on the charging icon; unplugged
        // clears it before hiding the icon.
        if (this.pluggedType > 0) {
            this.chargingIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_infinite);
            this.chargingIcon.startAnimation(animation);
            chargingHintText.setText(R.string.tap_and_stop);
        } else {
            this.chargingIcon.clearAnimation();
            this.chargingIcon.setVisibility(View.INVISIBLE);
            chargingHintText.setText(R.string.unplug_and_tap);
        }
        // Estimate from time per percent, replaced by the system estimate when one is available while plugged in
        long threshold = SystemUtils.getMillisPerPercent(this.pluggedType, batteryCapacity, mIsFullBattery);
        long timeRemaining;
        // While charging and not full, time per percent is multiplied by the percent still to go
        // plus one. For example, level 60 at 90,000 ms per percent gives 41 × 90,000 = 3,690,000
        // ms, about 1 h 1 min. In other cases the current level is multiplied, as time left on
        // battery.
        if (this.pluggedType > 0 && !mIsFullBattery) {
            timeRemaining = threshold * (101 - this.batteryLevel);
        } else {
            timeRemaining = threshold * this.batteryLevel;
        }

        // On API 28 and above, a non-negative system estimate replaces the computed one while
        // plugged in; a negative estimate keeps the computed value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((this.chargeTimeRemaining >= 0L) & (this.pluggedType > 0))) {
            timeRemaining = this.chargeTimeRemaining;
        }
        long hours = timeRemaining / 3600000L;
        long minutes = (timeRemaining % 3600000L) / 60000L;

        // More than 24 hours shows days and hours, so 50 h becomes 2 days 2 h. Exactly 24 h still
        // uses the hours and minutes form.
        if (hours > 24L) {
            long days = hours / 24L;
            long remainingHours = hours % 24L;
            remainingTimeText.setText(String.format(Locale.getDefault(), getString(R.string.countdownDays), days, remainingHours));
        } else {
            remainingTimeText.setText(String.format(Locale.getDefault(), getString(R.string.countdownTime), hours, minutes));
        }
        // Full while plugged replaces the countdown just written with the fully-charged text and
        // hides the hint.
        if (this.pluggedType > 0 && mIsFullBattery) {
            remainingTimeText.setText(R.string.fully_charged);
            chargingHintText.setVisibility(View.GONE);
        } else {
            chargingHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered in onStart and unregistered in onStop; because the broadcast is sticky,
     * registering delivers the current state at once.
     */
    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        private void postRefresh() {
            refreshData();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras and action must be present before the action is compared and the extras
            // are read.
            if (context != null && getApplicationContext() != null && intent.getExtras() != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // Reads the standard BATTERY_CHANGED extras. Temperature arrives in tenths of
                    // a degree, so 312 becomes 31.2. A plugged value of 0 or a missing one (-1)
                    // both count as unplugged, because callers test pluggedType > 0.
                    batteryLevel = intent.getIntExtra("level", 0);
                    pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    batteryTemperature = intent.getIntExtra("temperature", 0) / 10.0f;
                    batteryVoltage = intent.getIntExtra("voltage", 0);
                    batteryHealth = intent.getIntExtra("health", 0);
                    // Full is decided by the status extra alone; a missing extra reads as 0, which
                    // counts as not full.
                    mIsFullBattery = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The platform returns -1 when it has no estimate, which keeps the
                        // computed estimate in updateBatteryInfo.
                        chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                        Log.i(logTag, "mChargeTimeRemaining = " + (chargeTimeRemaining / 3600000L) + "h:" + ((chargeTimeRemaining % 3600000L) / 60000L) + "s");
                    }
                }
                // The live views update at once, while the heavier store reads run one second
                // later.
                updateBatteryInfo();
                // Each broadcast posts its own delayed refreshData through a new Handler on the
                // main thread.
                new Handler().postDelayed(this::postRefresh, 1000L);
            }
        }
    };

    /**
     * A null intent is ignored. An exception from startActivity reaches the caller, and
     * openPowerUsage is the only caller that wraps it in try.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void setupSystemBars() {
        // The status and navigation bars get the same card colour.
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.dpm_notify_cardview_color));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.dpm_notify_cardview_color));
    }

    private void setupViewPager() {
        BatteryPagerAdapter pagerAdapter = new BatteryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens on the last page, today. The listener is added afterwards, so this jump does not
        // fire onPageSelected; bindViews has already set today's title.
        viewPager.setCurrentItem(2);
        // A limit of 2 keeps all three pages attached, so refreshData's loop over the fragment
        // manager reaches every chart.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open history panel. If anything throws, the screen finishes
            // instead.
            if (hideDetailPanel()) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        if (entry == null) {
            return;
        }
        float totalEntries = this.healthyCount + this.normalCount + this.overCount;
        float normalPercent = (this.normalCount * 100.0f) / totalEntries;
        float overPercent = (100.0f * this.overCount) / totalEntries;
        this.centerIcon.setVisibility(View.VISIBLE);
        switch ((int) entry.getX()) {
            case 0:
                this.centerText.setText(String.format(Locale.getDefault(), "%d%%", (int) normalPercent));
                this.centerIcon.setImageResource(R.drawable.ic_act_usage_2);
                break;
            case 1:
                int healthy = 100 - ((int) overPercent) - ((int) normalPercent);
                this.centerText.setText(String.format(Locale.getDefault(), "%d%%", healthy));
                this.centerIcon.setImageResource(R.drawable.ic_act_usage_0);
                break;
            case 2:
                this.centerText.setText(String.format(Locale.getDefault(), "%d%%", (int) overPercent));
                this.centerIcon.setImageResource(R.drawable.ic_act_usage_1);
                break;
        }
    }

    @Override
    public void onNothingSelected() {
        this.centerText.setText(String.format(Locale.getDefault(), "%d", this.healthyCount + this.normalCount + this.overCount));
        this.centerIcon.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                pageTitleText.setText(DateUtils.getDateTwoDaysAgo());
                break;
            case 1:
                pageTitleText.setText(DateUtils.getYesterdayDate());
                break;
            case 2:
                pageTitleText.setText(DateUtils.getTodayDate());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Registered only when the phone was locked at launch, and kept until onDestroy. On unlock it
     * marks the phone unlocked and reruns SDK setup, which then reaches maybeLoadAds.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                isPhoneUnlocked = true;
                ActivityBatteryUsage.this.initAppLovinSdk();
            }
        }
    }

    /**
     * Passes 1 as EXTRA_SETTING_HIGHLIGHT; how the settings screen uses that value is decided
     * there.
     */
    private void openSettings(View view) {
        Intent settingsIntent = new Intent(getApplicationContext(), ActivitySetting.class);
        settingsIntent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
        startActivitySafely(this, settingsIntent);
    }

    /**
     * With no extras, the flags keep their field defaults and isPhoneUnlocked stays true from
     * onCreate. When the extras say locked, the keyguard decides: if input is not restricted, the
     * phone counts as unlocked. If it is still locked, a receiver waits for ACTION_USER_PRESENT.
     */
    private void checkPhoneUnlocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isInputLocked = keyguardManager.inKeyguardRestrictedInputMode();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isPhoneUnlocked = extras.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = extras.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            autoFinish = extras.getBoolean("EXTRA_KILL_WHEN_FINISH", true);
            allowHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        if (!isPhoneUnlocked) {
            isPhoneUnlocked = !isInputLocked;
        }
        Log.i(logTag, "checkPhoneUnlocked: isPhoneUnlocked = " + isPhoneUnlocked);
        if (!isPhoneUnlocked) {
            userPresentReceiver = new UserPresentReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, intentFilter);
        }
    }

}
