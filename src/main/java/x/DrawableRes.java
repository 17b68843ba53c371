package x;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The guideline pages' pictures.
 */
public final class DrawableRes {
    public static final int f = R.drawable.guide_page_one;
    public static final int g = R.drawable.guide_page_two;
    public static final int h = R.drawable.guide_page_three;
}
