/*
 * Shows a full-screen overlay with a chained intro animation and hides it once two conditions are
 * met: the intro timer has finished and the app-open ad has an outcome. The constructor binds the
 * views. It then either creates an AppOpenAdManager whose callbacks set adResolved, or marks the
 * ad side resolved at once. playIntroAnimation runs icon, title and subtitle animations, waits
 * 2000 ms, then calls onTimerFinished. tryHideOverlay shows the ad or hides the overlay only when
 * both timerFinished and adResolved are true. onTimeout hides the overlay if no ad result arrives
 * within delayMillis. Call setListener before playIntroAnimation so onIntroShown is delivered.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.FontProvider;

import ads.AppOpenAdManager;
import ads.AppOpenListener;

import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource.BillingDataSourceConstants;

import com.airbnb.lottie.LottieAnimationView;

class AdOverlayAnimator {

    private final Activity activity;

    private RelativeLayout overlayLayout;
    private TextView titleText;
    private TextView subtitleText;
    private AppOpenAdManager adManager;
    /**
     * Read only by onTimerFinished as the wait for an ad result before onTimeout runs; the no-ad
     * branch of the constructor lowers it to 1000 ms.
     */
    private long delayMillis = 6000;
    private LottieAnimationView lottieView;
    private View iconView;

    /**
     * Set once the intro animation chain plus its 2000 ms pause has completed; onTimeout sets it
     * back to false.
     */
    private boolean timerFinished = false;
    /**
     * True once the ad has loaded, has failed before the timer, or was never requested;
     * tryHideOverlay needs this and timerFinished together.
     */
    private boolean adResolved = false;

    private OverlayListener listener;

    AdOverlayAnimator(Activity context, FontProvider fontProvider, boolean loadAd) {
        this.activity = context;
        bindViews(fontProvider);

        // An ad is requested only when the caller asks for one and the billing check still allows
        // ads; otherwise the else branch skips ad handling entirely.
        if (loadAd && BillingDataSourceConstants.isShowAds(context)) {
            adManager = new AppOpenAdManager(context);
            adManager.setListener(new AppOpenListener() {
                @Override
                public void onAdLoaded() {
                    // Once the ad side is resolved (for example by an earlier failure), a later
                    // load is ignored and no ad is shown.
                    if (adResolved)
                        return;

                    adResolved = true;
                    // If the intro is still running, tryHideOverlay does nothing here;
                    // onTimerFinished calls it again later and then shows the ad.
                    tryHideOverlay();
                }

                @Override
                public void onAdFailed() {
                    // A failure after the intro hides the overlay immediately; a failure during
                    // the intro only marks the ad side resolved, so onTimerFinished goes straight
                    // to tryHideOverlay.
                    if (timerFinished) {
                        hideOverlay();
                    } else {
                        adResolved = true;
                    }
                }

                @Override
                public void onAdDismissed() {
                    // The overlay stays up behind a shown ad and is removed only when the user
                    // closes it.
                    hideOverlay();
                }
            });
        } else {
            // No ad will arrive, so the ad side counts as resolved from the start and hiding
            // depends only on the intro timer.
            adResolved = true;
            delayMillis = 1000;
            // Only when billing turns ads off is the subtitle replaced by the pay_note string, in
            // caps, bold and the buy_button_selected color; loadAd false with ads on keeps the
            // normal subtitle.
            if (!BillingDataSourceConstants.isShowAds(context)) {
                subtitleText.setText(R.string.pay_note);
                subtitleText.setAllCaps(true);
                subtitleText.setTextColor(context.getResources().getColor(R.color.buy_button_selected));

                fontProvider.applyBoldTypeface(subtitleText);
            }
        }
    }

    private void hideOverlay() {
        // Several paths can call this (failure, dismissal, timeout). The GONE check means
        // onOverlayHidden fires once per visible period.
        if (overlayLayout.getVisibility() == View.GONE)
            return;

        if (listener != null)
            listener.onOverlayHidden();

        overlayLayout.setVisibility(View.GONE);
        overlayLayout.setClickable(false);

        Animation scaleOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scaleout);
        iconView.startAnimation(scaleOutAnim);

        Animation slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slideinright);
        overlayLayout.startAnimation(slideOutAnim);
        // Stops the Lottie animation started when the icon animation ended.
        lottieView.cancelAnimation();
    }

    private void bindViews(FontProvider fontProvider) {
        overlayLayout = activity.findViewById(R.id.customAdsLayout);

        iconView = activity.findViewById(R.id.iv_lightning);
        // The overlay is made visible as soon as the views are bound, before any intro animation
        // runs.
        overlayLayout.setVisibility(View.VISIBLE);

        lottieView = activity.findViewById(R.id.charging_anim);
        titleText = activity.findViewById(R.id.tv_time);
        subtitleText = activity.findViewById(R.id.tv_time_message);

        fontProvider.applyBoldTypeface(titleText);
        fontProvider.applyCondensedTypeface(subtitleText);
    }

    /**
     * Runs delayMillis after the timer when the ad was still pending. It resets timerFinished, so
     * an ad that loads afterwards fails the check in tryHideOverlay and is never shown.
     */
    private void onTimeout() {
        if (!adResolved) {
            timerFinished = false;
            hideOverlay();
        }
    }

    private void tryHideOverlay() {
        if (adResolved && timerFinished) {
            // When showAd returns true the ad is on screen and hiding waits for onAdDismissed;
            // with no manager or a failed show, the overlay hides now.
            if (adManager == null || !adManager.showAd()) {
                hideOverlay();
            }
        }
    }

    /**
     * With the default 6000 ms: if the subtitle animation ends at time T, this runs at T+2000, and
     * an unresolved ad triggers onTimeout at T+8000.
     */
    private void onTimerFinished() {
        timerFinished = true;

        if (adResolved) {
            tryHideOverlay();
        } else {
            // Handler() without a Looper argument binds to the current thread's looper, which is
            // the main thread when the chain comes from animation callbacks.
            new Handler().postDelayed(this::onTimeout, delayMillis);
        }
    }

    /**
     * Detaching the listener stops later ad callbacks from reaching the overlay; Handler posts
     * already queued here and in the intro chain still run.
     */
    public void destroyAd() {
        if (adManager != null)
            adManager.setListener(null);
    }

    void setListener(@Nullable OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * onIntroShown fires when the subtitle animation ends. onOverlayHidden fires when the
     * overlay hides.
     */
    public interface OverlayListener {
        void onIntroShown();

        void onOverlayHidden();
    }

    /**
     * Chain: icon, then title, then subtitle, then onIntroShown, then 2000 ms, then
     * onTimerFinished. Handlers bind to the calling looper, so start this on the main thread.
     */
    public void playIntroAnimation() {
        // Start initial icon animation
        Animation iconScaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_icon_in);
        Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        Animation subtitleAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);

        // Chain: Icon → Title
        iconScaleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleText.startAnimation(titleAnim);
                // The Lottie animation starts together with the title, not with the icon.
                lottieView.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Chain: Title → Subtitle
        titleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleText.setVisibility(View.VISIBLE);
                subtitleText.startAnimation(subtitleAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // After subtitle, wait a bit then call onTimerFinished
        subtitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onIntroShown fires before the 2000 ms wait, so the listener hears of the intro
                // before any hide decision.
                if (listener != null)
                    listener.onIntroShown();
                subtitleText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(this::onDelayDone, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            private void onDelayDone() {
                onTimerFinished();
            }
        });

        // Kick off animation chain
        iconView.setVisibility(View.VISIBLE);
        iconView.startAnimation(iconScaleInAnim);
    }
}
