/*
 * Draws a line chart of battery percentage against the hour of day for the day selected by
 * DAY_TWO_DAYS_AGO, using samples read from ChargeDatabase. onCreateView sets up the context and
 * repository first, because setupChart and populateChart both depend on them. setupChart styles
 * the axes once. populateChart loads and sorts the samples, then splits them into a thin dashed
 * series for samples tagged with the unknown charge state and a thick filled series for all other
 * samples. refresh repeats the load without the entry animation.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batteryusage;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import fragment.Refreshable;

import model.BatteryHistoryEntry;

import app.device.FontProvider;
import app.device.SystemUtils;

import torsazo.data.ChargeDatabase;

import java.util.ArrayList;
import java.util.Collections;

import static app.device.AppConstants.CHARGE_STATE_UNKNOWN;
import static app.device.AppConstants.COLOR_GREEN;
import static app.device.AppConstants.CHART_FILL_DRAWABLE;
import static app.device.AppConstants.DAY_TWO_DAYS_AGO;

public class UsageLineChartFragment extends Fragment implements Refreshable {

    private LineChart chart;
    private ChargeDatabase repository;
    private Context context;


    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    static UsageLineChartFragment newInstance() {
        Bundle args = new Bundle();
        UsageLineChartFragment fragment = new UsageLineChartFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Needs context to be set already, because FontProvider and the color lookups use it. The
     * inflated layout must contain R.id.chart.
     */
    private void setupChart(View root) {

        final FontProvider fontProvider = new FontProvider(context);
        final Typeface typeface = fontProvider.getRegularTypeface();

        chart = root.findViewById(R.id.chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_data_for_charging_graph));
        chart.setNoDataTextTypeface(typeface);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // x values are fractional hours. For example, 13.5 gives hour 13 and mins 30,
                // shown as "13:30", and 7.25 gives "07:15". Minutes are truncated, not rounded.
                int hour = (int)value;
                int mins = (int)((value-hour)  * 60);
                // Formats the fractional hour as HH:mm
                return (hour<10?"0"+hour:hour) + ":" + (mins<10?"0"+mins:mins);
            }
        });
        // The 0.1-hour padding keeps points at exactly 0 or 24 off the chart edge.
        xAxis.setAxisMinimum(0f - 0.1f);
        xAxis.setAxisMaximum(24f + 0.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.text_color));
        xAxis.setTypeface(typeface);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                String output = ((int)value)+"%";
                // The label at 0 is hidden; every other grid value is shown as a whole percent.
                return value == 0 ? "" : output;
            }
        });


        // The range runs from -5 to 105 so points at 0% and 100% are not clipped.
        leftAxis.setAxisMaximum(100f+5f);
        leftAxis.setAxisMinimum(0f-5f);
        leftAxis.enableGridDashedLine(20f, 0, 0);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(context.getResources().getColor(R.color.text_color));
        leftAxis.setGridColor(context.getResources().getColor(R.color.axis_ground_color));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        leftAxis.setTypeface(typeface);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Any exception is printed and swallowed. With no samples it returns before setData, so a
     * refresh leaves the previous data (or the no-data text) on screen.
     */
    private void populateChart() {

        try {
            final ArrayList<BatteryHistoryEntry> chargeLog = repository.getBatteryHistoryByDay(DAY_TWO_DAYS_AGO);
            // Sorting comes before the split because the loop pairs each sample with its successor
            // in list order.
            Collections.sort(chargeLog, new SystemUtils.FloatFieldComparator());
            if (chargeLog.size() == 0) {
                return;
            }

            final ArrayList<Entry> normal = new ArrayList<>();
            final ArrayList<Entry> charged = new ArrayList<>();

            LineData lineData = new LineData();

            // Each unknown-state sample adds itself and its successor, so the dashed line reaches
            // the start of the next segment. For example, tags U, U, C at times 1, 2, 3 give
            // normal the points 1, 2, 2, 3 and give charged the point 3.
            for (int i = 0; i < chargeLog.size(); i++) {
                if (chargeLog.get(i).tag == CHARGE_STATE_UNKNOWN) {
                    normal.add(
                            new Entry(chargeLog.get(i).time,chargeLog.get(i).percent));
                    if (i + 1 < chargeLog.size())
                        normal.add(
                                new Entry(chargeLog.get(i + 1).time,chargeLog.get(i + 1).percent));
                }
                if (chargeLog.get(i).tag != CHARGE_STATE_UNKNOWN) {
                    charged.add(
                            new Entry(chargeLog.get(i).time,chargeLog.get(i).percent));
                }
            }

            // Labels are empty because the legend is disabled.
            LineDataSet normalSet = new LineDataSet(normal, "");
            normalSet.setColor(COLOR_GREEN);
            normalSet.enableDashedLine(10f , 10f , 0f);
            normalSet.setDrawCircles(false);
            normalSet.setLineWidth(1f);
            normalSet.setDrawValues(false);

            LineDataSet chargedSet = new LineDataSet(charged, "");
            chargedSet.setMode(LineDataSet.Mode.LINEAR);
            chargedSet.setColor(COLOR_GREEN);
            chargedSet.setCircleColor(COLOR_GREEN);
            chargedSet.setDrawCircles(true);
            chargedSet.setDrawCircleHole(false);
            chargedSet.setLineWidth(3f);
            chargedSet.setCircleRadius(1.4f);
            chargedSet.setFormLineWidth(3f);
            chargedSet.setDrawValues(false);
            chargedSet.setDrawValues(false);
            chargedSet.setDrawFilled(true);
            normalSet.setDrawFilled(true);

            // Both series share one fill drawable.
            Drawable drawable = ContextCompat.getDrawable(context, CHART_FILL_DRAWABLE);
            normalSet.setFillDrawable(drawable);
            chargedSet.setFillDrawable(drawable);

            // An empty series is left out; if both are empty, the chart gets an empty LineData.
            if (normal.size() > 0)
                lineData.addDataSet(normalSet);

            if (charged.size() > 0)
                lineData.addDataSet(chargedSet);


            chart.setData(lineData);

        } catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void refresh() {

        populateChart();
        // invalidate is needed so the chart redraws with the data just set.
        chart.invalidate();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_line_chart, container, false);

        // context and repository must be assigned before setupChart and populateChart run.
        context = getContext();
        repository = new ChargeDatabase(context);

        setupChart(root);

        populateChart();
        chart.invalidate();
        // The Y animation runs only when the view is created; refresh redraws without it.
        chart.animateY(1000, Easing.EaseInCirc);

        return root;

    }

    /**
     * Adds nothing beyond the superclass; new data comes only through refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
