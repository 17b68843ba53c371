/*
 * Wires the main screen's feature buttons to their screens and puts an interstitial ad in front of
 * some of them. A button click goes through onViewClicked to a per-button handler. The handler
 * records the wanted screen in pendingTarget and either shows an ad or opens the screen at once.
 * If an ad is shown, the listener set up in loadInterstitialAd opens that screen when the ad
 * closes. adCounter is shared by all ad-gated actions and decides how often an ad is tried. The
 * host activity must call loadInterstitialAd before any ad can appear; until then every click
 * opens its screen directly.
 */
package app.charging2;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.batteryusage.ActivityBatteryUsage;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityAntiTheft;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;
import torsazo.fastcharging.fastcharge.quickcharge.ui.AlarmFullSettingActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import ads.AdStateListener;
import ads.AdsConfig;
import ads.InterstitialAdManager;

import app.device.AppConstants;
import app.device.FontProvider;
import app.device.SystemUtils;

public class MainUiControl {

    private final String logTag = "MainUiControl";

    private AppCompatActivity activity;
    private LottieAnimationView giftAnimation;
    private View giftView;
    private final AdsConfig adConfig;

    /**
     * Set when an ad closes after an ordinary screen target; resumeInterstitialAd then reloads the
     * ad once and clears the flag.
     */
    private boolean adPending = false;

    /**
     * Stays null until loadInterstitialAd finds a network connection and ads allowed, so every
     * null check below falls back to opening the screen directly.
     */
    private InterstitialAdManager interstitialAd;

    /**
     * Shared click count for the battery-usage, anti-theft and alarm buttons. With adInterval 3,
     * clicks run 0→1 (ad tried), 1→2, 2→3, and the fourth click wraps 3 back to 0 and tries an ad
     * again.
     */
    private int adCounter = 0;

    /**
     * Starts at 3 until updateAdInterval replaces it. A value of 1 or below makes every click wrap
     * to 0 and try an ad.
     */
    private long adInterval = 3;

    /**
     * These are final ints set from constants, so Java treats them as constant variables, and that
     * lets onAdClosed use them as switch case labels.
     */
    private final int targetBatteryUsage = 0;

    /**
     * onAdClosed's switch has no case for this target, so closing an ad that the gift animation
     * started opens no screen.
     */
    private final int targetGiftAds = 1;

    private final int targetSmartCharging = 2;

    private final int targetAntiTheft = 3;

    private final int targetAlarm = 4;

    /**
     * The screen onAdClosed opens. It must be set before showAdAfterLoading is called, because the
     * close callback reads it.
     */
    private int pendingTarget = targetBatteryUsage;

    /**
     * Set only by refreshNativeAds; hideNativeAds does nothing until that has found the view.
     */
    private NativeAdsView nativeAdsView;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls bindViews.
     */
    View.OnClickListener clickListener = v -> {
        this.onViewClicked(v);
    };

    /**
     * bindViews runs before adConfig is assigned, which works because binding never reads the
     * config.
     */
    public MainUiControl(AppCompatActivity activity , AdsConfig adsConfig) {
        this.activity = activity;
        this.bindViews();
        adConfig = adsConfig;
    }

