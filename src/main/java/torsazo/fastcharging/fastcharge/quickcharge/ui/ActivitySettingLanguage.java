/*
 * Lets the user pick an app language from a list of option views, highlights one option at a time,
 * and stores the confirmed choice in ChargeDatabase under "KEY_LANGUAGE_LOCATION". onCreate
 * applies the stored locale to the base context's resources, binds the views, then marks the
 * stored choice. Each tap sets selectedLanguage and calls updateSelection, which toggles the
 * selected states and the confirm and back buttons. Confirming saves the code and reapplies the
 * locale when it changed; in first-run mode, set by the "EXTRA_SETTING_FIRST_LANGUAGE" extra, it
 * also closes the screen, which back cannot leave. A native ad loads when BillingDataSource allows
 * ads, after the AppLovin SDK initialises if it has not already.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.Locale;

import app.device.SystemUtils;
import app.device.FontProvider;

/**
 * The layout must be set before any helper here runs, since each one looks views up by id; the
 * fields below are filled in onCreate and bindViews.
 */
public class ActivitySettingLanguage extends AppCompatActivity {
    /**
     * Used as the tag for Log calls and also passed to NativeAdsView.loadAds.
     */
    private final String logTag = "BM_Language";
    /**
     * Holds the code of the option last tapped, or the stored code after onCreate, and confirm
     * saves this value. A code is a language code or "language COUNTRY" separated by a space, and
     * "NA" selects the default-locale option.
     */
    private String selectedLanguage = "";

    /**
     * Kept as a field so that one listener object is handed to AppLovinSdk.initializeSdk; it only
     * forwards to onAdsSdkInitialized.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onAdsSdkInitialized;
    /**
     * True when the activity is opened with the first-language extra. Confirm is then always
     * shown, back is hidden and ignored, and confirming finishes the activity.
     */
    private boolean firstLanguage = false;

    /**
     * Stays null until loadNativeAd runs; the null check there stops repeated calls from starting
     * another load.
     */
    private NativeAdsView nativeAdsView;
    /**
     * Preference store created in onCreate. Every read and write of the language keys goes through
     * it, so it must exist before updateSelection or applyStoredLocale run.
     */
    private ChargeDatabase prefs;

    /**
     * contentFrame and contentLayout are the two siblings that adjustLayoutForOrientation
     * arranges; bindViews assigns both.
     */
    private FrameLayout contentFrame;
    private RelativeLayout contentLayout;
    /**
     * backButton and confirmButton share clickListener, and updateSelection shows or hides them
     * depending on firstLanguage.
     */
    private FrameLayout backButton;
    private FrameLayout confirmButton;
    /**
     * updateSelection shows this panel only in first-run mode.
     */
    private View secondaryPanel;

    /**
     * Runs on confirm. saveLanguage stores selectedLanguage first, so the key read back equals it.
     * Outside first-run mode, updateSelection then hides confirm because the stored and chosen
     * codes now match.
     */
    private void applySavedLanguage() {
        saveLanguage(selectedLanguage);
        updateSelection(prefs.getStaticString("KEY_LANGUAGE_LOCATION"));
    }

