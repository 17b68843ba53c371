// Stand-in for MPAndroidChart (not served): charts that keep the data they are given and draw it plainly.
package com.github.mikephil.charting.animation;

public enum Easing {
    /**
     * Three of the library's curves, none of them ever applied here.
     */
    Linear, EaseInCirc, EaseInOutQuad
}
