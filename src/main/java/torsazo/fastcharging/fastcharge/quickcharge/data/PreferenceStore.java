/*
 * Adds typed get and put calls over the inherited settings-row accessors. It also has two parsers
 * for text lists stored under a key, and filtered views of the inherited charging history. Lists
 * are stored as comma-separated text and parsed again on every call. close releases the inherited
 * database.
 */
package torsazo.fastcharging.fastcharge.quickcharge.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import comparator.HistoryItemComparator;
import model.BatteryHistoryItem;

import torsazo.data.ChargeDatabase;

/**
 * Key-value access to ChargeDatabase's settings row: each key is a column of STATIC_VALUE_TABLE.
 */
public class PreferenceStore extends ChargeDatabase {

    public PreferenceStore(Context context) {
        super(context);
    }

    public boolean getBoolean(String key) {
        return getStaticBoolean(key);
    }

    public String getString(String key) {
        return getStaticString(key);
    }

    public void putString(String key, String value) {
        setStaticString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        setStaticBoolean(key, value);
    }

    public int getInt(String key) {
        return getStaticInt(key);
    }

    public void putInt(String key, int value) {
        setStaticInt(key, value);
    }

    public long getLong(String key) {
        return getStaticLong(key);
    }

    public void putLong(String key, long value) {
        setStaticLong(key, value);
    }

    /**
     * The numbers stored under the key as comma-separated text; empty when there are none.
     */
    public java.util.ArrayList<Float> getList(String key) {
        java.util.ArrayList<Float> list = new java.util.ArrayList<>();
        String text = getString(key);
        // A missing value, an empty text or the literal text NULL all give an empty list. Any
        // entry that is not a number makes Float.valueOf throw, failing the whole read; for
        // example "1.5,2" gives [1.5, 2.0].
        if (text == null || text.isEmpty() || text.equals("NULL")) return list;
        for (String item : text.split(",")) list.add(Float.valueOf(item));
        return list;
    }

    /**
     * The stored battery readings, oldest first: KEY_BATTERY_SAMPLES holds them comma-separated,
     * each as temperature;voltage;averageCurrent;currentNow.
     */
    public java.util.ArrayList<model.BatterySample> getSamples() {
        java.util.ArrayList<model.BatterySample> samples = new java.util.ArrayList<>();
        String text = getString("KEY_BATTERY_SAMPLES");
        if (text == null || text.isEmpty() || text.equals("NULL")) return samples;
        for (String item : text.split(",")) {
            // Each sample needs four semicolon-separated fields. Fewer throw
            // ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException, so one
            // bad entry fails the whole list. For example "30.5;4.1;-250;-300" gives temperature
            // 30.5, voltage 4.1 and currents -250 and -300.
            String[] fields = item.split(";");
            model.BatterySample sample = new model.BatterySample();
            sample.temperature = Float.parseFloat(fields[0]);
            sample.voltage = Float.parseFloat(fields[1]);
            sample.averageCurrent = Long.parseLong(fields[2]);
            sample.currentNow = Long.parseLong(fields[3]);
            samples.add(sample);
        }
        return samples;
    }

    /**
     * The newest sessions, at most limit, whose level rose while plugged in.
     */
    public List<BatteryHistoryItem> getChargeHistory(int limit) {
        return getSessions(limit, true);
    }

    /**
     * The newest sessions, at most limit, whose level fell although plugged in.
     */
    public List<BatteryHistoryItem> getDischargeHistory(int limit) {
        return getSessions(limit, false);
    }

    private List<BatteryHistoryItem> getSessions(int limit, boolean charged) {
        List<BatteryHistoryItem> sessions = new ArrayList<>();
        for (BatteryHistoryItem item : getChargingHistory()) {
            // A session whose level did not change counts as charged, never as discharged.
            if ((item.levelEnd >= item.levelStart) == charged) {
                sessions.add(item);
            }
        }
        // Sorting comes before cutting, so the limit keeps the first entries in the comparator's
        // order.
        Collections.sort(sessions, new HistoryItemComparator());
        // Returns a view of the sorted list. A limit above the count returns every match, and a
        // negative limit makes subList throw.
        return sessions.subList(0, Math.min(limit, sessions.size()));
    }

    public void close() {
        closeDatabase();
    }
}
