/*
 * Guide page whose layout depends on the "guideline_bottom_layout" preference and whose text view
 * types only while the screen is resumed.
 */
package com.ads.control.activity;

import config.PrefsHelper;

import android.os.Bundle;

import com.ads.control.customview.TypedTextView;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

public class GuideLineActivity4 extends BaseActivity {
    private TypedTextView guideline;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (PrefsHelper.getBoolean("guideline_bottom_layout")) {
            setContentView(R.layout.activity_guide_page_bottom);
        } else {
            setContentView(R.layout.activity_guide_page);
        }
        this.guideline = (TypedTextView) findViewById(R.id.guide_text);
    }

    /**
     * Paired with onResume: typing stops whenever the screen leaves the foreground and restarts
     * when it returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.guideline.setTypingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.guideline.setTypingEnabled(true);
    }
}
