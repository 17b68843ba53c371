package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The paywall's plan backgrounds and slides (InAppActivityNew).
 */
public final class DrawableRes {
    public static final int plan_background = R.drawable.paywall_plan_background;
    public static final int plan_background_selected = R.drawable.paywall_plan_background_selected;
    public static final int slide_one = R.drawable.paywall_slide_one;
    public static final int slide_two = R.drawable.paywall_slide_two;
    public static final int slide_three = R.drawable.paywall_slide_three;
}
