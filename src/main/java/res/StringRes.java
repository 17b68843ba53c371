package res;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The texts of the purchase screen (InAppActivity) and the custom views' default font.
 */
public final class StringRes {
    public static final int titleOne = R.string.in_app_title_one;
    public static final int titleTwo = R.string.in_app_title_two;
    public static final int titleThree = R.string.in_app_title_three;
    public static final int titleFour = R.string.in_app_title_four;
    public static final int titleFive = R.string.in_app_title_five;
    public static final int yearSku = R.string.in_app_year_sku;
    public static final int monthSku = R.string.in_app_month_sku;
    public static final int sixMonthSku = R.string.in_app_six_month_sku;
    public static final int threeMonthSku = R.string.in_app_three_month_sku;
    public static final int weekSku = R.string.in_app_week_sku;
    public static final int proSku = R.string.in_app_pro_sku;
    public static final int perYear = R.string.in_app_per_year;
    public static final int perMonth = R.string.in_app_per_month;
    public static final int perSixMonths = R.string.in_app_per_six_months;
    public static final int perThreeMonths = R.string.in_app_per_three_months;
    public static final int perWeek = R.string.in_app_per_week;
    public static final int offerFormat = R.string.in_app_offer_format;
    public static final int thenPriceFormat = R.string.in_app_then_price_format;
    public static final int yearOnceText = R.string.in_app_year_once_text;
    public static final int monthOnceText = R.string.in_app_month_once_text;
    public static final int threeMonthOnceText = R.string.in_app_three_month_once_text;
    public static final int sixMonthOnceText = R.string.in_app_six_month_once_text;
    public static final int weekOnceText = R.string.in_app_week_once_text;
    public static final int subscriptionNote = R.string.in_app_subscription_note;
    public static final int proLabel = R.string.in_app_pro_label;
    public static final int lifetimePrefix = R.string.in_app_lifetime_prefix;
    public static final int default_font = R.string.custom_view_default_font;
}
