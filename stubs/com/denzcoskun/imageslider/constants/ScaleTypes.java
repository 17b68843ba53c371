// Stand-in for the ImageSlider library's scale types (not served).
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    /**
     * Only FIT here; the library also has CENTER_CROP and CENTER_INSIDE.
     */
    FIT
}
