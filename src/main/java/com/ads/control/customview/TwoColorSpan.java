/*
 * A text span that paints its characters with a horizontal two-color gradient instead of one solid
 * color. The gradient spans the measured width of the given string.
 */
package com.ads.control.customview;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Colors its text with a left-to-right gradient from startColor to endColor, across the width of
 * the given text.
 */
public class TwoColorSpan extends CharacterStyle implements UpdateAppearance {
    private final String text;
    private final int startColor;
    private final int endColor;

    public TwoColorSpan(String text, int startColor, int endColor) {
        this.text = text;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Sets the plain color first, then the shader, which then decides how the text is drawn.
        paint.setColor(startColor);
        // The width is measured with this paint, so it follows the current text size and typeface.
        // Text drawn at 120 px wide gives a gradient from x = 0 to x = 120.
        float width = paint.measureText(text);
        // CLAMP keeps endColor for anything drawn beyond the measured width, so longer text does
        // not repeat the gradient.
        paint.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
    }
}
