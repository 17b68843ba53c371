// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        // Truncates to an int here, so 3.7 gives "3"; MPAndroidChart's default gives "3.7".
        return String.valueOf((int) value);
    }
}
