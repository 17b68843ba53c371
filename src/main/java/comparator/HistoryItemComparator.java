/*
 * Sorts charging sessions so the most recently ended comes first.
 */
package comparator;

import java.util.Comparator;

import model.BatteryHistoryItem;

/**
 * Orders charging sessions newest first, by the time each ended.
 */
public class HistoryItemComparator implements Comparator<BatteryHistoryItem> {
    @Override
    public int compare(BatteryHistoryItem a, BatteryHistoryItem b) {
        // The arguments are swapped, giving descending order. Long.compare avoids the overflow
        // that subtracting two long times could cause.
        return Long.compare(b.timeEnd, a.timeEnd);
    }
}
