/*
 * A battery history row: the percent at a time of day, keyed by day and a charge-state tag.
 */
package model;

/**
 * One row of BATTERY_HISTORY_TABLE: the battery percent at a time of day, under a day key and a
 * charge-state tag.
 */
public class BatteryHistoryEntry {
    public int id;
    public int day;
    public float time;
    public int percent;
    public int tag;

    /**
     * Leaves every field at 0, including id.
     */
    public BatteryHistoryEntry() {
    }

    /**
     * Sets everything but id, which stays 0.
     */
    public BatteryHistoryEntry(int day, float time, int percent, int tag) {
        this.day = day;
        this.time = time;
        this.percent = percent;
        this.tag = tag;
    }
}
