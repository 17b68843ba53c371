/*
 * Shows live battery readings and charging-session statistics. An intro Lottie animation plays
 * first. Only when it ends are the helpers created and the battery receiver registered, so no
 * readings arrive before that. Each ACTION_BATTERY_CHANGED broadcast stores plug, level,
 * temperature, voltage, health and status, reads current and charge counter from BatteryManager,
 * refreshes the labels and appends one point each to the temperature, voltage and current
 * histories drawn as 30-point line charts. A separate once-a-second loop derives elapsed,
 * screen-on and screen-off times and per-hour rates from preference counters. A tap stores a
 * numeric mode in currentMode and opens the matching detail card, after an interstitial unless the
 * user is ad-free; while that mode stays set, later updates push fresh values into the open card.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batterymonitor;

import com.airbnb.lottie.RenderMode;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.SplashScreenActivity;
import torsazo.fastcharging.fastcharge.quickcharge.view.ArcProgress;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.safedk.android.utils.Logger;

import dialog.AdHelper;

import card.BatteryCardRenderer;

import chart.ChartUpdateListener;

import charge.ChargeStatusHelper;

import model.BatterySample;

import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

import util.ChargeTimeEstimator;
import util.ChartColors;
import util.FeedbackHelper;
import app.device.FontProvider;
import app.device.SystemUtils;
import util.FactoryFileReader;
import util.BatteryUtils;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All fields are read and written on the main thread: the receiver callbacks run there, and every
 * Handler is built with the no-argument constructor from main-thread code, so it posts to the main
 * looper.
 */
public class ActivityBatteryMonitor extends BaseActivity {

    // region Fields & State
    private FontProvider typefaceHelper;

    private final String logTag = "CM_Battery";
    /**
     * True during the one-second window after a plug change while the time-remaining text shows
     * the placeholder; updateTimeRemaining returns early until placeholderRunnable clears it.
     */
    private boolean placeholderShown;
    /**
     * Set while an interstitial is on screen; handleBack ignores every back press until
     * onAdFinished clears it.
     */
    private boolean adPending;

    private BatteryManager batteryManager;
    private PreferenceStore preferences;
    /**
     * Built from the same PreferenceStore and asked for a remaining-time figure in
     * updateTimeRemaining.
     */
    private ChargeTimeEstimator timeEstimator;

    /**
     * Its progress is the raw level percent, and its colour switches at 20 percent in
     * refreshBatteryViews.
     */
    private ProgressWaveView batteryWave;
    private TextView levelText, voltageText, temperatureText, plugSuffixText, powerText, currentText,
            minCurrentText, maxCurrentText, usedCapacityText, cableCountText, designCapacityText,
            timeRemainingText, timeRemainingLabel, healthText, stateTypeText, technologyText,
            chargeTitleText, levelDeltaText, screenOffText, elapsedText, stateLabelText, screenOnText, chargerText,
            lottieLabelText, powerTitleText;

    private ImageView plugIcon, stateIcon, sessionIcon, chargingIcon;
    private BatteryCardRenderer cardRenderer;
    private ChargeStatusHelper chargeStatusHelper;

    /**
     * Percent from EXTRA_LEVEL; the code treats it as 0 to 100 when it scales designCapacity and
     * picks the low-level colour.
     */
    public int batteryLevel = 0;
    /**
     * Stays -1 until the first broadcast. After that, 0 means unplugged and any positive value is
     * a plug type. refreshLabels checks for a value of 0 or more, so no detail view is pushed
     * before a real reading arrives.
     */
    public int pluggedType = -1;
    public int batteryStatus = 0;
    public int batteryHealth = 0;
    /**
     * Degrees Celsius, converted from the tenths carried in EXTRA_TEMPERATURE. A raw 312 becomes
     * 31.2.
     */
    public float temperature = 0.0F;
    /**
     * Raw EXTRA_VOLTAGE. Every reader treats values above 100 as millivolts and divides by 1000,
     * so 4200 shows as 4.2 V, while a value already in volts passes through unchanged.
     */
    public float voltage = 0.0F;
    /**
     * Starts at -1 so that the first broadcast with a real plug value counts as a plug change.
     */
    private int previousPlugged = -1;
    /**
     * Compared with each broadcast's level to set levelChanged, which makes the time estimate
     * recompute.
     */
    private int previousLevel = -1;
    /**
     * Counts unplugged readings with a positive current. The check comes before the increment, so
     * with a reset counter the seventh such reading sees 6 > 5 and turns on sign inversion.
     * Plugging in resets the counter to 0.
     */
    private int oppositeCounter = 0;
    /**
     * Plug state seen by the previous readBatteryProperties call while sign detection is on.
     * Requiring both this and the current value to be 0 means two unplugged readings in a row.
     */
    private int lastPlugState = -1;
    /**
     * Counts statsUpdater ticks modulo maxTicks. Battery properties are re-read only on tick 0, so
     * about every five seconds while the loop runs.
     */
    private int tickCount = 0;
    private final int maxTicks = 5;
    /**
     * Loaded from preferences and switched on in memory the first time |currentNow| exceeds 30000.
     * While it is on, both current readings are divided by 1000 to get milliamperes.
     */
    boolean microAmpUnit = false;
    /**
     * Once true, both current readings are negated in readBatteryProperties. It is loaded from
     * preferences and saved back when detection decides the device reports the sign inverted.
     */
    boolean oppositeValue = false;
    /**
     * From BatteryUtils.needsOppositeCheck(). When false, the whole sign-detection block in
     * readBatteryProperties is skipped.
     */
    boolean supportsOpposite = false;
    /**
     * True only for the broadcast whose plug value differs from the previous one. The next
     * broadcast with the same plug value resets it, so plug-dependent labels are rewritten once
     * per change.
     */
    private boolean plugChanged;
    private boolean levelChanged;
    /**
     * Set on each plug change and cleared when updateTimeRemaining recomputes, so the estimate is
     * refreshed at least once after plugging or unplugging.
     */
    private boolean durationPending;
    /**
     * Read in bindViews. It is the denominator of the capacity arc and the base of the fallback
     * charge counter when the platform gives none.
     */
    private double designCapacity = 0.0;
    /**
     * Same source as designCapacity but read in initializeState; only the time estimator uses it.
     */
    public double batteryCapacity = 0.0;
    /**
     * Milliampere-hours, from the microampere-hour BATTERY_PROPERTY_CHARGE_COUNTER divided by
     * 1000, or the level-based fallback when that is 0 or less.
     */
    private long chargeCounter = 0L;
    private long currentNow = 0L;
    /**
     * Milliamperes after unit scaling and any sign inversion. It feeds the current chart, the
     * current label and the wattage.
     */
    private long currentAverage = 0L;
    /**
     * Stays -1 below API 28. From API 28 it holds BatteryManager.computeChargeTimeRemaining(),
     * which is itself -1 when no estimate exists. It is passed to the estimator.
     */
    private long chargeTimeRemaining = -1L;

    /**
     * Back-button stage: 0 until the intro view hides, 1 after animateContentOut, and 2 after the
     * fade view's fade-out ends. handleBack does nothing in stage 0.
     */
    public int backState = 0;
    /**
     * Set the first time the intro animation ends, so later onStart calls re-register the receiver
     * that onStop removed.
     */
    private boolean startReceiverOnStart;
    /**
     * Taken from the launching intent's extras, defaulting to true. It decides whether leaving
     * goes to the splash screen and whether the resume ad and settings manager are reset at
     * creation.
     */
    private boolean canCallBackHome = true;
    /**
     * Chosen from preferences. Histories and the temperature field stay in Celsius either way;
     * conversion happens only when text or axis bounds are produced.
     */
    private boolean useCelsius = true;
    private FeedbackHelper feedbackHelper;
    private AdHelper adHelper;

    private LineChart currentChart, temperatureChart, voltageChart;
    private TextView currentMaxText, currentMinText,
            voltageMinText, voltageMaxText,
            temperatureMinText, temperatureMaxText;
    /**
     * Cached display strings, rebuilt on each update and passed to the card renderer when the
     * matching mode is open.
     */
    private String currentString, chargeCapacityString, powerString, chargeCurrentString, voltageString,
            temperatureString, healthString, stateTypeString, chargerLabel, technology, levelPercentString;
    /**
     * These hold resource ids, not colour values or drawables. Colours are resolved with
     * ContextCompat.getColor at each use, and the icon ids go straight to setImageResource.
     */
    private int currentColor, powerColor, chargeCurrentColor, healthColor, temperatureColor, levelColor,
            stateIconRes, chargerIconRes, chargedLevel;
    /**
     * lastClickTimeMs is the wall-clock time of the last accepted tap, used by the 500 ms debounce
     * in handleClick. chargedCapacity is the counterpart of chargedLevel in mAh.
     */
    private long lastClickTimeMs, chargedCapacity;
    /**
     * introView is hidden by animateContentOut; fadeView is hidden by animateFadeOut, whose end
     * also opens the result panel.
     */
    private View introView, fadeView;

    private LottieAnimationView lottieView;

    /**
     * capacityArc shows the charge counter as a percent of the design capacity. currentNowArc
     * shows signed current on a two-way scale.
     */
    ArcProgress capacityArc, currentNowArc;

    /**
     * Each handler is created lazily on first use. onDestroy removes its pending runnable and
     * nulls it, which also ends the repeating statsUpdater loop.
     */
    private Handler actionHandler;
    private Handler dataHandler;
    private Handler placeholderHandler;
    private Handler introHandler;
    private Handler sessionHandler;
    private Handler statsHandler;
    /**
     * Kept across updates: each chart update clears the values and adds a fresh data set instead
     * of building a new LineData.
     */
    private LineData voltageData;
    private LineData currentData;
    private LineData temperatureData;
    /**
     * Last [min, max] pair of current values. configureCurrentAxis writes it first, then
     * createCurrentDataSet overwrites it with BatteryUtils.minMaxRecent.
     */
    private long[] currentRange;

