/*
 * Robolectric test that CustomTextView and CustomButton, built from the same attributes, load the
 * named asset font and take their text size from the textSize attribute adjusted by the stored
 * font_setting_size.
 */
package com.ads.control.customview;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAssetFontIsSetAndTheSizeFollowsTheFontSetting() {
        app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE).edit().putInt("font_setting_size", 4).commit();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "Product-Sans-Bold")
                .addAttribute(R.attr.textSize, "20dp")
                .build();
        float density = app.getResources().getDisplayMetrics().density;
        // 20dp, less 3dp, plus (setting + 1)dp: 22dp
        float expected = Math.round(20 * density) - (int) (3 * density + 0.5f) + (int) (5 * density + 0.5f);

        for (TextView view : new TextView[]{new CustomTextView(app, attrs), new CustomButton(app, attrs)}) {
            assertEquals(expected, view.getTextSize(), 0.01f);
            // Only checks that a typeface other than the default was applied, not which font it
            // is.
            assertNotEquals(Typeface.DEFAULT, view.getTypeface());
        }
    }
}
