/*
 * Runs the anti-theft screen. Depending on the static antiTheftMode, it either counts down to an
 * alarm that the owner must stop with a pattern or a fingerprint, or it lets the owner unlock, set
 * or change that pattern and edit the alarm settings. Mode 0 is the countdown/alarm state, 2 sets
 * a first pattern, 3 unlocks into settings and 4 changes the pattern; mode 1 is resolved on entry
 * into 3 or 2 from the stored enable flag. onCreate binds the views and loads stored values
 * through ChargeDatabase, then restoreMode picks the panels and setupPatternListener wires pattern
 * input. Pattern and fingerprint success both end in stopAlertsAndFinish for mode 0, or reveal the
 * settings panel for mode 3. Every setting is written to ChargeDatabase the moment it changes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.view.PatternsUnlockView;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.OnSeekChangeListener;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.SeekParams;

import torsazo.data.ChargeDatabase;

import app.device.AppDialogs;
import app.device.FingerprintHelper;
import app.device.FontProvider;
import app.device.SystemUtils;

import charging.settings.CountdownTimer;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import java.util.Locale;

public class ActivityAntiTheft extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and outlives a destroyed and recreated activity in
     * the same process. onCreate only overwrites it when the launching intent has extras, so a
     * launch without extras keeps the previous mode.
     */
    private static int antiTheftMode = 0;
    private final String tag = "SC_ActivityAntiTheft";
    /**
     * Built in the constructor from a method reference, so it exists before initAppLovinSdk uses
     * it during onCreate.
     */
    private final AppLovinSdk.SdkInitializationListener initListener;
    public LinearLayout contentLayout;
    /**
     * Set when a drawn pattern matches the stored one in mode 0 or 3. onPatternReset acts on it,
     * and onStart clears it when the screen relocks.
     */
    public boolean patternUnlocked = false;
    /**
     * True once the first drawing of a new pattern is accepted. While it is set, the back button
     * restarts pattern entry instead of leaving.
     */
    public boolean firstPatternSet = false;
    /**
     * True only after the second drawing equals the first. The save button ignores clicks until
     * then.
     */
    public boolean patternConfirmed = false;
    /**
     * True right after the old pattern is verified in the change flow and cleared when the first
     * new pattern is accepted. onPatternReset uses it to choose the prompt.
     */
    public boolean oldPatternVerified = false;
    FingerprintHelper.FingerprintCallback fingerprintCallback;
    private PatternsUnlockView patternView;
    private ImageView fingerprintIcon, alertIcon, volumeIcon;
    private TextView countdownText, timeOutText, volumeValueText, statusText, hintText, titleText, passLabel;
    private TextView alwaysLabel, onceLabel, alarmSoundText;
    private SwitchButton fingerprintSwitch, enableSwitch, flashSwitch, vibrateSwitch;
    private RelativeLayout fingerprintRow, fingerprintContainer, secondaryPanel;
    private FrameLayout onceOption, alwaysOption, usePatternButton, passFrame, countdownFrame;
    private boolean fingerprintEnabled = false;
    private IndicatorSeekBar timeOutSeekBar, volumeSeekBar;
    private AppDialogs appDialogs;
    private boolean fingerprintAvailable = false;
    private FingerprintHelper fingerprint;
    private LinearLayout passwordPanel;
    /**
     * Each holds cell indices joined by SystemUtils.joinInts. The stored pass is "pass_" followed
     * by that same string. A non-null verifiedPattern means step one of the change flow has
     * passed.
     */
    private String firstPattern, secondPattern, verifiedPattern;
    /**
     * Created only in startCountdown, so it stays null when the screen never counted down.
     * stopAlertsAndFinish checks for that before cancelling.
     */
    private CountdownTimer countdown;
    /**
     * True only while the change-pattern flow started from its settings row is active. Back, save
     * and the pattern prompts all branch on it.
     */
    private boolean changingPattern = false;
    /**
     * Set in onStop and consumed in onStart, so the relock there happens only after the activity
     * really went to the background.
     */
    private boolean stoppedInBackground = false;
    private ChargeDatabase prefs;
    private LottieAnimationView lottieView;
    private Animation shakeAnimation;
    /**
     * Set on a fingerprint lockout error and never cleared in this class. Fingerprint unlock stays
     * off for the rest of this activity's life.
     */
    private boolean fingerprintLockedOut = false;
    private NativeAdsView adView;
    /**
     * Seconds the countdown starts from. It is read from COLUMN_ANTI_THEFT_CURRENT_TIME_OUT, a
     * different key from the one the timeout slider writes.
     */
    private int currentTimeOut;
    private View settingsPanel;
    private View unlockPanel;
    /**
     * Posted 500 ms after a fingerprint success so the success icon is visible briefly before the
     * unlock happens.
     */
    private final Runnable successReset = () -> onFingerprintUnlocked();
    /**
     * Posted 1000 ms after a failed fingerprint to bring back the waiting animation. Callers
     * remove any pending copy first, so only one reset is ever queued.
     */
    private final Runnable failureReset = new Runnable() {
        @Override
        public void run() {
            fingerprintIcon.setImageResource(2131231103);
            fingerprintIcon.setVisibility(View.INVISIBLE);
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }
    };
    /**
     * One listener serves every clickable row. Each case id is the id of a view that bindViews
     * registers with this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The "always" option is selected. Storing true makes stopAlertsAndFinish keep
                // protection enabled after the alarm is stopped.
                case 2131361987:
                    alwaysOption.setBackgroundResource(2131231005);
                    alwaysLabel.setTextColor(getResources().getColor(2131099771));
                    onceOption.setBackgroundResource(2131231001);
                    onceLabel.setTextColor(getResources().getColor(2131099778));
                    prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS", true);
                    alwaysOption.invalidate();
                    onceOption.invalidate();
                    break;
                // The "once" option is selected. Storing false makes an unlock through
                // stopAlertsAndFinish also turn protection off.
                case 2131361988:
                    alwaysOption.setBackgroundResource(2131231001);
                    alwaysLabel.setTextColor(getResources().getColor(2131099778));
                    onceOption.setBackgroundResource(2131231005);
                    onceLabel.setTextColor(getResources().getColor(2131099771));
                    prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS", false);
                    alwaysOption.invalidate();
                    onceOption.invalidate();
                    break;
                // The enable row flips the stored flag. setCheckedNoEvent updates the switch
                // without calling onEnableToggled, so the value is written only once.
                case 2131361990:
                    if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", false);
                        enableSwitch.setCheckedNoEvent(false);
                        ((TextView) findViewById(2131362895)).setText(2131886293);
                        ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099771));
                    } else {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
                        enableSwitch.setCheckedNoEvent(true);
                        ((TextView) findViewById(2131362895)).setText(2131886318);
                        ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099757));
                    }
                    break;
                case 2131361994:
                    finish();
                    break;
                // Back has three outcomes. In the middle of drawing a new pattern it restarts
                // input. In the change flow before any new pattern it returns to settings.
                // Otherwise it closes the screen.
                case 2131362006:
                    // back
                    if (firstPatternSet) {
                        resetPatternInput();
                    } else if (changingPattern) {
                        changingPattern = false;
                        setPanelVisible(true);
                    } else {
                        finish();
                    }
                    break;
                // Save does nothing until patternConfirmed. In the change flow (mode 4) it stores
                // the new pattern. In first setup (mode 2) it also turns protection on and
                // refreshes the settings controls.
                case 2131362017:
                    if (changingPattern) {
                        // Save Patten Pass
                        if (patternConfirmed && antiTheftMode == 4) {
                            changingPattern = false;
                            prefs.setStaticString("COLUMN_ANTI_THEFT_PASS", "pass_" + secondPattern);
                            setPanelVisible(true);
                        }
                    } else {
                        // Save Patten Pass first enable
                        if (patternConfirmed && antiTheftMode == 2) {
                            prefs.setStaticString("COLUMN_ANTI_THEFT_PASS", "pass_" + secondPattern);
                            prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
                            refreshOptionButtons();
                            setPanelVisible(true);
                            refreshSettingsUi();
                        }
                    }
                    break;
                // Toggling the switch with events lets onFingerprintToggled persist the choice and
                // create the helper if needed.
                case 2131362028:
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                    break;
                case 2131362029:
                    // Param Setting
                    if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH")) {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", false);
                        flashSwitch.setCheckedNoEvent(false);
                    } else {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", true);
                        flashSwitch.setCheckedNoEvent(true);
                    }
                    break;
                case 2131362040:
                    appDialogs.showInfoDialog();
                    break;
                // The "use pattern" button switches from fingerprint to pattern input and stops
                // fingerprint listening.
                case 2131362056:
                    showPatternUnlock();
                    break;
                case 2131362380:
                    // new pattern
                    antiTheftMode = 4;
                    changingPattern = true;
                    patternView.setVisibility(View.VISIBLE);
                    setPanelVisible(false);
                    fingerprintContainer.setVisibility(View.GONE);
                    passwordPanel.setVisibility(View.VISIBLE);
                    resetPatternInput();
                    break;
                case 2131362382:
                    // Param Setting
                    if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE")) {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", false);
                        vibrateSwitch.setCheckedNoEvent(false);
                    } else {
                        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", true);
                        vibrateSwitch.setCheckedNoEvent(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The constructor builds the callbacks before onCreate runs. They touch views, so they must
     * only fire after bindViews.
     */
    public ActivityAntiTheft() {
        initListener = this::onSdkInitialized;
        fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onHelp(CharSequence helpString) {
                Log.i(tag, "Fingerprint onAuthenticationHelp = " + helpString);
            }

            @Override
            public void onSuccess() {
                Log.i(tag, "Fingerprint onAuthenticated");
                fingerprintIcon.setImageResource(2131231104);
                // Cancels a pending failure reset so it cannot put back the waiting animation
                // during the 500 ms before unlocking.
                fingerprintIcon.removeCallbacks(failureReset);
                fingerprintIcon.postDelayed(successReset, 500L);
                fingerprintIcon.setVisibility(View.VISIBLE);
                lottieView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.i(tag, "Fingerprint onAuthenticationFailed");
                // Failures are ignored when fingerprint was found unavailable, so the views are
                // left as they are.
                if (fingerprintAvailable) {
                    fingerprintIcon.setImageResource(2131231103);
                    fingerprintIcon.startAnimation(shakeAnimation);
                    fingerprintIcon.removeCallbacks(failureReset);
                    fingerprintIcon.postDelayed(failureReset, 1000L);
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    lottieView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, CharSequence errString) {
                Log.i(tag, "Fingerprint onError = " + errorCode + " / " + errString);
                // 7: too many attempts, fingerprint is locked out
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    fingerprintLockedOut = true;
                    showPatternUnlock();
                }
            }
        };
    }

    /**
     * Fingerprint UI is shown only when the user enabled it, the device supports it and there is
     * no lockout. Otherwise only the status text changes, and the pattern view keeps its current
     * visibility.
     */
    private void updateLockState() {
        boolean useFingerprint = fingerprintEnabled && fingerprintAvailable && !fingerprintLockedOut;
        if (useFingerprint) {
            patternView.setVisibility(View.GONE);
            fingerprintContainer.setVisibility(View.VISIBLE);
            fingerprintIcon.setVisibility(View.INVISIBLE);
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
            statusText.setText(2131886504);
        } else {
            statusText.setText(2131886299);
        }
    }


    /**
     * Builds a shrink-to-centre and fade-out set that CountdownTimer applies on each tick, then
     * starts the timer. AnimationSet(false) lets each child keep its own interpolator.
     */
    private void playCloseAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        countdown.setTickAnimation(animationSet);
        countdown.start();
    }

    private void startCountdown() {
        // A new timer is made on every call, starting from currentTimeOut. When it finishes,
        // showAlertIcon switches the digits to the alarm icon.
        countdown = new CountdownTimer(countdownText, currentTimeOut);
        countdown.setOnFinishListener((timer) -> showAlertIcon(timer));
        playCloseAnimation();

    }

    /**
     * Called from onStart and onConfigurationChanged. In landscape the fingerprint panel gets a
     * fixed width, full height and an end margin. In portrait it gets full width, a fixed height
     * and a bottom margin.
     */
    private void adjustLayoutForOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fingerprintContainer.getLayoutParams();
        if (isLandscape) {
            layoutParams.width = getResources().getDimensionPixelSize(2131165338);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Both the end margin and the right margin are set so the result is the same in
            // left-to-right and right-to-left layouts.
            layoutParams.setMarginEnd(getResources().getDimensionPixelSize(2131165846));
            layoutParams.rightMargin = getResources().getDimensionPixelSize(2131165846);
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelSize(2131165338);
            layoutParams.setMarginEnd(0);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(2131165846);
        }
        fingerprintContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams usePatternButtonParams = (RelativeLayout.LayoutParams) usePatternButton.getLayoutParams();
        if (isLandscape) {
            // RelativeLayout params keep their rules between calls, so the other orientation's
            // rules are removed first. Otherwise centring and edge alignment would pile up after
            // each rotation.
            usePatternButtonParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            usePatternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            usePatternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            usePatternButtonParams.setMarginEnd(0);
            usePatternButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            usePatternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            usePatternButtonParams.rightMargin = 0;
            usePatternButtonParams.bottomMargin = getResources().getDimensionPixelSize(2131165842);
        } else {
            usePatternButtonParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            usePatternButtonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            usePatternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            usePatternButtonParams.setMarginEnd(getResources().getDimensionPixelSize(2131165842));
            usePatternButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            usePatternButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            usePatternButtonParams.rightMargin = getResources().getDimensionPixelSize(2131165842);
            usePatternButtonParams.bottomMargin = 0;
        }
        usePatternButton.setLayoutParams(usePatternButtonParams);
    }

    /**
     * Stopping the alarm cancels any countdown and broadcasts a stop request to whatever runs the
     * alerts. Protection is disabled unless the "always" option is stored. Then the running flag
     * is cleared before finishing.
     */
    private void stopAlertsAndFinish() {
        if (countdown != null) {
            countdown.cancel();
        }
        Intent intent = new Intent();
        intent.setAction("BROADCAST_ANTI_THEFT");
        intent.putExtra("BROADCAST_ANTI_THEFT_STOP_ALERTS", true);
        sendBroadcast(intent);
        if (!prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
            prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", false);
        }
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
        finish();
    }

    private void initFingerprint() {
        // FingerprintManager exists only from API 23, so older devices never get fingerprint
        // unlock.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // Starts as available and is cleared if there is no secure lock screen or no
                // enrolled fingerprint. Any exception also marks it unavailable.
                fingerprintAvailable = true;
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                    fingerprintAvailable = false;
                }
                if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintAvailable = false;
                }

                if (fingerprintAvailable) {
                    fingerprintRow.setVisibility(View.VISIBLE);
                } else {
                    fingerprintRow.setVisibility(View.GONE);
                }
                // The helper is built here only if the user already enabled fingerprint. Enabling
                // it later is handled in onFingerprintToggled.
                if (fingerprintAvailable && fingerprintEnabled) {
                    fingerprint = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
                }
            } catch (Exception e) {
                fingerprintAvailable = false;
                e.printStackTrace();
            }
        }
    }

    private void applyTextFonts() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        fontProvider.applyBoldTypeface((TextView) findViewById(2131363091));
        fontProvider.applyCondensedTypeface(alwaysLabel);
        fontProvider.applyCondensedTypeface(onceLabel);
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131362966));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131362946));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131362857));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362894));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131362895));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362892));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131362891));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362947));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362992));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131363110));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131363109));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131363093));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131363073));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131363108));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131363104));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362993));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362969));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131362970));
        fontProvider.applyBoldTypeface((TextView) findViewById(2131363056));
        fontProvider.applyCondensedTypeface((TextView) findViewById(2131363057));
    }

    /**
     * Order matters here. Panels are chosen first, then fingerprintEnabled is read from storage,
     * and initFingerprint runs last because it depends on that flag.
     */
    private void restoreMode() {
        refreshOptionButtons();
        if (antiTheftMode == 0) {
            enterAlertMode();
        } else if (antiTheftMode == 2) {
            countdownFrame.setVisibility(View.GONE);
            unlockPanel.setVisibility(View.VISIBLE);
            passwordPanel.setVisibility(View.VISIBLE);
        } else if (antiTheftMode == 3) {
            updateLockState();
            countdownFrame.setVisibility(View.GONE);
            unlockPanel.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        } else if (antiTheftMode == 1) {
            // Mode 1 is resolved here. With protection enabled it becomes the unlock flow (3).
            // Otherwise it becomes first-time pattern setup (2).
            if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
                antiTheftMode = 3;
                countdownFrame.setVisibility(View.GONE);
                unlockPanel.setVisibility(View.VISIBLE);
                statusText.setText(2131886299);
                hintText.setVisibility(View.INVISIBLE);
            } else {
                antiTheftMode = 2;
                countdownFrame.setVisibility(View.GONE);
                unlockPanel.setVisibility(View.VISIBLE);
                passwordPanel.setVisibility(View.VISIBLE);
            }
        }
        // While setting a first pattern, the stored fingerprint-unlock choice is forced off.
        if (antiTheftMode == 2) {
            prefs.setStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", false);
        }
        if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK")) {
            fingerprintEnabled = true;
            fingerprintSwitch.setCheckedNoEvent(true);
        } else {
            fingerprintEnabled = false;
            fingerprintSwitch.setCheckedNoEvent(false);
        }
        initFingerprint();
    }

    /**
     * Must run after prefs exists, because the seek listeners and the alarm sound text read and
     * write it. It ends with the settings panel hidden.
     */
    private void bindViews() {
        findViewById(2131362040).setOnClickListener(clickListener);
        statusText = (TextView) findViewById(2131362969);
        hintText = (TextView) findViewById(2131362970);
        patternView = (PatternsUnlockView) findViewById(2131362674);
        titleText = (TextView) findViewById(2131362946);
        passLabel = (TextView) findViewById(2131362966);
        passwordPanel = (LinearLayout) findViewById(2131362362);
        passwordPanel.setVisibility(View.GONE);
        FrameLayout backButton = (FrameLayout) findViewById(2131362006);
        passFrame = (FrameLayout) findViewById(2131362017);
        fingerprintContainer = (RelativeLayout) findViewById(2131363165);
        fingerprintIcon = (ImageView) findViewById(2131362294);
        lottieView = (LottieAnimationView) findViewById(2131362220);
        FrameLayout closeButton = (FrameLayout) findViewById(2131361994);
        secondaryPanel = (RelativeLayout) findViewById(2131362363);
        settingsPanel = findViewById(2131362360);
        usePatternButton = (FrameLayout) findViewById(2131362056);
        contentLayout = (LinearLayout) findViewById(2131363158);
        countdownText = (TextView) findViewById(2131363091);
        countdownFrame = (FrameLayout) findViewById(2131362367);
        unlockPanel = findViewById(2131363173);
        RelativeLayout vibrateRow = (RelativeLayout) findViewById(2131362382);
        RelativeLayout flashRow = (RelativeLayout) findViewById(2131362029);
        fingerprintRow = (RelativeLayout) findViewById(2131362028);
        volumeIcon = (ImageView) findViewById(2131362324);
        flashSwitch = (SwitchButton) findViewById(2131362817);
        vibrateSwitch = (SwitchButton) findViewById(2131362818);
        RelativeLayout enableRow = (RelativeLayout) findViewById(2131361990);
        RelativeLayout changePatternRow = (RelativeLayout) findViewById(2131362380);
        enableSwitch = (SwitchButton) findViewById(2131362809);
        alertIcon = (ImageView) findViewById(2131362320);
        timeOutText = (TextView) findViewById(2131363109);
        timeOutSeekBar = (IndicatorSeekBar) findViewById(2131362754);
        volumeSeekBar = (IndicatorSeekBar) findViewById(2131362753);
        timeOutSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Written on every seeking event, so the stored timeout follows the slider
                // continuously.
                prefs.setStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", seekParams.progress);
                // Values below ten get a leading zero. For example, progress 7 formats as "%d%ds"
                // with 0 and 7, giving "07s", while 15 gives "15s".
                if (seekParams.progress < 10) {
                    timeOutText.setText(String.format(Locale.getDefault(), "%d%ds", 0, seekParams.progress));
                } else {
                    timeOutText.setText(String.format(Locale.getDefault(), "%ds", seekParams.progress));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        volumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                prefs.setStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME", seekParams.progress);
                volumeValueText.setText(String.format(Locale.getDefault(), "%d", seekParams.progress));
                // A volume of exactly 0 shows a different icon from any other value.
                if (seekParams.progress == 0) {
                    volumeIcon.setImageResource(2131231139);
                } else {
                    volumeIcon.setImageResource(2131231155);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        closeButton.setOnClickListener(clickListener);
        fingerprintRow.setOnClickListener(clickListener);
        // The fingerprint switch is bound here, and setupSwitchListeners runs after bindViews, so
        // it is set by then.
        fingerprintSwitch = (SwitchButton) findViewById(2131362816);
        usePatternButton.setOnClickListener(clickListener);
        vibrateRow.setOnClickListener(clickListener);
        flashRow.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        passFrame.setOnClickListener(clickListener);
        enableRow.setOnClickListener(clickListener);
        changePatternRow.setOnClickListener(clickListener);
        volumeValueText = (TextView) findViewById(2131363108);
        alwaysOption = (FrameLayout) findViewById(2131361987);
        onceOption = (FrameLayout) findViewById(2131361988);
        alwaysLabel = (TextView) findViewById(2131363036);
        onceLabel = (TextView) findViewById(2131362893);
        alwaysOption.setOnClickListener(clickListener);
        onceOption.setOnClickListener(clickListener);
        setPanelVisible(false);
        ((RelativeLayout) findViewById(2131362064)).setOnClickListener(this::openAlarmSoundPicker);
        alarmSoundText = (TextView) findViewById(2131363057);
        // get db alarm sound
        alarmSoundText.setText(prefs.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND"));
    }

    /**
     * The extra tells the picker which screen opened it. Any change it makes is read back from
     * storage in onResume.
     */
    private void openAlarmSoundPicker(View v) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("IS_ANTI_THEFT", true); // Danh dau nguon goi
        startActivitySafely(this, intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.layout_still);
    }

    /**
     * Only logs that initialisation completed.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

        Log.i(tag, "MAXSdk initMAXSdk Done");
    }

    /**
     * Mode 0 stops the alarm and closes the screen, mode 3 opens settings, and any other mode
     * ignores the unlock.
     */
    private void onFingerprintUnlocked() {
        if (antiTheftMode == 0) {
            stopAlertsAndFinish();
        } else if (antiTheftMode == 3) {
            setPanelVisible(true);
            refreshSettingsUi();
        }
    }

    /**
     * Persists the choice and creates the helper only once. Listening itself starts in onResume,
     * not here.
     */
    private void onFingerprintToggled(CompoundButton buttonView, boolean isChecked) {
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", isChecked);
        fingerprintEnabled = isChecked;
        if (fingerprintAvailable && fingerprintEnabled && fingerprint == null) {
            fingerprint = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
        }
    }

    /**
     * Re-sets the switch without events so the listener does not call itself, and updates the
     * status label to match.
     */
    private void onEnableToggled(CompoundButton buttonView, boolean isChecked) {
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", isChecked);
        if (isChecked) {
            enableSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(2131362895)).setText(2131886318);
            ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099757));
        } else {
            enableSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(2131362895)).setText(2131886293);
            ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099771));
        }
    }

    private void onFlashToggled(CompoundButton buttonView, boolean isChecked) {
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", isChecked);
    }

    private void onVibrateToggled(CompoundButton buttonView, boolean isChecked) {
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", isChecked);
    }


    /**
     * Runs when the countdown ends. It returns early if the views are gone, otherwise shows 0,
     * hides the digits, and starts the tinted frame animation plus a pulsing scale on the alert
     * icon.
     */
    private void showAlertIcon(CountdownTimer timer) {
        if (countdownText == null || alertIcon == null) {
            return;
        }
        countdownText.setText(String.format(Locale.getDefault(), "%d", 0));
        countdownText.setVisibility(View.INVISIBLE);
        alertIcon.setBackgroundResource(2131230895);
        AnimationDrawable animDrawable = (AnimationDrawable) alertIcon.getBackground();
        animDrawable.start();
        animDrawable.setColorFilter(getResources().getColor(2131099777), PorterDuff.Mode.MULTIPLY);
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_on_off_animation);
        alertIcon.setVisibility(View.VISIBLE);
        alertIcon.startAnimation(scaleAnimation);
    }

    private void loadNativeAd() {
        // The ad view is bound and loaded at most once per activity, and only when ads are
        // enabled. Load failures are only logged.
        if (adView == null && BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())) {
            // Load Ads
            adView = (NativeAdsView) findViewById(2131362105);
            try {
                adView.loadAds(tag, true, true);
            } catch (Exception e) {
                Log.i(tag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Copies every stored setting into its control, using setCheckedNoEvent so the switch
     * listeners do not write the values back.
     */
    private void refreshSettingsUi() {
        // Setting active
        if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
            enableSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(2131362895)).setText(2131886318);
            ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099757));
        } else {
            enableSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(2131362895)).setText(2131886293);
            ((TextView) findViewById(2131362895)).setTextColor(getResources().getColor(2131099771));
        }
        // Time out
        int timeout = prefs.getStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT");
        timeOutSeekBar.setProgress(timeout);
        // Uses the same zero-padding as the slider listener, so a stored 5 shows "05s".
        if (timeout < 10) {
            timeOutText.setText(String.format(Locale.getDefault(), "%d%ds", 0, timeout));
        } else {

            timeOutText.setText(String.format(Locale.getDefault(), "%ds", timeout));
        }
        //Volume
        int volume = prefs.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME");
        volumeSeekBar.setProgress(volume);
        volumeValueText.setText(String.format(Locale.getDefault(), "%d", volume));
        if (volume == 0) {
            volumeIcon.setImageResource(2131231139);
        } else {
            volumeIcon.setImageResource(2131231155);
        }
        // Vibrate - Flash
        vibrateSwitch.setCheckedNoEvent(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE"));
        flashSwitch.setCheckedNoEvent(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH"));
    }

    /**
     * Marks the unlock alerts as running, hides the settings and shows the countdown frame,
     * starting from the stored current timeout.
     */
    private void enterAlertMode() {
        updateLockState();
        prefs.setStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", true);
        setPanelVisible(false);
        statusText.setText(2131886299);
        hintText.setVisibility(View.INVISIBLE);
        countdownFrame.setVisibility(View.VISIBLE);
        unlockPanel.setVisibility(View.GONE);
        currentTimeOut = prefs.getStaticInt("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT");
        countdownText.setText(String.format(Locale.getDefault(), "%d", currentTimeOut));
        // The countdown starts only when the screen entered in mode 0 and the separate
        // alerts-running flag is false. Otherwise the alarm is already sounding, so the animated
        // icon is shown at once.
        if (antiTheftMode == 0 && !prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING")) {
            countdownText.setVisibility(View.VISIBLE);
            alertIcon.setVisibility(View.INVISIBLE);
            startCountdown();
        } else {
            countdownText.setVisibility(View.INVISIBLE);
            alertIcon.setVisibility(View.VISIBLE);
            alertIcon.setBackgroundResource(2131230895);
            AnimationDrawable animDrawable = (AnimationDrawable) alertIcon.getBackground();
            animDrawable.start();
            animDrawable.setColorFilter(getResources().getColor(2131099777), PorterDuff.Mode.MULTIPLY);
        }
        // Forces mode 0 whatever the mode was on entry, so restoreMode and onNewIntent both end in
        // the alarm state.
        antiTheftMode = 0;
    }

    /**
     * One callback serves every mode. onPatternComplete judges the drawing and records the result,
     * and onPatternReset, which runs once the view clears the pattern, acts on it.
     */
    private void setupPatternListener() {
        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternProgress(@NonNull int[] cells) {
                // User đang vẽ — chỉ hiện hint nếu chấm đầu tiên
                if (cells.length == 1) {
                    statusText.setText(2131886550);
                }
            }

            @Override
            public void onPatternComplete(@NonNull int[] cells) {
                // In the unlock and alarm modes the drawing is checked as "pass_" plus the joined
                // cells against the stored pass. A match only sets patternUnlocked.
                if (antiTheftMode == 3 || antiTheftMode == 0) {
                    String pass = prefs.getStaticString("COLUMN_ANTI_THEFT_PASS");
                    String check = "pass_" + SystemUtils.joinInts(cells);
                    if (pass.equals(check)) {
                        patternUnlocked = true;
                        patternView.clearPattern(true, false, true, 1000L);
                    } else {
                        patternView.clearPattern(true, true, true, 300L);
                        statusText.setText(2131886527);

                    }
                }
                if (antiTheftMode == 2 || antiTheftMode == 4) {
                    // In the change flow, until the old pattern is verified, the drawing is
                    // checked against the stored pass instead of being taken as a new pattern.
                    if (changingPattern && verifiedPattern == null) {
                        // Step 1: verify old pattern
                        String pass = prefs.getStaticString("COLUMN_ANTI_THEFT_PASS");
                        String check = "pass_" + SystemUtils.joinInts(cells);
                        if (pass.equals(check)) {
                            verifiedPattern = SystemUtils.joinInts(cells);
                            oldPatternVerified = true;
                            patternView.clearPattern(true, false, true, 1000L);
                        } else {
                            patternView.clearPattern(true, true, true, 0L);
                            statusText.setText(2131886527);
                        }
                    } else {
                        if (firstPattern == null) {
                            // patterns need at least 3 cells
                            if (cells.length < 3) {
                                patternView.clearPattern(false, false, false, 0L);
                                statusText.setText(2131886542);
                            } else {
                                firstPattern = SystemUtils.joinInts(cells);
                                firstPatternSet = true;
                                oldPatternVerified = false;
                                patternView.clearPattern(true, false, true, 1000L);
                                statusText.setText(2131886526);
                                titleText.setText(2131886552);
                            }
                        } else {
                            secondPattern = SystemUtils.joinInts(cells);
                            // On a mismatch firstPattern is kept, so the user only has to redraw
                            // the confirmation.
                            if (firstPattern.equals(secondPattern)) {
                                passFrame.setBackgroundResource(2131230992);
                                passFrame.requestLayout();
                                passLabel.setTextColor(getResources().getColor(2131099778));
                                statusText.setText(2131886770);
                                patternView.clearPattern(true, false, false, 1000L);
                                patternConfirmed = true;
                            } else {
                                patternView.clearPattern(true, true, true, 0L);
                                statusText.setText(2131886527);
                            }
                        }
                    }
                }

            }

            @Override
            public void onPatternReset() {
                // The alarm stops or settings open only here, after the reset. patternUnlocked is
                // not cleared here; onStart clears it when relocking.
                if (patternUnlocked && (antiTheftMode == 3 || antiTheftMode == 0)) {
                    if (antiTheftMode == 0) {
                        stopAlertsAndFinish();
                    } else {
                        setPanelVisible(true);
                        refreshSettingsUi();
                    }
                } else {
                    statusText.setText(2131886299);
                }

                // The prompt follows the flow step: verify the old pattern, then confirm the new
                // one after the first drawing is accepted, otherwise draw a new one.
                if (antiTheftMode == 2 || antiTheftMode == 4) {
                    if (changingPattern && verifiedPattern == null) {
                        statusText.setText(2131886501);
                    } else {
                        if (!oldPatternVerified && firstPattern != null) {
                            statusText.setText(2131886298);

                        } else {
                            statusText.setText(2131886297);
                            hintText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run after bindViews, which binds all four switches.
     */
    private void setupSwitchListeners() {
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintToggled(buttonView, isChecked));
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEnableToggled(buttonView, isChecked));
        flashSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFlashToggled(buttonView, isChecked));
        vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateToggled(buttonView, isChecked));
    }

    /**
     * Called from both onCreate and onResume, so the bar colours and icon tints are reapplied
     * whenever the screen returns.
     */
    private void applyStatusBarColors() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(2131099736));
        getWindow().setNavigationBarColor(getResources().getColor(2131099736));
        ((ImageView) findViewById(2131362322)).setColorFilter(getResources().getColor(2131099760));
        volumeIcon.setColorFilter(getResources().getColor(2131099760));
        ((ImageView) findViewById(2131362295)).setColorFilter(getResources().getColor(2131099760));
        ((ImageView) findViewById(2131362309)).setColorFilter(getResources().getColor(2131099760));
    }

    /**
     * Stops fingerprint listening if a helper exists, hides the fingerprint panel, and fades in
     * the pattern view. Each animation clears itself when it ends.
     */
    private void showPatternUnlock() {
        if (fingerprintAvailable && fingerprint != null) {
            fingerprint.stopListening();
        }
        fingerprintContainer.setVisibility(View.GONE);
        statusText.setText(2131886299);
        Animation hideFp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.layout_still);
        fingerprintContainer.setAnimation(hideFp);
        hideFp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation showPattern = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.layout_fade_in);
        patternView.setVisibility(View.VISIBLE);
        patternView.setAnimation(showPattern);
        showPattern.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * true shows settings and hides the secondary panel, and also triggers the one-time ad load.
     * false does the reverse.
     */
    private void setPanelVisible(boolean isMainPanel) {
        if (isMainPanel) {
            settingsPanel.setVisibility(View.VISIBLE);
            secondaryPanel.setVisibility(View.GONE);
            loadNativeAd();
        } else {
            settingsPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the always/once options from the stored flag, matching what their click cases do.
     */
    public void refreshOptionButtons() {
        if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
            alwaysOption.setBackgroundResource(2131231005);
            alwaysLabel.setTextColor(getResources().getColor(2131099771));
            onceOption.setBackgroundResource(2131231001);
            onceLabel.setTextColor(getResources().getColor(2131099778));
        } else {
            alwaysOption.setBackgroundResource(2131231001);
            alwaysLabel.setTextColor(getResources().getColor(2131099778));
            onceOption.setBackgroundResource(2131231005);
            onceLabel.setTextColor(getResources().getColor(2131099771));
        }
        alwaysOption.invalidate();
        onceOption.invalidate();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Skipped when ads are off. The SDK is set up only if it is not already initialised, and
     * exceptions are only logged.
     */
    public void initAppLovinSdk() {
        // Check AppLovin SDK initialization
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            return;
        }
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(tag, "MAXSdk isSdkInitialized");
            } else {
                Log.i(tag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
                AppLovinSdk.initializeSdk(this, initListener);
            }
        } catch (Exception e) {
            Log.i(tag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());

        }
    }

    @Override
    public void onBackPressed() {
        // In the change flow, back returns to settings. In mode 0 back is swallowed, so the alarm
        // screen stays. Other modes leave with a custom transition.
        if ((antiTheftMode == 4 || antiTheftMode == 2) && changingPattern) {
            changingPattern = false;
            setPanelVisible(true);
        } else if (antiTheftMode != 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.layout_back_enter, R.anim.animation_move_0);

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the fingerprint panel and pattern button for the new orientation whenever a
        // configuration change reaches the activity.
        adjustLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AudienceNetworkAds.initialize(this);
            setContentView(2131558430);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing key gives 0, so a launch that has extras but no mode goes straight to
                // the alarm state.
                antiTheftMode = extras.getInt("ANTI_THEFT_MODE", 0);
            }
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            prefs = new ChargeDatabase(getApplicationContext());
            appDialogs = new AppDialogs(this);
            initAppLovinSdk();
            bindViews();
            setupSwitchListeners();
            applyTextFonts();
            applyStatusBarColors();
            refreshSettingsUi();
            restoreMode();
            setupPatternListener();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Clears the running flag and closes the database. prefs is nulled so the later null checks
     * skip it, and any loaded ad is released.
     */
    @Override
    public void onDestroy() {
        if (prefs != null) {
            prefs.setStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
            prefs.closeDatabase();
            prefs = null;
        }
        if (adView != null) {
            adView.destroyAds();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * New intents are ignored while in mode 0. Otherwise the mode is read and enterAlertMode
     * always ends in mode 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && antiTheftMode != 0) {
            antiTheftMode = extras.getInt("ANTI_THEFT_MODE", 0);
            enterAlertMode();
        }
    }

    /**
     * Stops fingerprint listening while the screen is not in front. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintAvailable && fingerprint != null) {
            fingerprint.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            applyStatusBarColors();
            // Fingerprint
            if (fingerprintAvailable && fingerprint != null && (antiTheftMode == 0 || antiTheftMode == 3)) {
                if (!fingerprintLockedOut) {
                    fingerprint.startListening();
                }
            }
            if (antiTheftMode == 0 || antiTheftMode == 3) {
                updateLockState();
            }
            // Reloads the alarm sound and volume, since the picker screen may have changed them
            // while this one was paused.
            if (prefs != null) {
                alarmSoundText.setText(prefs.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND"));
                volumeSeekBar.setProgress(prefs.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * After a real stop, every mode except 0 and 2 is relocked into mode 3 and all pattern state
     * is cleared, so settings need a fresh unlock. On first start the flag is false and this is
     * skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (stoppedInBackground) {
            stoppedInBackground = false;
            // Reset states
            if (antiTheftMode != 2 && antiTheftMode != 0) {
                antiTheftMode = 3;
                updateLockState();
                changingPattern = false;
                patternUnlocked = false;
                passwordPanel.setVisibility(View.GONE);
                setPanelVisible(false);
                patternView.clearPattern(true, true, true, 0L);
                firstPattern = null;
                secondPattern = null;
                verifiedPattern = null;
                patternConfirmed = false;
                firstPatternSet = false;
                statusText.setText(2131886299);
                hintText.setVisibility(View.INVISIBLE);
            }
        }
        // Runs on every start, so the layout always matches the current orientation.
        adjustLayoutForOrientation();
    }

    @Override
    public void onStop() {
        super.onStop();
        stoppedInBackground = true;
    }

    /**
     * Clears every pattern-entry field and resets the title and save button. The prompt depends on
     * whether the change flow is asking for the old pattern.
     */
    public void resetPatternInput() {
        patternView.clearPattern(false, false, false, 0L);
        firstPattern = null;
        secondPattern = null;
        verifiedPattern = null;
        patternConfirmed = false;
        firstPatternSet = false;
        if (changingPattern) {
            statusText.setText(2131886501);
            hintText.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText(2131886297);
            hintText.setVisibility(View.VISIBLE);
        }
        titleText.setText(2131886242);
        passFrame.setBackgroundResource(2131231040);
        passFrame.requestLayout();
        passLabel.setTextColor(getResources().getColor(2131099769));
    }

    /**
     * A null intent is ignored. Otherwise a fixed line is logged and the activity is started
     * through the given context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
