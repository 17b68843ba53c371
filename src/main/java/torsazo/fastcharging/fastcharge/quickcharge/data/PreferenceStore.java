package torsazo.fastcharging.fastcharge.quickcharge.data;

import android.content.Context;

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

    public long getLong(String key) {
        return getStaticLong(key);
    }

    public void putLong(String key, long value) {
        setStaticLong(key, value);
    }
}
