/*
 * Setters store the gauge settings and request a redraw. onDraw repaints a 270-degree track from
 * the lower left. It then draws either a one-way arc with a percent label or a two-way arc with a
 * scaled value label. Progress is clamped only in one-way mode.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A 270° gauge. Progress is a percent of the arc, drawn from its start; with two directions the
 * arc starts at its top, positive progress (up to 50) goes clockwise and negative counter-clockwise,
 * and the centre shows the real value, progress / 50 of the real maximum.
 */
public class ArcProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    /**
     * Full scale of the two-way label: at progress 50 the label shows this value.
     */
    private float realValueMax = 100f;
    private boolean twoDirections;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setColor(Color.parseColor("#40C4FF"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTwoDirections(boolean twoDirections) {
        this.twoDirections = twoDirections;
        invalidate();
    }

    public void setRealValueMax(float realValueMax) {
        this.realValueMax = realValueMax;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the full stroke width so the centred stroke stays inside the view.
        float inset = trackPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Start 135 degrees is the lower left on screen, and a 270-degree sweep ends at the lower
        // right, leaving the gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, trackPaint);
        String label;
        if (twoDirections) {
            // Two-way: 270 degrees is the top, and the sweep is progress percent of 270. So 50
            // gives 135 degrees, reaching the right end, and -50 sweeps counter-clockwise to the
            // left end. Nothing clamps progress here.
            canvas.drawArc(oval, 270, 270 * progress / 100f, false, progressPaint);
            // For example, progress 25 with a real maximum of 2000 shows 1000, and a negative
            // progress shows a negative value.
            label = String.format(Locale.getDefault(), "%.0f", progress / 50f * realValueMax);
        } else {
            // One-way: only the arc clamps progress to 0..100, so 60 sweeps 162 degrees while the
            // label shows the unclamped value.
            canvas.drawArc(oval, 135, 270 * Math.max(0f, Math.min(100f, progress)) / 100f, false, progressPaint);
            label = String.format(Locale.getDefault(), "%.0f%%", progress);
        }
        // Adding a third of the text size lowers the baseline so the text sits roughly centred
        // vertically.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3f, textPaint);
    }
}
