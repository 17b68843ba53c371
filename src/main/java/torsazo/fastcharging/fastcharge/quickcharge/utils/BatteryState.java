/*
 * A mutable static shared by every reader, holding 0 until first written.
 */
package torsazo.fastcharging.fastcharge.quickcharge.utils;

/**
 * The battery's design capacity in mAh, read once by the older main screen. The other readings of
 * the latest battery broadcast live in AppConstants.
 */
public class BatteryState {
    public static double capacity;
}
