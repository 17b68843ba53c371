package x;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The guideline page's exit on back (GuideLineActivity2).
 */
public final class AnimRes {
    public static final int c = R.anim.guide_back_enter;
    public static final int d = R.anim.guide_back_exit;
}
