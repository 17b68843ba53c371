/*
 * Abstract three-page onboarding screen whose finishing action is supplied by subclasses through
 * onDoneClicked. Remote Config chooses the layout and whether the last page offers a done or a
 * skip button, and both buttons end in onDoneClicked. A banner and a native ad are loaded at
 * creation. A click on the native ad sets a pending flag, which onResume turns into a done click
 * when the user returns. Swiping is disabled at first, so the pager advances only through the next
 * button until the last page, where swiping is enabled and next is hidden.
 */
package com.ads.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.customview.NonSwipeableViewPager;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import config.PrefsHelper;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

import ads.AdCallback;
import ads.AdManager;

public abstract class GuideLineActivity extends BaseActivity {
    /**
     * Counts native ad clicks for the life of this activity and supplies the suffix of the logged
     * event name.
     */
    private int clickCount = 0;
    /**
     * Mirrors the pager position. onPageSelected sets it, and the next button increments it before
     * the pager moves.
     */
    private int currentPage = 0;
    /**
     * Hidden until the last page. The skip button forwards to it, so every exit path runs the same
     * listener.
     */
    private TextView doneButton;

    private DotsIndicator dots;
    private RelativeLayout nextBtn;
    // Set when a native ad is clicked; the done action runs once the user returns
    private boolean pendingDoneClick = false;
    private TextView skipButton;
    /**
     * On the last page the top bar is shown and the bottom bar is invisible; on the other pages
     * the top bar is gone and the bottom bar is visible.
     */
    private android.widget.RelativeLayout subLyBottom;
    private android.widget.RelativeLayout subLyTop;
    private NonSwipeableViewPager viewPager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        prepareWindow();
        // Whichever layout is chosen must contain every view id looked up below, or findViewById
        // returns null and later calls on those fields throw.
        if (FirebaseRemoteConfig.getInstance().getBoolean("GuideLineActivity_layout_top")) {
            setContentView(R.layout.activity_guide_line_top);
        } else {
            setContentView(R.layout.activity_guide_line);
        }
        AdManager.getInstance().loadBanner(this, "GuideLineActivity", null, (android.widget.RelativeLayout) findViewById(R.id.guide_banner_container));
        // The native ad margin comes from the "margin_native_distance" preference.
        AdManager.getInstance().loadNative(this, "GuideLineActivityNative", null, null, PrefsHelper.getInt("margin_native_distance"), new AdCallback() {
            @Override
            public void onAdClicked() {
                // The done action is not run here but deferred to onResume, after the user comes
                // back from the ad.
                GuideLineActivity.this.pendingDoneClick = true;
                GuideLineActivity guideLineActivity = GuideLineActivity.this;
                guideLineActivity.clickCount = guideLineActivity.clickCount + 1;
                // For example, the third click logs "GuideLineActivity_Click_Ads_3".
                AdManager.getInstance().logEvent("GuideLineActivity_Click_Ads_" + GuideLineActivity.this.clickCount);
            }
        });
        this.doneButton = (TextView) findViewById(R.id.guide_done_button);
        this.skipButton = (TextView) findViewById(R.id.guide_skip_button);
        this.nextBtn = (RelativeLayout) findViewById(R.id.guide_next_button);
        this.subLyTop = (android.widget.RelativeLayout) findViewById(R.id.guide_sub_top);
        this.subLyBottom = (android.widget.RelativeLayout) findViewById(R.id.guide_sub_bottom);
        this.dots = (DotsIndicator) findViewById(R.id.guide_dots);
        NonSwipeableViewPager nonSwipeableViewPager = (NonSwipeableViewPager) findViewById(R.id.guide_view_pager);
        this.viewPager = nonSwipeableViewPager;
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(this);
        nonSwipeableViewPager.setAdapter(guidePagerAdapter);
        this.dots.setViewPager(this.viewPager);
        // Swiping is turned on only when page 2 is selected, and this code never turns it back
        // off.
        this.viewPager.setSwipeEnabled(false);
        // onPageSelected is not called for the initial page 0, so the starting visibilities are
        // set here.
        this.doneButton.setVisibility(View.GONE);
        this.skipButton.setVisibility(View.GONE);
        this.subLyTop.setVisibility(View.GONE);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                GuideLineActivity.this.currentPage = position;
                // Position 2 is the last page, because the adapter has exactly three.
                if (position == 2) {
                    GuideLineActivity.this.viewPager.setSwipeEnabled(true);
                    // The Remote Config flag chooses which of the two buttons appears; both lead
                    // to onDoneClicked.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("guideline_show_button_full")) {
                        GuideLineActivity.this.doneButton.setVisibility(View.VISIBLE);
                        GuideLineActivity.this.skipButton.setVisibility(View.GONE);
                    } else {
                        GuideLineActivity.this.doneButton.setVisibility(View.GONE);
                        GuideLineActivity.this.skipButton.setVisibility(View.VISIBLE);
                    }
                    GuideLineActivity.this.nextBtn.setVisibility(View.GONE);
                    GuideLineActivity.this.subLyTop.setVisibility(View.VISIBLE);
                    // INVISIBLE, unlike GONE, keeps the bottom bar's space in the layout.
                    GuideLineActivity.this.subLyBottom.setVisibility(View.INVISIBLE);
                    return;
                }
                GuideLineActivity.this.doneButton.setVisibility(View.GONE);
                GuideLineActivity.this.skipButton.setVisibility(View.GONE);
                GuideLineActivity.this.nextBtn.setVisibility(View.VISIBLE);
                GuideLineActivity.this.subLyTop.setVisibility(View.GONE);
                GuideLineActivity.this.subLyBottom.setVisibility(View.VISIBLE);
            }
        });
        this.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page next does nothing, and it is hidden there anyway.
                int page = GuideLineActivity.this.currentPage;
                if (page < 2) {
                    // currentPage is advanced at once; onPageSelected later writes the same value.
                    // For example, a click on page 0 sets it to 1, and the posted runnable
                    // smooth-scrolls to item 1.
                    GuideLineActivity.this.currentPage = page + 1;
                    // Posting defers the page change to the pager's message queue, and currentPage
                    // is read when the runnable runs.
                    GuideLineActivity.this.viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            GuideLineActivity.this.viewPager.setCurrentItem(GuideLineActivity.this.currentPage, true);
                        }
                    });
                }
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideLineActivity.this.onDoneClicked();
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip forwards to done so that the logic lives in one listener.
                GuideLineActivity.this.doneButton.performClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the click so that a later resume does not repeat it.
        // performClick runs the listener even while the done button is GONE, so an ad click on any
        // page leads to onDoneClicked on return.
        if (this.pendingDoneClick) {
            this.pendingDoneClick = false;
            try {
                // Any exception thrown by the done action here is swallowed.
                this.doneButton.performClick();
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Called from the done button, the skip button through done, and onResume after a native ad
     * click.
     */
    protected abstract void onDoneClicked();

    /**
     * Inflates a new view for each position without recycling, and uses the outer activity for
     * Glide and string lookups.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private Context context;

        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object returned by instantiateItem is the page view itself, which is why it
            // can be removed directly and why isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three; the position == 2 checks in the activity depend on this count.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated unattached and then added here, because PagerAdapter expects
            // instantiateItem to add the page to the container.
            View page = LayoutInflater.from(this.context).inflate(R.layout.item_guide_line_page, container, false);
            container.addView(page);
            ImageView imageView = (ImageView) page.findViewById(R.id.guide_image);
            android.widget.TextView textView = (TextView) page.findViewById(R.id.guide_text);
            // A position outside 0 to 2 would keep the layout's default image and text, but
            // getCount keeps positions in range.
            if (position == 0) {
                Glide.with(GuideLineActivity.this).load(R.drawable.guide_page_one).into(imageView);
                textView.setText(GuideLineActivity.this.getString(R.string.guide_page_one_text));
            } else if (position == 1) {
                Glide.with(GuideLineActivity.this).load(R.drawable.guide_page_two).into(imageView);
                textView.setText(GuideLineActivity.this.getString(R.string.guide_page_two_text));
            } else if (position == 2) {
                Glide.with(GuideLineActivity.this).load(R.drawable.guide_page_three).into(imageView);
                textView.setText(GuideLineActivity.this.getString(R.string.guide_page_three_text));
            }
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
