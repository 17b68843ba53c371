/*
 * Applies a custom font and a preference-scaled text size to a material-library button, using the
 * CustomView layout attributes. The constructor first reads the font name and loads a TTF from the
 * assets fonts folder, or a default font named by a string resource. It then reads the text size
 * and, only when that size is positive, rescales it through setScaledTextSize and applies it in
 * pixels. A failed font load is logged and the inherited typeface stays.
 */
package com.ads.control.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.rey.material.widget.Button;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import config.PrefsHelper;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.DimensionUtils;

public class CustomButton extends Button {

    private int customTextSize = -1;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttr(context, attrs);
        applyTextSizeAttr(context, attrs);
    }

    private void applyFontAttr(Context context, AttributeSet attrs) {
        // Each helper obtains its own TypedArray and recycles it after reading, because styled
        // attribute arrays are pooled and must be returned.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        String fontName = attributes.getString(R.styleable.CustomView_fontName);
        loadTypeface(context, fontName);
        attributes.recycle();
    }

    private void applyTextSizeAttr(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        int textSize = attributes.getDimensionPixelSize(
                R.styleable.CustomView_textSize, 0);
        // A missing or zero textSize attribute reads as 0, so the size set by the base class is
        // kept.
        if (textSize > 0) {
            customTextSize = textSize;
            setScaledTextSize(context, textSize);
        }

        attributes.recycle();
    }

    public void setScaledTextSize(Context context, int textSize) {
        try {
            // Removes 3dp and adds (setting + 1) dp, so a setting of 2 leaves the size unchanged.
            // For example, at 2px per dp, 40px with setting 4 gives 40 - 6 + 10 = 44px.
            int fontSizeSetting = PrefsHelper.getInt("font_setting_size");
            textSize = textSize
                    - DimensionUtils.dpToPx(context, 3.0F)
                    + DimensionUtils.dpToPx(context, fontSizeSetting + 1);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } catch (Exception e) {
            // If reading the preference throws, a setting of 3 is assumed, which adds a net 1dp.
            textSize = textSize
                    - DimensionUtils.dpToPx(context, 3.0F)
                    + DimensionUtils.dpToPx(context, 4.0F);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * try to load font from assets.
     *
     * @param fontname The name of the font
     */
    public boolean loadTypeface(Context context, String fontname) {
        Typeface typeface;
        try {
            // A null name, as when the fontName attribute is absent, falls back to the default
            // font string.
            if (fontname == null) {
                fontname = context.getString(R.string.custom_view_default_font);
            }
            String fontFile = "fonts/" + fontname + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
        } catch (Exception e) {
            // Returning false here skips setTypeface, so the view keeps its current typeface.
            Log.e("TextView", "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
