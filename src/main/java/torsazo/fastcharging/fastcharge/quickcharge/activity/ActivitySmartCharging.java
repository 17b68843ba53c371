/*
 * Runs a full-screen "charging optimization" sequence: a ProgressController drives the optimizing
 * stage, its done callback plays a chain of view animations, and a 3-second timer then fades the
 * optimizing view out and reveals a done panel with a trophy animation. The done panel is shown
 * from the fade's end when ads are off or no interstitial is loaded, and otherwise from the
 * interstitial's close callback. If the intent says the phone is locked, setup waits for an
 * ACTION_USER_PRESENT broadcast. Back presses are ignored while progress runs, and onDestroy
 * releases resources and, unless told not to, kills the app process.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import ads.AdStateListener;
import ads.AdsConfig;
import ads.InterstitialAdManager;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdView;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;
import app.device.SystemUtils;
import app.device.FontProvider;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ProgressController;

import com.airbnb.lottie.LottieAnimationView;

public class ActivitySmartCharging extends AppCompatActivity {

    private LinearLayout optimizeParentLayout;
    private View animParentView, infoBoostParentView;
    private ImageView imgShadow;


    /**
     * Starts true, but readIntentExtras overwrites it whenever the intent has extras. With extras
     * but no EXTRA_KILL, it becomes false; with no extras at all, it stays true.
     */
    private boolean killProcessOnDestroy = true;
    /**
     * True from startProgress until the ProgressController's done callback, so onBackPressed does
     * nothing during the optimizing stage.
     */
    private boolean backBlocked = false;


    private TextView optimizeAnimText;
    private TextView optimizeInfoText;

    private PreferenceStore prefs;

    private RelativeLayout optimizeAnimView, doneAnimView;


    private RelativeLayout batteryView;
    private ImageView batteryPosition1, batteryPosition2;
    private LottieAnimationView congratulationsAnim;


    /**
     * Read from the intent. It makes the setting button visible, and its inverse is passed to both
     * the interstitial manager and the native ad load.
     */
    private boolean showSettingButton = false;

    private InterstitialAdManager interstitialAd;
    private NativeAdView nativeAdView;

    private ProgressController progressController;

    /**
     * Shared by the back and setting buttons; bindViews attaches it, so each case matches one of
     * those two ids.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    Intent resultIntent = new Intent();
                    // RESULT_MODE 11 marks a back press made through
                    // this button.
                    resultIntent.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, resultIntent);
                    // When back is not blocked, onBackPressed sets its own result with RESULT_MODE
                    // 0 before finishing, replacing the one set above. While blocked, nothing
                    // finishes and the result set here stays pending.
                    onBackPressed();
                    break;

                case R.id.btn_setting:

                    Intent settingIntent = new Intent(getApplicationContext(), ActivitySetting.class);
                    settingIntent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
                    startActivity(settingIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    // Cleared so onDestroy does not kill the process that must host the
                    // ActivitySetting screen just started.
                    killProcessOnDestroy = false;
                    ActivitySmartCharging.this.finish();
                    break;
            }
        }
    };

    /**
     * Defaults to true and becomes false only through the EXTRA_IS_PHONE_UNLOCKED extra. The
     * receiver sets it back to true on unlock.
     */
    private boolean phoneUnlocked = true;
    private UserPresentReceiver userReceiver;
    private FrameLayout optimizingView;
    private View doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_charging);
        // Must run before bindViews, which reads showSettingButton to decide whether the setting
        // button is shown.
        readIntentExtras();
        // Asks the system to close its dialogs and panels so this screen is not hidden behind
        // them.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        prefs = new PreferenceStore(getApplicationContext());
        // bindViews fills the view fields, so it has to come before setupStatusBar, applyTextStyle
        // and adjustLayoutForOrientation; otherwise those calls would dereference null fields.
        bindViews();
        setupStatusBar();
        applyTextStyle();
        adjustLayoutForOrientation();
        // When locked, ads and progress are deferred; UserPresentReceiver calls setupContent once
        // the user unlocks.
        if (phoneUnlocked) {
            setupContent();
        }

    }

    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.phoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            this.killProcessOnDestroy = bundle.getBoolean("EXTRA_KILL");
            this.showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
        }

        // The receiver is registered only in the locked case. It unregisters itself on the first
        // unlock, and onDestroy unregisters it if no unlock came.
        if (!this.phoneUnlocked) {
            // Register user present receiver.
            userReceiver = new UserPresentReceiver();
            IntentFilter userFilter = new IntentFilter();
            userFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(userReceiver, userFilter);
        }
    }

    private void setupContent() {
        loadAds();
        startProgress();
    }

    /**
     * Ads load only with a network connection and when the billing check allows ads. The
     * interstitial's close callback is wired to showDoneInfo, which is one of the two ways the
     * done panel appears.
     */
    private void loadAds() {
        try {
            if (SystemUtils.isNetworkConnected(this)) {
                if (BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
                    AdsConfig adCallbackHolder = new AdsConfig(this);
                    this.interstitialAd = new InterstitialAdManager(this, adCallbackHolder, !this.showSettingButton, true, "CM_SmartCharging");
                    this.interstitialAd.setListener(new AdStateListener() {
                        @Override
                        public void onAdClosed() {
                            showDoneInfo();
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });

                    this.nativeAdView = (NativeAdView) findViewById(R.id.card_native_ad);
                    nativeAdView.setLayoutResources(R.layout.native_ads_fb_card_lager, R.layout.native_ads_am_card_large);
                    this.nativeAdView.loadNativeAds("CM_SmartCharging", true, true, !this.showSettingButton, true);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (VerifyError e) {
            e.printStackTrace();
        }
    }

    private void startProgress() {
        // Back is blocked before the controller is created, so no back press can slip in between
        // the two steps.
        backBlocked = true;
        progressController = new ProgressController(this, true);
        progressController.setDoneListener(new ProgressController.DoneListener() {
            @Override
            public void onDone() {
                // Back is re-enabled only once progress reports done, right before the done
                // animation starts.
                backBlocked = false;
                playDoneAnimation();
            }
        });
    }


    /**
     * Runs from onCreate and again from onConfigurationChanged. In landscape, the optimizing
     * layout becomes horizontal with the animation and info halves side by side; for example, a
     * 1920 px wide screen gives each half 960 px. In portrait the two stack vertically and wrap
     * their content.
     */
    private void adjustLayoutForOrientation() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = SystemUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams linearParams;
        FrameLayout.LayoutParams frameLayoutParams;

//        optimized info

        params = (RelativeLayout.LayoutParams) optimizingView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        optimizingView.setLayoutParams(params);

//        parent layout
        if (landscape) {
            optimizeParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeParentLayout.setOrientation(LinearLayout.VERTICAL);
        }

//        animation parent view

        linearParams = (LinearLayout.LayoutParams) animParentView.getLayoutParams();
        if (landscape) {
            linearParams.width = screenWidth / 2;
        } else {
            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        animParentView.setLayoutParams(linearParams);

//       info boost parent view
        linearParams = (LinearLayout.LayoutParams) infoBoostParentView.getLayoutParams();
        if (landscape) {
            linearParams.width = screenWidth / 2;
        } else {
            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        infoBoostParentView.setLayoutParams(linearParams);


//       done view

        frameLayoutParams = (FrameLayout.LayoutParams) doneAnimView.getLayoutParams();

        if (landscape) {
            // The done view also takes half the width in landscape, matching the animation half it
            // replaces.
            frameLayoutParams.width = screenWidth / 2;
        } else {
            frameLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        frameLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        doneAnimView.setLayoutParams(frameLayoutParams);

//        battery anm


        params = (RelativeLayout.LayoutParams) batteryView.getLayoutParams();
        // Landscape centres the battery with no top margin. Portrait uses a dimension-based top
        // margin and drops the centre rule. RelativeLayout.removeRule exists only from API 17, so
        // on older versions the centre rule added earlier stays.
        if (landscape) {
            params.topMargin = 0;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.view_thermometer_margin_top);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        batteryView.setLayoutParams(params);


        params = (RelativeLayout.LayoutParams) congratulationsAnim.getLayoutParams();
        if (landscape) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height_land);
        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height);
        }
        congratulationsAnim.setLayoutParams(params);
    }


    /**
     * Every finish, including the one from the setting button, plays the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Starts the zoom-out of the optimizing animation and, at the same moment, fades the label and
     * info text. Everything else waits for the zoom to end. Then the done view replaces the
     * optimizing one and the battery animates in. After the battery, the first and then the second
     * battery marker animate, and last the congratulations animation plays.
     */
    public void playDoneAnimation() {
        Animation zoomAnm = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out);
        zoomAnm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // INVISIBLE rather than GONE keeps the optimizing view's space in the layout while
                // the done view takes its place.
                optimizeAnimView.setVisibility(View.INVISIBLE);
                doneAnimView.setVisibility(View.VISIBLE);
                optimizeAnimText.setVisibility(View.GONE);


                final Animation batteryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);

                batteryView.setVisibility(View.VISIBLE);
                batteryAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final Animation animationPosition1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                        animationPosition1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                final Animation animationPosition2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                                animationPosition2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        congratulationsAnim.setVisibility(View.VISIBLE);
                                        congratulationsAnim.playAnimation();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                batteryPosition2.setVisibility(View.VISIBLE);
                                batteryPosition2.startAnimation(animationPosition2);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        batteryPosition1.setVisibility(View.VISIBLE);
                        batteryPosition1.startAnimation(animationPosition1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                batteryView.startAnimation(batteryAnimation);

                // This one Animation object drives both the shadow and the new label text, so the
                // two fade in together.
                final Animation shadowTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                imgShadow.setVisibility(View.VISIBLE);
                imgShadow.startAnimation(shadowTextAnimation);


                optimizeAnimText.setText(getString(R.string.all_charging_problem_was_fixed));
                optimizeAnimText.setVisibility(View.VISIBLE);
                optimizeAnimText.startAnimation(shadowTextAnimation);

                // Starts the 3-second countdown only after the zoom ends, so the done animations
                // have that long on screen before the optimizing view fades.
                countDownTimer.start();

            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        optimizeAnimView.startAnimation(zoomAnm);


        // The same fade object runs on both texts at once, and the info text is also set INVISIBLE
        // so it stays hidden after the fade ends.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        optimizeAnimText.startAnimation(fadeOutAnimation);

        optimizeInfoText.setVisibility(View.INVISIBLE);
        optimizeInfoText.startAnimation(fadeOutAnimation);


    }


    /**
     * Created with the activity and started only from playDoneAnimation. onTick does nothing; only
     * onFinish matters. onDestroy cancels it so onFinish cannot touch views after the screen is
     * gone.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(3000, 50) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);

            optimizingView.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden once faded: a view already gone would not run the fade at all.
                    optimizingView.setVisibility(View.GONE);
                    // For example, with ads enabled and a loaded interstitial, this is skipped and
                    // the done panel comes from onAdClosed. If ads are off, no ad manager was
                    // built, or it has not loaded, the done panel is shown here.
                    if (!BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext()) || interstitialAd == null || !interstitialAd.isLoaded()) {
                        showDoneInfo();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // While progress runs, back presses are dropped entirely, with no result and no finish.
        if (!backBlocked) {
            try {
                Intent intent = new Intent();
                // RESULT_MODE 0 marks a plain back press; it is set before the finish sends it.
                intent.putExtra("RESULT_MODE", 0);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the landscape or portrait layout when a configuration change reaches this
        // activity without recreating it.
        adjustLayoutForOrientation();
    }


    @Override
    public void onDestroy() {
        if (prefs != null) {
            prefs.closeDatabase();
            prefs = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroyAds();
        }
        if (progressController != null) {
            progressController.cancel();
        }
        // Cancels the pending countdown so its onFinish cannot fade views or show the done panel
        // on a destroyed activity.
        countDownTimer.cancel();
        if (userReceiver != null) {
            // userReceiver is non-null only while still registered, because the receiver clears
            // the field after unregistering itself. This avoids unregistering it twice.
            unregisterReceiver(userReceiver);
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
        // Runs after super.onDestroy, so the activity's own teardown is finished before the
        // process ends. This is skipped only when the intent carried EXTRA_KILL false or the
        // setting button cleared the flag.
        if (killProcessOnDestroy) {
            Process.killProcess(Process.myPid());
        }
    }

    public void bindViews() {
        FrameLayout btnBack = (FrameLayout) findViewById(R.id.btn_back);
        FrameLayout btnSetting = (FrameLayout) findViewById(R.id.btn_setting);
        btnBack.setOnClickListener(this.clickListener);
        btnSetting.setOnClickListener(this.clickListener);

        // The setting button is only ever made visible here, never hidden, so when the flag is
        // false it keeps the visibility its layout gives it.
        if (showSettingButton) {
            btnSetting.setVisibility(View.VISIBLE);
        }

        this.optimizeInfoText = (TextView) findViewById(R.id.tv_optimize_animation_info);
        this.optimizeAnimText = (TextView) findViewById(R.id.tv_optimize_animation);
        this.optimizeAnimText.setText(R.string.charging_optimization);

        this.optimizeAnimView = (RelativeLayout) findViewById(R.id.view_optimize_animation);
        this.doneAnimView = (RelativeLayout) findViewById(R.id.view_done_animation);

        this.batteryPosition1 = (ImageView) findViewById(R.id.img_battery_position_1);
        this.batteryPosition2 = (ImageView) findViewById(R.id.img_battery_position_2);
        this.batteryView = (RelativeLayout) findViewById(R.id.view_battery);
        this.imgShadow = (ImageView) findViewById(R.id.img_shadow);



        this.congratulationsAnim = (LottieAnimationView) findViewById(R.id.anim_congratulations);


        this.optimizeParentLayout = (LinearLayout) findViewById(R.id.view_parent_optimize_animation);
        this.animParentView = findViewById(R.id.view_parent_animation);
        this.infoBoostParentView = findViewById(R.id.view_parent_info_boost);

        optimizingView = findViewById(R.id.view_optimizing);
        doneView = findViewById(R.id.view_done);

        // Sets the starting state: the optimizing view shows, and the done panel stays gone until
        // showDoneInfo.
        optimizingView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);

    }

    /**
     * Uses optimizeAnimText and optimizeInfoText, so it depends on bindViews having run first.
     */
    public void applyTextStyle() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        fontProvider.applyFont(this.optimizeAnimText);
        fontProvider.applyFont(this.optimizeInfoText);
        fontProvider.applyFont((TextView) findViewById(R.id.title_name));
        fontProvider.applyFont((TextView) findViewById(R.id.tv_disable));
        fontProvider.applyFont((TextView) findViewById(R.id.tv_optimized_info));
    }

    public void setupStatusBar() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));

        // Navigation bar colour can only be set from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }

        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));

    }


    /**
     * Reached from the timer's fade end or from the interstitial's close callback. It sets the
     * done text, slides the done panel in, and starts the trophy animation only after the slide
     * finishes.
     */
    public void showDoneInfo() {

        TextView optimized_info = (TextView) findViewById(R.id.tv_optimized_info);
        optimized_info.setText(R.string.all_charging_problem_was_fixed);
        Animation animSlideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(animSlideInRight);
        animSlideInRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                LottieAnimationView trophyAnim = (LottieAnimationView) findViewById(R.id.animation_trophy);
                trophyAnim.setVisibility(View.VISIBLE);
                trophyAnim.playAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * An inner class so it can set phoneUnlocked, call setupContent and clear userReceiver on this
     * activity. Null intents or actions are ignored.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                phoneUnlocked = true;
                setupContent();
                // One unlock is enough: the receiver goes now, or at onDestroy if none comes.
                unregisterReceiver(this);
                userReceiver = null;
            }
        }
    }
}
