package x;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The layouts of the holding screen (AdApperActivity) and the guideline screens.
 */
public final class LayoutRes {
    public static final int j = R.layout.activity_ad_appear;
    public static final int f = R.layout.activity_guide_line_top;
    public static final int c = R.layout.activity_guide_line;
    public static final int h = R.layout.item_guide_line_page;
    public static final int d = R.layout.activity_guide_page_bottom;
    public static final int e = R.layout.activity_guide_page;
}
