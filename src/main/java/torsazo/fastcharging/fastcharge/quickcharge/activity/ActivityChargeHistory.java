/*
 * Shows the saved charging history: counts of healthy, normal and over charges from
 * PreferenceStore, a pie chart of their shares, and the last charge's mode, quantity and times.
 * onCreate reads the launch extras, may load a native ad, looks up views, applies fonts and styles
 * the chart. onResume then re-reads the stats into the count fields and draws the chart from them,
 * so the figures refresh each time the screen comes back. Tapping a slice swaps the centre total
 * for that slice's percentage and a colour dot, and clearing the selection restores the total.
 * When the screen is launched with the phone locked, the ad waits for an unlock broadcast.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;
import app.device.SystemUtils;
import app.device.FontProvider;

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
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * setupChart registers the activity as the chart's selection listener, so slice taps arrive in
 * onValueSelected and onNothingSelected.
 */
public class ActivityChargeHistory extends AppCompatActivity implements OnChartValueSelectedListener {

    private NativeAdView nativeAdView;

    private PieChart pieChart;

    private TextView countText;

    private ImageView colorIndicator;

    private String logTag = "ActivityChargeHistory";

    private PreferenceStore chargeStats;

    private TextView healthyValue;
    private TextView normalValue;
    private TextView overValue;
    private TextView modeValue;
    private TextView quantityValue;
    private TextView fullChargeTimeValue;
    private TextView overchargeTimeValue;
    private TextView totalTimeValue;

    /**
     * bindStats fills these counts. drawPieChart, onValueSelected and onNothingSelected each
     * recompute the total from them. They stay 0 until the first onResume.
     */
    private int healthyCount = 0;
    private int normalCount = 0;
    private int overCount = 0;

    /**
     * Set from the launch extras. It makes the setting button visible, and its negation is passed
     * to loadNativeAds.
     */
    private boolean showSettingButton = false;

