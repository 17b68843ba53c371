/*
 * Shows a purchase screen that lists subscription plans and a one-time pro option with prices read
 * from stored preferences. AdManager and Firebase Remote Config flags decide which rows appear.
 * onCreate does all the work in one pass: it binds views, fills the shared header and price labels
 * with the longest candidate text, and builds a summary for each plan, using setHighlightedText to
 * bold the prices. It then wires each row to openPurchase with its SKU string, applies the
 * visibility flags and calls refreshPlans. The intent extras "from_home" and "from_sign" are
 * stored in fields that later decide how the logo appears and whether leaving the screen also
 * shows an ad.
 */
package com.ads.control.activity;

import config.PrefsHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

import ads.AdManager;

public class InAppActivity extends BaseActivity {

    /**
     * All five price labels get the same string, the longest formatted price, in onCreate; the
     * price for each plan goes to separate price tags that are looked up later.
     */
    private TextView headerText, subHeaderText, descriptionText, subtitleText, footerText, priceLabelOne, priceLabelTwo, priceLabelFour, priceLabelThree;
    private TextView priceLabelFive;
    /**
     * Only the year and pro rows are kept as fields; the month, three-month, six-month and week
     * rows are found by id where their listeners and visibility are set.
     */
    private RelativeLayout yearPlanLayout, proPlanLayout;
    private ImageView logoImage;
    /**
     * Assigned only on the fromHome path of onCreate, so it stays null otherwise.
     */
    private Animation fadeAnimation;
    /**
     * Both flags start false and are overwritten from intent extras in onCreate; fromSign is read
     * again by onBackPressed and by the logo click listener.
     */
    private boolean fromHome = false;
    private boolean fromSign = false;

