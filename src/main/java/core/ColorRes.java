package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The paywall's gradient colours (InAppActivityNew).
 */
public final class ColorRes {
    public static final int gradient_start = R.color.paywall_gradient_start;
    public static final int gradient_end = R.color.paywall_gradient_end;
}
