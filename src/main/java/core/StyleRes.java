package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The paywall's theme (InAppActivityNew).
 */
public final class StyleRes {
    public static final int in_app_theme = R.style.PaywallTheme;
}
