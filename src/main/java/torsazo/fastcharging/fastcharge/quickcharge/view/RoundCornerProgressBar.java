/*
 * Draws three rounded rectangles left to right, each starting where the last one ended. Each width
 * is its value in hundredths of the view's width. Setters only store and redraw, and the values
 * are not clamped.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar of three segments out of 100, side by side: the progress, the secondary progress
 * and the rest (the third), each in its own colour.
 */
public class RoundCornerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF segment = new RectF();
    private float progress;
    private float secondaryProgress;
    /**
     * By default the third segment spans the full width.
     */
    private float threeProgress = 100f;
    private int progressColor = Color.GRAY;
    private int secondaryProgressColor = Color.GREEN;
    private final int threeProgressColor = Color.parseColor("#33FFFFFF");

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setThreeProgress(float threeProgress) {
        this.threeProgress = threeProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setSecondaryProgressColor(int color) {
        secondaryProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One unit is a hundredth of the width. On 300 px, progress 20 and secondary 30 span 60 px
        // and 90 px, and the third segment starts at 150.
        float unit = getWidth() / 100f;
        // Half the height gives fully rounded ends.
        float radius = getHeight() / 2f;
        float left = 0;
        float[] parts = {progress, secondaryProgress, threeProgress};
        int[] colors = {progressColor, secondaryProgressColor, threeProgressColor};
        for (int i = 0; i < parts.length; i++) {
            segment.set(left, 0, left + parts[i] * unit, getHeight());
            paint.setColor(colors[i]);
            canvas.drawRoundRect(segment, radius, radius, paint);
            // Each segment starts at the previous right edge, so a negative value moves the next
            // one back left.
            left = segment.right;
        }
    }
}
