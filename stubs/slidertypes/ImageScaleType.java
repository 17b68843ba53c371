// Stand-in for the ImageSlider library's scale types (not served), under the name its caller uses.
package slidertypes;

public enum ImageScaleType {
    FIT
}
