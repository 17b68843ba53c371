/*
 * Draws, on each pass, a full-circle track, a progress arc starting at 12 o'clock, and a dot on
 * the ring at the marker's position. Both values are clamped to 0..1 by their setters, which also
 * request a redraw. The host moves the values and the view only paints them.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring gauge: the arc fills clockwise from the top to the progress (0 to 1), and a dot marks
 * the target the progress is heading to.
 */
public class CircularProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float markerProgress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six density-independent pixels, converted once; the track, the arc and the dot radius
        // all use this width.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#37c880"));
        markerPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = Math.max(0f, Math.min(1f, markerProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, and the dot, whose radius equals the stroke width, inside the view.
        float inset = trackPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Minus 90 degrees is the top; the sweep is 360 * progress, so 0.25 gives 90 degrees,
        // ending at 3 o'clock.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
        // The same angle in radians places the dot: marker 0.5 gives 90 degrees, the bottom,
        // because screen y grows downward.
        double angle = Math.toRadians(360 * markerProgress - 90);
        canvas.drawCircle(bounds.centerX() + bounds.width() / 2 * (float) Math.cos(angle),
                bounds.centerY() + bounds.height() / 2 * (float) Math.sin(angle), inset, markerPaint);
    }
}
