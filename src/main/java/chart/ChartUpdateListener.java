package chart;

import java.util.ArrayList;

/**
 * A chart page that takes the stored temperature, voltage and current histories, with the three
 * low/high pairs the monitor shares across them.
 */
public interface ChartUpdateListener {
    void onChartDataLoaded(boolean useCelsius, float minFirst, float maxFirst, float minSecond, float maxSecond,
                           float minThird, float maxThird, ArrayList temperatures, ArrayList voltages, ArrayList currents);
}
