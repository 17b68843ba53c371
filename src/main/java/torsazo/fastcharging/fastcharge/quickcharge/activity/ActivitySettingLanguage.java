/*
 * Shows a list of language rows and lets the user pick the language the app uses. A tap stores a
 * language code in PreferenceStore under KEY_LANGUAGE_LOCATION, changes the process default Locale
 * and the base context's resource configuration when the code differs from the stored value, and
 * then redraws the single visible checkmark. Codes are either a bare language such as "fr" or a
 * language and a country joined by one space such as "zh CN"; "NA" means the language stored under
 * KEY_LANGUAGE_LOCATION_DEFAULT. onCreate must inflate the layout and create the store before any
 * other method runs, because each of them looks up views and most read the store.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;
import app.device.SystemUtils;
import app.device.FontProvider;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

public class ActivitySettingLanguage extends AppCompatActivity {
    /**
     * Created in onCreate; setLanguage, applyLocale and updateCheckmarks all read through it, so
     * calling them before onCreate would throw a NullPointerException.
     */
    private PreferenceStore prefs;

    /**
     * One listener is shared by every row and the back button and dispatches on the clicked view's
     * id; an id with no case does nothing. Each language case calls setLanguage before
     * updateCheckmarks because the checkmark is chosen from the value that setLanguage has just
     * stored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // "NA" is stored as-is and resolved to the saved default language only inside
                // applyLocale.
                case R.id.btn_default:
                    setLanguage("NA");
                    updateCheckmarks();
                    break;
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_en:
                    setLanguage("en");
                    updateCheckmarks();
                    break;
                case R.id.btn_vi:
                    setLanguage("vi");
                    updateCheckmarks();
                    break;
                case R.id.btn_ja:
                    setLanguage("ja");
                    updateCheckmarks();
                    break;
                case R.id.btn_de:
                    setLanguage("de");
                    updateCheckmarks();
                    break;
                case R.id.btn_zh_cn:
                    // The space matters: applyLocale splits "zh CN" into language "zh" and country
                    // "CN", which gives a different Locale from "zh TW" below.
                    setLanguage("zh CN");
                    updateCheckmarks();
                    break;
                case R.id.btn_zh_tw:
                    setLanguage("zh TW");
                    updateCheckmarks();
                    break;
                case R.id.btn_fr:
                    setLanguage("fr");
                    updateCheckmarks();
                    break;
                case R.id.btn_ru:
                    setLanguage("ru");
                    updateCheckmarks();
                    break;
                case R.id.btn_es:
                    setLanguage("es");
                    updateCheckmarks();
                    break;
                case R.id.btn_es_us:
                    // Split into "es" and "US", so this row yields a language-plus-country Locale,
                    // while the plain "es" row yields a language-only one.
                    setLanguage("es US");
                    updateCheckmarks();
                    break;
                case R.id.btn_hi:
                    setLanguage("hi");
                    updateCheckmarks();
                    break;
                case R.id.btn_pt:
                    setLanguage("pt");
                    updateCheckmarks();
                    break;
                case R.id.btn_in:
                    setLanguage("in");
                    updateCheckmarks();
                    break;
                case R.id.btn_th:
                    setLanguage("th");
                    updateCheckmarks();
                    break;
                case R.id.btn_ko:
                    setLanguage("ko");
                    updateCheckmarks();
                    break;
                case R.id.btn_tr:
                    setLanguage("tr");
                    updateCheckmarks();
                    break;
                case R.id.btn_ar:
                    setLanguage("ar");
                    updateCheckmarks();
                    break;
                case R.id.btn_it:
                    setLanguage("it");
                    updateCheckmarks();
                    break;
                case R.id.btn_ms:
                    setLanguage("ms");
                    updateCheckmarks();
                    break;
                case R.id.btn_bn:
                    setLanguage("bn");
                    updateCheckmarks();
                    break;
            }
        }
    };

    /**
     * Applies the same FontProvider to the title and to every language label. A newly added language
     * row needs its tv_ id listed here as well.
     */
    private void bindTextViews() {
        // A single instance styles all 22 views, the title and 21 row labels; this runs last in
        // onCreate, after the layout is inflated.
        FontProvider textStyler = new FontProvider(this);

        textStyler.style((TextView) findViewById(R.id.tv_title));
        textStyler.style((TextView) findViewById(R.id.tv_default));
        textStyler.style((TextView) findViewById(R.id.tv_en));
        textStyler.style((TextView) findViewById(R.id.tv_vi));
        textStyler.style((TextView) findViewById(R.id.tv_ja));
        textStyler.style((TextView) findViewById(R.id.tv_de));
        textStyler.style((TextView) findViewById(R.id.tv_zh_cn));
        textStyler.style((TextView) findViewById(R.id.tv_zh_tw));
        textStyler.style((TextView) findViewById(R.id.tv_fr));
        textStyler.style((TextView) findViewById(R.id.tv_ru));
        textStyler.style((TextView) findViewById(R.id.tv_es));
        textStyler.style((TextView) findViewById(R.id.tv_es_us));
        textStyler.style((TextView) findViewById(R.id.tv_hi));
        textStyler.style((TextView) findViewById(R.id.tv_pt));
        textStyler.style((TextView) findViewById(R.id.tv_in));
        textStyler.style((TextView) findViewById(R.id.tv_th));
        textStyler.style((TextView) findViewById(R.id.tv_ko));
        textStyler.style((TextView) findViewById(R.id.tv_tr));
        textStyler.style((TextView) findViewById(R.id.tv_ar));
        textStyler.style((TextView) findViewById(R.id.tv_it));
        textStyler.style((TextView) findViewById(R.id.tv_ms));
        textStyler.style((TextView) findViewById(R.id.tv_bn));
    }

    /**
     * Switches the locale for the given code, where "NA" means the saved default stored under
     * KEY_LANGUAGE_LOCATION_DEFAULT.
     */
    public void applyLocale(String languageCode) {
        // Read before the check, even when unused. If the store returns null for this key and the
        // code is "NA", the null reaches split and throws a NullPointerException.
        String defaultLanguage = prefs.getString("KEY_LANGUAGE_LOCATION_DEFAULT");
        // "NA" stands for the stored default language
        if (languageCode.equalsIgnoreCase("NA")) {
            languageCode = defaultLanguage;
        }

        // Worked example: "zh TW" gives ["zh", "TW"] and Locale("zh", "TW"); "fr" gives ["fr"] and
        // Locale("fr"). Any third part after another space is ignored.
        String[] items = languageCode.split(" ");


        Locale locale;
        if (items.length > 1) {
            locale = new Locale(items[0], items[1]);

        } else {
            locale = new Locale(items[0]);
        }

        // This changes the default for the whole process, not only this screen, so later
        // locale-sensitive formatting anywhere in the app also follows the new value.
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale is applied to the base context's
        // resources, so later string lookups through this context resolve in the new language.
        Configuration configuration = new Configuration();
        configuration.locale = locale;

        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        // The title and default label are set again because their text is already on screen and
        // only a new setText picks up the switched resources; the other row labels are not
        // reloaded here.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.language);

        TextView tvDefault = (TextView) findViewById(R.id.tv_default);
        tvDefault.setText(R.string.language_default);
    }

    /**
     * Applies the locale only when the code differs from the stored one, then always stores the
     * code exactly as given. The test lowercases the new code but compares it case-sensitively
     * with the stored value, so stored "en" and a tap on "en" skip applyLocale, while stored "zh
     * CN" and a tap on "zh CN" compare "zh cn" with "zh CN" and apply again; "NA" likewise becomes
     * "na" and never matches. A null stored value never matches, so the locale is applied.
     */
    public void setLanguage(String languageCode) {

        String currentLanguage = prefs.getString("KEY_LANGUAGE_LOCATION");

        if (!languageCode.toLowerCase().equals(currentLanguage)) {
            applyLocale(languageCode);
        }

        // Written after applyLocale, which reads only the default key, so the order does not
        // change which language is applied; it keeps the stored code in its original case for the
        // checks in updateCheckmarks.
        prefs.putString("KEY_LANGUAGE_LOCATION", languageCode);
    }

    /**
     * Tints every checkmark green, hides all of them, then shows the one whose code matches the
     * stored value. A stored code that matches no branch leaves every checkmark hidden, and a null
     * stored value would throw at the first equalsIgnoreCase call.
     */
    public void updateCheckmarks() {
        String language = prefs.getString("KEY_LANGUAGE_LOCATION");

        ((ImageView) findViewById(R.id.img_default)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_en)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_vi)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_ja)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_de)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_zh_cn)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_zh_tw)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_fr)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_ru)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_es)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_es_us)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_hi)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_pt)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_in)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_th)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_ko)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_ar)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_tr)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_it)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_ms)).setColorFilter(getResources().getColor(R.color.color_green));
        ((ImageView) findViewById(R.id.img_bn)).setColorFilter(getResources().getColor(R.color.color_green));

        // Everything is hidden first so the mark left over from the previous choice disappears.
        // INVISIBLE rather than GONE keeps each icon's space, so the rows do not shift as the mark
        // moves.
        findViewById(R.id.img_default).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_en).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_vi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ja).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_de).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_cn).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_tw).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_fr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ru).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es_us).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_hi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_pt).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_in).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_th).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ko).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_tr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ar).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_it).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ms).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_bn).setVisibility(View.INVISIBLE);

        // The comparison ignores case, so the "NA" written by the default button or the store's
        // seed matches here.
        if (language.equalsIgnoreCase("NA")) {
            findViewById(R.id.img_default).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("en")) {
            findViewById(R.id.img_en).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("vi")) {
            findViewById(R.id.img_vi).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ja")) {
            findViewById(R.id.img_ja).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("de")) {
            findViewById(R.id.img_de).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("zh CN")) {
            findViewById(R.id.img_zh_cn).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("zh TW")) {
            findViewById(R.id.img_zh_tw).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("fr")) {
            findViewById(R.id.img_fr).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ru")) {
            findViewById(R.id.img_ru).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("es")) {
            findViewById(R.id.img_es).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("es US")) {
            findViewById(R.id.img_es_us).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("hi")) {
            findViewById(R.id.img_hi).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("pt")) {
            findViewById(R.id.img_pt).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("in")) {
            findViewById(R.id.img_in).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("th")) {
            findViewById(R.id.img_th).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ko")) {
            findViewById(R.id.img_ko).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ar")) {
            findViewById(R.id.img_ar).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("tr")) {
            findViewById(R.id.img_tr).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("it")) {
            findViewById(R.id.img_it).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("ms")) {
            findViewById(R.id.img_ms).setVisibility(View.VISIBLE);
        } else if (language.equalsIgnoreCase("bn")) {
            findViewById(R.id.img_bn).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before any findViewById, and the store must
        // exist before updateCheckmarks reads the saved code to mark the current row.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language_list);
        prefs = new PreferenceStore(getApplicationContext());

        // Marks the row for the code saved in an earlier session; it does not call applyLocale, so
        // opening the screen does not itself change the locale.
        updateCheckmarks();
        bindButtons();
        applyWindowStyle();
        bindTextViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runtime.gc only asks the JVM to collect garbage; the VM may ignore the request, and no
        // code here depends on it.
        Runtime.getRuntime().gc();
    }

    /**
     * Every row, including the back button, gets the same clickListener. The casts expect the
     * library's FrameLayout and RelativeLayout classes, so a layout that uses other view types for
     * these ids would throw a ClassCastException here.
     */
    public void bindButtons() {
        FrameLayout btnBack = (FrameLayout) findViewById(R.id.btn_back);
        RelativeLayout btnDefault = (RelativeLayout) findViewById(R.id.btn_default);
        RelativeLayout btnEn = (RelativeLayout) findViewById(R.id.btn_en);
        RelativeLayout btnVi = (RelativeLayout) findViewById(R.id.btn_vi);
        RelativeLayout btnJa = (RelativeLayout) findViewById(R.id.btn_ja);
        RelativeLayout btnDe = (RelativeLayout) findViewById(R.id.btn_de);
        RelativeLayout btnZhCn = (RelativeLayout) findViewById(R.id.btn_zh_cn);
        RelativeLayout btnZhTw = (RelativeLayout) findViewById(R.id.btn_zh_tw);
        RelativeLayout btnFr = (RelativeLayout) findViewById(R.id.btn_fr);
        RelativeLayout btnRu = (RelativeLayout) findViewById(R.id.btn_ru);
        RelativeLayout btnEs = (RelativeLayout) findViewById(R.id.btn_es);
        RelativeLayout btnEsUs = (RelativeLayout) findViewById(R.id.btn_es_us);
        RelativeLayout btnHi = (RelativeLayout) findViewById(R.id.btn_hi);
        RelativeLayout btnPt = (RelativeLayout) findViewById(R.id.btn_pt);
        RelativeLayout btnIn = (RelativeLayout) findViewById(R.id.btn_in);
        RelativeLayout btnTh = (RelativeLayout) findViewById(R.id.btn_th);
        RelativeLayout btnKo = (RelativeLayout) findViewById(R.id.btn_ko);
        RelativeLayout btnTr = (RelativeLayout) findViewById(R.id.btn_tr);
        RelativeLayout btnAr = (RelativeLayout) findViewById(R.id.btn_ar);
        RelativeLayout btnIt = (RelativeLayout) findViewById(R.id.btn_it);
        RelativeLayout btnMs = (RelativeLayout) findViewById(R.id.btn_ms);
        RelativeLayout btnBn = (RelativeLayout) findViewById(R.id.btn_bn);


        btnBack.setOnClickListener(clickListener);
        btnDefault.setOnClickListener(clickListener);
        btnEn.setOnClickListener(clickListener);
        btnVi.setOnClickListener(clickListener);
        btnJa.setOnClickListener(clickListener);
        btnDe.setOnClickListener(clickListener);
        btnZhCn.setOnClickListener(clickListener);
        btnZhTw.setOnClickListener(clickListener);
        btnFr.setOnClickListener(clickListener);
        btnRu.setOnClickListener(clickListener);
        btnEs.setOnClickListener(clickListener);
        btnEsUs.setOnClickListener(clickListener);
        btnHi.setOnClickListener(clickListener);
        btnPt.setOnClickListener(clickListener);
        btnIn.setOnClickListener(clickListener);
        btnTh.setOnClickListener(clickListener);
        btnKo.setOnClickListener(clickListener);
        btnTr.setOnClickListener(clickListener);
        btnAr.setOnClickListener(clickListener);
        btnIt.setOnClickListener(clickListener);
        btnMs.setOnClickListener(clickListener);
        btnBn.setOnClickListener(clickListener);
    }

    /**
     * setNavigationBarColor exists only from Lollipop (API 21), which is why that call is guarded
     * by the version check while the status bar goes through SystemUtils without one. The back
     * icon is tinted white with a color filter rather than a separate drawable.
     */
    public void applyWindowStyle() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }

        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }
}
