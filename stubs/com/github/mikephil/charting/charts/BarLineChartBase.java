// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Maps entries onto the view through the x axis and the left axis: each axis range is the one
 * set on it, or else the data's own range.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Ignored; the library fills the area behind the data when this is on.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored, so every entry is always in view; the library shows at most this x range and lets
     * the user scroll.
     */
    public void setVisibleXRangeMaximum(float range) {
    }

    @Override
    protected void drawData(Canvas canvas) {
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        xMin = getXAxis().minimumOr(dataXMin);
        xMax = getXAxis().maximumOr(dataXMax);
        yMin = axisLeft.minimumOr(Math.min(0, dataYMin));
        yMax = axisLeft.maximumOr(dataYMax);
        drawAxis(canvas, getXAxis(), true);
        // Only the left axis is drawn; the library also draws the right axis unless it is
        // disabled.
        drawAxis(canvas, axisLeft, false);
        drawSets(canvas);
    }

    /** Grid lines and labels at labelCount even steps, the labels from the axis' formatter. */
    private void drawAxis(Canvas canvas, AxisBase axis, boolean horizontal) {
        float min = horizontal ? xMin : yMin, max = horizontal ? xMax : yMax;
        int steps = Math.max(1, axis.getLabelCount() - 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        paint.setTypeface(axis.getTypeface());
        paint.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int i = 0; i <= steps; i++) {
            float value = min + (max - min) * i / steps;
            float x = horizontal ? toPixelX(value) : 0, y = horizontal ? getHeight() : toPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                if (horizontal) canvas.drawLine(x, 0, x, getHeight(), paint);
                else canvas.drawLine(0, y, getWidth(), y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value), x, y, paint);
            }
        }
        if (!axis.isDrawAxisLineEnabled()) return;
        paint.setColor(axis.getAxisLineColor());
        if (horizontal) canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        else canvas.drawLine(0, 0, 0, getHeight(), paint);
    }

    protected float toPixelX(float x) {
        return xMax == xMin ? getWidth() / 2f : (x - xMin) / (xMax - xMin) * getWidth();
    }

    protected float toPixelY(float y) {
        return yMax == yMin ? getHeight() / 2f : getHeight() - (y - yMin) / (yMax - yMin) * getHeight();
    }

    protected abstract void drawSets(Canvas canvas);
}
