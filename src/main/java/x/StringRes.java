package x;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The guideline pages' texts.
 */
public final class StringRes {
    public static final int k = R.string.guide_page_one_text;
    public static final int l = R.string.guide_page_two_text;
    public static final int m = R.string.guide_page_three_text;
}
