/*
 * Receives the stored histories as raw lists, together with the shared low/high pairs and the
 * temperature unit choice, in a single call.
 */
package chart;

import java.util.ArrayList;

/**
 * A chart page that takes the stored temperature, voltage and current histories, with the three
 * low/high pairs the monitor shares across them.
 */
public interface ChartUpdateListener {
    void onChartDataLoaded(boolean useCelsius, float minAll, float maxAll, float minEarlierHalf, float maxEarlierHalf,
                           float minLaterHalf, float maxLaterHalf, ArrayList temperatures, ArrayList voltages, ArrayList currents);
}
