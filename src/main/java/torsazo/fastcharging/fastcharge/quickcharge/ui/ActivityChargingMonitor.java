/*
 * Runs a full-screen charging flow whose progress is held in the static mode field: 0 at creation,
 * 1 once the promo entrance finishes, 2 while the charging animation plays, and 3 once the result
 * is shown. onCreate reads the launch extras, builds the helpers and starts the promo, which waits
 * until the keyguard reports an unlock. Starting the promo also initialises the AppLovin SDK when
 * ads are enabled. Once the SDK is ready, either an interstitial is loaded directly or Firebase
 * Remote Config is fetched first to decide whether to load one. A close request from the promo
 * plays a fade and a Lottie animation, and its end leads to the result, shown either directly or
 * after the interstitial closes; Back, the two buttons and process exit all depend on mode and
 * killOnExit.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.animation.Animator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.charging.ChargingResultsView;

import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import ads.AdStateListener;
import ads.AdsConfig;
import ads.InterstitialAdManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import torsazo.data.ChargeDatabase;

import app.device.AppDialogs;
import app.device.FontProvider;
import app.device.SystemUtils;

import charging.settings.ChargingSettingsView;

public class ActivityChargingMonitor extends AppCompatActivity {
    /**
     * Tag for every log line written here; it is also passed to InterstitialAdManager.
     */
    private final String logTag = "SC_ChargingMonitor";
    /**
     * Static, so it is shared by every instance and readable outside the class; onBackPressed and
     * handleClick branch on its value.
     */
    public static int mode;

    /**
     * Ends up false only when the launch extra says the phone was locked and the keyguard confirms
     * it; while false, onUserUnlocked and onSdkReady return early until ACTION_USER_PRESENT
     * arrives.
     */
    private boolean isPhoneUnlocked = true;
    private AdsConfig adConfig;
    /**
     * True once the AppLovin SDK reports itself initialised; onSdkReady fetches config only while
     * it is true.
     */
    private boolean sdkReady;

    private InterstitialAdManager interstitialAd;
    private ChargingResultsView chargingController;
    private BroadcastReceiver unlockReceiver;
    private ChargingSettingsView promoController;
    /**
     * Opened in onCreate, closed and nulled in onDestroy; initPreferences recreates it only when
     * it is null.
     */
    private ChargeDatabase preferences;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Comes from the launch extras; it shows or hides the settings button, and when it is false
     * fetchRemoteConfig skips the remote fetch.
     */
    private boolean showSettingButton = false;
    /**
     * Stays 0 if the package lookup fails, so it then matches only a remote
     * key_update_version_code of 0.
     */
    private int versionCode;
    private boolean showSmartCharging;

    private AppDialogs appDialogs;

    private TextView statusText;
    private RelativeLayout animationLayout;
    private FrameLayout contentLayout;
    private LinearLayout buttonLayout;
    private View firstDivider;
    private View secondDivider;

    /**
     * These defaults hold only when the launch intent has no extras at all; once extras exist, a
     * missing EXTRA_KILL_WHEN_FINISH reads as false.
     */
    private boolean canCallBackHome = true;
    private boolean killOnExit = true;


    /**
     * Called from the results view's listener so that leaving through it does not end the process
     * in onDestroy.
     */
    private void clearKillOnExit() {
        killOnExit = false;
    }

    /**
     * Builds an interstitial only when the billing check allows ads. Any exception, including ad
     * classes that fail to link or verify, is printed and swallowed, so interstitialAd can stay
     * null; hideContentAndShowNext then shows the result itself.
     */
    private void loadInterstitialAd() {
        try {
            if (BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
                AdsConfig config = new AdsConfig(this);
                interstitialAd = new InterstitialAdManager(this, config, !showSettingButton, true, logTag);
                interstitialAd.checkAndLoadAll();
                interstitialAd.setListener(new AdStateListener() {
                    @Override
                    public void onAdClosed() {
                        // Mirrors the no-ad branch of hideContentAndShowNext: stage 3, the result
                        // text, saved settings and a lazily created preferences store.
                        mode = 3;
                        chargingController.showResult(getStatusMessage());
                        promoController.saveSettings();
                        initPreferences();
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
                // Asks the results view to reserve its ad slot as soon as loading starts, before
                // any ad is ready.
                chargingController.showAd(true, true);
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad setup starts before the listener is attached. The listener moves mode to 1 when the
     * entrance ends and plays the charging animation on a close request.
     */
    private void startPromo() {
        initAppLovinSdk();
        promoController.setListener(new ChargingSettingsView.PromoListener() {
            @Override
            public void onAnimationFinished() {
                mode = 1;
            }

            @Override
            public void onCloseRequested() {
                playChargingAnimation();
            }
        });
        promoController.scheduleEntrance();
    }

    /**
     * In landscape the buttons sit in a row and each divider takes half the screen, e.g. 2340 / 2
     * = 1170 px; in portrait they stack and the dividers wrap their content. The casts assume
     * buttonLayout sits in a FrameLayout and the dividers in a LinearLayout; any other parent
     * throws ClassCastException.
     */
    private void adjustLayoutForOrientation() {
        boolean isLandscape = this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = SystemUtils.getScreenWidth(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonLayout.setLayoutParams(layoutParams);
        if (isLandscape) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }

        LinearLayout.LayoutParams firstDividerParams = (LinearLayout.LayoutParams) firstDivider.getLayoutParams();
        if (isLandscape) {
            firstDividerParams.width = screenWidth / 2;
        } else {
            firstDividerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        firstDividerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        firstDivider.setLayoutParams(firstDividerParams);
        LinearLayout.LayoutParams secondDividerParams = (LinearLayout.LayoutParams) secondDivider.getLayoutParams();
        if (isLandscape) {
            secondDividerParams.width = screenWidth / 2;
        } else {
            secondDividerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        secondDividerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        secondDivider.setLayoutParams(secondDividerParams);
    }

    /**
     * Loads the ad at once, with no fetch, when smart charging is already enabled or the settings
     * button is hidden. Otherwise it reads the installed version code, fetches Remote Config and
     * continues in onRemoteConfigFetched.
     */
    private void fetchRemoteConfig() {
        if ((adConfig != null && adConfig.isSmartChargingEnabled())
                || !showSettingButton) {
            loadInterstitialAd();
            return;
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fetched values stay cached for at least 3600 s, so a fetch within the hour is served
        // from the cache.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(settings);
        // Passing the activity ties the listener to its lifecycle, so the callback is dropped once
        // the activity stops.
        remoteConfig.fetch().addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    /**
     * A single string resource serves both as the status line during the animation and as the
     * result text.
     */
    private String getStatusMessage() {
        return getString(2131886281);
    }

    /**
     * A failed fetch is ignored, leaving adConfig unchanged and no interstitial loaded.
     */
    private void onRemoteConfigFetched(Task task) {
        if (task.isSuccessful()) {
            try {
                remoteConfig.activate();
                long keyUpdateVersionCode = remoteConfig.getLong("key_update_version_code");
                showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
                boolean adsFrequencyEnabled = remoteConfig.getBoolean("key_ads_frequency");
                long adsFrequencyMain = remoteConfig.getLong("key_ads_frequency_main");
                long adsFrequencySub = remoteConfig.getLong("key_ads_frequency_sub");
                // Example: installed 42 and remote 42 make this the new version, so smart charging
                // follows show_smart_charging and frequency follows key_ads_frequency. Installed
                // 41 against remote 42 forces smart charging on and frequency off.
                boolean isThisNewVersion = versionCode == keyUpdateVersionCode;
                adConfig.setSmartChargingEnabled(showSmartCharging || !isThisNewVersion);
                adConfig.setFrequencyEnabled(isThisNewVersion && adsFrequencyEnabled);
                adConfig.setAdsFrequencyMain(adsFrequencyMain);
                adConfig.setAdsFrequencySub(adsFrequencySub);
                // Fires only while KEY_CHECK_NEW_FEATURE is unset and then sets it, so on an older
                // build with smart charging on, the monitor and history features are switched on
                // once.
                if (!isThisNewVersion && !preferences.getStaticBoolean("KEY_CHECK_NEW_FEATURE") && adConfig.isSmartChargingEnabled()) {
                    preferences.setStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
                    preferences.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                    preferences.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                }
                // With smart charging off on the current version, no interstitial is loaded and
                // the reserved ad slot is hidden.
                if (!showSmartCharging && isThisNewVersion) {
                    if (chargingController != null) {
                        chargingController.hideAdPlaceholder();
                    }
                    return;
                }
                loadInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded to the promo view, so it needs the promoController that onCreate creates; the same
     * holds for setScreenTimeout.
     */
    public void setBrightness(int brightness) {
        promoController.setBrightness(brightness);
    }

    public void setScreenTimeout(int timeoutIndex) {
        promoController.setTimeout(timeoutIndex);
    }

    /**
     * The status bar and the navigation bar get the same colour resource.
     */
    public void applyStatusBarColor() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(2131099736));
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(2131099736));
    }

    /**
     * Enters stage 2 and fades out the promo area. At the fade's end it swaps in the content,
     * plays the Lottie animation with images from the power_clean assets folder and fades in the
     * status text.
     */
    public void playChargingAnimation() {
        mode = 2;
        Animation animHide = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.layout_fade_out);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                statusText.clearAnimation();

                LottieAnimationView animationView = (LottieAnimationView) ActivityChargingMonitor.this.findViewById(R.id.imvThunderEnergy);
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // Posted 150 ms after the Lottie animation ends; this is the only path to
                        // hideContentAndShowNext.
                        new Handler().postDelayed(ActivityChargingMonitor.this::hideContentAndShowNext, 150);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }
                });
                animationView.setAnimation(2131820553);
                animationView.setImageAssetsFolder("power_clean");
                animationView.playAnimation();

                statusText.setText(getStatusMessage());
                Animation showAnim = AnimationUtils.loadAnimation(ActivityChargingMonitor.this.getApplicationContext(), R.anim.layout_fade_in);
                statusText.setVisibility(View.VISIBLE);
                statusText.startAnimation(showAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Set before the fade starts, so the area keeps its space while hidden and leaves the
        // layout only at the animation's end.
        animationLayout.setVisibility(View.INVISIBLE);
        animationLayout.startAnimation(animHide);
    }

    /**
     * Acts only when preferences is null; if building the store fails, the error is printed and
     * preferences stays null.
     */
    public void initPreferences() {
        try {
            if (preferences == null) {
                preferences = new ChargeDatabase(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Stage 3 closes normally, stage 1 asks through a dialog, and stages 0 and 2 ignore Back.
        if (mode == 3) {
            super.onBackPressed();
        } else if (mode == 1) {
            appDialogs.showTextDialog();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity's button row and the results view both re-layout for the new orientation.
        adjustLayoutForOrientation();
        if (chargingController != null) {
            chargingController.updateLayoutForOrientation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before the views and the results view are built, because bindViews uses
        // showSettingButton and the ChargingResultsView constructor takes canCallBackHome.
        // promoController must exist before onUserUnlocked starts the promo.
        super.onCreate(savedInstanceState);
        setContentView(2131558434);
        readIntentExtras();
        mode = 0;
        adConfig = new AdsConfig(this);
        preferences = new ChargeDatabase(getApplicationContext());
        appDialogs = new AppDialogs(this);
        chargingController = new ChargingResultsView(this, 2, canCallBackHome);
        chargingController.setResultListener(() -> ActivityChargingMonitor.this.clearKillOnExit());
        bindViews();
        applyStatusBarColor();
        applyTextFonts();
        adjustLayoutForOrientation();
        promoController = new ChargingSettingsView(this);
        onUserUnlocked();
    }

    @Override
    public void onDestroy() {
        if (preferences != null) {
            preferences.closeDatabase();
            preferences = null;
        }
        if (chargingController != null) {
            // Stops the results clock and releases the ad before the screen goes away.
            chargingController.release();
        }
        if (promoController != null) {
            promoController.release();
        }
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
        // killOnExit ends the whole app process, not just this activity. The home path and the
        // result listener clear it first; the settings and dashboard buttons do not.
        if (killOnExit) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The results view's receivers are registered in onStart and removed in onStop, so they
        // run only while the screen is visible.
        if (chargingController != null) {
            chargingController.registerReceivers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chargingController != null) {
            chargingController.unregisterReceivers();
        }
    }

    /**
     * Each replay goes back to stage 2 and runs the whole fade and Lottie sequence again.
     */
    public void replayAnimation() {
        playChargingAnimation();
    }

    /**
     * Fades out the content and the button row together; the content is set GONE before its fade
     * starts, as playChargingAnimation does for the promo area.
     */
    public void hideContentAndShowNext() {
        Animation animHide = AnimationUtils.loadAnimation(this.getApplicationContext(),
                R.anim.layout_fade_out);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result is shown here only when no interstitial takes over. When
                // showAdAfterLoading returns true, onAdClosed shows it instead, so exactly one of the
                // two runs.
                if (!BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())
                        || interstitialAd == null || !interstitialAd.showAdAfterLoading()) {
                    mode = 3;
                    chargingController.showResult(getStatusMessage());
                    promoController.saveSettings();
                    initPreferences();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.setVisibility(View.GONE);
        contentLayout.startAnimation(animHide);

        Animation buttonAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
                R.anim.layout_fade_out);
        buttonLayout.startAnimation(buttonAnim);
    }

    /**
     * Gives bold or condensed faces to the screen's text views, including the ad template views;
     * every ID is looked up in the layout set in onCreate.
     */
    public void applyTextFonts() {
        FontProvider fontProvider = new FontProvider(this);
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.tvNotify));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtMessage));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtMsgGuide));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtStatus));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtTitle));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txtAppName));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txtHome));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtGuide));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_headline));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_call_to_action));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.ads_body));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.neutral_ads_headline));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.neutral_ads_call_to_action));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.neutral_ads_body));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_headline_full));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_call_to_action_full));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.ads_body_full));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_headline_cross));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ads_call_to_action_cross));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.ads_body_cross));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ia_txt_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.ia_txt_message));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txt));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_banner_title));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txt_btn_enable));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtDismiss));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txtHeadline));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.txtLabel));
        fontProvider.applyCondensedTypeface((TextView) findViewById(R.id.txtDescription));
    }

    /**
     * Returns early when ads are disabled, so no config fetch or interstitial follows. An SDK that
     * is already initialised continues at once; otherwise MAX is set as the mediation provider and
     * initialisation continues in onMaxSdkInitialized.
     */
    public void initAppLovinSdk() {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            return;
        }
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                sdkReady = true;
                onSdkReady();
            } else {
                sdkReady = false;
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            sdkReady = false;
            // After an exception sdkReady is false, so onSdkReady does nothing and no ad is
            // loaded.
            onSdkReady();
        }
    }

    /**
     * Kept in a field so the same listener instance is handed to initializeSdk.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onMaxSdkInitialized;

    private void onMaxSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        sdkReady = true;
        onSdkReady();
    }

    /**
     * Proceeds only when the phone is unlocked and the SDK is ready.
     */
    private void onSdkReady() {
        if (!isPhoneUnlocked) {
            return;
        }
        if (sdkReady) {
            fetchRemoteConfig();
        }
    }

    /**
     * While the phone is locked this does nothing; the unlock receiver calls it again after
     * setting isPhoneUnlocked.
     */
    private void onUserUnlocked() {
        if (!isPhoneUnlocked) {
            return;
        }
        startPromo();
    }

    /**
     * The settings button's visibility comes from the extras, so this must run after
     * readIntentExtras.
     */
    public void bindViews() {
        View back = findViewById(R.id.back);
        View setting = findViewById(R.id.setting);
        int settingVisibility = showSettingButton ? View.VISIBLE : View.GONE;
        setting.setVisibility(settingVisibility);
        back.setOnClickListener(clickListener);
        setting.setOnClickListener(clickListener);
        statusText = (TextView) findViewById(R.id.txtStatus);
        animationLayout = (RelativeLayout) findViewById(R.id.layNotify);
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        buttonLayout = (LinearLayout) findViewById(R.id.adsLayout);
        firstDivider = findViewById(R.id.lblTitle_left);
        secondDivider = findViewById(R.id.lblTitle);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            killOnExit = bundle.getBoolean("EXTRA_KILL_WHEN_FINISH");
            showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            canCallBackHome = bundle.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }
        // A caller reporting a locked phone is overridden when the keyguard is not actually
        // showing.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isScreenLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (!isPhoneUnlocked) {
            isPhoneUnlocked = !isScreenLocked;
        }
        if (!isPhoneUnlocked) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only ACTION_USER_PRESENT counts; null intents, null actions and other
                    // actions are ignored.
                    if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        isPhoneUnlocked = true;
                        // One unlock is enough: the receiver goes now, or at onDestroy if none
                        // comes.
                        unregisterReceiver(this);
                        unlockReceiver = null;
                        try {
                            // Errors from starting the promo are printed so they do not escape the
                            // broadcast callback.
                            onUserUnlocked();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            IntentFilter userPresentFilter = new IntentFilter();
            userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(unlockReceiver, userPresentFilter);
        }
    }

    View.OnClickListener clickListener = this::handleClick;

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back goes home only in stage 3 with home allowed; every other case is routed
                // through onBackPressed.
                if (!canCallBackHome || mode != 3) {
                    onBackPressed();
                    return;
                }
                // Cleared before finish so that onDestroy does not kill the process while
                // ActivitySmartCharging starts.
                killOnExit = false;
                startActivitySafely(this, new Intent(getApplicationContext(), ActivitySmartCharging.class));
                finish();
                break;
            case R.id.setting:
                // Settings cannot be opened while the charging animation plays.
                if (mode == 2) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
                intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
                startActivitySafely(this, intent);
                // Applies the enter_from_right and layout_still transitions to the settings screen
                // opening.
                ActivityChargingMonitor.this.overridePendingTransition(R.anim.enter_from_right, R.anim.layout_still);
                break;
        }
    }

    // Starts an activity after logging the call through SafeDK; a null intent is ignored.
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