    /**
     * Bolds the first occurrence of each word in wholeText and, when size is positive, sets it to
     * that size in dp (the true argument of AbsoluteSizeSpan). The result replaces whatever text
     * the label had. A word that does not occur in the text is skipped.
     */
    public static void setHighlightedText(TextView label, String wholeText, String[] wordsToHighlight, int size) {
        SpannableString spannableString = new SpannableString(wholeText);
        for (String word : wordsToHighlight) {
            // indexOf finds only the first match, so a word that appears twice is styled once; for
            // "Now 2$\nThen 9$" and word "9$", start is 12 and end is 14.
            int startIndex = wholeText.indexOf(word);
            int endIndex = startIndex + word.length();
            // When the word is absent, startIndex is -1 and this test fails, so no span is set; a
            // found word always ends within the text.
            if (startIndex >= 0 && endIndex <= wholeText.length()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A size of 0 or less leaves the text size unchanged but still lets the bold span
            // above apply.
            if (size > 0 && startIndex > -1) {
                spannableString.setSpan(new AbsoluteSizeSpan(size, true), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        label.setText(spannableString);
    }

    /**
     * Opened from the sign flow, back closes the screen and asks the AdManager singleton to show
     * an ad, skipping the default back handling; from anywhere else, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (fromSign) {
            finish();
            AdManager.getInstance().showAd();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_in_app);

        // These lookups depend on setContentView having run just above; before it, findViewById
        // would return null.
        logoImage = findViewById(R.id.in_app_logo);
        yearPlanLayout = findViewById(R.id.in_app_year_plan);
        proPlanLayout = findViewById(R.id.in_app_pro_plan);

        headerText = findViewById(R.id.in_app_header_text);
        subHeaderText = findViewById(R.id.in_app_sub_header_text);
        descriptionText = findViewById(R.id.in_app_description_text);
        subtitleText = findViewById(R.id.in_app_subtitle_text);
        footerText = findViewById(R.id.in_app_footer_text);

        priceLabelThree = findViewById(R.id.in_app_price_label_three);
        priceLabelOne = findViewById(R.id.in_app_price_label_one);
        priceLabelTwo = findViewById(R.id.in_app_price_label_two);
        priceLabelFour = findViewById(R.id.in_app_price_label_four);
        priceLabelFive = findViewById(R.id.in_app_price_label_five);

        // every header label shows the longest of the title texts
        String text1 = getString(R.string.in_app_title_one);
        String text2 = getString(R.string.in_app_title_two);
        String text3 = getString(R.string.in_app_title_three);
        String text4 = getString(R.string.in_app_title_four);
        String text5 = getString(R.string.in_app_title_five);
        // maxLength ends as the largest of the five lengths; with lengths 12, 20, 20, 5 and 8 it
        // becomes 20.
        int maxLength = 0;
        if (text1.length() > 0) maxLength = text1.length();
        if (maxLength < text2.length()) maxLength = text2.length();
        if (maxLength < text3.length()) maxLength = text3.length();
        if (maxLength < text4.length()) maxLength = text4.length();
        if (maxLength < text5.length()) maxLength = text5.length();

        // Titles are tested in order one to five, so ties go to the earlier one: with lengths 12,
        // 20, 20, 5 and 8, title two is shown and title three never is. Because maxLength always
        // equals one of the five lengths, exactly one branch runs.
        if (maxLength == text1.length()) {
            headerText.setText(R.string.in_app_title_one);
            subHeaderText.setText(R.string.in_app_title_one);
            descriptionText.setText(R.string.in_app_title_one);
            subtitleText.setText(R.string.in_app_title_one);
            footerText.setText(R.string.in_app_title_one);
        } else if (maxLength == text2.length()) {
            headerText.setText(R.string.in_app_title_two);
            subHeaderText.setText(R.string.in_app_title_two);
            descriptionText.setText(R.string.in_app_title_two);
            subtitleText.setText(R.string.in_app_title_two);
            footerText.setText(R.string.in_app_title_two);
        } else if (maxLength == text3.length()) {
            headerText.setText(R.string.in_app_title_three);
            subHeaderText.setText(R.string.in_app_title_three);
            descriptionText.setText(R.string.in_app_title_three);
            subtitleText.setText(R.string.in_app_title_three);
            footerText.setText(R.string.in_app_title_three);
        } else if (maxLength == text4.length()) {
            headerText.setText(R.string.in_app_title_four);
            subHeaderText.setText(R.string.in_app_title_four);
            descriptionText.setText(R.string.in_app_title_four);
            subtitleText.setText(R.string.in_app_title_four);
            footerText.setText(R.string.in_app_title_four);
        } else if (maxLength == text5.length()) {
            headerText.setText(R.string.in_app_title_five);
            subHeaderText.setText(R.string.in_app_title_five);
            descriptionText.setText(R.string.in_app_title_five);
            subtitleText.setText(R.string.in_app_title_five);
            footerText.setText(R.string.in_app_title_five);
        }

        // every price label shows the longest of the price texts
        String price1 = PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "10$");
        // Each candidate is the stored price under the SKU string plus "_price", falling back to a
        // fixed string such as "10$", joined by "/" to the period text.
        String priceO1 = price1 + "/" + getString(R.string.in_app_per_year);
        String price2 = PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "5$");
        String priceO2 = price2 + "/" + getString(R.string.in_app_per_month);
        String price3 = PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "9$");
        String priceO3 = price3 + "/" + getString(R.string.in_app_per_six_months);
        String price4 = PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "8$");
        String priceO4 = price4 + "/" + getString(R.string.in_app_per_three_months);
        String price5 = PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "3$");
        String priceO5 = price5 + "/" + getString(R.string.in_app_per_week);
        String finText = "";
        int maxlength = 0;
        // The comparison runs six-month, three-month, year, month, week; this order only matters
        // for ties, resolved by the chain below.
        if (priceO3.length() > 0) maxlength = priceO3.length();
        if (maxlength < priceO4.length()) maxlength = priceO4.length();
        if (maxlength < priceO1.length()) maxlength = priceO1.length();
        if (maxlength < priceO2.length()) maxlength = priceO2.length();
        if (maxlength < priceO5.length()) maxlength = priceO5.length();
        // On a tie the earliest tested string wins: if the six-month and year strings are both 14
        // characters, the six-month one is shown. Each candidate contains "/", so maxlength is
        // positive, matches one of them, and finText is never left empty.
        if (maxlength == priceO3.length()) {
            finText = priceO3;
        } else if (maxlength == priceO4.length()) {
            finText = priceO4;
        } else if (maxlength == priceO1.length()) {
            finText = priceO1;
        } else if (maxlength == priceO2.length()) {
            finText = priceO2;
        } else if (maxlength == priceO5.length()) {
            finText = priceO5;
        }

        // The same string goes to all five labels regardless of which plan each one sits in.
        priceLabelFour.setText(finText);
        priceLabelOne.setText(finText);
        priceLabelTwo.setText(finText);
        priceLabelThree.setText(finText);
        priceLabelFive.setText(finText);

        // A missing extra leaves the flag false, so a plain launch takes the non-home, non-sign
        // paths.
        fromHome = getIntent().getBooleanExtra("from_home", false);
        fromSign = getIntent().getBooleanExtra("from_sign", false);
        // From home, the logo fades in with the duration forced to 3000 ms, overriding the
        // animation resource, and is set visible when the fade ends; otherwise it is made visible
        // at once.
        if (fromHome) {
            fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.in_app_logo_fade);
            fadeAnimation.setDuration(3000);
            logoImage.startAnimation(fadeAnimation);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    logoImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            logoImage.setVisibility(View.VISIBLE);
        }

        // A logo tap closes the screen the same way back does: from the sign flow it also shows an
        // ad, otherwise it only finishes.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSign) {
                    finish();
                    AdManager.getInstance().showAd();
                } else {
                    finish();
                }
            }
        });

        yearPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each plan row passes its own SKU string to openPurchase with true.
                openPurchase(getString(R.string.in_app_year_sku), true);
            }
        });

        // These rows are not fields, so they are looked up by id again here and in the visibility
        // checks below.
        findViewById(R.id.in_app_month_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(R.string.in_app_month_sku), true);
            }
        });

        findViewById(R.id.in_app_three_month_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(R.string.in_app_three_month_sku), true);
            }
        });

        findViewById(R.id.in_app_six_month_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(R.string.in_app_six_month_sku), true);
            }
        });

        findViewById(R.id.in_app_week_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(R.string.in_app_week_sku), true);
            }
        });

        // The pro row is the only purchase opened with false.
        proPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(R.string.in_app_pro_sku), false);
            }
        });

        TextView yearSummary = findViewById(R.id.in_app_year_summary);
        // The year summary takes one of three forms. If the stored offer value under the year SKU
        // plus "_price_offer_value" is positive, it shows the offer. Otherwise, if a "_once_price"
        // key exists, it shows fixed one-time text. Failing both, it shows a plain subscription
        // note.
        float discount = PrefsHelper.getFloat(getString(R.string.in_app_year_sku) + "_price_offer_value", 0);
        if (discount > 0) {
            // Line one formats the offer price into the offer pattern. In line two the period text
            // is appended to the then-price pattern before String.format runs, so the period text
            // becomes part of that pattern, which is then filled with the regular price.
            String summaryText = String.format(getString(R.string.in_app_offer_format), PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_year), PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "14.99$"));
            yearSummary.setText(summaryText);
            // The offer and regular prices are read again under the same keys, so when stored they
            // match the text and both get bold 13 dp styling.
            setHighlightedText(yearSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price_offer", "0$"), PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(R.string.in_app_year_sku) + "_once_price")) {
            yearSummary.setText(getString(R.string.in_app_year_once_text));
        } else {
            // The fallback pairs the subscription note with the then-price line, and only the
            // regular price is highlighted.
            String summaryText = getString(R.string.in_app_subscription_note) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_year), PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "14.99$"));
            yearSummary.setText(summaryText);
            setHighlightedText(yearSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "14.99$")}, 13);
        }

        // The month summary follows the same three cases as the year one, with its own keys and
        // period text, and looks its view up by id inside each branch.
        float discount2 = PrefsHelper.getFloat(getString(R.string.in_app_month_sku) + "_price_offer_value", 0);
        if (discount2 > 0) {
            TextView planSummary = findViewById(R.id.in_app_month_summary);
            String summaryText = String.format(getString(R.string.in_app_offer_format), PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_month), PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "4.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price_offer", "0$"), PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(R.string.in_app_month_sku) + "_once_price")) {
            TextView planSummary = findViewById(R.id.in_app_month_summary);
            planSummary.setText(getString(R.string.in_app_month_once_text));
        } else {
            TextView planSummary = findViewById(R.id.in_app_month_summary);
            String summaryText = getString(R.string.in_app_subscription_note) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_month), PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "4.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "14.99$")}, 13);
        }

        // The three-month summary uses the same three cases with its own keys and period text.
        float discount3 = PrefsHelper.getFloat(getString(R.string.in_app_three_month_sku) + "_price_offer_value", 0);
        if (discount3 > 0) {
            TextView planSummary = findViewById(R.id.in_app_three_month_summary);
            String summaryText = String.format(getString(R.string.in_app_offer_format), PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_three_months), PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "6.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price_offer", "0$"), PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(R.string.in_app_three_month_sku) + "_once_price")) {
            TextView planSummary = findViewById(R.id.in_app_three_month_summary);
            planSummary.setText(getString(R.string.in_app_three_month_once_text));
        } else {
            TextView planSummary = findViewById(R.id.in_app_three_month_summary);
            String summaryText = getString(R.string.in_app_subscription_note) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_three_months), PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "6.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "14.99$")}, 13);
        }

        // Same three cases for six months, but the offer branch highlights only the regular price,
        // so the offer price keeps normal styling.
        float discount4 = PrefsHelper.getFloat(getString(R.string.in_app_six_month_sku) + "_price_offer_value", 0);
        if (discount4 > 0) {
            TextView planSummary = findViewById(R.id.in_app_six_month_summary);
            String summaryText = String.format(getString(R.string.in_app_offer_format), PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_six_months), PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "9.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(R.string.in_app_six_month_sku) + "_once_price")) {
            TextView planSummary = findViewById(R.id.in_app_six_month_summary);
            planSummary.setText(getString(R.string.in_app_six_month_once_text));
        } else {
            TextView planSummary = findViewById(R.id.in_app_six_month_summary);
            String summaryText = getString(R.string.in_app_subscription_note) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_six_months), PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "9.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "14.99$")}, 13);
        }

        // The week summary repeats the three cases with the week keys and period text.
        float discount5 = PrefsHelper.getFloat(getString(R.string.in_app_week_sku) + "_price_offer_value", 0);
        if (discount5 > 0) {
            TextView planSummary = findViewById(R.id.in_app_week_summary);
            String summaryText = String.format(getString(R.string.in_app_offer_format), PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_week), PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "9.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price_offer", "0$"), PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(R.string.in_app_week_sku) + "_once_price")) {
            TextView planSummary = findViewById(R.id.in_app_week_summary);
            planSummary.setText(getString(R.string.in_app_week_once_text));
        } else {
            TextView planSummary = findViewById(R.id.in_app_week_summary);
            String summaryText = getString(R.string.in_app_subscription_note) + "\n"
                    + String.format(getString(R.string.in_app_then_price_format) + " " + getString(R.string.in_app_per_week), PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "9.99$"));
            planSummary.setText(summaryText);
            setHighlightedText(planSummary, summaryText, new String[]{PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "14.99$")}, 13);
        }

        // Unlike the shared price labels, each price tag shows its own plan's stored price and
        // period.
        TextView yearPriceTag = findViewById(R.id.in_app_year_price);
        yearPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_year_sku) + "_price", "10$") + "/" + getString(R.string.in_app_per_year));
        TextView weekPriceTag = findViewById(R.id.in_app_week_price);
        weekPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_week_sku) + "_price", "3$") + "/" + getString(R.string.in_app_per_week));
        TextView monthPriceTag = findViewById(R.id.in_app_month_price);
        monthPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_month_sku) + "_price", "5$") + "/" + getString(R.string.in_app_per_month));
        TextView threeMonthPriceTag = findViewById(R.id.in_app_three_month_price);
        threeMonthPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_three_month_sku) + "_price", "8$") + "/" + getString(R.string.in_app_per_three_months));
        TextView sixMonthPriceTag = findViewById(R.id.in_app_six_month_price);
        sixMonthPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_six_month_sku) + "_price", "9$") + "/" + getString(R.string.in_app_per_six_months));

        TextView proPriceTag = findViewById(R.id.in_app_pro_price);
        // The pro tag joins its price to a label with " - " instead of a period, matching its
        // one-time purchase.
        proPriceTag.setText(PrefsHelper.getString(getString(R.string.in_app_pro_sku) + "_price", "12$") + " - " + getString(R.string.in_app_pro_label));

        // The AdManager "disable_trial" flag hides or shows the trial header, the lifetime summary
        // and the year row together.
        if (!AdManager.getInstance().getBoolean("disable_trial")) {
            findViewById(R.id.in_app_trial_header).setVisibility(View.VISIBLE);
            findViewById(R.id.in_app_lifetime_summary).setVisibility(View.VISIBLE);
            findViewById(R.id.in_app_year_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_trial_header).setVisibility(View.GONE);
            findViewById(R.id.in_app_lifetime_summary).setVisibility(View.GONE);
            findViewById(R.id.in_app_year_plan).setVisibility(View.GONE);
        }

        // refreshPlans runs once the trial visibility is settled and again at the end, after every
        // Remote Config toggle.
        refreshPlans();

        // The same flag is applied again once refreshPlans returns, so these three views end with
        // the visibility the flag gives, until the year toggle below.
        if (!AdManager.getInstance().getBoolean("disable_trial")) {
            findViewById(R.id.in_app_trial_header).setVisibility(View.VISIBLE);
            findViewById(R.id.in_app_lifetime_summary).setVisibility(View.VISIBLE);
            findViewById(R.id.in_app_year_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_trial_header).setVisibility(View.GONE);
            findViewById(R.id.in_app_lifetime_summary).setVisibility(View.GONE);
            findViewById(R.id.in_app_year_plan).setVisibility(View.GONE);
        }

        TextView lifetimeSummary = findViewById(R.id.in_app_lifetime_summary);
        // The lifetime text is set even when the trial flag has hidden this view.
        lifetimeSummary.setText(getString(R.string.in_app_lifetime_prefix) + getString(R.string.in_app_year_once_text));

        // Remote Config getBoolean yields false for a key with no value, so the pro row and
        // section stay hidden unless "pro_key_enable" is set true.
        if (FirebaseRemoteConfig.getInstance().getBoolean("pro_key_enable")) {
            findViewById(R.id.in_app_pro_plan).setVisibility(View.VISIBLE);
            findViewById(R.id.in_app_pro_section).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_pro_plan).setVisibility(View.GONE);
            findViewById(R.id.in_app_pro_section).setVisibility(View.GONE);
        }

        // The week, month, three-month and six-month rows each follow their own Remote Config key
        // in the same way.
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_week_enable")) {
            findViewById(R.id.in_app_week_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_week_plan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_month_enable")) {
            findViewById(R.id.in_app_month_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_month_plan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_three_month_enable")) {
            findViewById(R.id.in_app_three_month_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_three_month_plan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_six_month_enable")) {
            findViewById(R.id.in_app_six_month_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_six_month_plan).setVisibility(View.GONE);
        }

        // This check runs after both trial blocks, so Remote Config decides the year row's final
        // visibility: with "disable_trial" true and "sub_key_year_enable" true, the row ends
        // visible.
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_year_enable")) {
            findViewById(R.id.in_app_year_plan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.in_app_year_plan).setVisibility(View.GONE);
        }

        // The final refreshPlans call sees every visibility toggle already applied.
        refreshPlans();
    }

}
