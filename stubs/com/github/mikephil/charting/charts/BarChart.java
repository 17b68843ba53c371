// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSets(Canvas canvas) {
        float slot = getWidth() / (float) Math.max(1, data.getEntryCount());
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float center = toPixelX(e.getX());
                // Bar width here is the given fraction of an equal share of the view per entry;
                // MPAndroidChart measures it in x-axis units.
                float half = slot * data.getBarWidth() / 2f;
                paint.setColor(set.getColor(i));
                canvas.drawRect(center - half, toPixelY(e.getY()), center + half, toPixelY(0), paint);
            }
        }
    }
}
