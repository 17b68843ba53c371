/*
 * Splash screen that waits for two signals: its layout being set in onCreate and the base
 * activity's onReady, in either order. Once both have arrived, initIfReady creates the preference
 * store and font helper, applies the saved or device language, shows a charging slogan if the
 * battery is charging, and starts a chain of animations. The last animation triggers an
 * interstitial ad, and its outcome leads to navigateNext. That method opens the main screen if
 * KEY_SHOW_LANGUAGE_FIRST is set, or otherwise the language screen, whose result loops back into
 * navigateNext.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySettingLanguage;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import java.util.Locale;

import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

import utils.BatteryUtils;
import app.device.FontProvider;
import app.device.SystemUtils;

import core.AdController;

import base.BaseActivity;

import ads.AdManager;
import ads.SettingsManager;

import config.PrefsHelper;

import consent.ConsentHelper;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends BaseActivity {

    private LottieAnimationView splashAnimation;
    private TextView titleText;
    private TextView subtitleText;
    private TextView footerText;

    private FontProvider textHelper;
    private PreferenceStore prefs;

    /**
     * Set at the end of onCreate, after the layout is inflated.
     */
    private boolean viewCreated;
    /**
     * Set by onReady from the base activity.
     */
    private boolean splashReady;

    // Runs only once both the layout is set and the base activity reports ready.
    private void initIfReady() {
        if (!viewCreated || !splashReady) return;

        // prefs and textHelper are assigned only here, so the view setup, locale code and ad
        // callbacks that follow all depend on this having run.
        prefs = new PreferenceStore(this);
        textHelper = new FontProvider(this);

        // Views must be looked up before applyDefaultLanguage, because applyLocale sets their
        // text.
        initViews();
        applyDefaultLanguage();

        // The charging branch runs after applyLocale, so its slogan, white colour, caps and bold
        // face replace the localized subtitle just set.
        if (BatteryUtils.isCharging(this)) {
            subtitleText.setText(R.string.slogan_small_battery_charging);
            subtitleText.setAllCaps(true);
            subtitleText.setTextColor(
                    ContextCompat.getColor(this, R.color.white)
            );
            textHelper.applyBoldTypeface(subtitleText);
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);
        }

        startAnimations();
    }

    private void initViews() {
        splashAnimation = findViewById(R.id.splash_animation);
        titleText = findViewById(R.id.splash_title_text);
        subtitleText = findViewById(R.id.splash_subtitle_text);
        footerText = findViewById(R.id.splash_footer_text);

        textHelper.applyBoldTypeface(titleText);
        textHelper.applyCondensedTypeface(subtitleText);
        textHelper.applyCondensedTypeface(footerText);

        splashAnimation.playAnimation();
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * activity result API requires.
     */
    private final ActivityResultLauncher<Intent> languageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onLanguageResult
            );

    /**
     * The result code is ignored. navigateNext reads KEY_SHOW_LANGUAGE_FIRST again, so it reaches
     * the main screen only if the language screen set that flag; otherwise it opens the language
     * screen once more.
     */
    private void onLanguageResult(ActivityResult result) {
        navigateNext();
    }

    private void applyDefaultLanguage() {
        // "NA" marks that no language has been picked. In that case the device language,
        // lowercased, is saved as the fallback applyLocale uses; a device in French stores "fr". A
        // null value skips saving.
        String language = prefs.getString("KEY_LANGUAGE_LOCATION");

        if (language != null && language.equalsIgnoreCase("NA")) {
            String defaultLanguage =
                    getResources().getConfiguration().locale.getLanguage().toLowerCase();

            prefs.putString(
                    "KEY_LANGUAGE_LOCATION_DEFAULT",
                    defaultLanguage
            );
        }

        applyLocale();
    }

    private void showInterstitial() {

        // onSuccess and onAdFailed continue to navigateNext; onAdClosed adjusts ad timing and does
        // not navigate itself.
        AdController.getInstance().settingsManager.showInterstitial(
                this,
                new SettingsManager.InterstitialCallback() {
                    @Override
                    public void onSuccess() {
                        navigateNext();

                    }

                    @Override
                    public void onAdFailed() {
                        navigateNext();
                    }

                    @Override
                    public void onAdClosed() {

                        // Backdate the last shown time so the next interstitial waits only the start delay.
                        if (prefs.getBoolean(
                                "KEY_SHOW_LANGUAGE_FIRST")) {
                            // Config values are seconds, converted to ms. With inter_distance 30
                            // and the start delay 10, the last shown time becomes now minus 20 s,
                            // so the 30 s gap ends 10 s later.
                            AdManager.getInstance().setLastShownTime(System.currentTimeMillis() - (AdManager.getInstance().getInt("inter_distance")-AdManager.getInstance().getInt("inter_distance_start_after_open"))*1000L);
                        }else {
                            // Before any language has been chosen, the "_first" start delay is
                            // used instead.
                            AdManager.getInstance().setLastShownTime(System.currentTimeMillis() - (AdManager.getInstance().getInt("inter_distance")-AdManager.getInstance().getInt("inter_distance_start_after_open_first"))*1000L);
                        }

                    }
                }
        );
    }

    /**
     * If the flag is set, the main screen opens and the splash finishes. Otherwise the language
     * screen opens and the splash stays until its result returns. Any exception falls back to
     * opening the main screen without finishing the splash.
     */
    private void navigateNext() {
        try {
            if (prefs.getBoolean(
                    "KEY_SHOW_LANGUAGE_FIRST")) {
                openMainActivity();
                finish();
            } else {
                openLanguageSetting();
            }
        } catch (Exception ignored) {
            openMainActivity();
        }
    }

    private void openLanguageSetting() {
        Intent intent = new Intent(this, ActivitySettingLanguage.class);
        // Tells the language screen it is the first-run selection.
        intent.putExtra(
                "EXTRA_SETTING_FIRST_LANGUAGE",
                true
        );
        languageLauncher.launch(intent);
    }

    private void openMainActivity() {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        startActivity(
                new Intent(this, ActivitySmartCharging.class)
        );
    }
    /**
     * May arrive before or after onCreate finishes, so it only sets its flag and defers to
     * initIfReady.
     */
    @Override
    public void onReady() {
        splashReady = true;
        initIfReady();
    }

    /**
     * Replaces "NA" with the saved default, then reads a space-separated value as language and
     * country: "pt BR" gives Locale("pt","BR") and "en" gives Locale("en"). The locale becomes the
     * JVM default and goes into the base context's resources, and the three texts reload in it.
     * Any exception, such as from a null stored value, is swallowed.
     */
    public void applyLocale() {
        try {
            String value = prefs.getString(
                    "KEY_LANGUAGE_LOCATION"
            );

            String defaultLanguage = prefs.getString(
                    "KEY_LANGUAGE_LOCATION_DEFAULT"
            );

            if (value.equalsIgnoreCase("NA")) {
                value = defaultLanguage;
            }

            String[] splitLocale = value.split(" ");

            Locale locale;

            if (splitLocale.length > 1) {
                locale = new Locale(splitLocale[0], splitLocale[1]);
            } else {
                locale = new Locale(splitLocale[0]);
            }

            Locale.setDefault(locale);

            Configuration configuration = new Configuration();
            configuration.locale = locale;

            getBaseContext().getResources().updateConfiguration(
                    configuration,
                    getBaseContext().getResources().getDisplayMetrics()
            );
            titleText.setText(R.string.splash_title);
            subtitleText.setText(R.string.splash_subtitle);
            footerText.setText(R.string.splash_footer);
        } catch (Exception ignored) {

        }
    }

    /**
     * Registered with this activity as lifecycle owner, so the always-enabled callback is dropped
     * when the activity is destroyed.
     */
    public void disableBackPress() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Back is ignored while the splash screen is shown.
                    }
                });
    }

    /**
     * Both bars get the same navy colour, the status bar through the helper and the navigation bar
     * directly.
     */
    public void applySystemBars() {

        SystemUtils.tintStatusBar(
                getWindow(),
                ContextCompat.getColor(this, R.color.navy_secondary)
        );

        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this, R.color.navy_secondary)
        );
    }

    /**
     * Each step starts the next from its onAnimationEnd: logo out, then title in, then subtitle
     * in, then the interstitial. The in-animation is loaded twice because an Animation keeps only
     * one listener, so a shared instance would lose the title's chaining.
     */
    public void startAnimations() {

        Animation logoAnimation =
                AnimationUtils.loadAnimation(this, R.anim.anim_splash_logo_out);

        Animation titleAnimation =
                AnimationUtils.loadAnimation(this, R.anim.anim_splash_text_in);

        Animation subtitleAnimation =
                AnimationUtils.loadAnimation(this, R.anim.anim_splash_text_in);

        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                titleText.setVisibility(View.VISIBLE);
                titleText.startAnimation(titleAnimation);
            }
        });

        titleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.startAnimation(subtitleAnimation);
            }
        });

        subtitleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                showInterstitial();
            }
        });

        // The logo view is made visible first so its out-animation can be seen.
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.startAnimation(logoAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before viewCreated so that initIfReady can find the views.
        setContentView(R.layout.activity_splash_screen);
        applySystemBars();
        disableBackPress();
        // Ads are enabled only when the consent helper reports that no consent is required.
        PrefsHelper.setAdsEnabled(!ConsentHelper.Checker.isConsentRequired(this));
        viewCreated = true;
        initIfReady();

    }

}
