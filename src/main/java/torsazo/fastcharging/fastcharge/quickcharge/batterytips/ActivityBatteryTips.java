/*
 * Builds a screen of battery-care tips: a RecyclerView filled with a fixed list of section headers
 * and tips, a close button, custom fonts on two text views, tinted system bars, and a banner ad
 * unless the user is ad-free. onCreate runs these steps in order after inflating the layout, so
 * every findViewById lookup resolves. It also creates the FontProvider that both applyTextFonts
 * and the tip adapter share.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batterytips;

import base.BaseActivity;

import ads.AdManager;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import tips.TipAdapter;
import tips.TipItem;

import app.device.FontProvider;
import app.device.SystemUtils;
import util.BatteryUtils;

public class ActivityBatteryTips extends BaseActivity {
    /**
     * Created in onCreate before any method that reads it. It is shared with the adapter so the
     * tip rows use the same fonts as the rest of the screen.
     */
    private FontProvider fontProvider;

    /**
     * Takes the clicked View only so it fits the click-listener lambda; the view itself is
     * ignored.
     */
    private void closeActivity(View view) {
        finish();
    }

    /**
     * Only these two text views are styled here, while the rows inside the list get their fonts
     * through the adapter.
     */
    public void applyTextFonts() {
        fontProvider.applyFont((TextView) findViewById(2131363129));
        fontProvider.applyFont((TextView) findViewById(2131363130));
    }

    /**
     * The list order is the on-screen order: each header entry is followed by the tips of its
     * section. fontProvider must already be set, since the adapter is given it.
     */
    public void setupTipList() {
        ((FrameLayout) findViewById(2131361974)).setOnClickListener(view -> closeActivity(view));
        // Without a layout manager the RecyclerView would lay out no rows.
        RecyclerView recyclerView = findViewById(2131362935);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Section headers carry only a title; tips carry a title and a text.
        List<TipItem> arrayList = new ArrayList<>();
        // The list holds 41 entries: 10 headers, each followed by two to six tips, for 31 tips in
        // all. Headers always pass 0 as the second argument, while tips use 0, 1 or 2.
        arrayList.add(new TipItem(getString(R.text.tips_header_charging), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952296), getString(2131952297)));
        arrayList.add(new TipItem(null, 0, getString(2131952298), getString(2131952299)));
        arrayList.add(new TipItem(null, 1, getString(R.text.tips_title_charger), getString(R.text.tips_text_charger)));
        arrayList.add(new TipItem(getString(R.text.tips_header_heat), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952303), getString(2131952304)));
        arrayList.add(new TipItem(null, 0, getString(2131952305), getString(2131952306)));
        arrayList.add(new TipItem(null, 1, getString(2131952307), getString(R.text.tips_text_rest)));
        arrayList.add(new TipItem(getString(2131952316), 0, null, null));
        arrayList.add(new TipItem(null, 0, getString(2131952310), getString(2131952311)));
        arrayList.add(new TipItem(null, 1, getString(2131952312), getString(2131952313)));
        arrayList.add(new TipItem(null, 0, getString(2131952314), getString(2131952315)));
        arrayList.add(new TipItem(getString(2131952321), 0, null, null));
        arrayList.add(new TipItem(null, 0, getString(2131952317), getString(2131952318)));
        arrayList.add(new TipItem(null, 1, getString(2131952319), getString(2131952320)));
        arrayList.add(new TipItem(getString(2131952326), 0, null, null));
        arrayList.add(new TipItem(null, 2, getString(2131952322), getString(2131952323)));
        arrayList.add(new TipItem(null, 1, getString(2131952324), getString(2131952325)));
        arrayList.add(new TipItem(getString(2131952333), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952327), getString(2131952328)));
        arrayList.add(new TipItem(null, 0, getString(2131952329), getString(2131952330)));
        arrayList.add(new TipItem(null, 1, getString(2131952331), getString(2131952332)));
        arrayList.add(new TipItem(getString(2131952346), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952334), getString(2131952335)));
        arrayList.add(new TipItem(null, 1, getString(2131952336), getString(2131952337)));
        arrayList.add(new TipItem(null, 1, getString(2131952338), getString(2131952339)));
        arrayList.add(new TipItem(null, 1, getString(2131952340), getString(2131952341)));
        arrayList.add(new TipItem(null, 1, getString(2131952342), getString(2131952343)));
        arrayList.add(new TipItem(null, 1, getString(2131952344), getString(2131952345)));
        arrayList.add(new TipItem(getString(2131952355), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952347), getString(2131952348)));
        arrayList.add(new TipItem(null, 0, getString(2131952349), getString(2131952350)));
        arrayList.add(new TipItem(null, 2, getString(2131952351), getString(2131952352)));
        arrayList.add(new TipItem(null, 1, getString(2131952353), getString(2131952354)));
        arrayList.add(new TipItem(getString(2131952362), 0, null, null));
        arrayList.add(new TipItem(null, 2, getString(2131952356), getString(2131952357)));
        arrayList.add(new TipItem(null, 2, getString(2131952358), getString(2131952359)));
        arrayList.add(new TipItem(null, 2, getString(2131952360), getString(2131952361)));
        arrayList.add(new TipItem(getString(2131952295), 0, null, null));
        arrayList.add(new TipItem(null, 1, getString(2131952291), getString(2131952292)));
        arrayList.add(new TipItem(null, 2, getString(2131952293), getString(2131952294)));
        // The adapter is attached only after the list is complete, so the initial rows need no
        // change notification.
        recyclerView.setAdapter(new TipAdapter(arrayList, this.fontProvider));
    }

    /**
     * The ad-free check decides between hiding the container and asking the ad manager to load a
     * banner into it under the "BatteryTips" label.
     */
    public void loadBannerAd() {
        if (BatteryUtils.isAdFree(this)) {
            // The empty ad container takes up no space when ads are removed.
            findViewById(2131362154).setVisibility(View.GONE);
        } else {
            AdManager.getInstance().loadBanner(this, "BatteryTips", null, findViewById(2131362154));
        }
    }

    public void applyWindowColors() {
        // The status bar and navigation bar get the same color resource, so both system bars
        // match.
        SystemUtils.tintStatusBar(getWindow(), ContextCompat.getColor(this, 2131099765));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, 2131099765));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_battery_tips);
        this.fontProvider = new FontProvider(this);
        // Window colors come first, then the list, the fonts and finally the banner ad.
        // setupTipList and applyTextFonts both depend on fontProvider being assigned on the line
        // above.
        applyWindowColors();
        setupTipList();
        applyTextFonts();
        loadBannerAd();
    }
}