    private void onViewClicked(View v) {
        // Read once per click and passed to each handler, so the handlers share one answer about
        // whether ads may show.
        boolean mayShowAds = BillingDataSource.BillingDataSourceConstants.isShowAds(activity);
        try {
            switch (v.getId()) {
                case R.id.btn_battery_usage:
                    handleBatteryUsageClick(mayShowAds);
                    break;

                case R.id.btn_anti_theft:
                    handleAntiTheftClick(mayShowAds);
                    break;

                case R.id.btn_alarm:
                    handleAlarmClick(mayShowAds);
                    break;

                // There is no break here, so the full-battery button falls through and opens the
                // same battery monitor as the pull-out-charger button.
                case R.id.btn_full_battery:

                case R.id.btn_pull_out_charger:
                    openBatteryMonitor();
                    break;

                case R.id.btn_dis_charging:
                    // The charging monitor opens only while AppConstants.BATTERY_PLUGGED is
                    // positive; otherwise this button also shows the battery monitor.
                    if (AppConstants.BATTERY_PLUGGED > 0) {
                        this.openChargingMonitor();
                    } else {
                        openBatteryMonitor();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception from a handler or an activity start is printed and dropped, so a
            // failed click leaves the screen as it was.
            e.printStackTrace();
        }
    }

    // An interstitial may be shown on the first click of every adInterval clicks;
    // when it is shown, the target screen opens once the ad is closed.
    private void handleBatteryUsageClick(boolean mayShowAds) {
        if (adCounter >= adInterval) {
            adCounter = 0;
        }
        pendingTarget = targetBatteryUsage;
        if (adCounter == 0) {
            if (mayShowAds && interstitialAd != null) {
                if (interstitialAd.showAdAfterLoading()) {
                    // The counter still moves forward when the ad is shown, so the screen that
                    // opens when the ad closes counts as this click.
                    adCounter++;
                    return;
                }
            }
        }
        // Reached when no ad was tried or showAdAfterLoading returned false, so the user always
        // gets the screen.
        openBatteryUsage();
        adCounter++;
    }

    /**
     * Works the same way as the battery-usage handler and uses the same adCounter. After an ad on
     * battery usage (counter 1), the next two anti-theft clicks open directly, and the one after
     * that tries an ad.
     */
    private void handleAntiTheftClick(boolean mayShowAds) {
        if (adCounter >= adInterval) {
            adCounter = 0;
        }
        pendingTarget = targetAntiTheft;
        if (adCounter == 0) {
            if (mayShowAds && interstitialAd != null) {
                if (interstitialAd.showAdAfterLoading()) {
                    adCounter++;
                    return;
                }
            }
        }
        openAntiTheft();
        adCounter++;
    }

    /**
     * Same wrap, check and increment as the other two handlers; only pendingTarget and the screen
     * differ.
     */
    private void handleAlarmClick(boolean mayShowAds) {
        if (adCounter >= adInterval) {
            adCounter = 0;
        }
        pendingTarget = targetAlarm;
        if (adCounter == 0) {
            if (mayShowAds && interstitialAd != null) {
                if (interstitialAd.showAdAfterLoading()) {
                    adCounter++;
                    return;
                }
            }
        }
        openAlarmSettings();
        adCounter++;
    }

    /**
     * Every id looked up here must exist in the activity's layout, or setOnClickListener throws on
     * a null view.
     */
    private void bindViews() {
        this.giftView = activity.findViewById(R.id.gift);
        View fullBatteryBtn = activity.findViewById(R.id.btn_full_battery);
        View batteryStatusBtn = activity.findViewById(R.id.btn_dis_charging);
        View pullCableBtn = activity.findViewById(R.id.btn_pull_out_charger);
        fullBatteryBtn.setOnClickListener(clickListener);
        batteryStatusBtn.setOnClickListener(clickListener);
        pullCableBtn.setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_anti_theft).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_alarm).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_battery_usage).setOnClickListener(clickListener);
    }

    /**
     * The extras tell the monitor screen not to finish the task and not to go back home. The
     * charging and battery monitors are started with the same extras and the same new-task flag.
     */
    private void openChargingMonitor() {
        Intent i = new Intent(activity, ActivityChargingMonitor.class);
        i.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        i.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    private void openBatteryMonitor() {
        Intent i = new Intent(activity, ActivityBatteryMonitor.class);
        i.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        i.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    /**
     * Unlike the monitors, this start adds no new-task flag.
     */
    private void openBatteryUsage() {
        Intent i = new Intent(this.activity, ActivityBatteryUsage.class);
        i.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        i.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivitySafely(this.activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    /**
     * Passes ANTI_THEFT_MODE as 1 and starts the activity in a new task.
     */
    private void openAntiTheft() {
        Intent i = new Intent(activity, ActivityAntiTheft.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("ANTI_THEFT_MODE", 1);
        startActivitySafely(this.activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    private void openAlarmSettings() {
        Intent i = new Intent(activity, AlarmFullSettingActivity.class);
        startActivitySafely(activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    public void openSettings() {
        Intent i = new Intent(this.activity, ActivitySetting.class);
        startActivitySafely(this.activity, i);
        activity.overridePendingTransition(R.anim.anim_act_in, R.anim.anim_act_out);
    }

    /**
     * Asks any existing interstitial manager to load its ads, then looks up the native ad view
     * again and loads it when the layout has one.
     */
    public void refreshNativeAds() {
        if (interstitialAd != null)
            interstitialAd.checkAndLoadAll();
        nativeAdsView = (NativeAdsView) activity.findViewById(R.id.native_ads);
        if (nativeAdsView != null) {
            nativeAdsView.loadAds(logTag, true, true);
        }
    }

    /**
     * Runs on the current config each time it is called; the result is used only by the click
     * handlers' wrap check on adInterval.
     */
    public void updateAdInterval() {
        if (adConfig.isFrequencyEnabled()) {
            adInterval = 3;
        } else {
            adInterval = adConfig.getAdsFrequencyMain();
        }
    }

    /**
     * Sets the four button captions again from string resources.
     */
    public void updateLabels() {
        ((TextView) activity.findViewById(R.id.tv_pull_out_charger)).setText(R.string.full_the_charger);
        ((TextView) activity.findViewById(R.id.tv_full_battery)).setText(R.string.full_battery);
        ((TextView) activity.findViewById(R.id.tv_anti_theft)).setText(R.string.anti_theft);
        ((TextView) activity.findViewById(R.id.tv_dis_charging)).setText(R.string.bat_status);
    }

    /**
     * The activity must be an ActivitySmartCharging or the cast throws. Smart charging starts here
     * only when there is no ad manager or showAdAfterLoading returns false; otherwise onAdClosed
     * starts it.
     */
    public void openSmartCharging() {
        pendingTarget = targetSmartCharging;
        if(interstitialAd == null || !interstitialAd.showAdAfterLoading()) {
            ((ActivitySmartCharging)activity).startSmartCharging();
        }
        // After the smart-charging ad attempt, the counter restarts at 1, so the next button click
        // does not try another ad until the counter wraps.
        adCounter = 1;
    }

    /**
     * Hides the view with GONE and does not destroy its ad; a later refreshNativeAds loads ads
     * into it again.
     */
    public void hideNativeAds() {
        if(nativeAdsView != null) {
            nativeAdsView.setVisibility(View.GONE);
        }
    }

    public void styleLabels(FontProvider fontProvider) {
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_pull_out_charger));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_full_battery));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_anti_theft));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.tv_dis_charging));
    }

    /**
     * Builds a new manager on each call, but only when a network connection exists and ads are
     * allowed. Otherwise interstitialAd keeps its previous value.
     */
    public void loadInterstitialAd() {
        try {
            if (SystemUtils.isNetworkConnected(activity)
                    && BillingDataSource.BillingDataSourceConstants.isShowAds(activity)) {
                // A new manager replaces any earlier one; the listener reads the field when it
                // runs, so it always acts on the current manager.
                interstitialAd = new InterstitialAdManager(activity, adConfig, true, true, logTag);
                interstitialAd.setListener(new AdStateListener() {
                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClosed() {
                        // Gift and smart-charging ads reload at once. Screen-opening targets defer
                        // the reload through adPending until resumeInterstitialAd, after the
                        // opened screen returns.
                        if (interstitialAd != null) {
                            if (pendingTarget == targetGiftAds || pendingTarget == targetSmartCharging) {
                                interstitialAd.reloadAds();
                            } else {
                                adPending = true;
                            }
                        }
                        // pendingTarget was set before showAdAfterLoading was called, so this
                        // opens the screen the user asked for. Like openSmartCharging, the
                        // smart-charging case assumes the activity is an ActivitySmartCharging.
                        switch (pendingTarget) {
                            case targetBatteryUsage:
                                openBatteryUsage();
                                break;

                            case targetSmartCharging:
                                ((ActivitySmartCharging) activity).startSmartCharging();
                                break;

                            case targetAntiTheft:
                                openAntiTheft();
                                break;

                            case targetAlarm:
                                openAlarmSettings();
                                break;
                        }
                    }
                });
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            // Along with exceptions, this also catches NoClassDefFoundError and VerifyError raised
            // while the ad classes load, so the activity still runs without ads.
            e.printStackTrace();
        }
    }

    /**
     * Frees the manager's ads but keeps the manager; resumeInterstitialAd reloads only when
     * adPending is set.
     */
    public void pauseInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroyAds();
        }
    }

    /**
     * Clears adPending before reloading, so repeated resumes reload at most once per closed ad.
     */
    public void resumeInterstitialAd() {
        if (adPending) {
            adPending = false;
            if (interstitialAd != null) {
                interstitialAd.reloadAds();
            }
        }
    }

    /**
     * Plays a heartbeat animation on the gift view, then the gift animation view, and shows an
     * interstitial when that ends. Setting pendingTarget to the gift target first means the ad's
     * close callback only reloads and opens no screen.
     */
    public void showGiftAnimation() {
        pendingTarget = targetGiftAds;
        Animation heartbeatAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_heart_beat);
        heartbeatAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is removed before the follow-up animation starts, so the heartbeat
                // end does not start the gift animation twice.
                animation.setAnimationListener(null);
                giftView.clearAnimation();
                // The view is looked up again on every run because the end callback below sets the
                // field to null.
                giftAnimation = activity.findViewById(R.id.gift_animation);
                giftAnimation.setVisibility(View.VISIBLE);
                giftAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // giftAnimation is nulled below, so hiding the views and calling
                        // showAdAfterLoading happen only once even if this end callback fires again.
                        if (giftAnimation != null) {
                            giftAnimation.removeAnimatorListener(this);
                            giftView.setVisibility(View.GONE);
                            giftAnimation.setVisibility(View.GONE);
                            giftAnimation.clearAnimation();
                            giftAnimation = null;
                            Log.i(logTag, "showGiftAds");
                            if (interstitialAd != null) {
                                interstitialAd.showAdAfterLoading();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Playback starts only after the end listener is attached, so the listener sees
                // the end of this run.
                giftAnimation.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The gift view is made visible before its heartbeat starts so the animation is on screen.
        giftView.setVisibility(View.VISIBLE);
        giftView.startAnimation(heartbeatAnim);
    }

    /**
     * Writes a fixed debug line, then starts the intent; a null intent is ignored without
     * throwing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}
