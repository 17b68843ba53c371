package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The layouts of the paywall (InAppActivityNew) and the thank-you screen.
 */
public final class LayoutRes {
    public static final int activity_in_app_new = R.layout.activity_paywall;
    public static final int activity_thank_you = R.layout.activity_thank_you;
}
