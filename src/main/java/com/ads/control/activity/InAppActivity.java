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

import res.AnimRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import base.BaseActivity;

import ads.AdManager;

/**
 * Purchase screen listing the week, month, three-month, six-month and year plans plus a pro
 * option. Prices and offers are read from PrefsHelper, keyed by each SKU string. Row visibility
 * comes from AdManager's disable_trial flag and from Firebase Remote Config flags.
 */
public class InAppActivity extends BaseActivity {

    private TextView headerText, subHeaderText, descriptionText, subtitleText, footerText, priceLabelOne, priceLabelTwo, priceLabelFour, priceLabelThree;
    private TextView priceLabelFive;
    private RelativeLayout mainPlanLayout, skipLayout;
    private ImageView logoImage;
    private Animation fadeAnimation;
    private boolean fromHome = false;
    private boolean fromSign = false;

    /**
     * Bolds the first occurrence of each word in wholeText and, when size > 0, also sets it to
     * that size in dp, then replaces the label's text. Words that do not occur are skipped, and
     * later repeats of a word stay plain. For example, in "Try 0$\nthen 10$/year" the word "10$"
     * is found at index 12 and spans 12 to 15.
     */
    public static void setHighlightedText(TextView label, String wholeText, String[] wordsToHighlight, int size) {
        SpannableString spannableString = new SpannableString(wholeText);
        for (String word : wordsToHighlight) {
            int startIndex = wholeText.indexOf(word);
            int endIndex = startIndex + word.length();
            if (startIndex >= 0 && endIndex <= wholeText.length()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // startIndex > -1 keeps a word that was not found from getting a size span at a
            // negative index.
            if (size > 0 && startIndex > -1) {
                // The true flag makes size a dp value, not raw pixels. Every caller here passes
                // 13.
                spannableString.setSpan(new AbsoluteSizeSpan(size, true), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        label.setText(spannableString);
    }

    /**
     * When opened with from_sign, back closes the screen and then asks AdManager to show an ad,
     * instead of the default back handling.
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
        setContentView(LayoutRes.activityInApp);

        logoImage = findViewById(IdRes.logo);
        mainPlanLayout = findViewById(IdRes.yearPlan);
        skipLayout = findViewById(IdRes.proPlan);

        headerText = findViewById(IdRes.headerText);
        subHeaderText = findViewById(IdRes.subHeaderText);
        descriptionText = findViewById(IdRes.descriptionText);
        subtitleText = findViewById(IdRes.subtitleText);
        footerText = findViewById(IdRes.footerText);

        priceLabelThree = findViewById(IdRes.priceLabelThree);
        priceLabelOne = findViewById(IdRes.priceLabelOne);
        priceLabelTwo = findViewById(IdRes.priceLabelTwo);
        priceLabelFour = findViewById(IdRes.priceLabelFour);
        priceLabelFive = findViewById(IdRes.priceLabelFive);

        // every header label shows the longest of the title texts
        String text1 = getString(StringRes.titleOne);
        String text2 = getString(StringRes.titleTwo);
        String text3 = getString(StringRes.titleThree);
        String text4 = getString(StringRes.titleFour);
        String text5 = getString(StringRes.titleFive);
        // Ties go to the lowest-numbered title, because the branches below test text1 first. If
        // all five are empty, maxLength stays 0, matches text1, and titleOne is used.
        int maxLength = 0;
        if (text1.length() > 0) maxLength = text1.length();
        if (maxLength < text2.length()) maxLength = text2.length();
        if (maxLength < text3.length()) maxLength = text3.length();
        if (maxLength < text4.length()) maxLength = text4.length();
        if (maxLength < text5.length()) maxLength = text5.length();

        // All five header labels get the same string resource, not five different ones.
        if (maxLength == text1.length()) {
            headerText.setText(StringRes.titleOne);
            subHeaderText.setText(StringRes.titleOne);
            descriptionText.setText(StringRes.titleOne);
            subtitleText.setText(StringRes.titleOne);
            footerText.setText(StringRes.titleOne);
        } else if (maxLength == text2.length()) {
            headerText.setText(StringRes.titleTwo);
            subHeaderText.setText(StringRes.titleTwo);
            descriptionText.setText(StringRes.titleTwo);
            subtitleText.setText(StringRes.titleTwo);
            footerText.setText(StringRes.titleTwo);
        } else if (maxLength == text3.length()) {
            headerText.setText(StringRes.titleThree);
            subHeaderText.setText(StringRes.titleThree);
            descriptionText.setText(StringRes.titleThree);
            subtitleText.setText(StringRes.titleThree);
            footerText.setText(StringRes.titleThree);
        } else if (maxLength == text4.length()) {
            headerText.setText(StringRes.titleFour);
            subHeaderText.setText(StringRes.titleFour);
            descriptionText.setText(StringRes.titleFour);
            subtitleText.setText(StringRes.titleFour);
            footerText.setText(StringRes.titleFour);
        } else if (maxLength == text5.length()) {
            headerText.setText(StringRes.titleFive);
            subHeaderText.setText(StringRes.titleFive);
            descriptionText.setText(StringRes.titleFive);
            subtitleText.setText(StringRes.titleFive);
            footerText.setText(StringRes.titleFive);
        }

        // every price label shows the longest of the price texts
        String price1 = PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "10$");
        String priceO1 = price1 + "/" + getString(StringRes.perYear);
        String price2 = PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "5$");
        String priceO2 = price2 + "/" + getString(StringRes.perMonth);
        String price3 = PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "9$");
        String priceO3 = price3 + "/" + getString(StringRes.perSixMonths);
        String price4 = PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "8$");
        String priceO4 = price4 + "/" + getString(StringRes.perThreeMonths);
        String price5 = PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "3$");
        String priceO5 = price5 + "/" + getString(StringRes.perWeek);
        String finText = "";
        // Ties go to the price checked first, in the order 3, 4, 1, 2, 5. For example, if priceO3
        // and priceO1 are both 9 chars, priceO3 wins. Each priceO string holds at least the "/"
        // separator, so maxlength is at least 1 and one branch always matches, so finText never
        // stays "".
        int maxlength = 0;
        if (priceO3.length() > 0) maxlength = priceO3.length();
        if (maxlength < priceO4.length()) maxlength = priceO4.length();
        if (maxlength < priceO1.length()) maxlength = priceO1.length();
        if (maxlength < priceO2.length()) maxlength = priceO2.length();
        if (maxlength < priceO5.length()) maxlength = priceO5.length();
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

        priceLabelFour.setText(finText);
        priceLabelOne.setText(finText);
        priceLabelTwo.setText(finText);
        priceLabelThree.setText(finText);
        priceLabelFive.setText(finText);

        // Both extras default to false when the starting intent does not carry them.
        fromHome = getIntent().getBooleanExtra("from_home", false);
        fromSign = getIntent().getBooleanExtra("from_sign", false);
        // Only when opened from home does the logo fade in over 3000 ms; that duration replaces
        // the one in the animation resource. It is set VISIBLE when the fade ends. Otherwise it is
        // made visible at once.
        if (fromHome) {
            fadeAnimation = AnimationUtils.loadAnimation(this, AnimRes.fade);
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

        // The logo acts as the close control and behaves the same as back: with from_sign it
        // finishes and shows an ad, otherwise it only finishes.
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

        // mainPlanLayout is bound to IdRes.yearPlan, so this row buys the year SKU.
        mainPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.yearSku), true);
            }
        });

        findViewById(IdRes.monthPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.monthSku), true);
            }
        });

        findViewById(IdRes.threeMonthPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.threeMonthSku), true);
            }
        });

        findViewById(IdRes.sixMonthPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.sixMonthSku), true);
            }
        });

        findViewById(IdRes.weekPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.weekSku), true);
            }
        });

        // skipLayout is bound to IdRes.proPlan. It opens the pro SKU, and it is the only purchase
        // opened with false.
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchase(getString(StringRes.proSku), false);
            }
        });

        TextView trialSummary = findViewById(IdRes.yearSummary);
        // Each plan's summary has three forms. A stored offer value above 0 gives the offer price
        // line plus a "then price per period" line, with both prices highlighted. A stored
        // "_once_price" key gives the one-time text, unhighlighted. Otherwise the summary is the
        // subscription note plus the then-price line.
        float discount = PrefsHelper.getFloat(getString(StringRes.yearSku) + "_price_offer_value", 0);
        if (discount > 0) {
            // The period text is appended to the format pattern itself, so String.format fills
            // only the price into thenPriceFormat.
            String monthWithDisc = String.format(getString(StringRes.offerFormat), PrefsHelper.getString(getString(StringRes.yearSku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perYear), PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "14.99$"));
            trialSummary.setText(monthWithDisc);
            // The words to highlight are re-read with the same keys and defaults used to build the
            // text, so each one is found as long as the stored values match.
            setHighlightedText(trialSummary, monthWithDisc, new String[]{PrefsHelper.getString(getString(StringRes.yearSku) + "_price_offer", "0$"), PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(StringRes.yearSku) + "_once_price")) {
            trialSummary.setText(getString(StringRes.yearOnceText));
        } else {
            String monthWithDisc = getString(StringRes.subscriptionNote) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perYear), PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "14.99$"));
            trialSummary.setText(monthWithDisc);
            setHighlightedText(trialSummary, monthWithDisc, new String[]{PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "14.99$")}, 13);
        }

        float discount2 = PrefsHelper.getFloat(getString(StringRes.monthSku) + "_price_offer_value", 0);
        if (discount2 > 0) {
            TextView trialSummary2 = findViewById(IdRes.monthSummary);
            String yearWDisc = String.format(getString(StringRes.offerFormat), PrefsHelper.getString(getString(StringRes.monthSku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perMonth), PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "4.99$"));
            trialSummary2.setText(yearWDisc);
            setHighlightedText(trialSummary2, yearWDisc, new String[]{PrefsHelper.getString(getString(StringRes.monthSku) + "_price_offer", "0$"), PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(StringRes.monthSku) + "_once_price")) {
            TextView trialSummary2 = findViewById(IdRes.monthSummary);
            trialSummary2.setText(getString(StringRes.monthOnceText));
        } else {
            TextView trialSummary2 = findViewById(IdRes.monthSummary);
            String yearWDisc = getString(StringRes.subscriptionNote) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perMonth), PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "4.99$"));
            trialSummary2.setText(yearWDisc);
            setHighlightedText(trialSummary2, yearWDisc, new String[]{PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "14.99$")}, 13);
        }

        float discount3 = PrefsHelper.getFloat(getString(StringRes.threeMonthSku) + "_price_offer_value", 0);
        if (discount3 > 0) {
            TextView trialSummary2 = findViewById(IdRes.threeMonthSummary);
            String yearWDisc = String.format(getString(StringRes.offerFormat), PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perThreeMonths), PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "6.99$"));
            trialSummary2.setText(yearWDisc);
            setHighlightedText(trialSummary2, yearWDisc, new String[]{PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price_offer", "0$"), PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(StringRes.threeMonthSku) + "_once_price")) {
            TextView trialSummary2 = findViewById(IdRes.threeMonthSummary);
            trialSummary2.setText(getString(StringRes.threeMonthOnceText));
        } else {
            TextView trialSummary2 = findViewById(IdRes.threeMonthSummary);
            String yearWDisc = getString(StringRes.subscriptionNote) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perThreeMonths), PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "6.99$"));
            trialSummary2.setText(yearWDisc);
            setHighlightedText(trialSummary2, yearWDisc, new String[]{PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "14.99$")}, 13);
        }

        float discount4 = PrefsHelper.getFloat(getString(StringRes.sixMonthSku) + "_price_offer_value", 0);
        if (discount4 > 0) {
            TextView trialSummary2 = findViewById(IdRes.sixMonthSummary);
            String biWDisc = String.format(getString(StringRes.offerFormat), PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perSixMonths), PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "9.99$"));
            trialSummary2.setText(biWDisc);
            setHighlightedText(trialSummary2, biWDisc, new String[]{PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(StringRes.sixMonthSku) + "_once_price")) {
            TextView trialSummary2 = findViewById(IdRes.sixMonthSummary);
            trialSummary2.setText(getString(StringRes.sixMonthOnceText));
        } else {
            TextView trialSummary2 = findViewById(IdRes.sixMonthSummary);
            String biWDisc = getString(StringRes.subscriptionNote) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perSixMonths), PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "9.99$"));
            trialSummary2.setText(biWDisc);
            setHighlightedText(trialSummary2, biWDisc, new String[]{PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "14.99$")}, 13);
        }

        float discount5 = PrefsHelper.getFloat(getString(StringRes.weekSku) + "_price_offer_value", 0);
        if (discount5 > 0) {
            TextView trialSummary2 = findViewById(IdRes.weekSummary);
            String biWDisc = String.format(getString(StringRes.offerFormat), PrefsHelper.getString(getString(StringRes.weekSku) + "_price_offer", "0$")) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perWeek), PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "9.99$"));
            trialSummary2.setText(biWDisc);
            setHighlightedText(trialSummary2, biWDisc, new String[]{PrefsHelper.getString(getString(StringRes.weekSku) + "_price_offer", "0$"), PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "14.99$")}, 13);
        } else if (PrefsHelper.contains(getString(StringRes.weekSku) + "_once_price")) {
            TextView trialSummary2 = findViewById(IdRes.weekSummary);
            trialSummary2.setText(getString(StringRes.weekOnceText));
        } else {
            TextView trialSummary2 = findViewById(IdRes.weekSummary);
            String biWDisc = getString(StringRes.subscriptionNote) + "\n"
                    + String.format(getString(StringRes.thenPriceFormat) + " " + getString(StringRes.perWeek), PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "9.99$"));
            trialSummary2.setText(biWDisc);
            setHighlightedText(trialSummary2, biWDisc, new String[]{PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "14.99$")}, 13);
        }

        // Each plan's price tag uses the same keys and fallbacks as the price texts above,
        // followed by "/" and the period.
        TextView oneTag = findViewById(IdRes.yearPrice);
        oneTag.setText(PrefsHelper.getString(getString(StringRes.yearSku) + "_price", "10$") + "/" + getString(StringRes.perYear));
        TextView threeTag = findViewById(IdRes.weekPrice);
        threeTag.setText(PrefsHelper.getString(getString(StringRes.weekSku) + "_price", "3$") + "/" + getString(StringRes.perWeek));
        TextView twoTag = findViewById(IdRes.monthPrice);
        twoTag.setText(PrefsHelper.getString(getString(StringRes.monthSku) + "_price", "5$") + "/" + getString(StringRes.perMonth));
        TextView fourTag = findViewById(IdRes.threeMonthPrice);
        fourTag.setText(PrefsHelper.getString(getString(StringRes.threeMonthSku) + "_price", "8$") + "/" + getString(StringRes.perThreeMonths));
        TextView fiveTag = findViewById(IdRes.sixMonthPrice);
        fiveTag.setText(PrefsHelper.getString(getString(StringRes.sixMonthSku) + "_price", "9$") + "/" + getString(StringRes.perSixMonths));

        // The pro price is shown as the price, then " - ", then the pro label.
        TextView skipTV = findViewById(IdRes.proPrice);
        skipTV.setText(PrefsHelper.getString(getString(StringRes.proSku) + "_price", "12$") + " - " + getString(StringRes.proLabel));

        // The same disable_trial check runs again after refreshPlans(). The yearPlan visibility it
        // sets is then overridden by the sub_key_year_enable flag below, so that flag has the
        // final say on the year row.
        if (!AdManager.getInstance().getBoolean("disable_trial")) {
            findViewById(IdRes.trialHeader).setVisibility(View.VISIBLE);
            findViewById(IdRes.lifetimeSummary).setVisibility(View.VISIBLE);
            findViewById(IdRes.yearPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.trialHeader).setVisibility(View.GONE);
            findViewById(IdRes.lifetimeSummary).setVisibility(View.GONE);
            findViewById(IdRes.yearPlan).setVisibility(View.GONE);
        }

        refreshPlans();

        if (!AdManager.getInstance().getBoolean("disable_trial")) {
            findViewById(IdRes.trialHeader).setVisibility(View.VISIBLE);
            findViewById(IdRes.lifetimeSummary).setVisibility(View.VISIBLE);
            findViewById(IdRes.yearPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.trialHeader).setVisibility(View.GONE);
            findViewById(IdRes.lifetimeSummary).setVisibility(View.GONE);
            findViewById(IdRes.yearPlan).setVisibility(View.GONE);
        }

        // This text is set even when disable_trial has hidden the view.
        TextView lifetimeSummary = findViewById(IdRes.lifetimeSummary);
        lifetimeSummary.setText(getString(StringRes.lifetimePrefix) + getString(StringRes.yearOnceText));

        // Each Remote Config flag shows or hides one plan row. The pro flag also hides proSection.
        // A false or missing flag hides the row.
        if (FirebaseRemoteConfig.getInstance().getBoolean("pro_key_enable")) {
            findViewById(IdRes.proPlan).setVisibility(View.VISIBLE);
            findViewById(IdRes.proSection).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.proPlan).setVisibility(View.GONE);
            findViewById(IdRes.proSection).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_week_enable")) {
            findViewById(IdRes.weekPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.weekPlan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_month_enable")) {
            findViewById(IdRes.monthPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.monthPlan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_three_month_enable")) {
            findViewById(IdRes.threeMonthPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.threeMonthPlan).setVisibility(View.GONE);
        }

        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_six_month_enable")) {
            findViewById(IdRes.sixMonthPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.sixMonthPlan).setVisibility(View.GONE);
        }

        // This runs after both disable_trial checks, so the year row's final visibility comes from
        // this flag alone.
        if (FirebaseRemoteConfig.getInstance().getBoolean("sub_key_year_enable")) {
            findViewById(IdRes.yearPlan).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.yearPlan).setVisibility(View.GONE);
        }

        // refreshPlans() runs a second time, after all visibility toggles have been applied.
        refreshPlans();
    }

}
