package core;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The views of the paywall (InAppActivityNew) and the thank-you screen.
 */
public final class IdRes {
    public static final int close_button = R.id.paywall_close_button;
    public static final int purchase_button = R.id.paywall_purchase_button;
    public static final int image_slider = R.id.paywall_image_slider;
    public static final int header_text = R.id.paywall_header_text;
    public static final int terms_text = R.id.paywall_terms_text;
    public static final int first_check_icon = R.id.paywall_first_check_icon;
    public static final int second_check_icon = R.id.paywall_second_check_icon;
    public static final int third_check_icon = R.id.paywall_third_check_icon;
    public static final int week_plan_layout = R.id.paywall_week_plan_layout;
    public static final int month_plan_layout = R.id.paywall_month_plan_layout;
    public static final int year_plan_layout = R.id.paywall_year_plan_layout;
    public static final int title_label = R.id.paywall_title_label;
    public static final int price_label = R.id.paywall_price_label;
    public static final int plan_one_price_text = R.id.paywall_plan_one_price_text;
    public static final int plan_two_detail_text = R.id.paywall_plan_two_detail_text;
    public static final int extra_label = R.id.paywall_extra_label;
    public static final int plan_two_price_text = R.id.paywall_plan_two_price_text;
    public static final int plan_one_detail_text = R.id.paywall_plan_one_detail_text;
    public static final int extra_price_text = R.id.paywall_extra_price_text;
    public static final int plan_three_price_text = R.id.paywall_plan_three_price_text;
    public static final int plan_three_trial_text = R.id.paywall_plan_three_trial_text;
    public static final int scale_layout = R.id.thank_you_scale_layout;
    public static final int fade_layout = R.id.thank_you_fade_layout;
}
