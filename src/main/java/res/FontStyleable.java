package res;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The attributes of the custom views: the asset font's name and the text size.
 */
public final class FontStyleable {
    public static final int[] CustomView = R.styleable.CustomView;
    public static final int CustomView_fontName = R.styleable.CustomView_fontName;
    public static final int CustomView_textSize = R.styleable.CustomView_textSize;
}
