/*
 * Loads three typefaces from the app assets once and applies them to TextViews. Most apply methods
 * are aliases that delegate to either applyBoldTypeface or applyCondensedTypeface, so changing
 * those two restyles every caller.
 */
package app.device;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontProvider {

    private final Typeface robotoCondensedTypeface;
    private final Typeface boldTypeface;
    private final Typeface productSansRegularTypeface;

    /**
     * createFromAsset throws if a font file is missing, so construction fails instead of yielding
     * a partly filled provider.
     */
    public FontProvider(Context context) {
        robotoCondensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Bold.ttf");
        productSansRegularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Product-Sans-Regular.ttf");
    }

    /**
     * robotoCondensedTypeface is only reachable here; no apply method sets it on a view.
     */
    public Typeface getRegularTypeface() {
        return robotoCondensedTypeface;
    }

    public void applyBoldTypeface(TextView textView) {
        textView.setTypeface(boldTypeface);
    }

    /**
     * Sets productSansRegularTypeface, the same face that getTypeface returns.
     */
    public void applyCondensedTypeface(TextView textView) {
        textView.setTypeface(productSansRegularTypeface);
    }

    // The names the older screens call: their text faces are the condensed one, their figures
    // and headings the bold one.
    public void applyRegularFont(TextView textView) {
        applyCondensedTypeface(textView);
    }

    public void applyDefaultFont(TextView textView) {
        applyCondensedTypeface(textView);
    }

    public void applyFont(TextView textView) {
        applyCondensedTypeface(textView);
    }

    public void style(TextView textView) {
        applyCondensedTypeface(textView);
    }

    public void applyLabelStyle(TextView textView) {
        applyCondensedTypeface(textView);
    }

    /**
     * The value, number, medium, display, bold and accent methods all map to the bold face.
     */
    public void applyValueStyle(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyNumberFont(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyMediumFont(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyDisplayFont(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyBoldFont(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyBold(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyAccentFont(TextView textView) {
        applyBoldTypeface(textView);
    }

    public void applyRegular(TextView textView) {
        applyCondensedTypeface(textView);
    }

    public void applyLabelFont(TextView textView) {
        applyCondensedTypeface(textView);
    }

    /**
     * Returns the face that applyCondensedTypeface and its aliases set, not the one
     * getRegularTypeface returns.
     */
    public Typeface getTypeface() {
        return productSansRegularTypeface;
    }
}
