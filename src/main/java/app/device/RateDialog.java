/*
 * Builds and drives a rating prompt at the bottom of the screen. Star taps set two flags, rateMode
 * and feedbackMode. The submit handler reads them to open the store page, open an email draft or
 * shake the feedback button, while the later button dismisses. setPositiveState chooses between
 * the star prompt and a thank-you state and is the call that shows the dialog. loadAds and the ad
 * callback switch between the ad and fallback layouts through adsLoaded, and closing the flow is
 * reported to the hosting activity.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.ActivityTorsaZo;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

import com.safedk.android.utils.Logger;

import ads.AdViewCallback;

/**
 * Bottom-anchored rating dialog with star selection and an ad slot that falls back to a plain
 * view. Call createDialog first, because applyFonts, setPositiveState and loadAds use the views it
 * binds.
 */
@SuppressWarnings("deprecation")
public class RateDialog {

    /**
     * Replaced on each createDialog call; every other method reads this instance.
     */
    private Dialog dialog;
    private final Activity activity;
    private View fallbackView,adsContainer;
    private TextView laterButton, rateButton,
            subtitleView, messageView;
    private NativeAdsView adsView;
    private ChargeDatabase prefs;
    private ImageView star1, star2, star3,
            star4, star5;
    private View feedbackButton;
    /**
     * Set by createDialog. On a positive prompt it picks the submit label and decides whether
     * Later also reports the close.
     */
    private boolean isFirstShow;
    /**
     * Set by setPositiveState. When false, submit dismisses and notifies instead of rating.
     */
    private boolean isPositive;
    private LinearLayout contentLayout;
    private View dialogView;

    private String logTag = "SC_RateDialog";
    /**
     * One to three stars set only feedbackMode, while four or five set both. onSubmitClicked
     * checks rateMode first, so four or five stars open the store page.
     */
    private boolean feedbackMode = false;
    private boolean rateMode = false;
    /**
     * True from the moment an ad request starts, not when the ad arrives. showFallbackLayout
     * clears it, including when the ad fails.
     */
    private boolean adsLoaded = false;

    public RateDialog(Activity activity){
        this.activity = activity;
    }

    /**
     * Each selectRatingN fills stars 1 to N with the solid icon and the rest with the outline,
     * then sets the subtitle and both flags.
     */
    private void selectRating1(View view) {
        star1.setImageResource(R.drawable.ic_baseline_star_24);
        star2.setImageResource(R.drawable.ic_baseline_star_border_24);
        star3.setImageResource(R.drawable.ic_baseline_star_border_24);
        star4.setImageResource(R.drawable.ic_baseline_star_border_24);
        star5.setImageResource(R.drawable.ic_baseline_star_border_24);
        subtitleView.setText(R.string.feedback_1);
        feedbackMode = true;
        rateMode = false;
    }

    private void selectRating2(View view) {
        star1.setImageResource(R.drawable.ic_baseline_star_24);
        star2.setImageResource(R.drawable.ic_baseline_star_24);
        star3.setImageResource(R.drawable.ic_baseline_star_border_24);
        star4.setImageResource(R.drawable.ic_baseline_star_border_24);
        star5.setImageResource(R.drawable.ic_baseline_star_border_24);
        subtitleView.setText(R.string.feedback_1);
        feedbackMode = true;
        rateMode = false;
    }

    private void selectRating3(View view) {
        star1.setImageResource(R.drawable.ic_baseline_star_24);
        star2.setImageResource(R.drawable.ic_baseline_star_24);
        star3.setImageResource(R.drawable.ic_baseline_star_24);
        star4.setImageResource(R.drawable.ic_baseline_star_border_24);
        star5.setImageResource(R.drawable.ic_baseline_star_border_24);
        subtitleView.setText(R.string.feedback_1);
        feedbackMode = true;
        rateMode = false;
    }

    /**
     * From four stars on, the subtitle changes to the second feedback string and rateMode turns
     * on.
     */
    private void selectRating4(View view) {
        star1.setImageResource(R.drawable.ic_baseline_star_24);
        star2.setImageResource(R.drawable.ic_baseline_star_24);
        star3.setImageResource(R.drawable.ic_baseline_star_24);
        star4.setImageResource(R.drawable.ic_baseline_star_24);
        star5.setImageResource(R.drawable.ic_baseline_star_border_24);
        subtitleView.setText(R.string.feedback_2);
        feedbackMode = true;
        rateMode = true;
    }

    private void selectRating5(View view) {
        star1.setImageResource(R.drawable.ic_baseline_star_24);
        star2.setImageResource(R.drawable.ic_baseline_star_24);
        star3.setImageResource(R.drawable.ic_baseline_star_24);
        star4.setImageResource(R.drawable.ic_baseline_star_24);
        star5.setImageResource(R.drawable.ic_baseline_star_24);
        subtitleView.setText(R.string.feedback_2);
        feedbackMode = true;
        rateMode = true;
    }

