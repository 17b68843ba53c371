package com.ads.control.activity;

import config.PrefsHelper;

import android.os.Bundle;
import android.widget.ImageView;

import com.ads.control.customview.TypedTextView;

import x.IdRes;
import x.LayoutRes;

import base.BaseActivity;

public class GuideLineActivity1 extends BaseActivity {
    private TypedTextView guideline;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The stored preference picks between the two layouts, and both must hold the views looked
        // up below.
        if (PrefsHelper.getBoolean("guideline_bottom_layout")) {
            setContentView(LayoutRes.d);
        } else {
            setContentView(LayoutRes.e);
        }
        ImageView imageView = (ImageView) findViewById(IdRes.w);
        this.guideline = (TypedTextView) findViewById(IdRes.t0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Typing is paused whenever the screen leaves the foreground and turned back on in
        // onResume.
        this.guideline.setTypingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.guideline.setTypingEnabled(true);
    }
}