    /**
     * Wall-clock start of the timed span. It is read from the charging-start key while plugged or
     * the last-charging-time key while unplugged, with the current time as the fallback.
     */
    private long sessionStartTime;
    /**
     * Total screen-off milliseconds from preferences. The screen-on time is the elapsed time minus
     * this.
     */
    private long screenOffTime;
    private long idleTime;
    private int idleLevel;
    private long idleCapacity;
    private int levelUsedScreenOff;
    private long capacityUsedScreenOff;
    private int levelUsedScreenOn;
    private long capacityUsedScreenOn;
    /**
     * Per-hour rates from BatteryUtils.ratePerHour, recomputed every statsUpdater tick and passed
     * in bulk to the status views.
     */
    private double levelRate;
    private double capacityRate;
    private double levelRateScreenOff;
    private double capacityRateScreenOff;
    private double levelRateScreenOn;
    private double capacityRateScreenOn;

    /**
     * These strings start empty rather than null, so refreshLabels and the status pushes can
     * format them before the first tick.
     */
    private String cableCountString = "";
    private int statusTitleRes = 0;
    private String elapsedTime = "";
    private String levelDeltaString = "";
    private String screenOffTimeString = "";
    private String screenOnTimeString = "";
    /**
     * Raw currentNow readings in milliamperes, as Long. loadSampleHistory seeds it, and
     * updateCurrentSamples appends a reading only when it differs from the last one. Its min and
     * max scale the current arc, and the charge-current card gets the whole list.
     */
    public final ArrayList currentSamples = new ArrayList<>();
    /**
     * Mode of the open detail card. It is -1 until the first tap, and values 0 to 16 are
     * dispatched in runPendingAction.
     */
    public int currentMode = -1;
    // endregion

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before bindViews calls findViewById, and
        // initializeState creates typefaceHelper before bindViews and bindTextViewStyles use it.
        // The battery receiver is not registered here; it waits for the intro animation to end.
        super.onCreate(savedInstanceState);
        setContentView(2131558432);
        applyWindowColors();
        initializeState();
        bindViews();
        bindTextViewStyles();
        playLottieAnimation();
        registerBackCallback();
        loadBannerAd();
    }

    @Override
    public void onStart() {
        // On the first start the flag is still false, so registration is left to the animation's
        // end. On later starts the receiver comes back after onStop removed it.
        super.onStart();
        if (startReceiverOnStart) {
            registerBatteryReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // One unregister removes this receiver from both filters it was registered with. The
        // exception raised when it was never registered, as when the activity stops before the
        // intro ends, is swallowed.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Every posted runnable is removed before its handler is dropped, so none runs against a
        // destroyed activity. statsUpdater reposts itself only while statsHandler is non-null.
        if (statsHandler != null) statsHandler.removeCallbacks(statsUpdater);
        statsHandler = null;

        if (sessionHandler != null) sessionHandler.removeCallbacks(sessionStarter);
        sessionHandler = null;

        if (dataHandler != null) dataHandler.removeCallbacks(chartDataRunnable);
        dataHandler = null;

        if (introHandler != null) introHandler.removeCallbacks(introHider);
        introHandler = null;

        if (placeholderHandler != null)
            placeholderHandler.removeCallbacks(placeholderRunnable);
        placeholderHandler = null;

        if (actionHandler != null) actionHandler.removeCallbacks(pendingActionRunnable);
        actionHandler = null;

        if (adHelper != null) adHelper.release();

        // The histories are cleared here. loadSampleHistory reloads only when temperatureHistory
        // is empty.
        voltageHistory.clear();
        temperatureHistory.clear();

        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    // endregion

    // region Initialization
    private void initializeState() {
        // Reset because handleBack reads this stage and the intro has not hidden yet.
        backState = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra keeps the default true.
            canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        preferences = new PreferenceStore(getApplicationContext());
        // Only in the default flow: the resume ad flag is turned off and the settings manager
        // singleton, when present, is restarted with zero delay.
        if (canCallBackHome) {
            BatteryUtils.setResumeAdEnabled(false);
            if (SettingsManager.getInstance() != null) {
                SettingsManager.getInstance().restart(0L, true);
            }
        }
        typefaceHelper = new FontProvider(this);
        timeEstimator = new ChargeTimeEstimator(preferences);
        useCelsius = preferences.getBoolean("KEY_TEMP_UNIT_C");
        // The decision on sign detection is taken once per creation; readBatteryProperties reads
        // these three flags on every call.
        supportsOpposite = BatteryUtils.needsOppositeCheck();
        oppositeValue = preferences.getBoolean("KEY_CHECK_OPPOSITE_VALUE");
        microAmpUnit = preferences.getBoolean("KEY_MICRO_AMPE_UNIT");
        batteryCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());
    }

    /**
     * The status bar and the navigation bar get the same colour resource.
     */
    public void applyWindowColors() {
        SystemUtils.tintStatusBar(getWindow(), ContextCompat.getColor(this, 2131099771));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, 2131099771));
    }

    public void loadBannerAd() {
        // Loads into the same container that bindViews hides for ad-free users.
        AdManager.getInstance().loadBanner(this, "ActivityBatteryMonitor", null, (RelativeLayout) findViewById(2131362189));
    }

    /**
     * The mode is stored before anything else, because runPendingAction reads it whether it runs
     * now or after the interstitial. Ad-free users get the card at once; everyone else sees the
     * interstitial first, and onAdFinished continues.
     */
    private void switchMode(int mode) {
        currentMode = mode;
        if (BatteryUtils.isAdFree(this)) {
            postOrRunPendingAction(false);
        } else {
            requestAdPopup();
        }
    }

    /**
     * Called from the charge-status helper's detail listener. It switches to the status detail and
     * pushes with firstShow false, without going through the ad path.
     */
    private void enterDetailMode() {
        currentMode = 12;
        pushStatusUpdate(false);
    }

    /**
     * Debounces session timing. Each call cancels the running once-a-second loop and any pending
     * starter, then posts a new starter 500 ms later. A burst of broadcasts therefore restarts the
     * loop once, and each restart re-reads battery properties on its first tick.
     */
    private void scheduleSessionUpdate() {
        if (statsHandler != null) statsHandler.removeCallbacks(statsUpdater);
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionStarter);
        } else {
            sessionHandler = new Handler();
        }
        sessionHandler.postDelayed(sessionStarter, 500L);
    }

    /**
     * Debounced loadChartData: calls within the delay replace the pending run, so the last
     * caller's delay wins.
     */
    private void scheduleChartUpdate(long delayMs) {
        if (dataHandler != null) {
            dataHandler.removeCallbacks(chartDataRunnable);
        } else {
            dataHandler = new Handler();
        }
        dataHandler.postDelayed(chartDataRunnable, delayMs);
    }

    private void requestAdPopup() {
        // Marks the ad as pending before showing it, so back presses are ignored until the
        // callback arrives.
        adPending = true;
        AdManager.getInstance().showInterstitial(this::onAdFinished);
    }

    /**
     * Nothing happens if the activity is finishing or destroyed. A dismissed ad runs the pending
     * card at once; any other result runs it after a 200 ms post. adPending is cleared after that.
     */
    private void onAdFinished(boolean dismissed) {
        if (isFinishing() || isDestroyed()) return;
        postOrRunPendingAction(!dismissed);
        adPending = false;
    }

    // endregion

    // region UI Helpers & Listeners
    public void bindViews() {
        // The banner container is hidden for ad-free users.
        View adContainer = findViewById(2131362189);
        if (adContainer != null && BatteryUtils.isAdFree(this)) {
            adContainer.setVisibility(View.GONE);
        }
        introView = findViewById(2131363100);
        lottieView = findViewById(2131361934);
        lottieLabelText = findViewById(2131363266);
        fadeView = findViewById(2131363099);
        findViewById(2131362091).setOnClickListener(clickListener);
        RelativeLayout closeButton = findViewById(2131362012);
        closeButton.setOnClickListener(clickListener);
        batteryWave = findViewById(2131362948);
        levelText = findViewById(2131363257);
        timeRemainingText = findViewById(2131363275);
        timeRemainingLabel = findViewById(2131363276);
        // A TextView must be selected for marquee scrolling to run, if the layout enables it.
        timeRemainingLabel.setSelected(true);
        plugSuffixText = findViewById(2131363331);
        plugIcon = findViewById(2131362461);
        healthText = findViewById(2131363253);
        voltageText = findViewById(2131363284);
        temperatureText = findViewById(2131363274);
        elapsedText = findViewById(2131362217);
        screenOnText = findViewById(2131363530);
        screenOffText = findViewById(2131363528);
        chargeTitleText = findViewById(2131363277);
        levelDeltaText = findViewById(2131363282);
        stateLabelText = findViewById(2131363281);
        sessionIcon = findViewById(2131362392);
        // Read after the views are found. updateCurrentSamples divides by this value and
        // readBatteryProperties uses it for the fallback charge counter.
        designCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());

        View cardLevel = findViewById(2131362020);
        View cardBatterySaver = findViewById(2131362030);
        View cardPowerManagement = findViewById(2131362031);
        View cardBatteryUsage = findViewById(2131362028);
        // These four cards share clickListener. handleClick routes the level card to mode 11, the
        // usage card to the power-usage screen, and both saver and power-management cards to the
        // battery-saver screen.
        cardLevel.setOnClickListener(clickListener);
        cardBatterySaver.setOnClickListener(clickListener);
        cardPowerManagement.setOnClickListener(clickListener);
        cardBatteryUsage.setOnClickListener(clickListener);

        designCapacityText = findViewById(2131363478);
        cableCountText = findViewById(2131363304);
        stateTypeText = findViewById(2131363267);
        stateIcon = findViewById(2131362450);
        chargerText = findViewById(2131363326);
        usedCapacityText = findViewById(2131363246);
        technologyText = findViewById(2131363279);
        chargingIcon = findViewById(2131362401);
        minCurrentText = findViewById(2131363347);
        maxCurrentText = findViewById(2131363350);
        currentText = findViewById(2131363344);
        capacityArc = findViewById(2131361962);
        // Both arcs take the helper's typeface, so typefaceHelper must already exist.
        capacityArc.setTypeface(typefaceHelper.getTypeface());
        currentNowArc = findViewById(2131361963);
        currentNowArc.setTypeface(typefaceHelper.getTypeface());
        // Lets the arc show negative discharge current; updateCurrentSamples feeds it a percent
        // from -50 to 50.
        currentNowArc.setTwoDirections(true);
        powerTitleText = findViewById(2131363324);
        powerText = findViewById(2131363325);

        // Each of these views is routed by id in handleClick to a mode, to the close path or to
        // the fade-out.
        findViewById(2131362019).setOnClickListener(clickListener);
        findViewById(2131362037).setOnClickListener(clickListener);
        findViewById(2131362033).setOnClickListener(clickListener);
        findViewById(2131362034).setOnClickListener(clickListener);
        findViewById(2131362061).setOnClickListener(clickListener);
        findViewById(2131362015).setOnClickListener(clickListener);
        findViewById(2131362118).setOnClickListener(clickListener);
        findViewById(2131362119).setOnClickListener(clickListener);
        findViewById(2131362062).setOnClickListener(clickListener);
        findViewById(2131362078).setOnClickListener(clickListener);
        findViewById(2131362060).setOnClickListener(clickListener);
        findViewById(2131362127).setOnClickListener(clickListener);
        findViewById(2131362109).setOnClickListener(clickListener);
        findViewById(2131362108).setOnClickListener(clickListener);
        findViewById(2131362107).setOnClickListener(clickListener);
    }

    /**
     * Some views are styled by id without being kept in fields. The calls that use fields such as
     * elapsedText depend on bindViews having run first.
     */
    public void bindTextViewStyles() {
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363266));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363170));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363280));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363380));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363273));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363274));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363283));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363284));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363275));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363276));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363257));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363331));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363252));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363253));
        typefaceHelper.applyRegularFont(elapsedText);
        typefaceHelper.applyRegularFont(stateTypeText);
        typefaceHelper.applyRegularFont(chargerText);
        typefaceHelper.applyRegularFont(designCapacityText);
        typefaceHelper.applyRegularFont(cableCountText);
        typefaceHelper.applyRegularFont(currentText);
        typefaceHelper.applyRegularFont(usedCapacityText);
        typefaceHelper.applyRegularFont(technologyText);
        typefaceHelper.applyBoldFont(chargeTitleText);
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363305));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363268));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363327));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363341));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363278));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363245));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363281));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363282));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363527));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363528));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363529));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363530));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363345));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363348));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363347));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363346));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363350));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363349));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363324));
        typefaceHelper.applyRegularFont((TextView) findViewById(2131363325));
        typefaceHelper.applyBoldFont((TextView) findViewById(2131363609));
    }

    public void playLottieAnimation() {
        // Image assets the animation references are loaded from this assets folder; the animation
        // is drawn in software.
        lottieView.setImageAssetsFolder("power_clean");
        lottieView.setRenderMode(RenderMode.SOFTWARE);
        lottieView.setVisibility(View.VISIBLE);
        // The listener goes on before the animation plays, so an animation that ends at once
        // (animations off) still reaches onAnimationEnd.
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The label is shown and faded in as the animation starts, independent of when it
                // ends.
                final Animation labelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_show);
                lottieLabelText.setVisibility(View.VISIBLE);
                lottieLabelText.startAnimation(labelAnimation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // introHandler doubles as a run-once guard. Helpers are created and the receiver
                // registered only on the first animation end. startReceiverOnStart then lets
                // onStart re-register after later stops.
                if (introHandler == null) {
                    introHandler = new Handler();
                    // After 300 ms introHider runs animateContentOut, which moves backState to 1.
                    introHandler.postDelayed(introHider, 300L);
                    startReceiverOnStart = true;
                    initHelpers();
                    registerBatteryReceiver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        lottieView.playAnimation();
    }

    public void registerBackCallback() {
        // System back calls handleBack with false, so in stage 2 it finishes instead of opening
        // the splash screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack(false);
            }
        });
    }

    /**
     * Runs once, from the first animation end. The charts must be set up before loadChartData, and
     * cardRenderer is built before loadChartData so its chart stats are filled on this first load.
     */
    private void initHelpers() {
        feedbackHelper = new FeedbackHelper(this, typefaceHelper);
        adHelper = new AdHelper(this, preferences, typefaceHelper, 1);
        // The ad helper's exit path leaves through openSplashScreen.
        adHelper.setOnExitListener(this::openSplashScreen);
        cardRenderer = new BatteryCardRenderer(this, typefaceHelper);
        chargeStatusHelper = new ChargeStatusHelper(this, typefaceHelper);
        // Tapping detail inside the charge-status view switches to mode 12.
        chargeStatusHelper.setOnDetailListener(this::enterDetailMode);
        setupTemperatureChart();
        setupVoltageChart();
        setupCurrentChart();
        loadChartData();
    }

    // endregion

    // region Gesture & Navigation
    private void handleBack(boolean openHome) {
        // Back is ignored while an ad is pending, before the intro hides (stage 0), or while
        // either overlay is showing. In stage 2 the close button (openHome true) goes to the
        // splash screen and system back finishes. In stage 1 the feedback view is shown instead of
        // leaving.
        if (!adPending && backState != 0 && !chargeStatusHelper.isShowing() && !cardRenderer.isShowing()) {
            if (backState == 2) {
                if (openHome) {
                    openSplashScreen();
                } else {
                    finish();
                }
            } else if (backState == 1) {
                feedbackHelper.show();
            }
        }
    }
    // endregion

    // region Animation Helpers
    private void animateContentOut() {
        // The stage moves to 1 at the start, not at the end of the fade.
        backState = 1;
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation; the view is already GONE from the line before the
                // fade starts.
                introView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Hiding before starting means layout changes at once while the fade animation still plays
        // over the removed view.
        introView.setVisibility(View.GONE);
        introView.startAnimation(fadeOut);
    }

    public void animateFadeOut() {
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only when the fade ends does stage 2 begin and mode 16 open the result panel,
                // which may come after an interstitial.
                backState = 2;
                switchMode(16);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeView.setVisibility(View.GONE);
        fadeView.startAnimation(fadeOut);
    }
    // endregion

    // region Click Handling

    View.OnClickListener clickListener = v -> handleClick(v);

    /**
     * Taps within 500 ms of the last accepted tap are dropped. lastClickTimeMs starts at 0, so the
     * first tap always passes. Any exception from a handler is swallowed, leaving the screen as it
     * was.
     */
    private void handleClick(View v) {
        try {
            if ((System.currentTimeMillis() - lastClickTimeMs) < 500L) return;
            lastClickTimeMs = System.currentTimeMillis();
            switch (v.getId()) {
                // The close button is the only path that asks handleBack to open the splash
                // screen.
                case 2131362012:
                    handleBack(true);
                    break;
                case 2131362015:
                    switchMode(5);
                    break;
                case 2131362019:
                    switchMode(0);
                    break;
                case 2131362020:
                    switchMode(11);
                    break;
                case 2131362028:
                    openPowerUsageSettings();
                    break;
                case 2131362030:
                case 2131362031:
                    openBatterySaver();
                    break;
                case 2131362033:
                    switchMode(2);
                    break;
                case 2131362034:
                    switchMode(3);
                    break;
                case 2131362037:
                    switchMode(1);
                    break;
                case 2131362060:
                    switchMode(10);
                    break;
                case 2131362061:
                    switchMode(4);
                    break;
                case 2131362062:
                    switchMode(8);
                    break;
                case 2131362078:
                    switchMode(9);
                    break;
                case 2131362091:
                    // The only tap that starts the fade, and through it backState 2 and mode 16.
                    animateFadeOut();
                    break;
                case 2131362107:
                    switchMode(15);
                    break;
                case 2131362108:
                    switchMode(14);
                    break;
                case 2131362109:
                    switchMode(13);
                    break;
                case 2131362118:
                    switchMode(6);
                    break;
                case 2131362119:
                    switchMode(7);
                    break;
                case 2131362127:
                    switchMode(12);
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finishes in every case; the splash screen is started first only when the launching intent
     * allowed going back home.
     */
    public void openSplashScreen() {
        if (canCallBackHome) {
            Intent backHomeIntent = new Intent(this, SplashScreenActivity.class);
            safeStartActivity(this, backHomeIntent);
        }
        finish();
    }

    public static void safeStartActivity(Context context, Intent intent) {
        // Logs a fixed marker line, then does nothing for a null intent; otherwise it starts the
        // activity from the given context.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public void openBatterySaver() {
        // Opens the battery-saver screen through the result launcher and turns off the resume ad
        // only after the launch succeeds.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            settingsLauncher.launch(intent);
            BatteryUtils.setResumeAdEnabled(false);
        } catch (Exception e) {
            // If the saver screen cannot be launched, the power-usage summary is tried when
            // something resolves it. Otherwise, or if that launch fails too, a toast is shown.
            try {
                Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                if (getPackageManager().resolveActivity(powerUsageIntent, 0) != null) {
                    settingsLauncher.launch(powerUsageIntent);
                    BatteryUtils.setResumeAdEnabled(false);
                } else {
                    Toast.makeText(this, getString(2131952151), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
                Toast.makeText(this, getString(2131952151), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void openPowerUsageSettings() {
        // The reverse order of openBatterySaver: the power-usage summary is tried when it
        // resolves, otherwise the battery-saver screen is launched directly. Any failure ends in
        // the same toast.
        try {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                settingsLauncher.launch(intent);
                BatteryUtils.setResumeAdEnabled(false);
            } else {
                Intent fallback = new Intent();
                fallback.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                settingsLauncher.launch(fallback);
                BatteryUtils.setResumeAdEnabled(false);
            }
        } catch (Exception ignored) {
            Toast.makeText(this, getString(2131952151), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, which registerForActivityResult requires. The result callback does
     * nothing.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleSettingsResult(result)
    );
    // endregion

    // region Cards
    private void showHealthCard() {
        // Each card is shown with the currentMode that chose it, plus fixed resources and the
        // latest cached string and colour. These values may still be null or zero if no broadcast
        // has arrived yet.
        cardRenderer.show(currentMode, 2131231247, 2131951958, healthString, healthColor, 2131951959);
    }

    private void showTechnologyCard() {
        cardRenderer.show(currentMode, 2131231276, 2131951778, technology, 2131099798, 2131952454);
    }

    private void showCableCard() {
        cardRenderer.show(currentMode, 2131231226, 2131951870, cableCountString, 2131099798, 2131952255);
    }

    private void showStateCard() {
        cardRenderer.show(currentMode, stateIconRes, 2131951775, stateTypeString, 2131099798, 2131951776);
    }

    private void showChargerCard() {
        cardRenderer.show(currentMode, chargerIconRes, 2131951819, chargerLabel, 2131099798, 2131951833);
    }

    private void showCapacityCard() {
        cardRenderer.show(currentMode, 2131231244, 2131951867, chargeCapacityString, 2131099798, 2131951756);
    }

    private void showTemperatureCard() {
        // Temperature, voltage, current, power and level cards also reload the persisted chart
        // stats 300 ms later, so loadChartData fills the card through updateCharts.
        cardRenderer.show(currentMode, 0, 2131952300, temperatureString, temperatureColor, 2131951777);
        scheduleChartUpdate(300L);
    }

    private void showVoltageCard() {
        cardRenderer.show(currentMode, 0, 2131952470, voltageString, 2131099798, 2131951783);
        scheduleChartUpdate(300L);
    }

    private void showCurrentCard() {
        cardRenderer.show(currentMode, 0, 2131951865, currentString, currentColor, 2131951866);
        scheduleChartUpdate(300L);
    }

    private void showChargeCurrentCard() {
        cardRenderer.show(currentMode, 0, 2131951919, chargeCurrentString, chargeCurrentColor, 2131951920);
        // The charge-current card gets the raw current samples right away; updateCurrentSamples
        // keeps sending them while mode 9 is open.
        cardRenderer.updateSamples(currentSamples);
    }

    private void showPowerCard() {
        // The title follows the plug state, using the same two resources that refreshBatteryViews
        // swaps in on plug changes.
        cardRenderer.show(currentMode, 0, pluggedType > 0 ? 2131951831 : 2131951892, powerString, powerColor, 2131951805);
        scheduleChartUpdate(300L);
    }

    private void showLevelCard() {
        cardRenderer.show(currentMode, 0, 2131951767, levelPercentString, levelColor, 2131951768);
        scheduleChartUpdate(300L);
    }

    /**
     * Sends every session figure statsUpdater last computed. Before the first tick these are still
     * zeros and empty strings.
     */
    private void pushStatusUpdate(boolean firstShow) {
        cardRenderer.showStatusDetail(firstShow, pluggedType, elapsedTime, screenOnTimeString, screenOffTimeString, chargedLevel,
                chargedCapacity, levelRate, capacityRate, levelUsedScreenOff, capacityUsedScreenOff,
                levelRateScreenOff, capacityRateScreenOff, levelUsedScreenOn, capacityUsedScreenOn,
                levelRateScreenOn, capacityRateScreenOn, screenOffTime, idleTime, idleLevel, idleCapacity);
    }

    /**
     * The charge-status view gets a level-only subset of the same session figures; modes 13, 14
     * and 15 all use it.
     */
    private void pushChargeStatus(boolean firstShow) {
        chargeStatusHelper.show(firstShow, currentMode, pluggedType, elapsedTime, screenOnTimeString, screenOffTimeString,
                chargedLevel, levelRate, levelUsedScreenOff, levelRateScreenOff, levelUsedScreenOn,
                levelRateScreenOn, screenOffTime, idleTime);
    }

    private void showResultPanel() {
        // The result panel is shown through the ad helper with a fixed string resource.
        adHelper.show(getString(2131951858));
    }
    // endregion

    // region Data Loading + Chart Helpers
    private void setupCurrentChart() {
        // All three charts get the same setup: zero viewport offsets so the plot fills the view,
        // no touch, legend or description, hidden X labels, and a 30-point visible range that
        // matches the 30-entry windows the builders produce.
        currentChart = findViewById(2131362967);
        currentMaxText = findViewById(2131363342);
        currentMinText = findViewById(2131363343);
        typefaceHelper.applyBoldFont(currentMaxText);
        typefaceHelper.applyBoldFont(currentMinText);
        currentChart.setViewPortOffsets(0, 0, 0, 0);
        currentChart.setDescription(null);
        currentChart.getXAxis().setDrawLabels(false);
        currentChart.getXAxis().setDrawGridLines(false);
        currentChart.getAxisLeft().setDrawGridLines(true);
        currentChart.getAxisLeft().setDrawLabels(true);
        currentChart.getAxisRight().setEnabled(false);
        currentChart.getLegend().setEnabled(false);
        currentChart.setDrawGridBackground(false);
        currentChart.setTouchEnabled(false);
        currentChart.setNoDataText(getString(2131952150));
        currentChart.setVisibleXRangeMaximum(30);
        XAxis xAxis = currentChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(this, 2131099715));
        xAxis.setTextColor(ContextCompat.getColor(this, 2131099715));
    }

    private void setupTemperatureChart() {
        temperatureChart = findViewById(2131362968);
        temperatureMaxText = findViewById(2131363565);
        temperatureMinText = findViewById(2131363566);
        typefaceHelper.applyBoldFont(temperatureMaxText);
        typefaceHelper.applyBoldFont(temperatureMinText);
        temperatureChart.setViewPortOffsets(0, 0, 0, 0);
        temperatureChart.setDescription(null);
        temperatureChart.getXAxis().setDrawLabels(false);
        temperatureChart.getXAxis().setDrawGridLines(false);
        temperatureChart.getAxisLeft().setDrawGridLines(true);
        temperatureChart.getAxisLeft().setDrawLabels(true);
        temperatureChart.getAxisRight().setEnabled(false);
        temperatureChart.getLegend().setEnabled(false);
        temperatureChart.setDrawGridBackground(false);
        temperatureChart.setTouchEnabled(false);
        temperatureChart.setNoDataText(getString(2131952150));
        temperatureChart.setVisibleXRangeMaximum(30);
        XAxis axis = temperatureChart.getXAxis();
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis.setDrawLabels(false);
        axis.setDrawGridLines(false);
        axis.setAxisLineColor(ContextCompat.getColor(this, 2131099715));
        axis.setTextColor(ContextCompat.getColor(this, 2131099715));
    }

    private void setupVoltageChart() {
        voltageChart = findViewById(2131362969);
        voltageMaxText = findViewById(2131363601);
        voltageMinText = findViewById(2131363602);
        typefaceHelper.applyBoldFont(voltageMaxText);
        typefaceHelper.applyBoldFont(voltageMinText);
        voltageChart.setViewPortOffsets(0, 0, 0, 0);
        voltageChart.setDescription(null);
        voltageChart.getXAxis().setDrawLabels(false);
        voltageChart.getXAxis().setDrawGridLines(false);
        voltageChart.getAxisLeft().setDrawGridLines(true);
        voltageChart.getAxisLeft().setDrawLabels(true);
        voltageChart.getAxisRight().setEnabled(false);
        voltageChart.getLegend().setEnabled(false);
        voltageChart.setDrawGridBackground(false);
        voltageChart.setTouchEnabled(false);
        voltageChart.setNoDataText(getString(2131952150));
        voltageChart.setVisibleXRangeMaximum(30);
        XAxis axis = voltageChart.getXAxis();
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis.setDrawLabels(false);
        axis.setDrawGridLines(false);
        axis.setAxisLineColor(ContextCompat.getColor(this, 2131099715));
        axis.setTextColor(ContextCompat.getColor(this, 2131099715));
    }

    /**
     * Reads the persisted temperature, voltage and current histories. Voltage and current lists
     * with fewer than two entries are emptied first; temperature is not. The six-slot stats from
     * computeStats are merged across the three series pairwise: slots 0, 2 and 4 by minOf and
     * slots 1, 3 and 5 by maxOf. The results go to every attached fragment implementing
     * ChartUpdateListener and to the card renderer. Any exception ends the load silently.
     */
    private void loadChartData() {
        try {
            ArrayList temperatureList = preferences.getList(ChartColors.HISTORY_TEMPERATURE);
            ArrayList voltageList = preferences.getList(ChartColors.HISTORY_VOLTAGE);
            ArrayList currentList = preferences.getList(ChartColors.HISTORY_CURRENT);
            if (voltageList.size() < 2) voltageList.clear();
            if (currentList.size() < 2) currentList.clear();
            float[] tempStats = BatteryUtils.computeStats(temperatureList);
            float[] voltageStats = BatteryUtils.computeStats(voltageList);
            float[] currentStats = BatteryUtils.computeStats(currentList);

            float minAll = BatteryUtils.minOf(tempStats[0], voltageStats[0], currentStats[0]);
            float maxAll = BatteryUtils.maxOf(tempStats[1], voltageStats[1], currentStats[1]);

            float minEarlierHalf = BatteryUtils.minOf(tempStats[2], voltageStats[2], currentStats[2]);
            float maxEarlierHalf = BatteryUtils.maxOf(tempStats[3], voltageStats[3], currentStats[3]);

            float minLaterHalf = BatteryUtils.minOf(tempStats[4], voltageStats[4], currentStats[4]);
            float maxLaterHalf = BatteryUtils.maxOf(tempStats[5], voltageStats[5], currentStats[5]);

            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof ChartUpdateListener) {
                    ((ChartUpdateListener) frag).onChartDataLoaded(useCelsius,
                            minAll, maxAll,
                            minEarlierHalf, maxEarlierHalf,
                            minLaterHalf, maxLaterHalf,
                            temperatureList, voltageList, currentList);
                }
            }

            float[] temperatureCountMean = BatteryUtils.countAndMean(temperatureList);
            float[] voltageCountMean = BatteryUtils.countAndMean(voltageList);
            float[] currentCountMean = BatteryUtils.countAndMean(currentList);

            // cardRenderer is null before initHelpers builds it, and initHelpers calls this method
            // only after creating it.
            if (cardRenderer != null) {
                cardRenderer.updateCharts(tempStats, voltageStats, currentStats, temperatureCountMean, voltageCountMean, currentCountMean, useCelsius);
            }

        } catch (Exception ignored) {
        }
    }
    // endregion

    // region Chart Builders
    private void updateTemperatureChart() {
        try {
            // A zero reading is replaced by 20 in the field itself, so later labels and colours
            // see 20 too.
            if (temperature == 0.0F) temperature = 20.0F;
            // The first point is copied 30 times so the chart starts with a full flat window. Each
            // later broadcast appends exactly one point, and only the last 30 are drawn.
            if (temperatureHistory.isEmpty()) {
                for (int i = 0; i < 30; i++) temperatureHistory.add(Float.valueOf(temperature));
            } else {
                temperatureHistory.add(Float.valueOf(temperature));
            }
            // The existing LineData is emptied and refilled, so the chart keeps the same data
            // object.
            if (temperatureData != null) {
                temperatureData.clearValues();
                temperatureData.addDataSet(createLineDataSet(buildTemperatureEntries()));
            } else {
                ILineDataSet[] dataSets = {createLineDataSet(buildTemperatureEntries())};
                temperatureData = new LineData(dataSets);
            }
            configureTemperatureAxis();
            temperatureChart.setData(temperatureData);
            temperatureChart.notifyDataSetChanged();
            temperatureChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    private void updateVoltageChart() {
        try {
            if (!voltageHistory.isEmpty()) {
                // Millivolt readings become volts before storing, so 4200 is stored as 4.2. Values
                // of 100 or less are stored as they are.
                voltageHistory.add(Float.valueOf(voltage > 100.0F ? voltage / 1000.0F : voltage));
            } else {
                for (int i = 0; i < 30; i++)
                    voltageHistory.add(Float.valueOf(voltage > 100.0F ? voltage / 1000.0F : voltage));
            }
            if (voltageData != null) {
                voltageData.clearValues();
                voltageData.addDataSet(createLineDataSet(buildVoltageEntries()));
            } else {
                ILineDataSet[] dataSets = {createLineDataSet(buildVoltageEntries())};
                voltageData = new LineData(dataSets);
            }
            configureVoltageAxis();
            voltageChart.setData(voltageData);
            voltageChart.notifyDataSetChanged();
            voltageChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    private void updateCurrentChart() {
        try {
            // The average current is also the text and colour of the current label, and of the
            // card while mode 8 is open. A negative value gets the other colour resource.
            currentString = String.format(Locale.getDefault(), "%dmA", currentAverage);
            currentText.setText(currentString);
            if (currentAverage < 0L) currentColor = 2131099844; else currentColor = 2131099798;
            currentText.setTextColor(ContextCompat.getColor(this, currentColor));
            if (currentMode == 8) {
                cardRenderer.updateValue(currentString, currentColor);
            }

            // Seeded and appended like the temperature history, but stores Long milliamperes.
            if (currentHistory.isEmpty()) {
                for (int i = 0; i < 30; i++)
                    currentHistory.add(Long.valueOf(currentAverage));
            } else {
                currentHistory.add(Long.valueOf(currentAverage));
            }

            // The axis is set before the data set is built here. createCurrentDataSet then
            // overwrites currentRange with the recent-window range.
            configureCurrentAxis();
            if (currentData != null) {
                currentData.clearValues();
                currentData.addDataSet(createCurrentDataSet(buildCurrentEntries()));
            } else {
                ILineDataSet[] dataSets = {createCurrentDataSet(buildCurrentEntries())};
                currentData = new LineData(dataSets);
            }
            currentChart.setData(currentData);
            currentChart.notifyDataSetChanged();
            currentChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    private void configureCurrentAxis() {
        // Keeps zero at the centre. The limit comes from the larger of |min| and max, and the axis
        // spans minus that limit to plus that limit, padded by 5. For min -800 and max 300,
        // axisLimit is given 800 and the axis runs from -(limit+5) to limit+5.
        YAxis leftAxis = currentChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        currentRange = BatteryUtils.minMax(currentHistory);
        float calculatedLimit = BatteryUtils.axisLimit(Math.max(Math.abs(currentRange[0]), currentRange[1]));
        leftAxis.setAxisMaximum(calculatedLimit + 5f);
        leftAxis.setAxisMinimum(-calculatedLimit - 5f);
        // The min and max labels show the raw extremes of the whole current history, not the
        // rounded axis limit.
        currentMinText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[0]));
        currentMaxText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[1]));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, 2131099828));
        leftAxis.setTypeface(typefaceHelper.getTypeface());
    }

    /**
     * Pads the history to at least 30 points with the current average, then takes the last 30. X
     * values are absolute indexes, so with 45 stored points the entries run from 15 to 44 and keep
     * moving right as history grows.
     */
    private ArrayList buildCurrentEntries() {
        if (currentHistory.size() < 30) {
            for (int i = currentHistory.size(); i < 30; ++i) {
                currentHistory.add(Long.valueOf(currentAverage));
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = currentHistory.size() - 30; i < currentHistory.size(); ++i) {
            // BarEntry extends Entry, so these entries can go into a LineDataSet; the history
            // holds Long values for current.
            entries.add(new BarEntry(i, ((Long) currentHistory.get(i)).longValue()));
        }
        return entries;
    }

    public LineDataSet createCurrentDataSet(ArrayList entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(ChartColors.LINE_COLOR);
        dataSet.setCircleColor(ChartColors.LINE_COLOR);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        // The fill drawable depends on the recent range. Both signs present gives the first
        // drawable; min below 0 with max at most 0 gives the second; min at least 0 with max above
        // 0 gives the third; an all-zero range gives the last.
        currentRange = BatteryUtils.minMaxRecent(currentHistory);
        if (currentRange[0] < 0 && currentRange[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, 2131231193));
        } else if (currentRange[0] < 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, 2131231194));
        } else if (currentRange[1] > 0) {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, 2131231195));
        } else {
            dataSet.setFillDrawable(ContextCompat.getDrawable(this, 2131231196));
        }
        return dataSet;
    }

    /**
     * Same styling as the current data set, but with a single fixed fill drawable.
     */
    private LineDataSet createLineDataSet(ArrayList values) {
        LineDataSet dataSet = new LineDataSet(values, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(ChartColors.LINE_COLOR);
        dataSet.setCircleColor(ChartColors.LINE_COLOR);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(this, 2131231192));
        return dataSet;
    }

    /**
     * Same windowing as buildCurrentEntries: pad to 30 with the current temperature, then emit the
     * last 30 with absolute X indexes.
     */
    private ArrayList buildTemperatureEntries() {
        if (temperatureHistory.size() < 30) {
            for (int i = temperatureHistory.size(); i < 30; ++i) {
                temperatureHistory.add(Float.valueOf(temperature));
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = temperatureHistory.size() - 30; i < temperatureHistory.size(); ++i) {
            entries.add(new BarEntry(i, ((Float) temperatureHistory.get(i)).floatValue()));
        }
        return entries;
    }

    /**
     * Padding uses the same millivolt-to-volt conversion as updateVoltageChart, so every stored
     * value is in the same unit.
     */
    private ArrayList buildVoltageEntries() {
        if (voltageHistory.size() < 30) {
            for (int i = voltageHistory.size(); i < 30; ++i) {
                voltageHistory.add(Float.valueOf(voltage > 100.0F ? voltage / 1000.0F : voltage));
            }
        }
        ArrayList entries = new ArrayList();
        for (int i = voltageHistory.size() - 30; i < voltageHistory.size(); ++i) {
            entries.add(new BarEntry(i, ((Float) voltageHistory.get(i)).floatValue()));
        }
        return entries;
    }

    private void configureVoltageAxis() {
        YAxis leftAxis = voltageChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        // Bounds hug the data with 0.01 V of padding, so a nearly flat voltage still fills the
        // chart's height; the labels show two decimals.
        float[] minMaxArr = BatteryUtils.floatMinMax(voltageHistory);
        leftAxis.setAxisMaximum(minMaxArr[1] + 0.01f);
        leftAxis.setAxisMinimum(minMaxArr[0] - 0.01f);
        voltageMaxText.setText(String.format(Locale.getDefault(), "%.2fV", minMaxArr[1]));
        voltageMinText.setText(String.format(Locale.getDefault(), "%.2fV", minMaxArr[0]));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, 2131099828));
        leftAxis.setTypeface(typefaceHelper.getTypeface());
    }

    private void configureTemperatureAxis() {
        YAxis leftAxis = temperatureChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        // History values are Celsius. For Fahrenheit the bounds and labels are converted, and the
        // padding is 0.1 °F instead of 0.02 °C.
        float[] minMaxArr = BatteryUtils.floatMinMax(temperatureHistory);
        if (useCelsius) {
            leftAxis.setAxisMaximum(minMaxArr[1] + 0.02f);
            leftAxis.setAxisMinimum(minMaxArr[0] - 0.02f);
        } else {
            leftAxis.setAxisMaximum((float) SystemUtils.celsiusToFahrenheit(minMaxArr[1]) + 0.1f);
            leftAxis.setAxisMinimum((float) SystemUtils.celsiusToFahrenheit(minMaxArr[0]) - 0.1f);
        }
        temperatureMaxText.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? minMaxArr[1] : SystemUtils.celsiusToFahrenheit(minMaxArr[1])));
        temperatureMinText.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? minMaxArr[0] : SystemUtils.celsiusToFahrenheit(minMaxArr[0])));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(ContextCompat.getColor(this, 2131099828));
        leftAxis.setTypeface(typefaceHelper.getTypeface());
    }

    // endregion

    // region Runnables
    Runnable pendingActionRunnable = this::runPendingAction;

    /**
     * A delayed call posts the pending card 200 ms later on a lazily created handler; otherwise it
     * runs immediately in the caller.
     */
    private void postOrRunPendingAction(boolean delayed) {
        if (delayed) {
            if (actionHandler == null) {
                actionHandler = new Handler();
            }
            actionHandler.postDelayed(pendingActionRunnable, 200L);
        } else {
            runPendingAction();
        }
    }

    /**
     * Dispatches on the stored mode: 0 to 11 open single-value cards, 12 the status detail, 13 to
     * 15 the shared charge-status view, and 16 the result panel. Any other value, including the
     * initial -1, does nothing.
     */
    private void runPendingAction() {
        switch (currentMode) {
            case 0:
                showHealthCard();
                break;
            case 1:
                showTechnologyCard();
                break;
            case 2:
                showCableCard();
                break;
            case 3:
                showStateCard();
                break;
            case 4:
                showChargerCard();
                break;
            case 5:
                showCapacityCard();
                break;
            case 6:
                showTemperatureCard();
                break;
            case 7:
                showVoltageCard();
                break;
            case 8:
                showCurrentCard();
                break;
            case 9:
                showChargeCurrentCard();
                break;
            case 10:
                showPowerCard();
                break;
            case 11:
                showLevelCard();
                break;
            case 12:
                pushStatusUpdate(true);
                break;
            case 13:
            case 14:
            case 15:
                pushChargeStatus(true);
                break;
            case 16:
                showResultPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Method references fixed at construction, so each handler can remove exactly the runnable it
     * posted.
     */
    private final Runnable chartDataRunnable = this::loadChartData;

    private final Runnable introHider = this::animateContentOut;

    // endregion

    // region Settings / Settings Result
    private static void handleSettingsResult(ActivityResult result) {
    }
    // endregion

    // region Session / Battery Receiver
    private void registerBatteryReceiver() {
        // The saved history is loaded first so live points append after the stored ones. The
        // property read then fills currentSamples and the capacity texts before any broadcast.
        // Because ACTION_BATTERY_CHANGED is sticky, the receiver gets the current battery state
        // right after registering.
        loadSampleHistory();
        readBatteryProperties(true);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver for a non-system action must declare whether it is exported;
            // this one is exported so the time-count broadcast reaches it.
            registerReceiver(batteryReceiver, new IntentFilter("UPDATE_TIME_COUNT_CHARGING"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, new IntentFilter("UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    private void readBatteryProperties(boolean updateSamples) {
        // The platform returns Integer.MIN_VALUE for unsupported properties. For the counter, the
        // result is then 0 or less and the fallback below replaces it.
        chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
        currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Values this large are in microamperes; switch to milliamperes and drop the old history
        if (!microAmpUnit && Math.abs(currentNow) > 30000L) {
            microAmpUnit = true;
            temperatureHistory.clear();
            voltageHistory.clear();
            currentHistory.clear();
            currentSamples.clear();
        }
        // With the unit flag on, both readings become milliamperes, so 1,250,000 becomes 1250.
        if (microAmpUnit) {
            currentAverage /= 1000L;
            currentNow /= 1000L;
        }
        // The fallback estimates the charge from design capacity and level: 4000 mAh at 55 percent
        // gives 2200.
        if (chargeCounter <= 0L) {
            chargeCounter = (long) ((float) (designCapacity * batteryLevel) / 100.0F);
        }
        if (supportsOpposite) {
            // A positive current while unplugged means the device reports the sign inverted
            if (!oppositeValue && lastPlugState == 0 && pluggedType == 0 && currentNow > 0L) {
                if (oppositeCounter > 5) {
                    oppositeValue = true;
                    preferences.putBoolean("KEY_CHECK_OPPOSITE_VALUE", true);
                }
                oppositeCounter++;
            }
            // Plugging in resets the detection counter, so only an unbroken run of unplugged
            // positive readings can turn inversion on.
            int plugged = pluggedType;
            if (plugged > 0) {
                oppositeCounter = 0;
            }
            if (oppositeValue) {
                currentNow = -currentNow;
                currentAverage = -currentAverage;
            }
            lastPlugState = plugged;
        }
        // An average still above 30000 after scaling is replaced by the mean of the stored current
        // samples.
        if (Math.abs(currentAverage) > 30000L) {
            currentAverage = BatteryUtils.average(currentSamples);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
        }
        // The receiver passes false. Samples are updated at registration and on every fifth
        // statsUpdater tick.
        if (updateSamples) {
            updateCurrentSamples();
        }
    }

    /**
     * Works only when currentNow differs from the last stored sample, so a repeated reading adds
     * no duplicate and skips every text and arc update below. Capacity, charge current and power
     * strings are rebuilt here and pushed to the open card for modes 5, 9 and 10.
     */
    private void updateCurrentSamples() {
        try {
            long now = currentNow;
            if (currentSamples.isEmpty() || now != ((Long) currentSamples.get(currentSamples.size() - 1)).longValue()) {
                currentSamples.add(Long.valueOf(currentNow));
                String usedCapacity = String.format(Locale.getDefault(), "%d" + getString(2131951806), chargeCounter);
                String totalCapacity = String.format(Locale.getDefault(), "%d" + getString(2131951806), (int) designCapacity);
                chargeCapacityString = usedCapacity + " / " + totalCapacity;
                // Percent of design capacity: 2200 of 4000 mAh gives 55.
                float capacityPercent = (float) (chargeCounter / designCapacity) * 100.0F;
                long[] range = BatteryUtils.minMax(currentSamples);
                float limit = BatteryUtils.axisLimit(Math.max(Math.abs(range[0]), range[1]));
                // Maps signed current onto -50 to 50 against a scale of at least 1000 mA: 500 mA
                // with a limit of 1000 gives 25, and -2000 mA with a limit of 2000 gives -50.
                float currentPercent = currentNow / Math.max(limit, 1000.0F) * 50.0F;
                chargeCurrentString = String.format(Locale.getDefault(), "%dmA", currentNow);
                if (currentNow < 0L) {
                    chargeCurrentColor = 2131099844;
                } else {
                    chargeCurrentColor = 2131099798;
                }
                float volts = voltage > 100.0F ? voltage / 1000.0F : voltage;
                // Uses the average current, not the instant one: 4.2 V at 1500 mA gives 6.3 W, and
                // discharge gives a negative figure in the other colour.
                float watts = volts * currentAverage / 1000.0F;
                powerString = String.format(Locale.getDefault(), "%.1f W", watts);
                if (watts < 0.0F) {
                    powerColor = 2131099844;
                } else {
                    powerColor = 2131099798;
                }
                usedCapacityText.setText(usedCapacity);
                designCapacityText.setText(totalCapacity);
                capacityArc.setProgress(capacityPercent);
                if (currentMode == 5) {
                    cardRenderer.updateText(chargeCapacityString);
                }
                minCurrentText.setText(String.format(Locale.getDefault(), "%dmA", range[0]));
                maxCurrentText.setText(String.format(Locale.getDefault(), "%dmA", range[1]));
                currentNowArc.setRealValueMax(Math.max(limit, 1000.0F));
                currentNowArc.setProgress(currentPercent);
                if (currentMode == 9) {
                    cardRenderer.updateValue(chargeCurrentString, chargeCurrentColor);
                    cardRenderer.updateSamples(currentSamples);
                }
                powerText.setTextColor(ContextCompat.getColor(this, powerColor));
                powerText.setText(powerString);
                if (currentMode == 10) {
                    cardRenderer.updateValue(powerString, powerColor);
                }
            }
        } catch (Exception ignored) {
        }
    }
    // endregion

    // region History / Time Counting
    private final Runnable placeholderRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs one second after a plug change. It ends the placeholder, re-reads the cable
            // count and then recomputes the time remaining, which the still-set durationPending
            // forces.
            placeholderShown = false;
            updateCableCount();
            updateTimeRemaining();
            placeholderHandler.removeCallbacks(ActivityBatteryMonitor.this.placeholderRunnable);
        }
    };

    private final Runnable sessionStarter = new Runnable() {
        @Override
        public void run() {
            // The session start comes from the charging-start key while plugged or the
            // last-charging-time key while unplugged. With the plug state still -1 the previous
            // value is kept, and 0 or less falls back to now.
            if (pluggedType > 0) {
                sessionStartTime = preferences.getLong("KEY_HISTORY_TIME_START");
            } else if (pluggedType == 0) {
                sessionStartTime = preferences.getLong("KEY_HISTORY_LAST_CHARGING_TIME");
            }
            if (sessionStartTime <= 0L) {
                sessionStartTime = System.currentTimeMillis();
            }
            if (statsHandler == null) {
                statsHandler = new Handler();
            }
            // Resetting the tick count makes the loop's first tick re-read battery properties.
            tickCount = 0;
            statsHandler.postDelayed(statsUpdater, 0L);
        }
    };

    private final Runnable statsUpdater = new Runnable() {
        @Override
        public void run() {
            // Elapsed milliseconds are split into h:m:s without wrapping hours: 3,725,000 ms is
            // 3725 s, which is 62 min 5 s, shown as 01:02:05.
            long rawElapsed = System.currentTimeMillis() - sessionStartTime;
            int elapsedSec = (int) (rawElapsed / 1000L);
            int elapsedMin = elapsedSec / 60;
            int elapsedSecCount = elapsedSec % 60;
            int elapsedH = elapsedMin / 60;
            int elapsedMinCount = elapsedMin % 60;
            elapsedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", elapsedH, elapsedMinCount, elapsedSecCount);

            screenOffTime = preferences.getLong("KEY_TOTAL_TIME_SCREEN_OFF");
            int screenOffSeconds = (int) (screenOffTime / 1000L);
            int screenOffMinutes = screenOffSeconds / 60;
            int screenOffSecCount = screenOffSeconds % 60;
            int screenOffHour = screenOffMinutes / 60;
            int screenOffMinCount = screenOffMinutes % 60;
            screenOffTimeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", screenOffHour, screenOffMinCount, screenOffSecCount);

            // Screen-on time is whatever part of the elapsed span the screen-off total does not
            // cover.
            long screenOnMillis = rawElapsed - screenOffTime;
            int screenOnSeconds = (int) (screenOnMillis / 1000L);
            int screenOnMinutes = screenOnSeconds / 60;
            int screenOnSecCount = screenOnSeconds % 60;
            int screenOnHour = screenOnMinutes / 60;
            int screenOnMinCount = screenOnMinutes % 60;
            screenOnTimeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", screenOnHour, screenOnMinCount, screenOnSecCount);

            // While plugged, the change counts from the level and capacity saved at charge start;
            // while unplugged, from those saved at the end of the last charge. With the plug state
            // still -1 the previous values stay.
            if (pluggedType > 0) {
                statusTitleRes = 2131951757;
                int startLevel = preferences.getInt("KEY_LEVEL_START_CHARGE");
                chargedLevel = batteryLevel - startLevel;
                long startCapacity = preferences.getLong("KEY_HISTORY_CAPACITY_START_CHARGE");
                chargedCapacity = chargeCounter - startCapacity;
            } else if (pluggedType == 0) {
                statusTitleRes = 2131951758;
                int endLevel = preferences.getInt("KEY_HISTORY_LEVEL_END_CHARGE");
                chargedLevel = batteryLevel - endLevel;
                long endCapacity = preferences.getLong("KEY_HISTORY_CAPACITY_END_CHARGE");
                chargedCapacity = chargeCounter - endCapacity;
            }
            // Negative changes print as they are, such as -7%. Otherwise a plus sign is added
            // while plugged and a minus sign while unplugged, so plugged from 40 to 55 shows +15%,
            // and unplugged with no change shows -0%.
            levelDeltaString = String.format(Locale.getDefault(), (chargedLevel < 0) ? "%d%%" : (pluggedType > 0) ? "+%d%%" : "-%d%%", chargedLevel);

            levelRate = BatteryUtils.ratePerHour(chargedLevel, rawElapsed);
            capacityRate = BatteryUtils.ratePerHour(chargedCapacity, rawElapsed);
            levelUsedScreenOff = preferences.getInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF");
            capacityUsedScreenOff = preferences.getLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF");

            idleTime = preferences.getLong("KEY_TOTAL_TIME_IDLE_MODE");
            idleLevel = preferences.getInt("KEY_TOTAL_LEVEL_IDLE_MODE");
            idleCapacity = preferences.getLong("KEY_TOTAL_CAPACITY_IDLE_MODE");

            levelRateScreenOff = BatteryUtils.ratePerHour(levelUsedScreenOff, screenOffTime);
            capacityRateScreenOff = BatteryUtils.ratePerHour(capacityUsedScreenOff, screenOffTime);
            // Screen-on usage is the total change minus the stored screen-off usage, and its rates
            // use the screen-on duration.
            levelUsedScreenOn = chargedLevel - levelUsedScreenOff;
            capacityUsedScreenOn = chargedCapacity - capacityUsedScreenOff;
            levelRateScreenOn = BatteryUtils.ratePerHour(levelUsedScreenOn, screenOnMillis);
            capacityRateScreenOn = BatteryUtils.ratePerHour(capacityUsedScreenOn, screenOnMillis);
            // Properties are re-read only on tick 0, and tickCount wraps at maxTicks, so once
            // every five seconds.
            if (tickCount == 0) {
                readBatteryProperties(true);
            }
            tickCount++;
            if (tickCount >= maxTicks) {
                tickCount = 0;
            }
            refreshLabels();
            // The loop reposts itself every second until onDestroy nulls statsHandler or
            // scheduleSessionUpdate removes the pending tick.
            if (statsHandler != null) {
                statsHandler.postDelayed(this, 1000L);
            }
        }
    };
    // endregion

    // region History & Graphs
    private void loadSampleHistory() {
        // Loaded once: on a later onStart the histories already hold these samples and the
        // readings since.
        if (!temperatureHistory.isEmpty()) return;
        // With fewer than 60 stored samples, copies of the oldest sample, or zeros when there is
        // none, fill the gap before the real samples are appended. Ten samples give 50 copies plus
        // 10 real points, 60 in all. The four lists always grow together.
        ArrayList samples = preferences.getSamples();
        if (samples.size() < 60) {
            int size = samples.size();
            for (int i = size; i < 60; ++i) {
                temperatureHistory.add(Float.valueOf(size == 0 ? 0.0F : ((BatterySample) samples.get(0)).temperature));
                voltageHistory.add(Float.valueOf(size == 0 ? 0.0F : ((BatterySample) samples.get(0)).voltage));
                currentHistory.add(Long.valueOf(size == 0 ? 0L : ((BatterySample) samples.get(0)).averageCurrent));
                currentSamples.add(Long.valueOf(size == 0 ? 0L : ((BatterySample) samples.get(0)).currentNow));
            }
        }
        for (int i = 0; i < samples.size(); ++i) {
            BatterySample item = (BatterySample) samples.get(i);
            temperatureHistory.add(Float.valueOf(item.temperature));
            voltageHistory.add(Float.valueOf(item.voltage));
            currentHistory.add(Long.valueOf(item.averageCurrent));
            currentSamples.add(Long.valueOf(item.currentNow));
        }
    }
    // endregion

    // region Placeholder / Update Records
    private void updateTimeRemaining() {
        // A full battery shows a fixed text and hides the label. Otherwise the estimate is
        // recomputed only after a level change, a plug change or a pending duration; the first and
        // last flags are cleared here, and plugChanged is left for the next broadcast to reset.
        if (placeholderShown) return;
        if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
            timeRemainingText.setText(2131951945);
            timeRemainingLabel.setVisibility(View.INVISIBLE);
        } else {
            timeRemainingLabel.setVisibility(View.VISIBLE);
            if (levelChanged || plugChanged || durationPending) {
                levelChanged = false;
                durationPending = false;
                long timeRemaining = timeEstimator.estimate(batteryLevel, batteryCapacity, chargeTimeRemaining, pluggedType, batteryStatus);
                long hours = (timeRemaining / 3600000L);
                long minutes = (timeRemaining % 3600000L) / 60000L;
                // Only strictly more than 24 hours switch to days: 90,000,000 ms is 25 h, shown as
                // 1 day 1 hour, while exactly 24 h still shows as 24 h 0 min.
                if (hours > 24L) {
                    long days = hours / 24L;
                    long remainHours = hours % 24L;
                    timeRemainingText.setText(String.format(Locale.getDefault(), getString(2131951871), days, remainHours));
                } else {
                    timeRemainingText.setText(String.format(Locale.getDefault(), getString(2131951963), hours, minutes));
                }
            }
        }
    }

    private void showPlaceholderThenRefresh() {
        // On a plug change the time text becomes a placeholder for one second. Removing the
        // pending run first means rapid plug changes restart the one-second wait instead of
        // stacking runs.
        if (plugChanged) {
            placeholderShown = true;
            if (placeholderHandler == null) {
                placeholderHandler = new Handler();
            }
            placeholderHandler.removeCallbacks(placeholderRunnable);
            timeRemainingText.setText("_ _ _ _");
            placeholderHandler.postDelayed(placeholderRunnable, 1000L);
        } else {
            updateTimeRemaining();
        }
    }

    private void updateCableCount() {
        // The cable count comes from a device factory file when it has content. An empty result
        // falls back to the sum of three stored status counters: 3, 5 and 1 give 9.
        cableCountString = FactoryFileReader.readFile("/efs/FactoryApp/batt_cable_count");
        if (cableCountString.isEmpty()) {
            int healthyCount = preferences.getInt("KEY_STATUS_HEALTHY");
            int normalCount = preferences.getInt("KEY_STATUS_NORMAL");
            int overCount = preferences.getInt("KEY_STATUS_OVER");
            cableCountString = String.format(Locale.getDefault(), "%d", healthyCount + normalCount + overCount);
        }
        cableCountText.setText(cableCountString);
        if (currentMode == 2) {
            cardRenderer.updateText(cableCountString);
        }
    }

    /**
     * Rewrites every battery label from the fields the receiver just set, and pushes each value
     * into the open card when its mode matches. It ends by refreshing the time remaining,
     * immediately or after the placeholder.
     */
    private void refreshBatteryViews() {
        levelText.setText(String.format(Locale.getDefault(), getString(2131951751), batteryLevel));
        levelPercentString = String.format(Locale.getDefault(), "%d%%", batteryLevel);
        batteryWave.setProgress(batteryLevel);
        // The wave and level colour switch at 20 percent, and 20 itself gets the low colour.
        if (batteryLevel <= 20) {
            levelColor = 2131099776;
            batteryWave.setWaveColor(ContextCompat.getColor(this, 2131099776));
        } else {
            levelColor = 2131099817;
            batteryWave.setWaveColor(ContextCompat.getColor(this, 2131099817));
        }
        if (currentMode == 11) {
            cardRenderer.updateValue(levelPercentString, levelColor);
        }

        // An unlisted health value leaves the previous string and colour in place.
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthString = getString(2131951957);
                healthColor = 2131099798;
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = getString(2131951761);
                healthColor = 2131099798;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = getString(2131951765);
                healthColor = 2131099843;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = getString(2131951760);
                healthColor = 2131099843;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = getString(2131951764);
                healthColor = 2131099843;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = getString(2131951956);
                healthColor = 2131099843;
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthString = getString(2131951759);
                healthColor = 2131099798;
                break;
            default:
                break;
        }

        healthText.setText(healthString);
        healthText.setTextColor(ContextCompat.getColor(this, healthColor));
        if (currentMode == 0) {
            cardRenderer.updateValue(healthString, healthColor);
        }

        float voltageV = voltage > 100.0F ? voltage / 1000.0F : voltage;
        voltageString = String.format(Locale.getDefault(), "%.1f" + getString(2131952471), voltageV);
        voltageText.setText(voltageString);
        if (currentMode == 7) {
            cardRenderer.updateText(voltageString);
        }

        // Colour bands in Celsius: below 45, 45 up to but not including 55, and 55 or more.
        if (temperature < 45.0F) {
            temperatureColor = 2131099798;
        } else if (temperature < 55.0F) {
            temperatureColor = 2131099851;
        } else {
            temperatureColor = 2131099844;
        }

        if (useCelsius) {
            temperatureString = String.format(Locale.getDefault(), getString(2131952301), Double.valueOf(temperature));
        } else {
            temperatureString = String.format(Locale.getDefault(), getString(2131952302), SystemUtils.celsiusToFahrenheit(temperature));
        }

        temperatureText.setText(temperatureString);
        temperatureText.setTextColor(ContextCompat.getColor(this, temperatureColor));
        if (currentMode == 6) {
            cardRenderer.updateValue(temperatureString, temperatureColor);
        }

        // Icon, pulse animation and titles change only on the broadcast where the plug state
        // changed, so the infinite pulse is not restarted on every update.
        if (plugChanged) {
            if (pluggedType > 0) {
                chargingIcon.setVisibility(View.VISIBLE);
                Animation pulsingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_infinite);
                chargingIcon.startAnimation(pulsingAnimation);
                timeRemainingLabel.setText(2131951925);
                powerTitleText.setText(2131951831);
                if (currentMode == 10) {
                    cardRenderer.updateTitle(2131951831);
                }
            } else {
                chargingIcon.clearAnimation();
                chargingIcon.setVisibility(View.GONE);
                timeRemainingLabel.setText(2131951838);
                powerTitleText.setText(2131951892);
                if (currentMode == 10) {
                    cardRenderer.updateTitle(2131951892);
                }
            }
        }

        if (plugChanged) {
            if (pluggedType != 0) {
                // An unlisted plug value leaves the previous charger label, icon and suffix in
                // place.
                switch (pluggedType) {
                    case BatteryManager.BATTERY_PLUGGED_AC: {
                        String pluggedLabel = "(" + getString(2131951818) + ")";
                        plugSuffixText.setText(pluggedLabel);
                        plugSuffixText.setVisibility(View.VISIBLE);
                        chargerLabel = getString(2131951648);
                        chargerIconRes = 2131231249;
                        break;
                    }
                    case BatteryManager.BATTERY_PLUGGED_USB: {
                        String pluggedLabel = "(" + getString(2131952463) + ")";
                        plugSuffixText.setText(pluggedLabel);
                        plugSuffixText.setVisibility(View.VISIBLE);
                        chargerLabel = getString(2131952462);
                        chargerIconRes = 2131231334;
                        break;
                    }
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                        String pluggedLabel = "(" + getString(2131951835) + ")";
                        plugSuffixText.setText(pluggedLabel);
                        plugSuffixText.setVisibility(View.VISIBLE);
                        chargerLabel = getString(2131951835);
                        chargerIconRes = 2131231266;
                        break;
                    }
                    case BatteryManager.BATTERY_PLUGGED_DOCK: {
                        String pluggedLabel = "(" + getString(2131951897) + ")";
                        plugSuffixText.setText(pluggedLabel);
                        plugSuffixText.setVisibility(View.VISIBLE);
                        chargerLabel = getString(2131951897);
                        chargerIconRes = 2131231246;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                plugSuffixText.setVisibility(View.INVISIBLE);
                chargerLabel = getString(2131951779);
                chargerIconRes = 2131231291;
            }
        }

        // The charger label and icon are applied on every refresh but only recomputed on plug
        // changes.
        chargerText.setText(chargerLabel);
        plugIcon.setImageResource(chargerIconRes);
        if (currentMode == 4) {
            cardRenderer.updateIconAndValue(chargerIconRes, chargerLabel);
        }

        // An unlisted status value leaves the previous state string and icon.
        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                stateTypeString = getString(2131951780);
                stateIconRes = 2131231211;
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                stateTypeString = getString(2131951757);
                stateIconRes = 2131231207;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                stateTypeString = getString(2131951758);
                stateIconRes = 2131231245;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                stateTypeString = getString(2131951771);
                stateIconRes = 2131231245;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                stateTypeString = getString(2131951945);
                stateIconRes = 2131231207;
                break;
            default:
                break;
        }
        stateTypeText.setText(stateTypeString);
        stateIcon.setImageResource(stateIconRes);
        if (currentMode == 3) {
            cardRenderer.updateIconAndValue(stateIconRes, stateTypeString);
        }

        technologyText.setText(technology);
        showPlaceholderThenRefresh();
    }

    private void refreshLabels() {
        // Plug-dependent title, colour, label and icon are rewritten only on the tick after a plug
        // change; the rest refreshes every second.
        if (plugChanged) {
            chargeTitleText.setText(statusTitleRes);
        }
        elapsedText.setText(elapsedTime);
        if (plugChanged) {
            elapsedText.setTextColor(ContextCompat.getColor(this, (pluggedType > 0) ? 2131099798 : 2131099814));
        }
        screenOnText.setText(screenOnTimeString);
        if (!screenOffTimeString.equalsIgnoreCase(screenOffText.toString())) {
            screenOffText.setText(screenOffTimeString);
        }
        if (!levelDeltaString.equalsIgnoreCase(levelDeltaText.toString())) {
            levelDeltaText.setText(levelDeltaString);
        }

        if (plugChanged) {
            stateLabelText.setText(pluggedType > 0 ? 2131951817 : 2131951782);
            sessionIcon.setImageResource(pluggedType > 0 ? 2131231207 : 2131231206);
        }

        // The status and charge-status views are pushed only once a real plug state is known, and
        // only while their mode is open.
        if (pluggedType >= 0 && currentMode == 12) {
            pushStatusUpdate(false);
        }
        if (pluggedType >= 0) {
            if (currentMode == 13 || currentMode == 14 || currentMode == 15) {
                pushChargeStatus(false);
            }
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a context or an action, and battery broadcasts without extras, are
            // ignored; the service's UPDATE_TIME_COUNT_CHARGING carries no extras.
            if (context == null || getApplicationContext() == null) return;
            // The battery extras are read with defaults, so a missing key yields -1 for plug and 0
            // for the others.
            if (intent.getAction() == null || (intent.getExtras() == null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))) return;
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Tenths of a degree become degrees: 305 becomes 30.5.
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);

                // The first real plug value always differs from the initial -1, so the first
                // broadcast rewrites the plug-dependent labels and forces a time estimate.
                if (previousPlugged != pluggedType) {
                    plugChanged = true;
                    durationPending = true;
                    previousPlugged = pluggedType;
                } else {
                    plugChanged = false;
                }
                // levelChanged is set here but cleared only in updateTimeRemaining, so a change is
                // not lost while the placeholder is showing.
                if (previousLevel != batteryLevel) {
                    levelChanged = true;
                    previousLevel = batteryLevel;
                }
                // Properties are read before the views update, because the time estimate uses
                // chargeTimeRemaining and the current chart uses currentAverage.
                readBatteryProperties(false);
                scheduleSessionUpdate();
                scheduleChartUpdate(500L);
                refreshBatteryViews();
                updateTemperatureChart();
                updateVoltageChart();
                updateCurrentChart();
            } else if (intent.getAction().equals("UPDATE_TIME_COUNT_CHARGING")) {
                // The custom action carries no battery data; it only restarts the session-timing
                // loop so its preference-based figures are re-read.
                scheduleSessionUpdate();
            }
        }
    };

    // endregion

    // region Histories
    private final ArrayList temperatureHistory = new ArrayList();
    /**
     * Histories hold the chart points: temperature as Float Celsius, voltage as Float volts,
     * current as Long milliamperes. They are filled by loadSampleHistory and grown one point per
     * battery broadcast.
     */
    private final ArrayList voltageHistory = new ArrayList();
    /**
     * Field initializers run during construction in declaration order, so these lists exist before
     * onCreate even though they are declared last.
     */
    private final ArrayList currentHistory = new ArrayList();
    // endregion
}