    /**
     * Closing the dialog ends the visit: the main screen plays its closing animation, the older
     * main screen exits.
     */
    private void notifyClosed() {
        // Any activity that is not ActivityTorsaZo is cast to ActivitySmartCharging. The dialog
        // must be hosted by one of these two, or this throws ClassCastException.
        if (activity instanceof ActivityTorsaZo) {
            ((ActivityTorsaZo) activity).requestExit();
        } else {
            ((ActivitySmartCharging) activity).onRateDialogClosed();
        }
    }

    /**
     * The activity is notified only after a positive prompt on first show.
     */
    private void onLaterClicked(View view){
        dialog.dismiss();
        if(isPositive && isFirstShow){
            notifyClosed();
        }
    }

    private void onSubmitClicked(View view){
        try{
            // For example, a positive prompt with three stars has feedbackMode true and rateMode
            // false, so it opens the email draft. With no star tapped, both flags are false and
            // the button shakes. The dialog stays open in every positive case.
            if(!isPositive){
                dialog.dismiss();
                notifyClosed();
            }
            else{
                if(rateMode) {
                    // The flag is stored before the launch, so it stays set even if startActivity
                    // throws and the catch below swallows the error.
                    prefs.setStaticBoolean("KEY_SHOW_RATE_DIALOG", true);
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    startActivityLogged(activity, rateIntent);
                }
                else if (feedbackMode){
                    // ACTION_SENDTO with a mailto URI limits the choice to email apps. With none
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // below.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:support@app.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_title));
                    startActivityLogged(activity, emailIntent);
                }
                else{
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    feedbackButton.startAnimation(shake);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showAdsLayout(){
        if(adsView != null)
            adsView.setVisibility(View.VISIBLE);
        fallbackView.setVisibility(View.GONE);
        // Swaps the panel background to the ad drawable and re-measures before resizing for the
        // current orientation.
        contentLayout.setBackgroundResource(R.drawable.popup_correct);
        contentLayout.requestLayout();
        updateLayoutParams();
    }

    public void showFallbackLayout(){
        // Clearing adsLoaded lets a later loadAds call request again and makes updateLayoutParams
        // size the fallback panel.
        adsLoaded = false;
        if(adsView != null)
            adsView.setVisibility(View.GONE);
        fallbackView.setVisibility(View.VISIBLE);
        // The fallback uses a plain background color in place of the ad drawable.
        contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.fast_bg_popuprate));
        updateLayoutParams();
    }

    @SuppressLint("InflateParams")
    public void createDialog(boolean firstShow,ChargeDatabase prefs){
        // The flags are reset here, so a reused RateDialog starts with no star chosen.
        rateMode = false;
        feedbackMode = false;
        isFirstShow = firstShow;
        dialog = new Dialog(activity,R.style.DailogTheme);
        this.prefs = prefs;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returns before any view is bound if the dialog has no window or no inflater is
        // available.
        if (dialog.getWindow() == null) return;
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (factory == null) return;
        dialogView = factory.inflate(R.layout.layout_rate_system, null, false);
        // Dismissing by an outside touch skips onLaterClicked, so notifyClosed is not called on
        // that path.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is full width and as tall as its content, pinned to the bottom edge, with the
        // bottom-sheet animation style.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        contentLayout = dialogView.findViewById(R.id.ContentLayout);
        messageView = dialogView.findViewById(R.id.message);
        laterButton = dialogView.findViewById(R.id.Later);
        rateButton = dialogView.findViewById(R.id.Submit);
        subtitleView = dialogView.findViewById(R.id.subtitle);
        FrameLayout laterLayout = dialogView.findViewById(R.id.LaterLayout);
        FrameLayout submitLayout = dialogView.findViewById(R.id.SubmitLayout);
        adsContainer = dialogView.findViewById(R.id.AdsContainer);
        adsView = dialogView.findViewById(R.id.AdsView);
        fallbackView = dialogView.findViewById(R.id.FallbackView);
        feedbackButton = dialogView.findViewById(R.id.FeedbackButton);
        star1 = dialogView.findViewById(R.id.Star1);
        star2 = dialogView.findViewById(R.id.Star2);
        star3 = dialogView.findViewById(R.id.Star3);
        star4 = dialogView.findViewById(R.id.Star4);
        star5 = dialogView.findViewById(R.id.Star5);
        // Listeners are attached last, after every field they read has been bound.
        star1.setOnClickListener(view -> selectRating1(view));
        star2.setOnClickListener(view -> selectRating2(view));
        star3.setOnClickListener(view -> selectRating3(view));
        star4.setOnClickListener(view -> selectRating4(view));
        star5.setOnClickListener(view -> selectRating5(view));
        laterLayout.setOnClickListener(view -> onLaterClicked(view));
        submitLayout.setOnClickListener(view -> onSubmitClicked(view));
    }

    public void loadAds(){
        // Ads are skipped and the fallback is shown when the billing check says not to show ads or
        // there is no network.
        if(!BillingDataSource.BillingDataSourceConstants.isShowAds(activity) || !SystemUtils.isNetworkConnected(activity))
        {
            showFallbackLayout();
            return;
        }
        try{
            // The guard stops a second request while one is outstanding or shown. adsLoaded is set
            // before showAdsLayout so that its layout pass uses the ad sizing.
            if(adsLoaded) return;
            adsLoaded = true;
            showAdsLayout();
            // Only failure acts: it returns to the fallback layout and clears adsLoaded, so the
            // next loadAds call retries.
            adsView.setNativeAdViewCallback(new AdViewCallback() {
                @Override
                public void onAdLoaded() { }

                @Override
                public void onAdFailed() { showFallbackLayout(); }

                @Override
                public void onAdClicked() { }
            });
            adsView.loadAds(logTag,false,true);
        }
        catch (Exception e){
            // A failure while starting the request falls back the same way as a failed ad.
            Log.i(logTag,"Exception = " + e.getMessage());
            showFallbackLayout();
        }
    }

    public void applyFonts(FontProvider fontProvider) {
        // The views are looked up again by id rather than through the bound fields. Later gets the
        // face that applyCondensedTypeface sets, and the others get the bold one.
        fontProvider.applyBoldTypeface((TextView) dialogView.findViewById(R.id.message));
        fontProvider.applyCondensedTypeface((TextView) dialogView.findViewById(R.id.Later));
        fontProvider.applyBoldTypeface((TextView) dialogView.findViewById(R.id.Submit));
        fontProvider.applyBoldTypeface((TextView) dialogView.findViewById(R.id.subtitle));
    }

    public void setPositiveState(boolean state){
        // The layout is refreshed before the state changes. dialog.show at the end is what
        // displays the dialog; nothing else in this class shows it.
        updateLayoutParams();
        isPositive = state;
        if(state){
            // The positive state clears every star and both flags, so submit shakes until a star
            // is tapped.
            star1.setImageResource(R.drawable.ic_baseline_star_border_24);
            star2.setImageResource(R.drawable.ic_baseline_star_border_24);
            star3.setImageResource(R.drawable.ic_baseline_star_border_24);
            star4.setImageResource(R.drawable.ic_baseline_star_border_24);
            star5.setImageResource(R.drawable.ic_baseline_star_border_24);
            if (isFirstShow)
                rateButton.setText(R.string.update_rating);
            else
                rateButton.setText(R.string.action_rateus);
            subtitleView.setText(R.string.feedback_1);
            laterButton.setText(R.string.close);
            feedbackMode = false;
            rateMode = false;
            if(adsLoaded)
                showAdsLayout();
            else
                showFallbackLayout();
        }
        else{
            // The negative state hides the feedback button, shows the thanks message and blanks
            // the Later label. Stars and flags are left as they were.
            feedbackButton.setVisibility(View.GONE);
            rateButton.setText(R.string.action_rateus);
            subtitleView.setText(R.string.update_rating);
            if(adsLoaded)
                showAdsLayout();
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.thanks);
            laterButton.setText("");
        }
        dialog.show();
    }

    public void updateLayoutParams(){
        try {
            boolean isLandscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            int mWidth = SystemUtils.getScreenWidth(activity);
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            contentLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // When isLandscape is true, the panels sit side by side and the side panel gets 4/9 of
            // the screen width. Otherwise they stack vertically at full width.
            if (isLandscape)
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            else
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(contentLayoutParams);
            // The casts assume LinearLayout parents. A mismatch throws ClassCastException, which
            // the catch logs, and the rest of this pass is skipped.
            LinearLayout.LayoutParams adsViewParams = (LinearLayout.LayoutParams) adsView.getLayoutParams();
            LinearLayout.LayoutParams adsContainerParams = (LinearLayout.LayoutParams) adsContainer.getLayoutParams();
            LinearLayout.LayoutParams fallbackViewParams = (LinearLayout.LayoutParams) fallbackView.getLayoutParams();
            if (adsLoaded) {
                adsViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                adsViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // In ad mode the container takes the side share: a width of 2340 gives 2340 * 4 /
                // 9 = 9360 / 9 = 1040.
                if (isLandscape) adsContainerParams.width = (mWidth * 4 / 9);
                else
                    adsContainerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                adsContainerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            else {
                adsContainerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                adsContainerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // In fallback mode the spacing follows the layout: landscape puts the content
                // padding at the fallback view's end, and portrait puts it below.
                if (isLandscape) {
                    fallbackViewParams.width = (mWidth * 4 / 9);
                    fallbackViewParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.content_padding));
                    fallbackViewParams.bottomMargin = 0;
                } else {
                    fallbackViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    fallbackViewParams.setMarginEnd(0);
                    fallbackViewParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.content_padding);
                }
                fallbackViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            adsView.setLayoutParams(adsViewParams);
            adsContainer.setLayoutParams(adsContainerParams);
            fallbackView.setLayoutParams(fallbackViewParams);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivityLogged(Activity activity, Intent intent) {
        // The log line is written before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
