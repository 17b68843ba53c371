package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The paywall's texts (InAppActivityNew).
 */
public final class StringRes {
    public static final int in_app_header = R.string.paywall_in_app_header;
    public static final int terms_format = R.string.paywall_terms_format;
    public static final int button_week_new = R.string.paywall_button_week_new;
    public static final int button_default = R.string.paywall_button_default;
    public static final int plan_detail = R.string.paywall_plan_detail;
    public static final int week_price_format = R.string.paywall_week_price_format;
    public static final int sku_week_new = R.string.paywall_sku_week_new;
    public static final int plan_three_detail = R.string.paywall_plan_three_detail;
    public static final int plan_one_price_format = R.string.paywall_plan_one_price_format;
    public static final int sku_plan_one = R.string.paywall_sku_plan_one;
    public static final int plan_two_week_text = R.string.paywall_plan_two_week_text;
    public static final int plan_two_price_format = R.string.paywall_plan_two_price_format;
    public static final int sku_plan_two = R.string.paywall_sku_plan_two;
    public static final int plan_three_price_format = R.string.paywall_plan_three_price_format;
    public static final int sku_plan_three = R.string.paywall_sku_plan_three;
    public static final int plan_title = R.string.paywall_plan_title;
    public static final int terms_of_use = R.string.terms_of_use;
    public static final int privacy_policy = R.string.privacy_policy;
}
