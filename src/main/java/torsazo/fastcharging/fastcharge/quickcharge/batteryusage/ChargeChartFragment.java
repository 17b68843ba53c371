/*
 * Shows a day's battery percentage history as a line chart with hours on the x axis and percent on
 * the y axis. onCreateView builds the shared context, data store and chart in that order, styles
 * the chart once in setupChart, and then fills it in loadChartData. Records tagged with the
 * unknown charge state become dashed segments. All other records form a solid line with small
 * circles. refresh reloads the same data and redraws, so it relies on onCreateView having already
 * set chart and dataStore.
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

import fragment.Refreshable;

import model.BatteryHistoryEntry;

import java.util.ArrayList;
import java.util.Collections;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import torsazo.data.ChargeDatabase;

import app.device.AppConstants;
import app.device.SystemUtils;
import app.device.FontProvider;

public class ChargeChartFragment extends Fragment implements Refreshable
{

    private LineChart chart;
    private Context context;
    private ChargeDatabase dataStore;

    /**
     * Returns a fragment with an empty argument bundle.
     */
    static ChargeChartFragment newInstance()
    {
        Bundle args = new Bundle();

        ChargeChartFragment fragment = new ChargeChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets fonts, colors, axes and no-data text only, and adds no data. It must run before
     * loadChartData, because that method writes into the chart field assigned here.
     */
    private void setupChart(View v)
    {
        Typeface typeface = new FontProvider(context).getRegularTypeface();
        chart = v.findViewById(R.id.chart_by_hour);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_data_available));
        chart.setNoDataTextTypeface(typeface);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Formats a fractional hour value as HH:mm
        xAxis.setValueFormatter(new IndexAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Example: 7.25 gives hour 7 and minutes 15, shown as "07:15", and 13.5 gives
                // "13:30".
                int hour = (int) value;
                int minutes = (int) ((value - hour) * 60);
                String hourText = hour < 10 ? ("0" + hour) : (hour + "");
                String minuteText = minutes < 10 ? ("0" + minutes) : (minutes + "");
                return hourText + ":" + minuteText;
            }
        });
        // Fixing the range to 0 through 24 keeps the axis as a whole day, however few records
        // exist.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.chart_axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.chart_text_color));
        xAxis.setTypeface(typeface);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Example: 50.0 gives "50%". Only an exact 0 returns an empty label, so 0.4 still
                // shows "0%".
                String format = ((int) value) + "%";
                if (value == 0) return "";
                return format;
            }
        });

        // The range of -5 to 105 leaves a margin so that points at 0% or 100% are not clipped at
        // the chart edge.
        leftAxis.setAxisMaximum(105);
        leftAxis.setAxisMinimum(-5);
        // With a space length of 0 the dashes have no gaps, so these grid lines draw solid.
        leftAxis.enableGridDashedLine(20, 0, 0);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(context.getResources().getColor(R.color.chart_text_color));
        leftAxis.setGridColor(context.getResources().getColor(R.color.chart_grid_color));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.chart_axis_line_color));
        leftAxis.setTypeface(typeface);

        chart.getAxisRight().setEnabled(false);
    }

    private void loadChartData()
    {
        try
        {
            // Records are sorted with SystemUtils.FloatFieldComparator before any entries are
            // built. If the list is empty, the method returns without calling setData, so the
            // chart keeps whatever data it already had.
            ArrayList<BatteryHistoryEntry> hoursData = dataStore.getBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
            Collections.sort(hoursData, new SystemUtils.FloatFieldComparator());
            if (hoursData.size() == 0) return;

            LineData lineData = new LineData();

            ArrayList<Entry> unknownStateEntries = new ArrayList<>();
            ArrayList<Entry> knownStateEntries = new ArrayList<>();

            for (int i = 0; i < hoursData.size(); i++)
            {

                // An entry in this state is drawn as a dashed segment to the following entry, if
                // there is one
                if (hoursData.get(i).tag == AppConstants.CHARGE_STATE_UNKNOWN)
                {
                    // Example: a record at 1.0 (unknown, 40%) followed by one at 2.0 (known, 45%)
                    // puts (1,40) and (2,45) in the dashed list and (2,45) in the solid list. If
                    // several unknown records follow each other, the inner points are added twice.
                    unknownStateEntries.add(new Entry(hoursData.get(i).time, hoursData.get(i).percent));
                    if (i + 1 < hoursData.size())
                        unknownStateEntries.add(new Entry(hoursData.get(i + 1).time, hoursData.get(i + 1).percent));
                }

                // Every entry goes into at least one of the two lists, so at least one data set is
                // added below.
                if (hoursData.get(i).tag != AppConstants.CHARGE_STATE_UNKNOWN)
                    knownStateEntries.add(new Entry(hoursData.get(i).time, hoursData.get(i).percent));
            }

            LineDataSet dashedSet = new LineDataSet(unknownStateEntries, "");
            dashedSet.setColor(AppConstants.COLOR_GREEN);
            dashedSet.enableDashedLine(10f, 10f, 0);
            dashedSet.setDrawCircles(false);
            dashedSet.setLineWidth(1f);
            dashedSet.setDrawValues(false);

            LineDataSet confirmedSet = new LineDataSet(knownStateEntries, "");
            confirmedSet.setMode(LineDataSet.Mode.LINEAR);
            confirmedSet.setColor(AppConstants.COLOR_GREEN);
            confirmedSet.setCircleColor(AppConstants.COLOR_GREEN);
            confirmedSet.setDrawCircles(true);
            confirmedSet.setDrawCircleHole(false);
            confirmedSet.setLineWidth(3);
            confirmedSet.setCircleRadius(1.4f);
            confirmedSet.setFormLineWidth(3);
            confirmedSet.setDrawValues(false);
            confirmedSet.setDrawFilled(true);

            dashedSet.setDrawFilled(true);

            // One drawable instance is shared as the fill for both data sets.
            Drawable drawable = ContextCompat.getDrawable(context, AppConstants.CHART_FILL_DRAWABLE);
            dashedSet.setFillDrawable(drawable);
            confirmedSet.setFillDrawable(drawable);

            // Only non-empty sets are added. When both are present, the dashed set is added first.
            if (unknownStateEntries.size() > 0) lineData.addDataSet(dashedSet);
            if (knownStateEntries.size() > 0) lineData.addDataSet(confirmedSet);
            chart.setData(lineData);

        }
        catch (Exception e)
        {
            // Any failure is printed and swallowed, which leaves the chart's earlier data in
            // place.
            e.printStackTrace();
        }

    }

    @Override
    public void refresh()
    {
        // Reloads yesterday's history and forces a redraw, but runs no animation.
        loadChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_last_24hours, container, false);
        // Order matters here: context is needed by the data store and by setupChart, and the chart
        // must exist before data loads. The vertical animation lasts 1000 ms.
        context = getContext();
        dataStore = new ChargeDatabase(context);
        setupChart(v);
        loadChartData();
        chart.invalidate();
        chart.animateY(1000, Easing.EaseInCirc);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
