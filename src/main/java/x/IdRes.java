package x;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The views of the holding screen (AdApperActivity) and the guideline screens.
 */
public final class IdRes {
    public static final int z = R.id.ad_appear_content;
    public static final int L = R.id.guide_banner_container;
    public static final int V = R.id.guide_done_button;
    public static final int W = R.id.guide_skip_button;
    public static final int M = R.id.guide_next_button;
    public static final int J = R.id.guide_sub_top;
    public static final int K = R.id.guide_sub_bottom;
    public static final int x = R.id.guide_dots;
    public static final int N0 = R.id.guide_view_pager;
    public static final int w = R.id.guide_image;
    public static final int t0 = R.id.guide_text;
}
