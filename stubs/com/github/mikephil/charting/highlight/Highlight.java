// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.highlight;

/**
 * A selected entry, as the chart hands it to its listener.
 */
public class Highlight {
}
