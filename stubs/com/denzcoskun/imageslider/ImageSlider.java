// Stand-in for denzcoskun's ImageSlider (not served): it shows its images side by side in a
// horizontal scroll, each the slider's width, scaled as the list asks.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

/**
 * A plain scrolling row with no paging, dot indicators or auto-cycling, all of which the library's
 * slider has.
 */
public class ImageSlider extends HorizontalScrollView {
    private final LinearLayout row;

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setImageList(List<SlideModel> images, ScaleTypes scaleType) {
        row.removeAllViews();
        int width = getLayoutParams() != null && getLayoutParams().width > 0
                ? getLayoutParams().width : getResources().getDisplayMetrics().widthPixels;
        for (SlideModel item : images) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(item.getImagePath());
            ScaleTypes type = item.getScaleType() != null ? item.getScaleType() : scaleType;
            image.setScaleType(type == ScaleTypes.FIT ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
