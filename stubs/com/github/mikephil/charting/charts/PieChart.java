// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A ring of slices sized by their values. A tap on a slice selects it and reports it to the
 * listener; a tap off the ring clears the selection.
 */
public class PieChart extends Chart<PieData> {
    private final RectF bounds = new RectF();
    private float holeRadiusPercent = 50f;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /**
     * Ignored, so the ring always has its hole; the library draws a full pie when this is off.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    /**
     * Ignored; the hole stays see-through, where the library fills it with this colour.
     */
    public void setHoleColor(int color) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws, so no slice is ever drawn as selected, unlike the library, which pushes the
     * given slices outward.
     */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    private float total(PieDataSet set) {
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getY();
        return total;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        PieDataSet set = data.getDataSets().get(0);
        float start = rotationAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * (1 - holeRadiusPercent / 100f));
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = 360f * set.getEntries().get(i).getY() / total(set);
            paint.setColor(set.getColor(i));
            // Slice space is taken off the sweep in degrees; the library reads it in dp.
            canvas.drawArc(bounds, start, Math.max(0, sweep - set.getSliceSpace()), false, paint);
            start += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null || data == null || !highlightPerTap) return true;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance > radius || distance < radius * holeRadiusPercent / 100f) {
            listener.onNothingSelected();
            return true;
        }
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle + 720) % 360);
        PieDataSet set = data.getDataSets().get(0);
        float start = 0;
        for (PieEntry e : set.getEntries()) {
            float sweep = 360f * e.getY() / total(set);
            if (angle < start + sweep) {
                listener.onValueSelected(e, new Highlight());
                return true;
            }
            start += sweep;
        }
        return true;
    }
}
