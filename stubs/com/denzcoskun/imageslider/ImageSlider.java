// Stand-in for denzcoskun's ImageSlider (not served): it shows its images side by side in a
// horizontal scroll, each the slider's width, scaled as the list asks.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import slidermodels.ImageSlideItem;
import slidertypes.ImageScaleType;

public class ImageSlider extends HorizontalScrollView {
    private final LinearLayout row;

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setImageList(List<ImageSlideItem> images, ImageScaleType scaleType) {
        row.removeAllViews();
        int width = getLayoutParams() != null && getLayoutParams().width > 0
                ? getLayoutParams().width : getResources().getDisplayMetrics().widthPixels;
        for (ImageSlideItem item : images) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(item.getImageRes());
            ImageScaleType type = item.getScaleType() != null ? item.getScaleType() : scaleType;
            image.setScaleType(type == ImageScaleType.FIT ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
