/*
 * Single guide page whose layout depends on the "guideline_bottom_layout" preference, and whose
 * text view types only while the screen is in the foreground.
 */
package com.ads.control.activity;

import config.PrefsHelper;

import android.os.Bundle;
import android.widget.ImageView;

import com.ads.control.customview.TypedTextView;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import base.BaseActivity;

public class GuideLineActivity1 extends BaseActivity {
    private TypedTextView guideline;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (PrefsHelper.getBoolean("guideline_bottom_layout")) {
            setContentView(R.layout.activity_guide_page_bottom);
        } else {
            setContentView(R.layout.activity_guide_page);
        }
        ImageView imageView = (ImageView) findViewById(R.id.guide_image);
        this.guideline = (TypedTextView) findViewById(R.id.guide_text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Typing is switched off in onPause and back on in onResume, so the effect stops whenever
        // the screen is hidden.
        this.guideline.setTypingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.guideline.setTypingEnabled(true);
    }
}
