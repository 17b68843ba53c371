/*
 * Shows a subscription paywall with three selectable plans, an image slider and a terms line with
 * two tappable links. onCreate binds the views, wires the close, purchase and plan listeners,
 * starts a looping shake on the purchase button, then calls initPurchases and updatePrices.
 * onResumeRefresh calls updatePrices again, so the price text follows whatever PrefsHelper holds
 * at that moment. selectedPlan is the state shared between the plan listeners, which set it, and
 * the purchase listener, which maps it to a SKU string for openPurchase. The PrefsHelper flag
 * enable_sub_key_week_new switches plan two's text, the button text and plan one's detail line,
 * and also the SKU chosen for plan two.
 */
package com.ads.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ads.control.customview.TwoColorSpan;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import core.AdController;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;
import config.PrefsHelper;

/**
 * The launch extras from_splash and from_home decide how the screen closes and whether the close
 * button fades in before it can be used.
 */
public class InAppActivityNew extends BaseActivity {
    private ImageView closeButton;
    private TextView purchaseButton;
    private TextView headerText;
    private TextView termsText;

    private RelativeLayout weekPlanLayout;
    private RelativeLayout monthPlanLayout;
    private RelativeLayout yearPlanLayout;

    private android.widget.ImageView firstCheckIcon;
    private android.widget.ImageView secondCheckIcon;
    private android.widget.ImageView thirdCheckIcon;

    private TextView titleLabel;
    private TextView priceLabel;

    private TextView planOnePriceText;
    private TextView planTwoDetailText;
    private TextView extraLabel;

    private TextView planTwoPriceText;
    private TextView planOneDetailText;
    private TextView extraPriceText;

    private TextView planThreePriceText;
    private TextView planThreeTrialText;

    private ImageSlider imageSlider;

    /**
     * Set from the from_home extra; when true the close button becomes visible only after a 3000
     * ms fade-in.
     */
    private boolean fromHome = false;
    // 1, 2 or 3: the plan layout the user picked
    private int selectedPlan = 2;
    /**
     * When true, the close button and back both hand control to AdController.continueFromSplash
     * instead of finishing this activity.
     */
    private boolean fromSplash = false;
    private Animation fadeAnimation;
    /**
     * Handle of the repeating shake; it stays null until the delayed start runs, so onDestroy
     * checks it before stopping.
     */
    private YoYo.YoYoString purchaseShake;

