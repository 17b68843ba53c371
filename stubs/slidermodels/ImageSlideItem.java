// Stand-in for the ImageSlider library's slide model (not served), under the name its caller uses:
// one drawable and how it is scaled.
package slidermodels;

import slidertypes.ImageScaleType;

public class ImageSlideItem {
    private final int imageRes;
    private final ImageScaleType scaleType;

    public ImageSlideItem(int imageRes, ImageScaleType scaleType) {
        this.imageRes = imageRes;
        this.scaleType = scaleType;
    }

    public int getImageRes() {
        return imageRes;
    }

    public ImageScaleType getScaleType() {
        return scaleType;
    }
}
