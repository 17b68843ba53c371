package res;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The views of the purchase screen (InAppActivity).
 */
public final class IdRes {
    public static final int logo = R.id.in_app_logo;
    public static final int yearPlan = R.id.in_app_year_plan;
    public static final int proPlan = R.id.in_app_pro_plan;
    public static final int headerText = R.id.in_app_header_text;
    public static final int subHeaderText = R.id.in_app_sub_header_text;
    public static final int descriptionText = R.id.in_app_description_text;
    public static final int subtitleText = R.id.in_app_subtitle_text;
    public static final int footerText = R.id.in_app_footer_text;
    public static final int priceLabelOne = R.id.in_app_price_label_one;
    public static final int priceLabelTwo = R.id.in_app_price_label_two;
    public static final int priceLabelThree = R.id.in_app_price_label_three;
    public static final int priceLabelFour = R.id.in_app_price_label_four;
    public static final int priceLabelFive = R.id.in_app_price_label_five;
    public static final int monthPlan = R.id.in_app_month_plan;
    public static final int threeMonthPlan = R.id.in_app_three_month_plan;
    public static final int sixMonthPlan = R.id.in_app_six_month_plan;
    public static final int weekPlan = R.id.in_app_week_plan;
    public static final int yearSummary = R.id.in_app_year_summary;
    public static final int monthSummary = R.id.in_app_month_summary;
    public static final int threeMonthSummary = R.id.in_app_three_month_summary;
    public static final int sixMonthSummary = R.id.in_app_six_month_summary;
    public static final int weekSummary = R.id.in_app_week_summary;
    public static final int yearPrice = R.id.in_app_year_price;
    public static final int weekPrice = R.id.in_app_week_price;
    public static final int monthPrice = R.id.in_app_month_price;
    public static final int threeMonthPrice = R.id.in_app_three_month_price;
    public static final int sixMonthPrice = R.id.in_app_six_month_price;
    public static final int proPrice = R.id.in_app_pro_price;
    public static final int trialHeader = R.id.in_app_trial_header;
    public static final int lifetimeSummary = R.id.in_app_lifetime_summary;
    public static final int proSection = R.id.in_app_pro_section;
}
