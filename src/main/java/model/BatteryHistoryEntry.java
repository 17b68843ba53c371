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
}
