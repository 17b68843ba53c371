/*
 * Shows live battery readings, a 50-bar temperature chart and today's charge-level chart, and runs
 * an intro and ad flow before revealing them. Battery broadcasts write into shared AppConstants
 * fields and this activity's own fields. updateBatteryInfo then renders every text and
 * updateTemperatureChart records a new sample; each broadcast also reschedules an elapsed-time
 * ticker whose origin comes from session times stored in ChargeDatabase. The intro animation leads
 * to the main content (navState 1), the battery saver button leads to the results view (navState
 * 2), and an interstitial can sit between either step, with its close callback resuming the flow.
 * Receivers live from onStart to onStop, and onDestroy stops the timers and may kill the process.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.charging.ChargingResultsView;

import torsazo.data.ChargeDatabase;
import data.TemperatureHistory;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.safedk.android.utils.Logger;

import ads.AdStateListener;
import ads.AdsConfig;
import ads.InterstitialAdManager;

import app.device.AppConstants;
import app.device.AppDialogs;
import app.device.SystemUtils;
import util.FactoryFileReader;
import app.device.FontProvider;

import model.BatteryHistoryEntry;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityBatteryMonitor extends AppCompatActivity {
    /**
     * Key-value store for session start times, per-day level history, counters and flags; onCreate
     * clears KEY_CAN_UPDATE_BAT_TEMP in it, and onStop and onDestroy set it back.
     */
    private ChargeDatabase prefs;
    /**
     * System battery service, read on every battery broadcast for the charge counter, average and
     * instant current, and on API 28+ for the system's charge-time estimate.
     */
    BatteryManager batteryManager;

    private BarChart tempChart;
    private LineChart levelChart;
    private TemperatureHistory temperatureHistory;
    private ProgressWaveView waveView;

    private View introView, mainContentView, contentView;
    private LottieAnimationView lottieView;
    private TextView loadingText;
    private NativeAdsView nativeAdsView;

    private TextView levelText, chargingStatusText, percentText, healthText, voltageText, tempCelsiusText,
            tempFahrenheitText, elapsedTimeText, batteryStateText, timeRemainingText, pluggedLabel,
            estimatedCapacityText, cableCountText, powerSourceText, pluggedTypeText,
            capacityText, technologyText, currentAmpText, currentMaText;
    private ImageView chargingIcon;

    /**
     * Set from EXTRA_STATUS on each battery broadcast; it switches the remaining-time text, the
     * plug texts and the rate lookup to their full-battery forms.
     */
    private boolean isFull;
    private final String logTag = "SC_Battery";

    private ChargingResultsView resultsView;
    private AdsConfig adsConfig;
    private InterstitialAdManager interstitialAdManager;

    /**
     * True unless the launching intent carries extras, in which case EXTRA_KILL_WHEN_FINISH
     * decides, defaulting to false; clearKillOnFinish also clears it. While it is true, onDestroy
     * kills the whole process.
     */
    private boolean killProcessOnFinish = true;
    private AppDialogs appDialogs;
    /**
     * Screen stage read by onBackPressed: 0 during the intro, 1 once the main content is shown, 2
     * once the battery saver panel has faded out.
     */
    public int navState;
    /**
     * When true, the intro's end tries to show the interstitial before the main content, and
     * onAdClosed then reveals the main content; when false, onAdClosed shows the results instead.
     */
    private boolean adShowPending;
    /**
     * Design capacity in the units SystemUtils returns, read once in bindViews; the capacity texts
     * and the rate lookup scale with it, so 0 leaves the estimated capacity at 0.
     */
    private double designCapacity = 0;
    /**
     * chargeTimeRemaining starts at -1, meaning no system estimate, and keeps the last API 28+
     * value in milliseconds. startTimeCount is the epoch-millisecond origin of the elapsed-time
     * ticker.
     */
    private long chargeTimeRemaining = -1, startTimeCount;
    private FontProvider fontProvider;
    /**
     * Charge counter from the last broadcast, in microampere-hours; updateBatteryInfo divides it
     * by 1000 and prefers it over the design-based estimate when it is positive.
     */
    private int currentBatteryCapacity = 0;
    private int currentAverage = 0;
    private int currentDraw = 0;
    private String batteryTechnology;

    /**
     * Passed to the results view; taken from EXTRA_IS_CAN_CALL_BACK_HOME, defaulting to true.
     */
    private boolean canCallBackHome = true;

    /**
     * Runs onSdkInitialized when the ad SDK finishes initialising, which then starts the ad loads.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;

    /**
     * Created by startTimeTracking on its first call only; it drives the one-second ticker and is
     * nulled in onDestroy.
     */
    private Handler timeHandler;
    /**
     * Delays each startTimeTracking call by 500 ms; onDestroy clears all of its pending messages.
     */
    private final Handler timeStartHandler = new Handler();

    /**
     * Ticker that writes the time elapsed since startTimeCount as HH:MM:SS and reposts itself
     * every second until onDestroy removes it.
     */
    private final Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("sam.lk", "updateTimeRunnable startTimeCount = " + startTimeCount);
            // Whole seconds elapsed; e.g. 3725 s gives seconds 5 and minutes 62, then hours 1 and
            // minutes 2, shown as 01:02:05. Hours are not wrapped at 24.
            int elapsed = (int) ((System.currentTimeMillis() - startTimeCount) / 1000);
            int seconds = elapsed % 60;
            int minutes = elapsed / 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            elapsedTimeText.setText(timeString);
            Log.i("sam.lk", "updateTimeRunnable time = " + timeString);

            // Reposting through timeHandler keeps a single chain running; when startTimeTracking
            // reruns and changes startTimeCount, the next tick picks up the new origin.
            timeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Shared by the home, settings and battery saver buttons; onButtonClick dispatches on the view
     * id.
     */
    View.OnClickListener buttonClickListener = this::onButtonClick;

    /**
     * Registered twice in onStart, for battery changes and for the time-count action, and removed
     * by a single unregister in onStop. Every accepted broadcast ends with a full text refresh and
     * a new temperature sample.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive with no context or no application context.
            if (context != null) {
                if (getApplicationContext() == null) {
                    return;
                }
                // The service's UPDATE_TIME_COUNT_CHARGING carries no extras; only a battery
                // broadcast needs them.
                if (intent.getExtras() == null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    return;
                }
                // Only intents with an action go on; the action is then matched against the two
                // registered ones.
                if (intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // The plug type is 0 when unplugged. This screen stores the health code in
                    // BATTERY_STATUS.
                    AppConstants.BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // -1 is used when the plug extra is missing; every later check treats
                    // BATTERY_PLUGGED > 0 as on power, so both -1 and 0 count as unplugged.
                    AppConstants.BATTERY_PLUGGED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
                    AppConstants.BATTERY_TEMPERATURE = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10.0f;
                    AppConstants.BATTERY_VOLTAGE = (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    AppConstants.BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    isFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL;
                    batteryTechnology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                    // These come from the battery service rather than the intent; the platform
                    // reports current in microamperes, and updateBatteryInfo also copes with
                    // milliampere-sized values.
                    currentBatteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    currentDraw = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    Log.i(logTag, "mCurrentBatteryCapacity = " + (double) currentBatteryCapacity / 1000 + "mAh");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Milliseconds until full, or -1 when the system has no estimate;
                        // updateBatteryInfo uses it only when it is non-negative and the device is
                        // plugged. Below API 28 the field keeps its last value.
                        chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                        Log.i(logTag, "mChargeTimeRemaining = " + chargeTimeRemaining + " : "
                                + chargeTimeRemaining / 3600000 + "h:"
                                + ((chargeTimeRemaining % 3600000) / 60000) + "s");
                    }
                    // Each battery broadcast re-reads the session start after 500 ms, so a new
                    // plug-in moves the ticker origin to the newly stored start.
                    scheduleTimeUpdate();
                } else if (intent.getAction().equals("UPDATE_TIME_COUNT_CHARGING")) {
                    scheduleTimeUpdate();
                }
                // Runs for both actions, so a time-count broadcast also repaints the texts and
                // records the last stored temperature again as a new bar.
                updateBatteryInfo();
                updateTemperatureChart();
            }
        }
    };

    /**
     * Rebuilt from scratch on each temperature update and handed to the chart.
     */
    private BarData barData;
    /**
     * One colour per bar, aligned by index with the entries; buildTemperatureEntries refills it
     * and createTemperatureDataSet hands it on, so the build must run first.
     */
    private ArrayList<Integer> barColors = new ArrayList<>();

    /**
     * Wraps the entries in a data set coloured by barColors, with value labels off; the colours
     * must already match the entries one for one.
     */
    private BarDataSet createTemperatureDataSet(ArrayList<BarEntry> entries) {
        BarDataSet dataSet = new BarDataSet(entries, "Battery Temperature");
        dataSet.setColors(barColors);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    /**
     * Builds exactly 50 bar entries at x = 0..49 from the stored temperature history, filling
     * barColors in step.
     */
    private ArrayList<BarEntry> buildTemperatureEntries() {
        List<Double> temps = temperatureHistory.getTemperatures();
        int limit = 50;
        // Cleared here so colours from the previous build do not shift the new ones.
        barColors.clear();

        // Pad the history with zero readings up to the bar count
        if (temps.size() < limit) {
            for (int i = temps.size(); i < limit; i++) {
                temps.add(0D);
            }
        }
        // Padding is appended before the reverse, so zero bars land at the low indexes, on the
        // left of the chart; e.g. readings a, b, c become 47 zeros followed by c, b, a.
        Collections.reverse(temps);

        ArrayList<BarEntry> entries = new ArrayList<>();
        // A history longer than 50 uses only its first 50 values after the reverse; the size check
        // guards shorter lists.
        for (int i = 0; i < limit; i++) {
            float temperature = i < temps.size() ? temps.get(i).floatValue() : 0.0F;
            // The colour is picked from the Celsius value before any conversion, so the bands stay
            // at 45 °C and 55 °C in both units: 44.9 is green, 45.0 orange and 55.0 red.
            if (temperature < 45.0F) {
                barColors.add(AppConstants.COLOR_GREEN);
            } else {
                if (temperature < 55.0F) {
                    barColors.add(AppConstants.COLOR_ORANGE);
                } else {
                    barColors.add(AppConstants.COLOR_RED);
                }
            }
            if (!useCelsius) {
                temperature = (float) SystemUtils.celsiusToFahrenheit(temperature);
            }
            entries.add(new BarEntry(i, temperature));
        }
        return entries;
    }

    /**
     * Set from KEY_TEMP_UNIT_C in onCreate; read when building the bars, the axis labels and the
     * temperature texts.
     */
    private boolean useCelsius = true;

    /**
     * Creates the temperature history, configures the bar chart and draws its first 50 bars; it
     * needs fontProvider for the axis typeface.
     */
    private void setupTemperatureChart() {
        temperatureHistory = new TemperatureHistory(this);
        tempChart = findViewById(R.id.chartTemperature);

        tempChart.setDescription(null);
        tempChart.getXAxis().setDrawLabels(false);
        tempChart.getXAxis().setDrawGridLines(false);
        tempChart.getAxisLeft().setDrawGridLines(true);
        tempChart.getAxisLeft().setDrawLabels(true);
        tempChart.getAxisRight().setEnabled(false);
        tempChart.getLegend().setEnabled(false);
        tempChart.setDrawGridBackground(false);
        tempChart.setTouchEnabled(false);
        tempChart.setNoDataText(getString(R.string.battery_chart_empty));

        // The visible window is fixed to the 50 bars built on each update.
        tempChart.setVisibleXRangeMaximum(50.0f);
        XAxis xAxis = tempChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.grey_border));
        xAxis.setTextColor(getResources().getColor(R.color.grey_border));

        YAxis leftAxis = tempChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        // The label only truncates and appends the unit, so 37.8 shows as 37°C; the bar values are
        // already converted by then.
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (useCelsius) {
                    return ((int) value) + "°C";
                }
                return ((int) value) + "°F";
            }
        });
        // The top of the scale follows the unit chosen at setup; this is the only place the axis
        // maximum is set.
        if (useCelsius) {
            leftAxis.setAxisMaximum(100.0f);
        } else {
            leftAxis.setAxisMaximum((float) SystemUtils.celsiusToFahrenheit(100.0f));
        }
        leftAxis.setAxisMinimum(0.0f);
        leftAxis.setLabelCount(5);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setDrawGridLinesBehindData(true);
        leftAxis.enableGridDashedLine(10.0f, 0.0f, 0.0f);
        leftAxis.setTextColor(getResources().getColor(R.color.grey_value));
        leftAxis.setGridColor(getResources().getColor(R.color.grey_guide));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.grey_border));
        leftAxis.setTypeface(fontProvider.getRegularTypeface());

        // First draw, before any broadcast arrives; updateTemperatureChart reuses the same bar
        // width.
        barData = new BarData(createTemperatureDataSet(buildTemperatureEntries()));
        barData.setBarWidth(0.7F);
        tempChart.setData(barData);
    }

    /**
     * Configures the level line chart with a 24-hour x axis and a percentage y axis; its data
     * comes later from updateLevelChart in onResume.
     */
    private void setupLevelChart() {
        levelChart = findViewById(R.id.chartBattery);

        levelChart.setDescription(null);
        levelChart.getLegend().setEnabled(false);
        levelChart.setDrawGridBackground(false);
        levelChart.setTouchEnabled(false);
        levelChart.setNoDataText(getString(R.string.battery_chart_empty));

        XAxis xAxis = levelChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Reads x as fractional hours: 13.5 gives 13:30 and 9.25 gives 09:15. Minutes are
        // truncated, so 9.999 gives 09:59.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int numberHour = (int) value;
                int numberMinute = (int) ((value - numberHour) * 60);

                String hour = numberHour < 10 ? "0" + numberHour : numberHour + "";
                String minute = numberMinute < 10 ? "0" + numberMinute : numberMinute + "";

                return hour + ":" + minute;
            }
        });
        // The range runs from -0.1 to 24.1, a tenth of an hour beyond each end of the day.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setLabelCount(6);
        xAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
        xAxis.setGridLineWidth(0.7f);
        xAxis.setGridColor(getResources().getColor(R.color.grey_guide));
        xAxis.setAxisLineColor(getResources().getColor(R.color.grey_border));
        xAxis.setTextColor(getResources().getColor(R.color.grey_value));
        xAxis.setTypeface(fontProvider.getRegularTypeface());

        YAxis leftAxis = levelChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        // Hides only the 0 label; other values show as whole percents, e.g. 40.0 as 40%. The range
        // -5..105 leaves a margin around 0% and 100%.
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String label = ((int) value) + "%";
                if (value == 0) {
                    return "";
                }
                return label;
            }
        });
        leftAxis.setAxisMaximum(105.0f);
        leftAxis.setAxisMinimum(-5.0f);
        leftAxis.setLabelCount(5);
        leftAxis.enableGridDashedLine(20.0f, 0.0f, 0.0f);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(getResources().getColor(R.color.grey_value));
        leftAxis.setGridColor(getResources().getColor(R.color.grey_guide));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.grey_border));
        leftAxis.setTypeface(fontProvider.getRegularTypeface());

        levelChart.getAxisRight().setEnabled(false);
    }

    /**
     * Loads the interstitial and starts the ad SDK only when billing allows ads. If the SDK is
     * ready, or if initialisation throws, it goes straight to showAdOrContent; otherwise that runs
     * from the init callback.
     */
    private void initAdSdk() {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            return;
        }
        loadInterstitialAd();
        try {
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(this);
            if (appLovinSdk.isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                showAdOrContent();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(ActivityBatteryMonitor.this).setMediationProvider(AppLovinMediationProvider.MAX);
                AppLovinSdk.initializeSdk(ActivityBatteryMonitor.this,
                        sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            showAdOrContent();
        }
    }

    /**
     * Init callback; the configuration it receives is not read.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        showAdOrContent();
    }

    /**
     * Exceptions from any action are caught and printed, so a failing click does not end the
     * activity.
     */
    private void onButtonClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnHome:
                    // Home follows the same navState rules as the system back button.
                    onBackPressed();
                    break;
                case R.id.boosterSetting:
                case R.id.boosterSetting1:
                    openBatterySettings();
                    break;
                case R.id.btnBatterySaver:
                    showBatterySaverPanel();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results listener set in onCreate; once the results view reports, onDestroy leaves the
     * process alive.
     */
    private void clearKillOnFinish() {
        killProcessOnFinish = false;
    }


    /**
     * Sets the ticker origin from the stored session times and starts the ticker on the first
     * call.
     */
    private void startTimeTracking() {
        Log.i("sam.lk", "BATTERY_PLUGGED_TYPE = " + AppConstants.BATTERY_PLUGGED);
        // On power it uses the current session's start; unplugged, it counts from the stored last
        // charging time.
        if (AppConstants.BATTERY_PLUGGED > 0) {
            startTimeCount = prefs.getStaticLong("KEY_HISTORY_TIME_START");
        } else {
            startTimeCount = prefs.getStaticLong("KEY_HISTORY_LAST_CHARGING_TIME");
        }
        // A missing or non-positive stored time falls back to now, so the ticker starts at
        // 00:00:00.
        if (startTimeCount <= 0) {
            startTimeCount = System.currentTimeMillis();
        }
        // Only the first call creates the handler and posts the ticker; later calls change
        // startTimeCount alone, so repeated broadcasts never start a second chain.
        if (timeHandler == null) {
            timeHandler = new Handler();
            timeHandler.postDelayed(timeUpdateRunnable, 0);
        }
    }

    /**
     * Creates the interstitial manager only with a network connection and ads enabled; otherwise
     * the manager and the native ad view stay null. Errors, including class loading failures, are
     * printed and swallowed.
     */
    private void loadInterstitialAd() {
        try {
            boolean canShowAds = SystemUtils.isNetworkConnected(this) && BillingDataSource.BillingDataSourceConstants.isShowAds(this);
            if (canShowAds) {
                interstitialAdManager = new InterstitialAdManager(this, adsConfig, true, true, logTag);
                interstitialAdManager.setListener(new AdStateListener() {

                    @Override
                    public void onAdClosed() {
                        // Closing the ad continues whichever flow led to it: the main content when
                        // an intro ad was pending, otherwise the results screen.
                        if (adShowPending) {
                            showMainContent();
                        } else {
                            resultsView.showResult(getString(R.string.result_battery));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                // Bound only on this path, alongside the manager; showInterstitialAd uses it only
                // when the manager exists.
                nativeAdsView = findViewById(R.id.frAdsBanner);
            }
        } catch (Exception | NoClassDefFoundError | VerifyError throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Does nothing without a manager; otherwise it asks the manager to load its ads and loads the
     * banner into the native ad view.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAdManager != null) {
                interstitialAdManager.checkAndLoadAll();
                nativeAdsView.loadAds(logTag, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the level chart from today's stored history; an empty day returns before touching
     * the chart, leaving the no-data text or the previous data.
     */
    private void updateLevelChart() {
        try {
            ArrayList<BatteryHistoryEntry> entries = prefs.getBatteryHistoryByDay(AppConstants.DAY_TODAY);
            // Sorted in place before splitting, so consecutive points are joined in comparator
            // order.
            Collections.sort(entries, new SystemUtils.FloatFieldComparator());
            if (entries.size() == 0) {
                return;
            }
            LineData lineData = new LineData();
            ArrayList<Entry> dashedValues = new ArrayList<>();
            ArrayList<Entry> lineValues = new ArrayList<>();
            ArrayList<Entry> fullValues = new ArrayList<>();

            // Splits the entries into three sets. For tags other, unknown, other, full, other, the
            // solid line gets 0, 2 and 3, the dashed set gets 1 and 2, the full set gets 3, and
            // entry 4 is never read.
            for (int i = 0; i < entries.size(); i++) {
                // An unknown-state entry adds a dashed segment that runs to the next entry, if
                // there is one.
                if (entries.get(i).tag == AppConstants.CHARGE_STATE_UNKNOWN) {
                    dashedValues.add(new Entry(entries.get(i).time, entries.get(i).percent));
                    if (i + 1 < entries.size())
                        dashedValues.add(new Entry(entries.get(i + 1).time,
                                entries.get(i + 1).percent));
                }
                // Every entry not tagged unknown, a full one included, joins the solid line.
                if (entries.get(i).tag != AppConstants.CHARGE_STATE_UNKNOWN) {
                    lineValues.add(new Entry(entries.get(i).time,
                            entries.get(i).percent));
                }
                if (entries.get(i).tag == AppConstants.CHARGE_STATE_FULL) {
                    fullValues.add(new Entry(entries.get(i).time,
                            entries.get(i).percent, getResources().getDrawable(R.drawable.dot_battery_history)));
                    // Stops at the first full entry, so readings after the day's first full point
                    // are not plotted.
                    break;
                }
            }
            // The dashed set draws no circles, so unknown stretches appear only as dashed
            // segments.
            LineDataSet dashedSet = new LineDataSet(dashedValues, "");
            dashedSet.setColor(AppConstants.COLOR_GREEN);
            dashedSet.enableDashedLine(10, 10, 0);
            dashedSet.setDrawCircles(false);
            dashedSet.setLineWidth(1.5f);
            dashedSet.setDrawValues(false);

            LineDataSet lineDataSet = new LineDataSet(lineValues, "");
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet.setColor(AppConstants.COLOR_GREEN);
            lineDataSet.setCircleColor(AppConstants.COLOR_GREEN);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setLineWidth(3.0f);
            lineDataSet.setCircleRadius(1.4f);
            lineDataSet.setFormLineWidth(3.0f);
            lineDataSet.setDrawValues(false);

            // Lines and circles are off for this set; the full point shows through its dot icon
            // and fill.
            LineDataSet fullSet = new LineDataSet(fullValues, "");
            fullSet.setColor(AppConstants.COLOR_GREEN);
            fullSet.setCircleColor(AppConstants.COLOR_GREEN);
            fullSet.setDrawIcons(true);
            fullSet.setLineWidth(3.0f);
            fullSet.setCircleRadius(3.0f);
            fullSet.setDrawCircleHole(false);
            fullSet.setDrawCircles(false);
            fullSet.setDrawValues(false);

            // All three sets share the one fill drawable set below.
            lineDataSet.setDrawFilled(true);
            dashedSet.setDrawFilled(true);
            fullSet.setDrawFilled(true);

            Drawable drawable = ContextCompat.getDrawable(
                    getApplicationContext(), AppConstants.CHART_FILL_DRAWABLE);

            dashedSet.setFillDrawable(drawable);
            lineDataSet.setFillDrawable(drawable);
            fullSet.setFillDrawable(drawable);

            // Empty sets are left out, so the chart receives only data sets that have points.
            if (dashedValues.size() > 0) {
                lineData.addDataSet(dashedSet);
            }
            if (lineValues.size() > 0) {
                lineData.addDataSet(lineDataSet);
            }
            if (fullValues.size() > 0) {
                lineData.addDataSet(fullSet);
            }
            // Replaces the previous data; onResume calls invalidate afterwards to redraw.
            levelChart.setData(lineData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every accepted broadcast; each call queues another startTimeTracking.
     */
    private void scheduleTimeUpdate() {
        // The 500 ms delay gives the stored start times time to be written before they are read.
        // onDestroy removes a pending start.
        timeStartHandler.postDelayed(this::startTimeTracking, 500);
    }

    /**
     * Sets navState to 1, so back now opens the text dialog, and cross-fades from the intro frame
     * to the main content.
     */
    private void showMainContent() {
        navState = 1;
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_out);
        // Visibility is set before each animation starts, so the final state holds once the fade
        // ends.
        introView.setVisibility(View.GONE);
        introView.startAnimation(fadeOut);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_in);
        mainContentView.setVisibility(View.VISIBLE);
        mainContentView.startAnimation(fadeIn);
    }

    /**
     * Hides the main content and plays the intro; the animation's end decides between the
     * interstitial and the main content.
     */
    private void playIntroAnimation() {
        mainContentView.setVisibility(View.INVISIBLE);
        lottieView.setImageAssetsFolder("power_clean");
        lottieView.setVisibility(View.VISIBLE);
        // The listener goes on before the animation starts: a cached animation with the system's
        // animations off ends at once, inside playAnimation.
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_in);
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(animation);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Waits 300 ms after the animation ends before switching.
                new Handler().postDelayed(() -> {
                    // The main content is shown at once unless an ad is pending and the manager
                    // reports that it shows one; in that case onAdClosed reveals the content
                    // later. The pending flag is reset on this path.
                    if (!adShowPending || interstitialAdManager == null || !interstitialAdManager.showAdAfterLoading()) {
                        adShowPending = false;
                        showMainContent();
                    }
                }, 300);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        lottieView.playAnimation();
    }

    /**
     * Entry point for both SDK paths; it only starts the interstitial and banner loads through
     * showInterstitialAd.
     */
    private void showAdOrContent() {
        showInterstitialAd();
    }

    /**
     * Adds one sample per accepted broadcast and redraws the bar chart; failures are printed and
     * leave the old chart in place.
     */
    private void updateTemperatureChart() {
        try {
            // A zero reading is replaced by 25 °C in the shared field before recording, so no zero
            // sample is stored.
            if (AppConstants.BATTERY_TEMPERATURE == 0) {
                AppConstants.BATTERY_TEMPERATURE = 25.0f;
            }
            // Trims the history to its newest 49 readings, records the latest, then rebuilds the
            // bar data from scratch.
            temperatureHistory.trim();
            temperatureHistory.record(AppConstants.BATTERY_TEMPERATURE);
            // The entries are built before the data set, which refills barColors in time for
            // createTemperatureDataSet.
            barData = new BarData(createTemperatureDataSet(buildTemperatureEntries()));
            barData.setBarWidth(0.7F);
            tempChart.setData(barData);
            // After the data is replaced, the first call recomputes the chart's ranges and the
            // second repaints it.
            tempChart.notifyDataSetChanged();
            tempChart.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Renders every text field from the shared AppConstants readings and the fields set by the
     * receiver; it reads no intent itself.
     */
    private void updateBatteryInfo() {
        levelText.setText(String.format(Locale.getDefault(), getString(R.string.battery_level), AppConstants.BATTERY_LEVEL));
        percentText.setText(String.format(Locale.getDefault(), "%d%%", AppConstants.BATTERY_LEVEL));
        waveView.setProgress(AppConstants.BATTERY_LEVEL);

        // A health code not listed here leaves the text and colour from the previous update;
        // failure states are red, the rest white.
        switch (AppConstants.BATTERY_STATUS) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(R.string.battery_status_unknown);
                healthText.setTextColor(getResources().getColor(R.color.white));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.battery_status_good);
                healthText.setTextColor(getResources().getColor(R.color.white));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.battery_status_overheat);
                healthText.setTextColor(getResources().getColor(R.color.red_overheating));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.battery_status_dead);
                healthText.setTextColor(getResources().getColor(R.color.red_overheating));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.battery_status_over_voltage);
                healthText.setTextColor(getResources().getColor(R.color.red_overheating));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.battery_status_unspecified_failure);
                healthText.setTextColor(getResources().getColor(R.color.red_overheating));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.battery_status_cold);
                healthText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        // Voltage above 100 is taken as millivolts
        if (AppConstants.BATTERY_VOLTAGE > 100) {
            // e.g. 4200 becomes 4.2 followed by the volt unit; a value of 100 or less is printed
            // as it is.
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.battery_volt), AppConstants.BATTERY_VOLTAGE / 1000.0f));
        } else {
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.battery_volt), AppConstants.BATTERY_VOLTAGE));
        }
        // Same Celsius bands as the bars: below 45 green, below 55 orange, otherwise red,
        // whichever unit is shown.
        if (AppConstants.BATTERY_TEMPERATURE < 45.0F) {
            tempCelsiusText.setTextColor(AppConstants.COLOR_GREEN);
            tempFahrenheitText.setTextColor(AppConstants.COLOR_GREEN);
        } else {
            if (AppConstants.BATTERY_TEMPERATURE < 55.0F) {
                tempCelsiusText.setTextColor(AppConstants.COLOR_ORANGE);
                tempFahrenheitText.setTextColor(AppConstants.COLOR_ORANGE);
            } else {
                tempCelsiusText.setTextColor(AppConstants.COLOR_RED);
                tempFahrenheitText.setTextColor(AppConstants.COLOR_RED);
            }
        }
        if (useCelsius) {
            tempCelsiusText.setText(String.format(Locale.getDefault(), getString(R.string.battery_temperature_celsius), (double) AppConstants.BATTERY_TEMPERATURE));
            tempFahrenheitText.setText(String.format(Locale.getDefault(), getString(R.string.battery_temperature_celsius), (double) AppConstants.BATTERY_TEMPERATURE));
        } else {
            tempCelsiusText.setText(String.format(Locale.getDefault(), getString(R.string.battery_temperature_fahrenheit), SystemUtils.celsiusToFahrenheit(AppConstants.BATTERY_TEMPERATURE)));
            tempFahrenheitText.setText(String.format(Locale.getDefault(), getString(R.string.battery_temperature_fahrenheit), SystemUtils.celsiusToFahrenheit(AppConstants.BATTERY_TEMPERATURE)));
        }
        // Any positive plug code shows the pulsing icon; when unplugged, the animation is cleared
        // before the icon is hidden.
        if (AppConstants.BATTERY_PLUGGED > 0) {
            chargingIcon.setVisibility(View.VISIBLE);
            Animation zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_on_off_animation);
            chargingIcon.startAnimation(zoomAnim);
            chargingStatusText.setText(R.string.battery_status_charging);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.GONE);
            chargingStatusText.setText(R.string.battery_status_full);
        }
        // Each known source sets the bracketed label and the source texts; -1, 0 or an unlisted
        // code hides the label and shows the no-battery texts.
        switch (AppConstants.BATTERY_PLUGGED) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                pluggedLabel.setVisibility(View.VISIBLE);
                String acLabel = "(" + getString(R.string.status_plugged_ac) + ")";
                pluggedLabel.setText(acLabel);
                pluggedTypeText.setText(R.string.status_charging_ac);
                powerSourceText.setText(R.string.battery_no_battery);
                batteryStateText.setText(R.string.battery_no_battery);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                pluggedLabel.setVisibility(View.VISIBLE);
                String usbLabel = "(" + getString(R.string.status_plugged_usb) + ")";
                pluggedLabel.setText(usbLabel);
                pluggedTypeText.setText(R.string.status_charging_usb);
                powerSourceText.setText(R.string.battery_no_battery);
                batteryStateText.setText(R.string.battery_no_battery);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                pluggedLabel.setVisibility(View.VISIBLE);
                String wirelessLabel = "(" + getString(R.string.status_plugged_wireless) + ")";
                pluggedLabel.setText(wirelessLabel);
                pluggedTypeText.setText(R.string.status_plugged_wireless);
                powerSourceText.setText(R.string.battery_no_battery);
                batteryStateText.setText(R.string.battery_no_battery);
                break;
            default:
                pluggedLabel.setVisibility(View.INVISIBLE);
                pluggedTypeText.setText(R.string.status_unknown);
                powerSourceText.setText(R.string.no_battery);
                batteryStateText.setText(R.string.no_battery_content);
                break;
        }
        // Applied after the switch, so a full battery overrides the plug texts set above.
        if (isFull) {
            pluggedTypeText.setText(R.string.status_unknown);
            powerSourceText.setText(R.string.status_charging);
        }
        // The rate comes from the helper, using the plug state, design capacity and full flag, and
        // is stored in the shared field; remainingTime below treats it as milliseconds per level
        // step.
        AppConstants.RATE_RATIO = SystemUtils.getMillisPerPercent(AppConstants.BATTERY_PLUGGED, designCapacity, isFull);
        int adjustedLevel;
        // Charging counts the percents still to gain plus one, so level 60 gives 41; discharging
        // or full counts the level itself.
        if (AppConstants.BATTERY_PLUGGED > 0 && !isFull) {
            adjustedLevel = 101 - AppConstants.BATTERY_LEVEL;
        } else {
            adjustedLevel = AppConstants.BATTERY_LEVEL;
        }
        long remainingTime;

        // Example: 41 steps at 90 000 each give 3 690 000 ms, which the split below shows as 1
        // hour 1 minute.
        remainingTime = (long) adjustedLevel * AppConstants.RATE_RATIO;
        // On API 28+ the system estimate replaces the formula while plugged, as long as it is not
        // -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                & chargeTimeRemaining >= 0 & AppConstants.BATTERY_PLUGGED > 0) {
            remainingTime = chargeTimeRemaining;
        }
        long hoursRemaining = remainingTime / 3600000;
        long minutesRemaining = (remainingTime % 3600000) / 60000;
        // Over 24 hours switches to days and hours, so 30 h shows as 1 day 6 hours with minutes
        // dropped; exactly 24 h stays in hours and minutes.
        if (hoursRemaining > 24) {
            timeRemainingText.setText(String.format(Locale.getDefault(), getString(R.string.battery_time_remaining_with_days), hoursRemaining / 24, hoursRemaining % 24));
        } else {
            timeRemainingText.setText(String.format(Locale.getDefault(), getString(R.string.battery_time_remaining), hoursRemaining, minutesRemaining));
        }
        // Plugged and full replaces the estimate with the charging string and hides the status
        // line.
        if (AppConstants.BATTERY_PLUGGED > 0 && isFull) {
            timeRemainingText.setText(R.string.status_charging);
            chargingStatusText.setVisibility(View.GONE);
        } else {
            chargingStatusText.setVisibility(View.VISIBLE);
        }
        technologyText.setText(batteryTechnology);
        // Design capacity scaled by level, so 4000 at 50% gives 2000; a positive charge counter
        // wins, e.g. 2 100 000 µAh shows as 2100.
        double estimatedCapacity = (float) (designCapacity * AppConstants.BATTERY_LEVEL) / 100.0F;
        int capacity = (int) estimatedCapacity;
        if (currentBatteryCapacity > 0) {
            capacity = currentBatteryCapacity / 1000;
        }
        capacityText.setText(String.format(Locale.getDefault(), "%d" + getString(R.string.capacity_unit), capacity));
        estimatedCapacityText.setText(String.format("%d" + getString(R.string.capacity_unit), (int) designCapacity));
        // Tries a fixed file path first; when the read comes back empty, the field shows the sum
        // of three stored status counters instead.
        cableCountText.setText(FactoryFileReader.readFile("/efs/FactoryApp/batt_cable_count"));
        if (cableCountText.getText().toString().length() == 0) {
            int healthy = prefs.getStaticInt("KEY_STATUS_HEALTHY");
            int normal = prefs.getStaticInt("KEY_STATUS_NORMAL");
            int over = prefs.getStaticInt("KEY_STATUS_OVER");
            cableCountText.setText(String.format(Locale.getDefault(), "%d", healthy + normal + over));
        }
        // Truncates to three decimals, so 1.23456 A shows as 1.234A.
        DecimalFormat decimalFormat = new DecimalFormat("#.###");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        // Scale down readings that look like microamperes
        if (Math.abs((double) currentDraw / 1000.0) > 50.0D) {
            currentDraw = currentDraw / 1000;
        }
        // Example: a reading of 1 500 000 exceeds 50 after dividing by 1000, becomes 1500 and
        // shows 1.5A; a reading of 1500 stays as it is and also shows 1.5A. The scaled value is
        // written back to the field.
        String amp = decimalFormat.format((double)currentDraw/1000.0);
        currentAmpText.setText(String.format(Locale.getDefault(), "%sA", amp));
        // Large averages are taken as microamperes: 250 000 and 250 both show as 250mA.
        if (Math.abs(currentAverage) > 10000) {
            currentMaText.setText(String.format(Locale.getDefault(), "%dmA", currentAverage / 1000));
        } else {
            currentMaText.setText(String.format(Locale.getDefault(), "%dmA", currentAverage));
        }

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is ignored during the intro (navState 0); on the main content it opens the text dialog,
     * and on the results stage it finishes with the back transition.
     */
    @Override
    public void onBackPressed() {
        if (navState == 2) {
            super.onBackPressed();
            overridePendingTransition(R.anim.layout_back_enter, R.anim.layout_still);
        } else if (navState == 1) {
            appDialogs.showTextDialog();
        }
    }

    /**
     * Lets the results view re-lay itself out for the new orientation, when it exists.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (resultsView != null) {
            resultsView.updateLayoutForOrientation();
        }
    }

    /**
     * Builds the helpers, then the ad flow, views, fonts, bar colours and charts, and starts the
     * intro last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_monitor_layout);
        navState = 0;
        // When extras exist, the kill flag defaults to false and call-back-home to true.
        Bundle args = getIntent().getExtras();

        if (null != args) {
            killProcessOnFinish = args.getBoolean("EXTRA_KILL_WHEN_FINISH");
            canCallBackHome = args.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        prefs = new ChargeDatabase(getApplicationContext());
        // Cleared here and set back in onStop and onDestroy.
        prefs.setStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP", false);
        adsConfig = new AdsConfig(this);
        fontProvider = new FontProvider(this);
        appDialogs = new AppDialogs(this);
        // Read once; the temperature chart axes configured below are fixed to this unit.
        useCelsius = prefs.getStaticBoolean("KEY_TEMP_UNIT_C");
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // Created before initAdSdk, because the ad close callback shows results through it.
        resultsView = new ChargingResultsView(this, 1, canCallBackHome);
        resultsView.setResultListener(this::clearKillOnFinish);
        // It can reach showInterstitialAd at once when the SDK is already initialised; that path
        // uses only the ad manager and the native ad view, which initAdSdk binds itself.
        initAdSdk();
        // Must run before applyFonts, which styles the fields bound here. It needs fontProvider
        // already set, because it builds the level chart.
        bindViews();
        applyFonts();
        setStatusBarColor();
        // Draws the first 50 bars from the stored history, zero-padded, before any broadcast
        // arrives.
        setupTemperatureChart();
        // Runs last, since it hides mainContentView, which bindViews sets.
        playIntroAnimation();
    }

    /**
     * Restores the temperature-update flag, releases the results view, stops the ticker and any
     * pending start, then may kill the process.
     */
    @Override
    public void onDestroy() {
        if (prefs != null) {
            prefs.setStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP", true);
        }
        if (resultsView != null) {
            resultsView.release();
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeUpdateRunnable);
        }
        timeHandler = null;
        // Removes queued startTimeTracking calls, so none can recreate the ticker handler after
        // timeHandler is nulled.
        timeStartHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Runtime.getRuntime().gc();

        // Ends the whole app process when the flag is still set; the launch extras or
        // clearKillOnFinish turn it off.
        if (killProcessOnFinish) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reloads today's level history each time the screen comes to the front; broadcasts never
     * refresh this chart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLevelChart();
        levelChart.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The battery action is sticky, so registering delivers the current state at once and
        // fills the screen without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Same receiver object, so the one unregister in onStop removes both filters.
        registerReceiver(batteryReceiver, new IntentFilter("UPDATE_TIME_COUNT_CHARGING"));
        resultsView.registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        resultsView.unregisterReceivers();
        try {
            if (prefs != null) {
                prefs.setStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP", true);
            }
            // Inside the try, so an unregister that fails only prints the error.
            unregisterReceiver(batteryReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fades out the content and main views; when the fade ends, it moves to navState 2 and shows
     * either the interstitial or the results.
     */
    public void showBatterySaverPanel() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navState = 2;
                // With no intro ad pending and an ad shown, the results wait for onAdClosed, which
                // shows them because adShowPending is false.
                if (!adShowPending && interstitialAdManager != null && interstitialAdManager.showAdAfterLoading()) {
                    return;
                }
                resultsView.showResult(getString(R.string.result_battery));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Visibility is set first, so both views stay gone after their fades.
        contentView.setVisibility(View.GONE);
        contentView.startAnimation(fadeOut);
        Animation fadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_fade_out);
        mainContentView.setVisibility(View.GONE);
        mainContentView.startAnimation(fadeOut2);
    }

    /**
     * Mixes direct id lookups with fields bound in bindViews, which must already be set.
     */
    public void applyFonts() {
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.loading_text));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.btn_battery_saver));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_battery_status_title));
        fontProvider.applyBoldTypeface(percentText);
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_level_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_voltage_title_text));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_battery_state_text_bottom));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_battery_status_text_centre));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_battery_status_text_bottom));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_battery_level));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.scanning_text));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_status_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_aling_top));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_technology_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_aling_bottom));
        fontProvider.applyBoldTypeface(tempFahrenheitText);
        fontProvider.applyBoldTypeface(elapsedTimeText);
        fontProvider.applyBoldTypeface(powerSourceText);
        fontProvider.applyBoldTypeface(pluggedTypeText);
        fontProvider.applyBoldTypeface(estimatedCapacityText);
        fontProvider.applyBoldTypeface(cableCountText);
        fontProvider.applyBoldTypeface(currentAmpText);
        fontProvider.applyBoldTypeface(currentMaText);
        fontProvider.applyBoldTypeface(capacityText);
        fontProvider.applyBoldTypeface(technologyText);
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_battery_age));
        fontProvider.applyCondensedTypeface(batteryStateText);
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_cable_count_title));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.textView4));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_plugged_type_title));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.rate_settings));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.textView19));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_current_now_title));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.textView9));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt_capacity_title));
    }

    /**
     * Binds every view field used by the receiver and the charts, reads the design capacity, and
     * ends by configuring the level chart.
     */
    public void bindViews() {
        introView = findViewById(R.id.frame_intro);
        lottieView = findViewById(R.id.anim_intro);
        loadingText = findViewById(R.id.loading_text);
        contentView = findViewById(R.id.content_main);
        findViewById(R.id.btnBatterySaver).setOnClickListener(buttonClickListener);
        ((RelativeLayout) findViewById(R.id.btnHome)).setOnClickListener(buttonClickListener);
        waveView = findViewById(R.id.progress_view);
        levelText = findViewById(R.id.txt_battery_level);
        timeRemainingText = findViewById(R.id.txt_battery_status_text_centre);
        chargingStatusText = findViewById(R.id.txt_battery_status_text_bottom);
        chargingStatusText.setSelected(true);
        pluggedLabel = findViewById(R.id.scanning_text);
        percentText = findViewById(R.id.txt_battery_percent);
        healthText = findViewById(R.id.txt_aling_top);
        voltageText = findViewById(R.id.txt_aling_bottom);
        tempFahrenheitText = findViewById(R.id.txt_temperature_value_fahrenheit);
        tempCelsiusText = findViewById(R.id.txt_battery_state_text_bottom);
        elapsedTimeText = findViewById(R.id.elapsedLevelTv);
        batteryStateText = findViewById(R.id.txt_status_title_text);

        // Read once per activity; every capacity and rate value later uses this snapshot.
        designCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());

        View settingsIcon = findViewById(R.id.boosterSetting);
        // The main content view is also a settings button and shares the click listener with
        // boosterSetting.
        mainContentView = findViewById(R.id.boosterSetting1);
        settingsIcon.setOnClickListener(buttonClickListener);
        mainContentView.setOnClickListener(buttonClickListener);
        estimatedCapacityText = findViewById(R.id.textView20);
        cableCountText = findViewById(R.id.textView17);
        powerSourceText = findViewById(R.id.txt_level_title_text);
        pluggedTypeText = findViewById(R.id.txt_tech_title_text);
        capacityText = findViewById(R.id.txt_health_title_text);
        technologyText = findViewById(R.id.txt_technology_text);
        chargingIcon = findViewById(R.id.ivFilling);
        currentAmpText = findViewById(R.id.textView15);
        currentMaText = findViewById(R.id.textView12);
        setupLevelChart();
    }

    /**
     * Opens the system battery saver settings on API 22+ only; older versions do nothing, and
     * failures such as a missing handler activity are logged.
     */
    public void openBatterySettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                startActivitySafely(this, intent);
            }
        } catch (Exception exception) {
            Log.i(logTag, "openBatteryUsagePage: " + exception.getLocalizedMessage());
        }
    }

    public void setStatusBarColor() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.app_background_dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.app_background_dark));
    }

    /**
     * Writes a fixed debug line, skips a null intent, then starts the activity from the given
     * context; exceptions pass to the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }
        context.startActivity(intent);

    }
}
