/*
 * Converts density-independent pixels to whole pixels, adding 0.5 before truncating to round: 10
 * dp at density 2.625 gives 26.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar;

import android.content.Context;

public class DimensionUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
