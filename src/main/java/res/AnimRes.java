package res;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The purchase screen's logo fade (InAppActivity).
 */
public final class AnimRes {
    public static final int fade = R.anim.in_app_logo_fade;
}
