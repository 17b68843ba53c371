/*
 * Runs a two-step prompt asking the user to enable two features, storing answers as static
 * booleans in ChargeDatabase. isFeatureNeeded derives skipFirst and skipSecond from an enable key
 * and a skip key per feature. showPanelIfNeeded then shows firstPanel together with secondPanel
 * (first prompt) or thirdPanel (second prompt). Clicks go through onOptionClicked, which writes
 * preferences and then either moves from the first prompt to the second or hands control back to
 * the host through dismissNewFeature. The class also arranges two ad containers by orientation and
 * loads a native ad. It casts its activity to ActivitySmartCharging, so it needs that host.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torsazo.data.ChargeDatabase;

import app.device.FontProvider;
import app.device.SystemUtils;

import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource.BillingDataSourceConstants;

public class NewFeatureView {

    /**
     * Placement key passed to NativeAdsView.loadAds by loadAd.
     */
    private final String placementKey = "BM_NewFeature";

    private View firstPanel;
    private View secondPanel;
    private View thirdPanel;

    private Activity activity;
    private ChargeDatabase prefs;
    /**
     * Cached by isFeatureNeeded and read by showPanelIfNeeded, so isFeatureNeeded must run before
     * the panel choice; onOptionClicked recomputes skipSecond itself.
     */
    private boolean skipFirst;
    private boolean skipSecond;
    /**
     * Never reset, so the host callbacks in hideFirstPanel run at most once per instance.
     */
    private boolean dismissAnimationDone;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private NativeAdsView adsView;

    /**
     * One listener is shared by chk1 to chk4, chk6 and chk7; onOptionClicked tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = v -> onOptionClicked(v);

    NewFeatureView(Activity activity, ChargeDatabase prefs) {
        this.activity = activity;
        this.prefs = prefs;
        bindViews();
    }

    private void bindViews() {
        firstPanel = activity.findViewById(R.id.panel_new_feature_1);
        secondPanel = activity.findViewById(R.id.panel_new_feature_2);
        thirdPanel = activity.findViewById(R.id.panel_new_feature_3);

        // Mặc định tất cả đều ẩn
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);

        FrameLayout chk1 = activity.findViewById(R.id.chk1);
        FrameLayout chk2 = activity.findViewById(R.id.chk2);
        FrameLayout chk3 = activity.findViewById(R.id.chk3);
        FrameLayout chk4 = activity.findViewById(R.id.chk4);

        FrameLayout chk6 = activity.findViewById(R.id.chk6);
        FrameLayout chk7 = activity.findViewById(R.id.chk7);

        chk1.setOnClickListener(clickListener);
        chk2.setOnClickListener(clickListener);
        chk3.setOnClickListener(clickListener);
        chk4.setOnClickListener(clickListener);

        chk6.setOnClickListener(clickListener);
        chk7.setOnClickListener(clickListener);

        leftContainer = activity.findViewById(R.id.fl_ads_left);
        rightContainer = activity.findViewById(R.id.fl_ads_right);

        // Layout is computed once during binding; updateLayout is public and rebuilds the rules
        // each time it is called.
        updateLayout();
    }

    private void onOptionClicked(View v) {
        switch (v.getId()) {
            // Fall-through chain: chk1 enables the first feature and marks it skipped; chk3 only
            // marks it skipped; chk6 only runs the decision below. Every path then either moves to
            // the second prompt or dismisses.
            case R.id.chk1:
                prefs.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                // falls through
            case R.id.chk3:
                prefs.setStaticBoolean("KEY_SKIP_NEW_FEATURE_1", true);
                // falls through
            case R.id.chk6:
                boolean historyEnabled = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE");

                // Read from prefs at click time, so an earlier enable or skip of the second
                // feature makes the first prompt's answer dismiss immediately.
                skipSecond = historyEnabled || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");
                if (skipSecond) {
                    finishToSmartCharging();
                } else {
                    // The first prompt panel goes GONE and plays its slide-out while the second
                    // prompt panel scales in.
                    Animation slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slidelefttoright);
                    secondPanel.setVisibility(View.GONE);
                    secondPanel.startAnimation(slideOutAnim);

                    Animation scaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scalein);
                    thirdPanel.setVisibility(View.VISIBLE);
                    thirdPanel.startAnimation(scaleInAnim);
                }
                break;

            // chk2 enables the second feature and marks it skipped; chk4 only marks it skipped;
            // both then dismiss.
            case R.id.chk2:
                prefs.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                // falls through
            case R.id.chk4:
                prefs.setStaticBoolean("KEY_SKIP_NEW_FEATURE_2", true);
                finishToSmartCharging();
                break;

            // chk7 writes nothing, so isFeatureNeeded still reports the second feature as pending
            // on a later check.
            case R.id.chk7:
                finishToSmartCharging();
                break;
        }
    }

    /**
     * Throws ClassCastException if the hosting activity is not an ActivitySmartCharging.
     */
    private void finishToSmartCharging() {
        ((ActivitySmartCharging) activity).dismissNewFeature();
    }

    /**
     * Ids ending in _1 or without a suffix belong to the first prompt, and ids ending in _2 to the
     * second; both prompts share the enable and skip strings.
     */
    public void applyTexts() {
        ((TextView) activity.findViewById(R.id.tv_charge_monitor_title)).setText(R.string.title_charge_monitor);
        ((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text)).setText(R.string.charging_monitor_description_1);
        ((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_note)).setText(R.string.charging_monitor_description_2);
        ((TextView) activity.findViewById(R.id.tv_enable_1)).setText(R.string.enable);
        ((TextView) activity.findViewById(R.id.tv_skip_1)).setText(R.string.skip);


        ((TextView) activity.findViewById(R.id.tv_charge_history_title)).setText(R.string.title_charge_history);
        ((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_2)).setText(R.string.charging_history_description_1);
        ((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_note_2)).setText(R.string.charging_history_description_2);
        ((TextView) activity.findViewById(R.id.tv_enable_2)).setText(R.string.enable);
        ((TextView) activity.findViewById(R.id.tv_skip_2)).setText(R.string.skip);
    }

    public void hideFirstPanel() {
        Animation slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slideinright);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Guards against repeated end callbacks: the host's onNewFeatureHidden and
                // continueAfterNewFeature run once, in that order.
                if (dismissAnimationDone) return;

                dismissAnimationDone = true;
                // Clearing the animation before setting GONE stops the finished slide-out from
                // leaving the panel drawn in its end state.
                firstPanel.clearAnimation();
                firstPanel.setVisibility(View.GONE);
                ((ActivitySmartCharging) activity).onNewFeatureHidden();
                ((ActivitySmartCharging) activity).continueAfterNewFeature();
            }
        });

        firstPanel.setVisibility(View.GONE);
        firstPanel.startAnimation(slideOutAnim);
    }

    public boolean isFeatureNeeded() {
        // Example: first feature enabled, second neither enabled nor skipped, gives skipFirst true
        // and skipSecond false, so the result is true; with both features resolved it is false.
        skipFirst = prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE")
                || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_1");

        skipSecond = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");

        // Nếu bất kỳ 1 cái chưa được enable thì cần hiển thị
        return !skipFirst || !skipSecond;
    }

    public void applyTextStyles(FontProvider fontProvider) {
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_charge_monitor_title));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_note));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_enable_1));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_skip_1));

        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_charge_history_title));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_2));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_switch_profile_desc_text_note_2));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_enable_2));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.tv_skip_2));
    }

    /**
     * The return value is inverted: false means panels are now on screen, and true means nothing
     * was needed so the caller can go on. firstPanel is shown in both branches as the shared
     * container.
     */
    public boolean showPanelIfNeeded() {
        if (isFeatureNeeded()) {
            if (!skipFirst) {
                firstPanel.setVisibility(View.VISIBLE);

                Animation scaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scalein);
                secondPanel.setVisibility(View.VISIBLE);
                secondPanel.startAnimation(scaleInAnim);
            } else {
                firstPanel.setVisibility(View.VISIBLE);

                Animation scaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scalein);
                thirdPanel.setVisibility(View.VISIBLE);
                thirdPanel.startAnimation(scaleInAnim);
            }

            return false;
        }

        return true;
    }

    public void loadAd() {
        // Loads at most once and only while prompts are pending. A missing view throws before
        // adsView is kept, so a retry is possible; a throwing loadAds leaves adsView set and
        // blocks retries.
        if (adsView == null && isFeatureNeeded()) {
            try {
                adsView = activity.findViewById(R.id.native_ads);
                adsView.loadAds(placementKey, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateLayout() {
        try {
            boolean hasInternet = SystemUtils.isNetworkConnected(activity);
            // shouldShowAds only affects the landscape width of the left container; portrait
            // sizing ignores it.
            boolean shouldShowAds = hasInternet && BillingDataSourceConstants.isShowAds(activity);

            // Any orientation other than landscape, including undefined, is treated as portrait.
            boolean isVerticalMode = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayHeight = metrics.heightPixels;

            // --- Container at the bottom (portrait) or end (landscape) ---
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            if (isVerticalMode) {
                leftParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                leftParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Removing the opposite rule matters because updateLayout can run again after
                // rotation; otherwise both the bottom and end rules would stay on the params.
                leftParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                // In landscape, heightPixels is the short side: on a 2340x1080 display the left
                // container becomes 1080 px wide, or 0 px when ads are off.
                leftParams.width = shouldShowAds ? displayHeight : 0;
                leftParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                leftParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            leftContainer.setLayoutParams(leftParams);

            // --- Container placed above / before it ---
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            rightParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (isVerticalMode) {
                rightParams.removeRule(RelativeLayout.START_OF);
                // The right container fills the remaining space above the left container in
                // portrait, or before it in landscape; the opposite rule is cleared for the same
                // reason as above.
                rightParams.addRule(RelativeLayout.ABOVE, leftContainer.getId());
            } else {
                rightParams.removeRule(RelativeLayout.ABOVE);
                rightParams.addRule(RelativeLayout.START_OF, leftContainer.getId());
            }
            rightContainer.setLayoutParams(rightParams);

        } catch (Exception e) {
            // Failures such as a parent that is not a RelativeLayout are printed and swallowed,
            // leaving whichever params were already applied.
            e.printStackTrace();
        }
    }
}
