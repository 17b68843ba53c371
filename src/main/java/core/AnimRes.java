package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The animations of the paywall (InAppActivityNew) and the thank-you screen.
 */
public final class AnimRes {
    public static final int close_fade_in = R.anim.paywall_close_fade_in;
    public static final int fade_scale_in = R.anim.thank_you_fade_scale_in;
    public static final int fade_out = R.anim.thank_you_fade_out;
}