    /**
     * Logs a fixed trace line and then starts the intent; a null intent is dropped after logging,
     * and any exception from startActivity reaches the caller.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW and marks the AdController session as having
     * opened an external link. If nothing resolves, it tries the same intent anyway; any exception
     * there is swallowed, and the session flag is set only when startActivity returns normally.
     */
    private void openLink(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityLogged(this, intent);
            AdController.getInstance().session.setExternalLinkOpened(true);
        } else {
            try {
                startActivityLogged(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AdController.getInstance().session.setExternalLinkOpened(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Bolds the first occurrence of each keyword in fullText and can also resize and underline it.
     * It attaches clickableSpans[i] to keyword i and enables LinkMovementMethod so that taps reach
     * the spans. clickableSpans is matched to keywords by index, so when it is non-empty it needs
     * an entry for every keyword. Example: fullText "Terms and Privacy" with keyword "Privacy"
     * gives start 10 and end 17.
     */
    public static void applyClickableSpans(
            TextView textView,
            final String fullText,
            final String[] keywords,
            int keywordSize,
            boolean showUnderline,
            final ClickableSpan[] clickableSpans
    ) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
        for (int i = 0; i < keywords.length; i++) {
            // indexOf finds only the first match; a missing keyword yields -1, which the bold,
            // size and underline guards skip.
            int keywordStart = fullText.indexOf(keywords[i]);
            int keywordEndIndex = keywordStart + keywords[i].length();

            if (keywordStart >= 0 && keywordEndIndex <= fullText.length()) {
                StyleSpan style = new StyleSpan(Typeface.BOLD);
                spannableStringBuilder.setSpan(style, keywordStart, keywordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The second constructor argument true makes keywordSize a dp value; zero or negative,
            // as the -1 from updatePrices, leaves the text size unchanged.
            if (keywordSize > 0 && keywordStart > -1) {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(keywordSize, true),
                        keywordStart, keywordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (clickableSpans.length > 0) {
                spannableStringBuilder.setSpan(clickableSpans[i], keywordStart, keywordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (showUnderline && keywordStart >= 0 && keywordEndIndex <= fullText.length()) {
                spannableStringBuilder.setSpan(new UnderlineSpan(), keywordStart, keywordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(spannableStringBuilder);
        // Without this movement method, taps on the TextView never call ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Covers the whole string with a TwoColorSpan built from startColor and endColor, and with an
     * underline when shouldUnderline is true. No ClickableSpan or movement method is set here, so
     * the result is styled text only.
     */
    public static void setClickableText(TextView textView, int startColor, int endColor, String text, boolean shouldUnderline) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new TwoColorSpan(text, startColor, endColor),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (shouldUnderline) {
            spannableString.setSpan(
                    new UnderlineSpan(),
                    0,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        textView.setText(spannableString);
    }

    /**
     * Rebuilds every label and price text from string resources and stored prices. Each price is
     * read from PrefsHelper under the plan's SKU string plus "_price" and falls back to "0$" when
     * nothing is stored. For example, a SKU resource "plan_a" reads the key "plan_a_price". It
     * runs from onCreate and again from onResumeRefresh, and it only sets text and spans, so
     * repeated calls just overwrite the previous result.
     */
    public void updatePrices() {
        setClickableText(headerText,
                getColor(R.color.paywall_gradient_start),
                getColor(R.color.paywall_gradient_end),
                getString(R.string.paywall_in_app_header),
                true);

        // Fills both placeholders with the two link labels; applyClickableSpans later searches
        // this result for the same labels, so they must appear in it exactly.
        String termsAndConditions = String.format(
                getString(R.string.paywall_terms_format),
                getString(R.string.terms_of_use),
                getString(R.string.privacy_policy));

        // With the week_new flag on, plan two becomes the week_new offer; this button text, plan
        // two's price text and the SKU in the purchase listener all follow the same flag.
        if (PrefsHelper.getBoolean("enable_sub_key_week_new")) {
            purchaseButton.setText(R.string.paywall_button_week_new);
        } else {
            purchaseButton.setText(R.string.paywall_button_default);
        }

        planTwoDetailText.setText("(" + getString(R.string.paywall_plan_detail) + ")");

        // Under the flag, plan one's detail line shows the stored week_new price instead of the
        // plain plan detail text.
        if (PrefsHelper.getBoolean("enable_sub_key_week_new")) {
            planOneDetailText.setText(String.format(getString(R.string.paywall_week_price_format),
                    PrefsHelper.getString(getString(R.string.paywall_sku_week_new) + "_price", "0$")));
        } else {
            planOneDetailText.setText("(" + getString(R.string.paywall_plan_detail) + ")");
        }

        planThreeTrialText.setText("(" + getString(R.string.paywall_plan_three_detail) + ")");

        setClickableText(planOnePriceText,
                getColor(R.color.paywall_gradient_start),
                getColor(R.color.paywall_gradient_end),
                String.format(getString(R.string.paywall_plan_one_price_format), PrefsHelper.getString(getString(R.string.paywall_sku_plan_one) + "_price", "0$")),
                false);

        if (PrefsHelper.getBoolean("enable_sub_key_week_new")) {
            setClickableText(planTwoPriceText,
                    getColor(R.color.paywall_gradient_start),
                    getColor(R.color.paywall_gradient_end),
                    getString(R.string.paywall_plan_two_week_text),
                    false);
        } else {
            setClickableText(planTwoPriceText,
                    getColor(R.color.paywall_gradient_start),
                    getColor(R.color.paywall_gradient_end),
                    String.format(getString(R.string.paywall_plan_two_price_format), PrefsHelper.getString(getString(R.string.paywall_sku_plan_two) + "_price", "0$")),
                    false);
        }

        setClickableText(planThreePriceText,
                getColor(R.color.paywall_gradient_start),
                getColor(R.color.paywall_gradient_end),
                String.format(getString(R.string.paywall_plan_three_price_format), PrefsHelper.getString(getString(R.string.paywall_sku_plan_three) + "_price", "0$")),
                false);

        // Opens the URL stored under privacy_term and draws the label white and underlined,
        // whatever the TextView's own colour is.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openLink(PrefsHelper.getString("privacy_term"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
        };

        // Works like termsSpan but opens the URL stored under privacy_link.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openLink(PrefsHelper.getString("privacy_link"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
        };

        // Size -1 keeps the normal text size; the span array must follow the keyword order, terms
        // first and privacy second.
        applyClickableSpans(termsText,
                termsAndConditions,
                new String[]{getString(R.string.terms_of_use), getString(R.string.privacy_policy)},
                -1,
                true,
                new ClickableSpan[]{termsSpan, privacySpan});
    }

    /**
     * Uses the same branch as the close button, so back from the splash flow also continues
     * through AdController instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (fromSplash) {
            AdController.getInstance().continueFromSplash();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();

        setTheme(R.style.PaywallTheme);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.setStatusBarColor(Color.parseColor("#000000"));
        window.setNavigationBarColor(Color.parseColor("#000000"));

        prepareWindow();
        // from_splash defaults to false, so a launch without the extra closes normally on both
        // close and back.
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        setContentView(R.layout.activity_paywall);

        closeButton = findViewById(R.id.paywall_close_button);
        purchaseButton = findViewById(R.id.paywall_purchase_button);
        imageSlider = findViewById(R.id.paywall_image_slider);
        headerText = findViewById(R.id.paywall_header_text);
        termsText = findViewById(R.id.paywall_terms_text);

        firstCheckIcon = findViewById(R.id.paywall_first_check_icon);
        secondCheckIcon = findViewById(R.id.paywall_second_check_icon);
        thirdCheckIcon = findViewById(R.id.paywall_third_check_icon);

        weekPlanLayout = findViewById(R.id.paywall_week_plan_layout);
        monthPlanLayout = findViewById(R.id.paywall_month_plan_layout);
        yearPlanLayout = findViewById(R.id.paywall_year_plan_layout);

        titleLabel = findViewById(R.id.paywall_title_label);
        priceLabel = findViewById(R.id.paywall_price_label);

        planOnePriceText = findViewById(R.id.paywall_plan_one_price_text);
        planTwoDetailText = findViewById(R.id.paywall_plan_two_detail_text);
        extraLabel = findViewById(R.id.paywall_extra_label);

        planTwoPriceText = findViewById(R.id.paywall_plan_two_price_text);
        planOneDetailText = findViewById(R.id.paywall_plan_one_detail_text);
        extraPriceText = findViewById(R.id.paywall_extra_price_text);

        planThreePriceText = findViewById(R.id.paywall_plan_three_price_text);
        planThreeTrialText = findViewById(R.id.paywall_plan_three_trial_text);

        fromHome = getIntent().getBooleanExtra("from_home", false);

        // From home, the close button fades in over 3000 ms and is set VISIBLE only in
        // onAnimationEnd; any other launch shows it at once.
        if (fromHome) {
            fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.paywall_close_fade_in);
            fadeAnimation.setDuration(3000L);
            closeButton.startAnimation(fadeAnimation);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromSplash) {
                    AdController.getInstance().continueFromSplash();
                } else {
                    finish();
                }
            }
        });

        // Maps selectedPlan to a SKU: 1 gives plan one, 2 gives week_new or plan two depending on
        // the flag, and 3 gives plan three. Only plan three passes false as the second argument,
        // and any other value does nothing.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlan == 1) {
                    openPurchase(getString(R.string.paywall_sku_plan_one), true);
                } else if (selectedPlan == 2) {
                    if (PrefsHelper.getBoolean("enable_sub_key_week_new")) {
                        openPurchase(getString(R.string.paywall_sku_week_new), true);
                    } else {
                        openPurchase(getString(R.string.paywall_sku_plan_two), true);
                    }
                } else if (selectedPlan == 3) {
                    openPurchase(getString(R.string.paywall_sku_plan_three), false);
                }
            }
        });

        // The 200 ms delay lets the button be laid out first; before layout its width and height
        // are 0, which would put the shake pivot at the corner. The shake repeats until onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                purchaseShake = YoYo.with(Techniques.Shake)
                        .duration(2000)
                        .repeat(YoYo.INFINITE)
                        .pivot(purchaseButton.getWidth() / 2, purchaseButton.getHeight() / 2)
                        .repeatMode(Animation.RESTART)
                        .playOn(purchaseButton);
            }
        }, 200L);

        // Each plan listener uses the same order: store the choice in selectedPlan, hide all three
        // check icons and show its own, reset all three backgrounds and highlight its own, then
        // set the title and button text. Clearing everything first keeps a single plan marked,
        // whatever was selected before.
        weekPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = 1;
                firstCheckIcon.setVisibility(View.GONE);
                secondCheckIcon.setVisibility(View.GONE);
                thirdCheckIcon.setVisibility(View.GONE);
                firstCheckIcon.setVisibility(View.VISIBLE);
                weekPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                monthPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                yearPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                weekPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background_selected);
                titleLabel.setText(R.string.paywall_plan_title);
                purchaseButton.setText(R.string.paywall_button_default);
            }
        });

        monthPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = 2;
                firstCheckIcon.setVisibility(View.GONE);
                secondCheckIcon.setVisibility(View.GONE);
                thirdCheckIcon.setVisibility(View.GONE);
                secondCheckIcon.setVisibility(View.VISIBLE);
                weekPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                monthPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                yearPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                monthPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background_selected);
                titleLabel.setText(R.string.paywall_plan_title);

                // Only plan two's button text depends on the week_new flag, matching the SKU
                // choice in the purchase listener.
                if (PrefsHelper.getBoolean("enable_sub_key_week_new")) {
                    purchaseButton.setText(R.string.paywall_button_week_new);
                } else {
                    purchaseButton.setText(R.string.paywall_button_default);
                }
            }
        });

        yearPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPlan = 3;
                firstCheckIcon.setVisibility(View.GONE);
                secondCheckIcon.setVisibility(View.GONE);
                thirdCheckIcon.setVisibility(View.GONE);
                thirdCheckIcon.setVisibility(View.VISIBLE);
                weekPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                monthPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                yearPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background);
                yearPlanLayout.setBackgroundResource(R.drawable.paywall_plan_background_selected);
                // Plan three takes its title from its own detail string, not from the shared plan
                // title.
                titleLabel.setText(R.string.paywall_plan_three_detail);
                purchaseButton.setText(R.string.paywall_button_default);
            }
        });

        // Three local drawables, each fitted to the slider frame.
        ArrayList<SlideModel> sliderImages = new ArrayList<SlideModel>();
        sliderImages.add(new SlideModel(R.drawable.paywall_slide_one, ScaleTypes.FIT));
        sliderImages.add(new SlideModel(R.drawable.paywall_slide_two, ScaleTypes.FIT));
        sliderImages.add(new SlideModel(R.drawable.paywall_slide_three, ScaleTypes.FIT));
        imageSlider.setImageList(sliderImages, ScaleTypes.FIT);
        initPurchases();
        // updatePrices runs after every view it touches has been bound above; onResumeRefresh
        // repeats it later.
        updatePrices();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity ends before the 200 ms delayed start has run.
        if (purchaseShake != null) {
            purchaseShake.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts updatePrices to the UI thread because it touches views; exceptions both inside and
     * around the post are swallowed, so a failed refresh leaves the previous text in place.
     */
    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        updatePrices();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
