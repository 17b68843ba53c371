package resources;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The holding screen's layout (AdAppearActivity).
 */
public final class Layouts {
    public static final int activityAdAppear = R.layout.activity_ad_appear;
}
