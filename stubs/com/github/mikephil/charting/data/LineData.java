// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... sets) {
        super(sets);
    }

    public LineData(ILineDataSet[] sets) {
        // A set that is not a LineDataSet throws ClassCastException here; MPAndroidChart takes any
        // ILineDataSet.
        for (ILineDataSet set : sets) addDataSet((LineDataSet) set);
    }
}
