package resources;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The holding screen's content (AdAppearActivity).
 */
public final class Ids {
    public static final int adAppearContent = R.id.ad_appear_content;
}
