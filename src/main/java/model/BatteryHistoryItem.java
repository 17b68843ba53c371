/*
 * Fields of one finished charging session, as the history screens read them.
 */
package model;

/**
 * One row of CHARGING_HISTORY_TABLE: a finished charging session.
 */
public class BatteryHistoryItem {
    public int id;
    public String chargingMode;
    /**
     * An index into the healthy, normal and overcharge labels; the detail card clamps it to 0..2.
     */
    public int chargingStatus;
    public int levelStart;
    public int levelEnd;
    public long chargingDuration;
    public long chargingDurationFull;
    public long durationOver;
    /**
     * Both the sort order and the detail title use this value.
     */
    public long timeEnd;
}
