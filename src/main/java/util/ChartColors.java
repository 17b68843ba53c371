/*
 * Shared constants only: one opaque light-blue chart line colour and three string keys naming the
 * temperature, voltage and current histories.
 */
package util;

import android.graphics.Color;

/**
 * The battery monitor's chart line colour and the settings keys of the histories its charts show.
 */
public class ChartColors {
    public static final int LINE_COLOR = Color.rgb(64, 196, 255);

    public static final String HISTORY_TEMPERATURE = "KEY_HISTORY_TEMPERATURE";
    public static final String HISTORY_VOLTAGE = "KEY_HISTORY_VOLTAGE";
    public static final String HISTORY_CURRENT = "KEY_HISTORY_CURRENT";
}
