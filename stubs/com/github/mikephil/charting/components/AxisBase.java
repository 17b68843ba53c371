// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis: its range (set, or else taken from the data), label count and formatter, and colours.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter = new ValueFormatter();
    private Float axisMinimum;
    private Float axisMaximum;
    private int labelCount = 6;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int textColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private int axisLineColor = Color.GRAY;
    private Typeface typeface;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The set minimum, or the given data minimum when none is set. */
    public float minimumOr(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }

    public float maximumOr(float dataMaximum) {
        return axisMaximum != null ? axisMaximum : dataMaximum;
    }

    public void setLabelCount(int count) {
        // Any count is kept as given; the library clamps it to between 2 and 25.
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels && isEnabled();
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines && isEnabled();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Ignored; the library draws grid lines at this width.
     */
    public void setGridLineWidth(float width) {
    }

    /**
     * Ignored, so grid lines stay solid; the library dashes them.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    /**
     * Ignored; the grid is always drawn before the data, which the library does only when this is
     * on.
     */
    public void setDrawGridLinesBehindData(boolean enabled) {
    }

    private boolean drawAxisLine = true;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }
}
