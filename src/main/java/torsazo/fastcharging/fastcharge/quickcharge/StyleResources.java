package torsazo.fastcharging.fastcharge.quickcharge;

/**
 * The attribute sets the older views read.
 */
public final class StyleResources {
    /**
     * NativeAdView: index 0 picks its theme, 1 the dark card and anything else the light one.
     */
    public static final int[] NativeAdView = R.styleable.attrIdSet128;
}
