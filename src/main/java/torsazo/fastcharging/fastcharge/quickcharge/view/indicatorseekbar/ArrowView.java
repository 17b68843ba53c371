/*
 * Fixed-size view that draws a downward triangle 12 dp wide and 7 dp tall, in a color that can be
 * changed. The path and paint are built once in the constructor, and onMeasure ignores the
 * parent's constraints.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    private final Path arrowPath;
    private final Paint arrowPaint;

    private final int arrowWidth;

    private final int arrowHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(this.arrowPath, this.arrowPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always exactly the arrow size.
        setMeasuredDimension(this.arrowWidth, this.arrowHeight);
    }

    /**
     * invalidate forces a redraw so the new color shows at once.
     */
    void setColor(int color) {
        this.arrowPaint.setColor(color);
        invalidate();
    }

    public ArrowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ArrowView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The dp sizes are converted to pixels once, at construction, using this context.
        this.arrowWidth = DimensionUtils.dpToPx(context, 12.0f);
        this.arrowHeight = DimensionUtils.dpToPx(context, 7.0f);
        // Downward-pointing triangle filling the measured bounds
        Path path = new Path();
        this.arrowPath = path;
        path.moveTo(0.0f, 0.0f);
        // With a 12 by 7 pixel size, the vertices are (0,0), (12,0) and (6,7).
        this.arrowPath.lineTo((float) this.arrowWidth, 0.0f);
        this.arrowPath.lineTo(((float) this.arrowWidth) / 2.0f, (float) this.arrowHeight);
        this.arrowPath.close();
        // Paint's default style is FILL and its default color is black, so until setColor is
        // called the triangle is drawn as a solid black shape.
        Paint paint = new Paint();
        this.arrowPaint = paint;
        paint.setAntiAlias(true);
        this.arrowPaint.setStrokeWidth(1.0f);
    }
}
