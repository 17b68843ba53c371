// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Ignored here, unlike MPAndroidChart, which stores the shift.
     */
    public void setSelectionShift(float shift) {
    }
}
