/*
 * Clips the canvas before ImageView draws, so everything it paints stays inside the rounded
 * outline.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a rounded square.
 */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius is a fifth of the shorter side: 20 px on a 100 px view.
        float radius = Math.min(getWidth(), getHeight()) / 5f;
        // The outline is rebuilt on every draw, so size changes are picked up.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
