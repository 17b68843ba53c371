// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets = new ArrayList<>();

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    /**
     * No min or max bounds are kept here, unlike MPAndroidChart, which recalculates them as sets
     * are added.
     */
    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntries().size();
        return count;
    }

    /** Drops every data set. */
    public void clearValues() {
        dataSets.clear();
    }
}
