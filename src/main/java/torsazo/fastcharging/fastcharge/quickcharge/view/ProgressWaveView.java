/*
 * Builds a closed path on each draw and fills it. The path runs from the bottom-left, along one
 * sine period across the width at the fill height, and back down to the bottom-right. Progress is
 * clamped to 0..100 by its setter.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery gauge: the view fills from the bottom to the progress percent, with a wave on top.
 */
public class ProgressWaveView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progress;

    public ProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#37c880"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Fill line measured from the top: progress 75 on a 200 px view gives 200 - 150 = 50.
        float level = height - height * progress / 100f;
        // Amplitude is a twentieth of the height but never more than the fill depth, so at
        // progress 0 the wave lies flat on the bottom.
        float amplitude = Math.min(height / 20f, height - level);
        wavePath.reset();
        wavePath.moveTo(0, height);
        // Steps of 4 px; the last point lands at or before the width, and the next lineTo covers
        // the rest.
        for (int x = 0; x <= width; x += 4) {
            // Math.max keeps a zero width from dividing by zero.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(width, 1)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }
}