    /**
     * The back and setting buttons share this listener. Back goes through onBackPressed so the
     * slide-out transition plays. Setting opens ActivitySetting with highlight extra 1 and
     * finishes this screen, so leaving the settings screen does not return here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id != R.id.btn_back) {
                if (id == R.id.btn_setting) {
                    Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
                    intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    finish();
                    return;
                }
                return;
            }
            onBackPressed();
        }
    };

    /**
     * With no extras, both flags keep their defaults: unlocked and no setting button. A locked
     * launch registers UserPresentReceiver for ACTION_USER_PRESENT, and onDestroy later
     * unregisters it. This must run before loadNativeAd and bindViews, which read these flags.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
        }
        if(!isPhoneUnlocked) {
            userPresentReceiver = new UserPresentReceiver();
            registerReceiver(userPresentReceiver, new IntentFilter() {{
                addAction(Intent.ACTION_USER_PRESENT);
            }});
        }
    }

    /**
     * Does nothing unless isShowAds allows ads. Exceptions from loadNativeAds are logged and dropped so a
     * failed ad cannot crash the screen.
     */
    private void loadNativeAd() {
        if(BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())) {
            nativeAdView = (NativeAdView) findViewById(R.id.card_native_ad);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeAdView.loadNativeAds(logTag, true, true, !showSettingButton, true);
                    } catch (Exception e) {
                        Log.i(logTag, "Exception = " + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Starts true. Only a false extra clears it, and UserPresentReceiver sets it back to true on
     * unlock.
     */
    private boolean isPhoneUnlocked = true;
    /**
     * Non-null only when readExtras registered it. onDestroy uses that to decide whether to
     * unregister.
     */
    private UserPresentReceiver userPresentReceiver;

    /**
     * Waits for the unlock broadcast, then loads the ad that was held back during a locked launch.
     * A null intent or action is ignored.
     */
    public class UserPresentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    isPhoneUnlocked = true;
                    loadNativeAd();
                }
            }
        }
    }

    /**
     * Counts are stored as longs and narrowed to int. A zero count leaves that TextView showing
     * whatever the layout holds. The three durations go through SystemUtils.formatHoursMinutes,
     * while mode and quantity are shown as stored strings. This needs chargeStats and the views
     * set up in bindViews.
     */
    private void bindStats() {
        healthyCount    = (int) chargeStats.getLong("KEY_STATUS_HEALTHY");
        normalCount     = (int) chargeStats.getLong("KEY_STATUS_NORMAL");
        overCount       = (int) chargeStats.getLong("KEY_STATUS_OVER");

        if (healthyCount != 0) {
            healthyValue.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        }
        if (normalCount != 0) {
            normalValue.setText(String.format(Locale.getDefault(), "%d", normalCount));
        }
        if (overCount != 0) {
            overValue.setText(String.format(Locale.getDefault(), "%d", overCount));
        }

        modeValue.setText(chargeStats.getString("KEY_HISTORY_LAST_CHARGING_MODE"));
        quantityValue.setText(chargeStats.getString("KEY_QUANTITY"));
        fullChargeTimeValue.setText(SystemUtils.formatHoursMinutes(chargeStats.getLong("KEY_HISTORY_DURATION_FULL_CHARGE")));
        overchargeTimeValue.setText(SystemUtils.formatHoursMinutes(chargeStats.getLong("KEY_HISTORY_TIME_OVERCHARGED")));
        totalTimeValue.setText(SystemUtils.formatHoursMinutes(chargeStats.getLong("KEY_HISTORY_DURATION")));
    }

    /**
     * Builds three slices from the counts cached by bindStats, so it must run after it. Example:
     * healthy 5, normal 3 and over 2 give a total of 10, so normal is 30, over is 20 and healthy
     * is 100 - 20 - 30 = 50. With a total of 0 the divisions give NaN, which casts to 0, so normal
     * and over become 2 and healthy becomes 100.
     */
    private void drawPieChart() {

        int total = healthyCount + normalCount + overCount;

        countText.setText(String.format(Locale.getDefault(), "%d", total));

        float normal = (100.0f * normalCount) / (float) total;
        float over   = (100.0f * overCount  ) / (float) total;

        // Healthy share is taken from the unclamped percentages; each slice is at least 2
        float healthy = 100.0f - (int) over - (int) normal;

        // Clamping happens after healthy is derived, so the three values can add up to more than
        // 100. For example, normal 1 and over 0 give slices of 2, 99 and 2.
        if ((int) over < 2) {
            over = 2.0f;
        }

        if ((int) normal < 2) {
            normal = 2.0f;
        }

        if ((int) healthy < 2) {
            healthy = 2.0f;
        }

        ArrayList<PieEntry> entries = new ArrayList<>();

        // The x value tags each slice: 0 for normal, 1 for healthy, 2 for over. onValueSelected
        // switches on it, and the colors list below must follow the same order.
        PieEntry entry_normal       = new PieEntry((int) normal);
        entry_normal.setX(0);

        PieEntry entry_healthy      = new PieEntry((int) healthy);
        entry_healthy.setX(1);

        PieEntry entry_over         = new PieEntry((int) over);
        entry_over.setX(2);

        entries.add(entry_normal);
        entries.add(entry_healthy);
        entries.add(entry_over);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.color_battery_charge_normal));
        colors.add(getResources().getColor(R.color.color_battery_charge_healthy));
        colors.add(getResources().getColor(R.color.color_battery_charge_over));

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);

        pieChart.setData(data);
        // Clears any earlier highlight, which matches the centre text having just been reset to
        // the total.
        pieChart.highlightValues(null);
        pieChart.animateY(1500, Easing.EaseInOutQuad);

        pieChart.invalidate();
    }

    /**
     * One-time chart styling, called from onCreate before any data exists. It sets the hole, turns
     * off labels, legend and rotation, and turns on tap highlighting.
     */
    public void setupChart() {

        pieChart.setUsePercentValues(true);
        Description desc = pieChart.getDescription();
        desc.setEnabled(false);
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(getResources().getColor(R.color.color_app_bg));
        pieChart.setHoleRadius(70f);

        pieChart.setTransparentCircleRadius(70f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);

        pieChart.setRotationAngle(0);

        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);


        pieChart.setOnChartValueSelectedListener(this);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);

        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    /**
     * Plays the slide-out transition after the default back handling. The back button also routes
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_history);

        // Extras are read first, because the ad call and bindViews both depend on isPhoneUnlocked
        // and showSettingButton.
        readExtras();

        if(isPhoneUnlocked) {
            loadNativeAd();
        }

        // Views must be bound before fonts, status bar and chart setup, which use the fields set
        // here. The data is filled in later by onResume.
        bindViews();
        bindTextViews();
        setupStatusBar();
        setupChart();
    }

    @Override
    public void onDestroy() {
        // Unregisters only when readExtras registered the receiver, which happens on a locked
        // launch.
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
        super.onDestroy();
        System.gc();
    }


    @Override
    public void onNothingSelected() {

        // Restores the centre text to the total count and hides the colour dot that
        // onValueSelected showed.
        int total = healthyCount + normalCount + overCount;
        countText.setText(String.format(Locale.getDefault(), "%d", total));
        colorIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload, then redraw: drawPieChart reads the counts that bindStats just stored.
        bindStats();
        drawPieChart();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (e == null) {
            return;
        }

        // Shows the unclamped percentage, so a slice drawn at the minimum of 2 can read 0%.
        // Healthy is the remainder after the truncated normal and over shares, as in drawPieChart.
        // For example, normal 33.3 and over 33.3 show 33% each and healthy 34%. An unknown x value
        // leaves the text unchanged but still shows the dot.
        int total = healthyCount + normalCount + overCount;

        // Total Percentage for Normal and Over Charges
        float normal = (100.0f * normalCount) / (float) total;
        float over   = (100.0f * overCount  ) / (float) total;

        colorIndicator.setVisibility(View.VISIBLE);

        switch((int) e.getX()) {
            case 0: // Normal
                countText.setText(String.format(Locale.getDefault(),"%d%%", (int) normal));
                colorIndicator.setImageResource(R.drawable.shape_status_normal);
                break;

            case 1: // Healthy
                countText.setText(String.format(Locale.getDefault(),"%d%%", 100 - (int) over - (int) normal));
                colorIndicator.setImageResource(R.drawable.shape_status_healthy);
                break;

            case 2: // Overcharging
                countText.setText(String.format(Locale.getDefault(),"%d%%", (int) over));
                colorIndicator.setImageResource(R.drawable.shape_status_over);
                break;
        }
    }



    /**
     * Applies the default font to the labels and the number font to the three count values.
     * countText must already be bound by bindViews.
     */
    public void bindTextViews() {

        FontProvider textStyler = new FontProvider(getApplicationContext());
        textStyler.applyDefaultFont(countText);
        textStyler.applyDefaultFont((TextView) findViewById(R.id.title_monitor));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.last_charge));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.tv_disable));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_overcharged_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.value_overcharged_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_mode));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.value_mode));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_total_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.value_total_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_quantity));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.value_quantity));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_full_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.value_full_charging_time));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_info_healthy));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_info_full));
        textStyler.applyDefaultFont((TextView) findViewById(R.id.label_info_over));
        textStyler.applyNumberFont((TextView) findViewById(R.id.value_info_healthy));
        textStyler.applyNumberFont((TextView) findViewById(R.id.value_info_normal));
        textStyler.applyNumberFont((TextView) findViewById(R.id.value_info_over));
    }

    /**
     * The setting button is made visible only when showSettingButton is set; otherwise its layout
     * visibility stands. This also creates chargeStats, which bindStats needs.
     */
    public void bindViews() {
        pieChart    = findViewById(R.id.chart_battery_charge_count);
        countText   = findViewById(R.id.tv_chart_battery_charge_count);
        colorIndicator = findViewById(R.id.img_chart_item_color);

        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        FrameLayout btnSetting  = (FrameLayout) findViewById(R.id.btn_setting);

        if(showSettingButton) {
            btnSetting.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(clickListener);
        btnSetting.setOnClickListener(clickListener);

        healthyValue     = (TextView) findViewById(R.id.value_info_healthy);
        normalValue      = (TextView) findViewById(R.id.value_info_normal);
        overValue        = (TextView) findViewById(R.id.value_info_over);
        modeValue        = (TextView) findViewById(R.id.value_mode);
        quantityValue    = (TextView) findViewById(R.id.value_quantity);

        fullChargeTimeValue  = (TextView) findViewById(R.id.value_full_charging_time);
        overchargeTimeValue  = (TextView) findViewById(R.id.value_overcharged_charging_time);
        totalTimeValue       = (TextView) findViewById(R.id.value_total_charging_time);

        chargeStats = new PreferenceStore(getApplicationContext());
    }

    /**
     * Navigation bar colouring needs API 21 (Lollipop), so older devices get only the status bar
     * tint.
     */
    public void setupStatusBar() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }
        ImageView icBack = (ImageView) findViewById(R.id.ic_back);
        icBack.setColorFilter(getResources().getColor(R.color.color_white));
    }
}
