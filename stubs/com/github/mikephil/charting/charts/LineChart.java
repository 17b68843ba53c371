// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSets(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.isDashedLineEnabled() ? new DashPathEffect(new float[]{10 * density, 10 * density}, 0) : null);
            for (int i = 1; i < entries.size(); i++) {
                canvas.drawLine(toPixelX(entries.get(i - 1).getX()), toPixelY(entries.get(i - 1).getY()),
                        toPixelX(entries.get(i).getX()), toPixelY(entries.get(i).getY()), paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            // No value labels are drawn at the points, which the library draws by default.
            for (Entry e : entries) {
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * density, paint);
                if (set.isDrawIconsEnabled() && e.getIcon() != null) {
                    // Icons are squeezed into a 12 dp square on the point; the library draws them
                    // at their own size.
                    int x = (int) toPixelX(e.getX()), y = (int) toPixelY(e.getY()), r = (int) (6 * density);
                    e.getIcon().setBounds(x - r, y - r, x + r, y + r);
                    e.getIcon().draw(canvas);
                }
            }
        }
    }
}