    /**
     * Sets one bold typeface and condensed typefaces on the listed views. Each id must resolve to
     * a TextView in the layout set in onCreate, because the result is cast directly.
     */
    private void initTextStyles() {
        FontProvider typeface = new FontProvider(this);

        typeface.applyBoldTypeface((TextView) this.findViewById(2131363092));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362974));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362982));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363103));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363012));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362973));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363114));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363115));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362994));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363053));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362987));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362988));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363009));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363048));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363010));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363084));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363013));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363099));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362899));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363011));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131363026));
        typeface.applyCondensedTypeface((TextView) this.findViewById(2131362934));
    }

    /**
     * Skips all ad work when BillingDataSource reports that ads are off. If the shared SDK
     * instance is already initialised, the ad loads at once. Otherwise MAX mediation is set and
     * initializeSdk is started, and loading waits for sdkInitListener.
     */
    private void initAds() {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            return;
        }
        try {
            boolean isInitialized = AppLovinSdk.getInstance(this).isInitialized();
            if (!isInitialized) {
                Log.i(this.logTag, "AppLovinSdk initAppLovinSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
                AppLovinSdk.initializeSdk(this, this.sdkInitListener);
            } else {
                Log.i(this.logTag, "AppLovinSdk isSdkInitialized");
                this.loadNativeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(this.logTag, "AppLovinSdk initializeSdk Exception = " + e.getLocalizedMessage());
            this.loadNativeAd();
        }
    }

    /**
     * Callback target for sdkInitListener; it does not read the configuration argument.
     */
    private void onAdsSdkInitialized(AppLovinSdkConfiguration sdkConfiguration) {
        Log.i(this.logTag, "AppLovinSdk initializeSdk Done");
        loadNativeAd();
    }

    /**
     * One listener serves every option, back and confirm; onLanguageClick dispatches on the view
     * id.
     */
    View.OnClickListener clickListener = view -> onLanguageClick(view);

    /**
     * Option ids set selectedLanguage and refresh the highlights without saving anything. Only the
     * id bound as confirmButton writes to prefs. The id bound as backButton goes through
     * onBackPressed, so it does nothing in first-run mode. For example, tapping the option mapped
     * to "fr" sets selectedLanguage to "fr" and, if "fr" is not stored, shows confirm.
     */
    private void onLanguageClick(View view) {
        switch (view.getId()) {
            case 2131361994:
                onBackPressed();
                break;
            case 2131362020:
                selectedLanguage = "NA";
                updateSelection("NA");
                break;
            case 2131362022:
                selectedLanguage = "en";
                updateSelection("en");
                break;
            case 2131362041:
                selectedLanguage = "hi";
                updateSelection("hi");
                break;
            case 2131362058:
                selectedLanguage = "pt";
                updateSelection("pt");
                break;
            case 2131362025:
                selectedLanguage = "es";
                updateSelection("es");
                break;
            case 2131362026:
                selectedLanguage = "es US";
                updateSelection("es US");
                break;
            case 2131361991:
                selectedLanguage = "ar";
                updateSelection("ar");
                break;
            case 2131362004:
                selectedLanguage = "bn";
                updateSelection("bn");
                break;
            case 2131362042:
                selectedLanguage = "in";
                updateSelection("in");
                break;
            case 2131362043:
                selectedLanguage = "it";
                updateSelection("it");
                break;
            case 2131362047:
                selectedLanguage = "ko";
                updateSelection("ko");
                break;
            case 2131362090:
                selectedLanguage = "tr";
                updateSelection("tr");
                break;
            case 2131362030:
                selectedLanguage = "fr";
                updateSelection("fr");
                break;
            case 2131362046:
                selectedLanguage = "ja";
                updateSelection("ja");
                break;
            case 2131362094:
                selectedLanguage = "vi";
                updateSelection("vi");
                break;
            case 2131362019:
                selectedLanguage = "de";
                updateSelection("de");
                break;
            case 2131362062:
                selectedLanguage = "ru";
                updateSelection("ru");
                break;
            case 2131362054:
                selectedLanguage = "ms";
                updateSelection("ms");
                break;
            case 2131362089:
                selectedLanguage = "th";
                updateSelection("th");
                break;
            case 2131362097:
                selectedLanguage = "zh CN";
                updateSelection("zh CN");
                break;
            case 2131362098:
                selectedLanguage = "zh TW";
                updateSelection("zh TW");
                break;
            // Marks the first-language step as done before saving, so the flag is set even when
            // the chosen code equals the stored one.
            case 2131362021:
                prefs.setStaticBoolean("KEY_SHOW_LANGUAGE_FIRST", true);
                applySavedLanguage();
                // Only first-run mode closes here; otherwise the screen stays open and
                // updateSelection has already hidden confirm.
                if (this.firstLanguage) {
                    finish();
                }
                break;

        }
    }

    /**
     * Resolves the locale from prefs at startup: an empty or "NA" stored value falls back to
     * "KEY_LANGUAGE_LOCATION_DEFAULT". For example, stored "zh TW" splits into language "zh" and
     * country "TW", and stored "NA" with default "pt" gives new Locale("pt").
     */
    public void applyStoredLocale() {
        String locale = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (locale.isEmpty()) {
            locale = "NA";
        }
        // "NA" means: use the stored default locale
        String defaultLocale = prefs.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (locale.equalsIgnoreCase("NA")) {
            locale = defaultLocale;
        }
        // If the default is also empty, the literal "NA" is what gets split and used as the
        // language.
        if (locale.isEmpty()) {
            locale = "NA";
        }
        // Stored values are "language" or "language COUNTRY"
        String[] splittedLocale = locale.split(" ");
        Locale resolvedLocale;
        if (splittedLocale.length > 1) {
            resolvedLocale = new Locale(splittedLocale[0], splittedLocale[1]);
        } else {
            resolvedLocale = new Locale(splittedLocale[0]);
        }
        // Changes both the JVM default locale and the base context's resources, so later resource
        // lookups use the resolved locale.
        Locale.setDefault(resolvedLocale);
        Configuration configuration = new Configuration();
        configuration.locale = resolvedLocale;
        getBaseContext().getResources()
            .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        ((TextView)this.findViewById(2131363092)).setText(2131886355);
        ((TextView)this.findViewById(2131362974)).setText(2131886356);
    }

    /**
     * Resolves a passed-in code the same way applyStoredLocale does, minus that method's check for
     * an empty stored value; saveLanguage calls it when the code differs from the stored one. An
     * empty argument only becomes "NA" after the default check, so it is used as the language
     * string instead of being replaced by the default.
     */
    public void applyLocale(String localeString) {
        String defaultLocale = prefs.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (localeString.equalsIgnoreCase("NA")) {
            localeString = defaultLocale;
        }
        if (localeString.isEmpty()) {
            localeString = "NA";
        }
        String[] localeParts = localeString.split(" ");
        Locale selectedLocale;
        if (localeParts.length > 1) {
            selectedLocale = new Locale(localeParts[0], localeParts[1]);
        } else {
            selectedLocale = new Locale(localeParts[0]);
        }
        Locale.setDefault(selectedLocale);
        Configuration configuration = new Configuration();
        configuration.locale = selectedLocale;
        getBaseContext().getResources()
            .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        ((TextView)this.findViewById(2131363092)).setText(2131886355);
        ((TextView)this.findViewById(2131362974)).setText(2131886356);
    }

    /**
     * Refreshes button visibility and the highlighted option for languageCode, comparing
     * case-insensitively. Outside first-run mode, confirm appears only when languageCode differs
     * from the stored code, where an empty value counts as "NA". For example, with "en" stored,
     * tapping "de" shows confirm and tapping "en" again hides it.
     */
    public void updateSelection(String languageCode) {
        if (languageCode.isEmpty()) {
            languageCode = "NA";
        }
        String storedLanguage = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (storedLanguage.isEmpty()) {
            storedLanguage = "NA";
        }
        if (this.firstLanguage) {
            confirmButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            secondaryPanel.setVisibility(View.GONE);
            if (storedLanguage.equalsIgnoreCase(languageCode)) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
        // Clears every option first, so that at most one ends up selected, and none for an
        // unrecognised code.
        findViewById(2131362020).setSelected(false);
        findViewById(2131362022).setSelected(false);
        findViewById(2131362019).setSelected(false);
        findViewById(2131362025).setSelected(false);
        findViewById(2131362041).setSelected(false);
        findViewById(2131362058).setSelected(false);
        findViewById(2131362042).setSelected(false);
        findViewById(2131362089).setSelected(false);
        findViewById(2131362047).setSelected(false);
        findViewById(2131361991).setSelected(false);
        findViewById(2131362090).setSelected(false);
        findViewById(2131362062).setSelected(false);
        findViewById(2131362043).setSelected(false);
        findViewById(2131362046).setSelected(false);
        findViewById(2131362054).setSelected(false);
        findViewById(2131362094).setSelected(false);
        findViewById(2131362098).setSelected(false);
        findViewById(2131362097).setSelected(false);
        findViewById(2131362004).setSelected(false);
        findViewById(2131362026).setSelected(false);
        findViewById(2131362030).setSelected(false);
        // Each branch matches a code written by onLanguageClick. A code added there also needs a
        // branch here and a reset above.
        if (languageCode.equalsIgnoreCase("NA")) {
            findViewById(2131362020).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("en")) {
            findViewById(2131362022).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("vi")) {
            findViewById(2131362094).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("ja")) {
            findViewById(2131362046).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("de")) {
            findViewById(2131362019).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("zh CN")) {
            findViewById(2131362097).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("zh TW")) {
            findViewById(2131362098).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("fr")) {
            findViewById(2131362030).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("ru")) {
            findViewById(2131362062).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("es")) {
            findViewById(2131362025).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("es US")) {
            findViewById(2131362026).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("hi")) {
            findViewById(2131362041).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("pt")) {
            findViewById(2131362058).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("in")) {
            findViewById(2131362042).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("th")) {
            findViewById(2131362089).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("ko")) {
            findViewById(2131362047).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("ar")) {
            findViewById(2131361991).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("tr")) {
            findViewById(2131362090).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("it")) {
            findViewById(2131362043).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("ms")) {
            findViewById(2131362054).setSelected(true);
        } else if (languageCode.equalsIgnoreCase("bn")) {
            findViewById(2131362004).setSelected(true);
        }
    }

    /**
     * Caches the containers and buttons used elsewhere and attaches clickListener to back, confirm
     * and each option. It must run after setContentView and before updateSelection or
     * adjustLayoutForOrientation, which use these fields.
     */
    public void bindViews() {
        this.contentFrame = findViewById(2131363181);
        this.contentLayout = findViewById(2131363174);
        this.backButton = findViewById(2131361994);
        this.backButton.setOnClickListener(clickListener);
        this.secondaryPanel = findViewById(2131363180);
        this.confirmButton = findViewById(2131362021);
        this.confirmButton.setOnClickListener(clickListener);
        RelativeLayout systemButton = findViewById(2131362020);
        RelativeLayout englishButton = findViewById(2131362022);
        RelativeLayout vietnameseButton = findViewById(2131362094);
        RelativeLayout japanButton = findViewById(2131362046);
        RelativeLayout germanButton = findViewById(2131362019);
        RelativeLayout chinaButton = findViewById(2131362097);
        RelativeLayout chinaTraditionalButton = findViewById(2131362098);
        RelativeLayout frenchButton = findViewById(2131362030);
        RelativeLayout russianButton = findViewById(2131362062);
        RelativeLayout spanishButton = findViewById(2131362025);
        RelativeLayout spanishUsButton = findViewById(2131362026);
        RelativeLayout hindiButton = findViewById(2131362041);
        RelativeLayout portugueseButton = findViewById(2131362058);
        RelativeLayout indonesiaButton = findViewById(2131362042);
        RelativeLayout thaiButton = findViewById(2131362089);
        RelativeLayout koreanButton = findViewById(2131362047);
        RelativeLayout arabicButton = findViewById(2131361991);
        RelativeLayout turkeyButton = findViewById(2131362090);
        RelativeLayout italianButton = findViewById(2131362043);
        RelativeLayout malayButton = findViewById(2131362054);
        RelativeLayout bengalButton = findViewById(2131362004);
        systemButton.setOnClickListener(clickListener);
        englishButton.setOnClickListener(clickListener);
        vietnameseButton.setOnClickListener(clickListener);
        japanButton.setOnClickListener(clickListener);
        germanButton.setOnClickListener(clickListener);
        chinaButton.setOnClickListener(clickListener);
        chinaTraditionalButton.setOnClickListener(clickListener);
        frenchButton.setOnClickListener(clickListener);
        russianButton.setOnClickListener(clickListener);
        spanishButton.setOnClickListener(clickListener);
        spanishUsButton.setOnClickListener(clickListener);
        hindiButton.setOnClickListener(clickListener);
        portugueseButton.setOnClickListener(clickListener);
        indonesiaButton.setOnClickListener(clickListener);
        thaiButton.setOnClickListener(clickListener);
        koreanButton.setOnClickListener(clickListener);
        arabicButton.setOnClickListener(clickListener);
        turkeyButton.setOnClickListener(clickListener);
        italianButton.setOnClickListener(clickListener);
        malayButton.setOnClickListener(clickListener);
        bengalButton.setOnClickListener(clickListener);
    }

    /**
     * In first-run mode, both the system back action and the back button are swallowed, so confirm
     * is the only way out.
     */
    @Override
    public void onBackPressed() {
        if (this.firstLanguage) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reapplies the side-or-bottom arrangement when the orientation changes without the activity
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    /**
     * The order of calls matters. prefs and firstLanguage are set before anything reads them, and
     * applyStoredLocale runs before text styling and selection so that views reflect the resolved
     * locale. bindViews comes before the calls that touch its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558438);

        prefs = new ChargeDatabase(this.getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.firstLanguage = extras.getBoolean("EXTRA_SETTING_FIRST_LANGUAGE", false);
        }

        initAds();
        applyStoredLocale();
        bindViews();
        styleSystemBars();
        initTextStyles();
        adjustLayoutForOrientation();
        // Seeds selectedLanguage with the stored code, so confirming without a tap saves that
        // value unchanged.
        selectedLanguage = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        updateSelection(this.selectedLanguage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Reapplies the locale only when the lowercased code differs from the stored value, then
     * always writes the code. The code is lowercased but the stored value is not, so "zh CN"
     * becomes "zh cn" and differs from a stored "zh CN"; two-part codes are therefore reapplied on
     * every save.
     */
    public void saveLanguage(String language) {
        String storedLanguage = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (!language.toLowerCase().equals(storedLanguage)) {
            applyLocale(language);
        }
        prefs.setStaticString("KEY_LANGUAGE_LOCATION", language);
    }

    /**
     * Tints the status bar and the navigation bar with the same color resource.
     */
    public void styleSystemBars() {
        SystemUtils.tintStatusBar(this.getWindow(), this.getResources().getColor(2131099736));
        this.getWindow().setNavigationBarColor(this.getResources().getColor(2131099736));
    }

    /**
     * Looks up the ad view on the first call and starts loading. Exceptions are printed and
     * swallowed; if the lookup succeeded, nativeAdsView stays set, so later calls do not load
     * again.
     */
    public void loadNativeAd() {
        try {
            if (this.nativeAdsView == null) {
                nativeAdsView = findViewById(2131362105);
                nativeAdsView.loadAds(logTag, true, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Portrait: contentFrame spans the width at the bottom, and contentLayout fills the space
     * above it. Landscape: contentFrame sits at the end side with a width equal to the display
     * height, and contentLayout fills the space before it.
     */
    public void adjustLayoutForOrientation() {
        try {
            boolean isLandscape = this.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

            // For example, a landscape display of 2400 by 1080 pixels reports heightPixels as
            // 1080, so the frame is 1080 px wide and as tall as its parent.
            int displayHeight = displayMetrics.heightPixels;
            RelativeLayout.LayoutParams contentFrameParams = (RelativeLayout.LayoutParams) this.contentFrame.getLayoutParams();

            // Landscape: frame sits at the end side; portrait: at the bottom
            if (isLandscape) {
                contentFrameParams.width = displayHeight;
                contentFrameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // The opposite rule is removed each time, so switching orientation back and forth
                // never leaves both rules on the frame.
                contentFrameParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentFrameParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                contentFrameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentFrameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentFrameParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                contentFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            this.contentFrame.setLayoutParams(contentFrameParams);

            RelativeLayout.LayoutParams primaryLayout = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
            primaryLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            primaryLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // START_OF and ABOVE are swapped the same way, so contentLayout is placed against the
            // frame in only one direction.
            if (isLandscape) {
                primaryLayout.removeRule(RelativeLayout.ABOVE);
                primaryLayout.addRule(RelativeLayout.START_OF, this.contentFrame.getId());
            } else {
                primaryLayout.removeRule(RelativeLayout.START_OF);
                primaryLayout.addRule(RelativeLayout.ABOVE, this.contentFrame.getId());
            }

            this.contentLayout.setLayoutParams(primaryLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
