// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float lineWidth = 1f;
    private boolean dashed;
    private boolean drawCircles = true;
    private float circleRadius = 4f;
    private int circleColor;
    private boolean drawIcons;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        circleColor = getColor(0);
    }

    /**
     * Ignored here, unlike MPAndroidChart, which stores the mode that shapes the line.
     */
    public void setMode(Mode mode) {
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Only the flag is kept; the lengths and phase are dropped, unlike MPAndroidChart, which
     * builds a dash effect from them.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashed = true;
    }

    public boolean isDashedLineEnabled() {
        return dashed;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setFormLineWidth(float width) {
    }

    /**
     * Ignored here, unlike MPAndroidChart, which stores the fill flag.
     */
    public void setDrawFilled(boolean filled) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }
}
