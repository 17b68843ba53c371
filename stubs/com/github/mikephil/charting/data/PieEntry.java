// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.data;

/**
 * A slice: its value is y; x is free for the caller's own key.
 */
public class PieEntry extends Entry {
    private float key;

    public PieEntry(float value) {
        super(0, value);
    }

    public void setX(float x) {
        key = x;
    }

    @Override
    public float getX() {
        return key;
    }
}
