/*
 * Touch events build an ordered list of dot numbers. A down starts fresh, each move adds a dot
 * once when the finger comes close to its centre, and the up reports the whole pattern. The
 * callback hears every added dot, the completion and, when asked, the clearing. clearPattern
 * paints the result colour and schedules the reset on the view's own queue; a new touch cancels a
 * pending reset.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots, numbered 1 to 9 row by row, to draw an unlock pattern on. Each dot joins
 * the pattern once, when the finger passes over it.
 */
public class PatternsUnlockView extends View {

    public interface GestureCallback {
        void onPatternProgress(@NonNull int[] cells);

        void onPatternComplete(@NonNull int[] cells);

        void onPatternReset();
    }

    private static final int NORMAL = Color.WHITE;
    private static final int SUCCESS = Color.parseColor("#37c880");
    private static final int ERROR = Color.parseColor("#E95E57");

    /**
     * Dot numbers in the order they joined, with no duplicates because each add checks contains
     * first.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the reset that postDelayed
     * queued.
     */
    private final Runnable clearRunnable = this::clearNow;
    private GestureCallback callback;
    /**
     * Colour of the joined dots and lines, set back to NORMAL on every clear and every new touch.
     */
    private int color = NORMAL;
    /**
     * Remembered from the last clearPattern so that a delayed clear knows whether to notify.
     */
    private boolean notifyOnClear;

    public PatternsUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the drawn pattern in its result colour (error, or success when highlighted) for the
     * delay, then clears it; with notify, onPatternReset follows the clearing.
     */
    public void clearPattern(boolean notify, boolean error, boolean highlight, long delayMillis) {
        color = error ? ERROR : highlight ? SUCCESS : NORMAL;
        notifyOnClear = notify;
        // Drops an earlier pending reset, so only the latest request clears.
        removeCallbacks(clearRunnable);
        invalidate();
        // A zero or negative delay clears at once, so the result colour is never drawn.
        if (delayMillis > 0) {
            postDelayed(clearRunnable, delayMillis);
        } else {
            clearNow();
        }
    }

    private void clearNow() {
        cells.clear();
        color = NORMAL;
        invalidate();
        if (notifyOnClear && callback != null) callback.onPatternReset();
    }

    private int[] pattern() {
        int[] pattern = new int[cells.size()];
        for (int i = 0; i < pattern.length; i++) pattern[i] = cells.get(i);
        return pattern;
    }

    private float centerX(int cell) {
        // Column from (cell - 1) % 3: cell 5 is column 1, so x = width * 3 / 6, the middle.
        return getWidth() * (((cell - 1) % 3) * 2 + 1) / 6f;
    }

    private float centerY(int cell) {
        // Row from (cell - 1) / 3: cell 7 is row 2, so y = height * 5 / 6.
        return getHeight() * (((cell - 1) / 3) * 2 + 1) / 6f;
    }

    /** The dot under the point, within a third of a cell of its centre, or 0. */
    private int cellAt(float x, float y) {
        // The int cast truncates toward zero, so points just left of or above the view map to
        // column or row 0. The distance test below then rejects them.
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (column < 0 || column > 2 || row < 0 || row > 2) return 0;
        int cell = row * 3 + column + 1;
        // Reach is a ninth of the shorter side, a third of a cell on a square view: on 300 px a
        // cell is 100 px and the reach is 33.3 px.
        float reach = Math.min(getWidth(), getHeight()) / 9f;
        return Math.hypot(x - centerX(cell), y - centerY(cell)) <= reach ? cell : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending delayed clear and forgets the previous pattern.
                removeCallbacks(clearRunnable);
                cells.clear();
                color = NORMAL;
                // fall through: the first point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // Revisiting a dot adds nothing, so the callback sees each dot only on its first
                // pass.
                if (cell != 0 && !cells.contains(cell)) {
                    cells.add(cell);
                    if (callback != null) callback.onPatternProgress(pattern());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that touched no dot reports nothing, and a completed pattern stays
                // drawn until clearPattern is called.
                if (!cells.isEmpty() && callback != null) callback.onPatternComplete(pattern());
                return true;
            default:
                // Every event is consumed so the view keeps receiving the rest of its gesture.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot radius is a 24th of the shorter side. The paint keeps its default fill style, so
        // dots are filled and the stroke width only affects the lines.
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        paint.setStrokeWidth(radius / 2);
        for (int cell = 1; cell <= 9; cell++) {
            paint.setColor(cells.contains(cell) ? color : Color.GRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), radius, paint);
        }
        paint.setColor(color);
        // Lines join consecutive dots in the order added, so fewer than two dots draw no line.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)), centerY(cells.get(i)), paint);
        }
    }
}
