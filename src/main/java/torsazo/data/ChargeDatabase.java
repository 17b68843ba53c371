/*
 * Stores the app's settings and two history logs in one SQLite file. The settings are columns of a
 * single seeded row in STATIC_VALUE_TABLE. Typed getters scan that table and fall back to a
 * default, while setters update the row with _id 1. Per-day battery samples go to
 * BATTERY_HISTORY_TABLE and finished charge sessions go to CHARGING_HISTORY_TABLE. The constructor
 * first lets the helper create or upgrade the schema, then opens a second connection, held in
 * database, that the query and write methods use. After enableAsync, setters and battery-history
 * writes are queued on a serial background executor instead of running on the caller's thread.
 */
package torsazo.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import app.device.AppConstants;
import model.BatteryHistoryEntry;
import model.BatteryHistoryItem;

import java.util.ArrayList;

/**
 * Each instance holds two connections to the same file until closeDatabase: the helper's cached
 * one, opened by getReadableDatabase, and the direct one stored in database.
 */
public class ChargeDatabase extends SQLiteOpenHelper {

    // Logcat tag
    private final String logTag = "CM_AppDataBase";

    /**
     * Direct connection used by every read and write below. It stays null if the constructor's
     * open fails. In that case each getter falls into its catch and returns its default, each list
     * reader returns an empty list, and each write is dropped after printing a stack trace.
     */
    private SQLiteDatabase database;

    public ChargeDatabase(Context context) {
        // SQLiteOpenHelper runs onCreate when the file is missing and onUpgrade when the stored
        // version is lower than 2. Raising this number therefore wipes all three tables on the
        // next open.
        super(context, "charge_master_v_3.db", null, 2);

        try {
            String pathDB;
            // SDK_INT is widened to double for this comparison, so any API level of 5 or more
            // takes the dataDir branch.
            if (Build.VERSION.SDK_INT >= 4.2) {
                pathDB = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                pathDB = "/data/data/" + context.getPackageName() + "/databases/";
            }
            // Forces the helper to create or upgrade the file before the direct open. openDatabase
            // below is given no create flag, so without this call it would fail on first launch,
            // when the file does not exist yet.
            this.getReadableDatabase();
            // Opens read-write with NO_LOCALIZED_COLLATORS, so the localized collator is not set
            // up on this connection. This handle, not the helper's, serves all later queries and
            // writes.
            database = SQLiteDatabase.openDatabase(pathDB + "charge_master_v_3.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Log.i(logTag, "AppDataBase OK");
        } catch (Exception e) {
            Log.i(logTag, "Exception = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inserts the one settings row into a freshly created table, so AUTOINCREMENT gives it _id 1,
     * the row every setter targets. Several keys here, such as KEY_BATTERY_LOW_ALARM_SOUND, exist
     * only as columns added by the ALTER TABLE loop, so this must run after that loop.
     * SQLiteDatabase.insert returns -1 instead of throwing, and that result is ignored. A column
     * missing from the table would therefore leave it empty, and every getter would return its
     * default.
     */
    private void seedStaticValues(SQLiteDatabase database) {
        Log.i("CM_AppDataBase", "AppDataBase setStaticValue OK");
        ContentValues contentValues = new ContentValues();
        // Flags are stored as the text "true" or "false". getStaticBoolean treats anything other
        // than exactly "true" as false.
        contentValues.put("KEY_SHOW_ADS_SPLASH", "false");
        contentValues.put("KEY_CHARGING_MONITOR_ENABLE", "false");
        contentValues.put("KEY_CHARGING_MONITOR_STARTED", "false");
        contentValues.put("KEY_CHARGING_MONITOR_NOTIFY_SHOWED", "false");
        contentValues.put("KEY_BATTERY_LOW_NOTIFY_SHOWED", "false");
        contentValues.put("KEY_MEMORY_HIGH_NOTIFY_SHOWED", "false");
        contentValues.put("KEY_SHOW_CHARGING_HISTORY_ENABLE", "false");
        contentValues.put("KEY_TEMP_UNIT_C", "true");
        contentValues.put("KEY_SHOW_RATE_DIALOG", "false");
        contentValues.put("KEY_LANGUAGE_LOCATION_DEFAULT", "NA");
        contentValues.put("KEY_LANGUAGE_LOCATION", "NA");
        contentValues.put("KEY_SHOW_LANGUAGE_FIRST", "false");
        contentValues.put("KEY_CHARGING_MODE", "NA");
        // Times and counters start at 0. Columns such as KEY_TIME_START and KEY_STATUS_OVER are
        // declared float, so they read back as 0.0 through getStaticFloat.
        contentValues.put("KEY_TIME_START", 0);
        contentValues.put("KEY_TIME_REALLY_FULL", 0);
        contentValues.put("KEY_STATUS_HEALTHY", 0);
        contentValues.put("KEY_STATUS_NORMAL", 0);
        contentValues.put("KEY_STATUS_OVER", 0);
        contentValues.put("KEY_IS_SHOWED_CHARGING_TIP", "false");
        contentValues.put("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", "false");
        contentValues.put("KEY_SHOW_ADS_DIALOG", "false");
        contentValues.put("KEY_IS_SHOWED_NEW_FEATURE", "false");
        contentValues.put("KEY_STATIC_VALUE_FLOAT_1", 0);
        contentValues.put("KEY_STATIC_VALUE_FLOAT_2", 0);
        contentValues.put("KEY_STATIC_VALUE_FLOAT_3", 0);
        contentValues.put("KEY_STATIC_VALUE_FLOAT_4", 0);
        contentValues.put("KEY_STATIC_VALUE_FLOAT_5", 0);
        // "NULL" is ordinary four-letter text. getStaticString("KEY_STATIC_VALUE_STRING_1")
        // returns that string, not Java null.
        contentValues.put("KEY_STATIC_VALUE_STRING_1", "NULL");
        contentValues.put("KEY_STATIC_VALUE_STRING_2", "NULL");
        contentValues.put("KEY_STATIC_VALUE_STRING_3", "NULL");
        contentValues.put("KEY_STATIC_VALUE_STRING_4", "NULL");
        contentValues.put("KEY_STATIC_VALUE_STRING_5", "NULL");
        contentValues.put("KEY_STATIC_VALUE_BOOLEAN_1", "true");
        contentValues.put("KEY_STATIC_VALUE_BOOLEAN_2", "true");
        contentValues.put("KEY_STATIC_VALUE_BOOLEAN_3", "true");
        contentValues.put("KEY_STATIC_VALUE_BOOLEAN_4", "false");
        contentValues.put("KEY_STATIC_VALUE_BOOLEAN_5", "false");
        contentValues.put("KEY_SHOW_EXIT_ADS", "true");
        contentValues.put("KEY_CAN_UPDATE_BAT_TEMP", "true");
        contentValues.put("KEY_CAN_UPDATE_MEMORY_USAGE", "true");
        contentValues.put("KEY_CAN_UPDATE_CPU_INFO", "true");
        contentValues.put("KEY_SKIP_NEW_FEATURE_1", "false");
        contentValues.put("KEY_SKIP_NEW_FEATURE_2", "false");
        contentValues.put("KEY_CHECK_NEW_FEATURE", "false");
        contentValues.put("BATTERY_HISTORY_FIRST_TIME", "true");
        contentValues.put("BATTERY_HISTORY_LAST_UPDATE_TIME", 0f);
        contentValues.put("KEY_IS_REALLY_FULL", "false");
        contentValues.put("KEY_IS_CHARGING", "false");
        contentValues.put("KEY_HISTORY_LAST_CHARGING_MODE", "NA");
        contentValues.put("KEY_HISTORY_CURRENT_CHARGING_MODE", "NA");
        contentValues.put("KEY_HISTORY_TIME_START", 0);
        contentValues.put("KEY_HISTORY_TIME_REALLY_FULL", 0);
        // A start level of -1 equals what getStaticInt returns for an unknown key or a failed
        // read, so the value alone cannot tell an unset level from an error.
        contentValues.put("KEY_HISTORY_LEVEL_START_CHARGE", -1);
        contentValues.put("KEY_LEVEL_START_CHARGE", -1);
        contentValues.put("KEY_HISTORY_DURATION", 0);
        contentValues.put("KEY_HISTORY_DURATION_FULL_CHARGE", 0);
        contentValues.put("KEY_HISTORY_LEVEL_END_CHARGE", 0);
        contentValues.put("KEY_HISTORY_LAST_CHARGING_TIME", 0);
        contentValues.put("KEY_HISTORY_TIME_OVERCHARGED", 0);
        // Stores the platform's integer constant for a discharging battery, to be read back with
        // getStaticInt.
        contentValues.put("KEY_HISTORY_LAST_CHARGING_STATUS", BatteryManager.BATTERY_STATUS_DISCHARGING);
        contentValues.put("COLUMN_ANTI_THEFT_ENABLE", "false");
        contentValues.put("COLUMN_ANTI_THEFT_PASS", "pass_1234");
        contentValues.put("COLUMN_ANTI_THEFT_ALWAYS", "false");
        contentValues.put("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", "false");
        contentValues.put("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", 8);
        contentValues.put("COLUMN_ANTI_THEFT_SETTING_VOLUME", 80);
        contentValues.put("COLUMN_ANTI_THEFT_SETTING_VIBRATE", "true");
        contentValues.put("COLUMN_ANTI_THEFT_SETTING_FLASH", "true");
        contentValues.put("COLUMN_ANTI_THEFT_ALERTS_RUNNING", "false");
        contentValues.put("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", "false");
        contentValues.put("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT", 0);
        contentValues.put("KEY_FULL_CHARGING_REMINDER_ENABLE", "true");
        contentValues.put("KEY_FULL_CHARGING_REMINDED", "false");
        contentValues.put("KEY_FULL_REMINDER_VIBRATION", "true");
        contentValues.put("KEY_FULL_REMINDER_SNOOZE", "true");
        contentValues.put("KEY_FULL_REMINDER_SOUND", "true");
        contentValues.put("KEY_FULL_REMINDER_ALARM_SOUND", "Oringz");
        contentValues.put("KEY_FULL_REMINDER_ALARM_SOUND_PATH", "oringz.ogg");
        contentValues.put("KEY_FULL_REMINDER_VOLUME", 100);
        contentValues.put("KEY_BATTERY_FULL_REMIND_LEVEL", 100);
        contentValues.put("COLUMN_ANTI_THEFT_ALARM_SOUND", "Police");
        contentValues.put("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH", "police.ogg");
        contentValues.put("KEY_BATTERY_LOW_ALARM_SOUND", "Oringz");
        contentValues.put("KEY_BATTERY_TEMP_ALARM_SOUND", "Oringz");
        contentValues.put("KEY_BATTERY_PLUGIN_SOUND", "Oringz");
        contentValues.put("KEY_BATTERY_UNPLUG_SOUND", "Oringz");
        contentValues.put("KEY_CHARGING_SETTING_ENABLE_WIFI", "true");
        contentValues.put("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", "false");
        contentValues.put("KEY_CHARGING_SETTING_ENABLE_SYNC", "true");
        contentValues.put("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", 1000);
        contentValues.put("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 15);
        contentValues.put("KEY_CHARGING_SETTING_ENABLE_HAPTIC", "false");
        contentValues.put("KEY_CHARGING_SETTING_SOUND_MODE", 0);
        database.insert("STATIC_VALUE_TABLE", null, contentValues);
    }

    /**
     * Closes the direct connection first, then the helper's own through super.close(). database is
     * not reset to null, so any later call works on a closed handle, fails inside its try, and
     * returns its default or does nothing.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Removes every sample stored for one day. day is bound as text, so 5 becomes "5", which
     * SQLite matches to the integer 5 through the column's INTEGER affinity. This runs on the
     * caller's thread even after enableAsync, so it can run before inserts that are still waiting
     * on the serial executor.
     */
    public void deleteBatteryHistoryByDay(int day) {
        try {
            database.delete("BATTERY_HISTORY_TABLE", "COLUMN_BATTERY_DAY=?", new String[]{day + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every charge session row into one BatteryHistoryItem each, in whatever order SQLite
     * returns them, since no ORDER BY is given. If a column is missing, that field keeps its
     * default. On an exception, the rows read so far are still returned. An empty table or a
     * failed open gives an empty list.
     */
    public ArrayList<BatteryHistoryItem> getChargingHistory() {
        ArrayList<BatteryHistoryItem> data = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = database.query("CHARGING_HISTORY_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryHistoryItem historyItem = new BatteryHistoryItem();
                    int columnIndex = cursor.getColumnIndex("_id");
                    // getColumnIndex returns -1 for an unknown name. This check keeps a table
                    // without that column from throwing and losing the rest of the row.
                    if (columnIndex >= 0) {
                        historyItem.id = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_MODE");
                    if (columnIndex >= 0) {
                        historyItem.chargingMode = cursor.getString(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_STATUS");
                    if (columnIndex >= 0) {
                        historyItem.chargingStatus = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_LEVEL_START");
                    if (columnIndex >= 0) {
                        historyItem.levelStart = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_LEVEL_END");
                    if (columnIndex >= 0) {
                        historyItem.levelEnd = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION");
                    if (columnIndex >= 0) {
                        historyItem.chargingDuration = cursor.getLong(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE");
                    if (columnIndex >= 0) {
                        historyItem.chargingDurationFull = cursor.getLong(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION_OVER");
                    if (columnIndex >= 0) {
                        historyItem.durationOver = cursor.getLong(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_TIME_END");
                    if (columnIndex >= 0) {
                        historyItem.timeEnd = cursor.getLong(columnIndex);
                    }
                    data.add(historyItem);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            // The cursor is closed on the failure path too, so an exception part-way through the
            // loop does not leave it open.
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses the same pattern as getChargingHistory, limited to the samples of one day. The day is
     * bound as text, so 3 is sent as "3" and matches the integer that insertBatteryHistory stored.
     */
    public ArrayList<BatteryHistoryEntry> getBatteryHistoryByDay(int day) {
        ArrayList<BatteryHistoryEntry> batteryHistoryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("BATTERY_HISTORY_TABLE", null, "COLUMN_BATTERY_DAY=?", new String[]{day + ""}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryHistoryEntry batteryHistoryItem = new BatteryHistoryEntry();
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        batteryHistoryItem.id = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_BATTERY_DAY");
                    if (columnIndex >= 0){
                        batteryHistoryItem.day = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_TIME");
                    if (columnIndex >= 0){
                        // time is read with getFloat to match the column's float declaration. Any
                        // fraction written there is kept.
                        batteryHistoryItem.time = cursor.getFloat(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_PERCENT");
                    if (columnIndex >= 0) {
                        batteryHistoryItem.percent = cursor.getInt(columnIndex);
                    }
                    columnIndex = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_TAG");
                    if (columnIndex >= 0) {
                        batteryHistoryItem.tag = cursor.getInt(columnIndex);
                    }
                    batteryHistoryList.add(batteryHistoryItem);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return batteryHistoryList;
    }

    /**
     * Scans every row of the settings table and keeps the value from the last row that has the
     * column; normally only the seeded row exists. For example, "KEY_TEMP_UNIT_C", seeded as
     * "true", gives true, and an unknown key leaves result at "false". A column still NULL, such
     * as KEY_FAST_CHARGE_ENABLE before any set, makes getString yield null. equals then throws,
     * and the catch returns false.
     */
    public boolean getStaticBoolean(String key) {
        String result;
        Cursor cursor = null;
        try {
            result = "false";

            // With no selection, the key chooses a column, not a row, so every row is read on each
            // call.
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0){
                        result = cursor.getString(columnIndex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Compares the exact lowercase text, so stored values such as "TRUE" or "1" read as
            // false.
            return result.equals("true");
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Works like getStaticBoolean but returns the column as a float. A result of -1 means the key
     * is not a column, the table is empty, or the read failed, and it cannot be told apart from a
     * stored -1. For example, "KEY_FULL_REMINDER_VOLUME" gives 100.0 after seeding.
     */
    public float getStaticFloat(String key) {
        float result;
        Cursor cursor = null;
        try {
            result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getFloat(columnIndex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Same scan, returning an int. For example, "COLUMN_ANTI_THEFT_SETTING_TIME_OUT" gives 8 after
     * seeding, and "NO_SUCH_KEY" gives -1 because getColumnIndex finds no column.
     */
    public int getStaticInt(String key) {
        int result;
        Cursor cursor = null;
        try {
            result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getInt(columnIndex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Same scan, returning a long, so values too large for an int are read whole. -1 again marks
     * an unknown key, an empty table or a failed read. "KEY_HISTORY_DURATION" gives 0 after
     * seeding.
     */
    public long getStaticLong(String key) {
        long result;
        Cursor cursor = null;
        try {
            result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getLong(columnIndex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Same scan, returning the column's text. The result is null for an unknown key, an empty
     * table, a failed read, or a column still NULL. For example, "KEY_CHARGING_MODE" gives "NA"
     * after seeding.
     */
    public String getStaticString(String key) {
        String result;
        Cursor cursor = null;
        try {
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            result = null;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Appends one finished charge session row. Unlike insertBatteryHistory, it has no async branch
     * and runs on the caller's thread even after enableAsync. insert reports schema or constraint
     * errors by returning -1 instead of throwing; that result is not checked, so such a row is
     * lost without a trace.
     */
    public void insertChargingHistory(BatteryHistoryItem batteryHistoryItem) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("COLUMN_CHARGING_HISTORY_MODE", batteryHistoryItem.chargingMode);
            contentValues.put("COLUMN_CHARGING_HISTORY_STATUS", batteryHistoryItem.chargingStatus);
            contentValues.put("COLUMN_CHARGING_HISTORY_LEVEL_START", batteryHistoryItem.levelStart);
            contentValues.put("COLUMN_CHARGING_HISTORY_LEVEL_END", batteryHistoryItem.levelEnd);
            contentValues.put("COLUMN_CHARGING_HISTORY_DURATION", batteryHistoryItem.chargingDuration);
            contentValues.put("COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE", batteryHistoryItem.chargingDurationFull);
            contentValues.put("COLUMN_CHARGING_HISTORY_DURATION_OVER", batteryHistoryItem.durationOver);
            contentValues.put("COLUMN_CHARGING_HISTORY_TIME_END", batteryHistoryItem.timeEnd);
            database.insert("CHARGING_HISTORY_TABLE", null, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-way switch with no way back. Once set, setters and battery-history writes run on
     * AsyncTask.SERIAL_EXECUTOR, one at a time, so two writes land in the order they were issued.
     * Getters stay synchronous, so a read right after a set may still see the old value.
     */
    private boolean useAsync = false;
    /**
     * Writes issued before this call have already finished on the caller's thread. Only setter and
     * battery-history writes issued afterwards are queued.
     */
    public void enableAsync() {
        useAsync = true;
    }

    /**
     * Appends one sample row for its day. In async mode the ContentValues are built inside
     * doInBackground, so the entry's fields are read when the task runs, not when this method is
     * called, and a caller must not change the entry after passing it. The anonymous task holds
     * this instance until it has run.
     */
    @SuppressLint("StaticFieldLeak")
    public void insertBatteryHistory(final BatteryHistoryEntry batteryHistoryItem) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("COLUMN_BATTERY_DAY", batteryHistoryItem.day);
                        contentValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryHistoryItem.time);
                        contentValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryHistoryItem.percent);
                        contentValues.put("COLUMN_BATTERY_HISTORY_TAG", batteryHistoryItem.tag);
                        database.insert("BATTERY_HISTORY_TABLE", null, contentValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            // Synchronous path: the same insert runs on the caller's thread, and the call returns
            // only after it completes or its exception is printed.
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("COLUMN_BATTERY_DAY", batteryHistoryItem.day);
                contentValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryHistoryItem.time);
                contentValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryHistoryItem.percent);
                contentValues.put("COLUMN_BATTERY_HISTORY_TAG", batteryHistoryItem.tag);
                database.insert("BATTERY_HISTORY_TABLE", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites time and percent in every row, of any day, whose tag equals
     * AppConstants.CHARGE_STATE_FULL. The entry's id, day and tag are not used. If no row has that
     * tag, nothing changes and no row is added. As in insertBatteryHistory, the entry's fields are
     * read when the update actually runs.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBatteryHistory(final BatteryHistoryEntry batteryHistoryItem) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryHistoryItem.time);
                        contentValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryHistoryItem.percent);
                        database.update("BATTERY_HISTORY_TABLE", contentValues, "COLUMN_BATTERY_HISTORY_TAG=?", new String[]{AppConstants.CHARGE_STATE_FULL + ""});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryHistoryItem.time);
                contentValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryHistoryItem.percent);
                database.update("BATTERY_HISTORY_TABLE", contentValues, "COLUMN_BATTERY_HISTORY_TAG=?", new String[]{AppConstants.CHARGE_STATE_FULL + ""});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the file does not exist, inside the helper's transaction. Any failing
     * statement rolls back the whole schema, and the exception reaches getReadableDatabase in the
     * constructor, where it is logged.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i("CM_AppDataBase", "AppDataBase onCreate");
        // Each column name here is a key accepted by the getters and setters. A name missing from
        // both this string and addedColumns makes getters return their default and setters fail
        // with only a printed stack trace. Under SQLite's affinity rules, the declared types
        // String and long get NUMERIC affinity: text such as "true" stays text, but
        // numeric-looking text may be stored as a number. float columns get REAL affinity.
        String CreateStaticTable = "create table STATIC_VALUE_TABLE(_id integer primary key autoincrement,KEY_STATIC_VALUE_FLOAT_1 float,KEY_STATIC_VALUE_FLOAT_2 float,KEY_STATIC_VALUE_FLOAT_3 float,KEY_STATIC_VALUE_FLOAT_4 float,KEY_STATIC_VALUE_FLOAT_5 float,KEY_STATIC_VALUE_STRING_1 String,KEY_STATIC_VALUE_STRING_2 String,KEY_STATIC_VALUE_STRING_3 String,KEY_STATIC_VALUE_STRING_4 String,KEY_STATIC_VALUE_STRING_5 String,KEY_STATIC_VALUE_BOOLEAN_1 String,KEY_STATIC_VALUE_BOOLEAN_2 String,KEY_STATIC_VALUE_BOOLEAN_3 String,KEY_STATIC_VALUE_BOOLEAN_4 String,KEY_STATIC_VALUE_BOOLEAN_5 String,KEY_SHOW_ADS_DIALOG String,KEY_IS_SHOWED_CHARGING_TIP String,KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN String,KEY_IS_SHOWED_NEW_FEATURE String,BATTERY_HISTORY_FIRST_TIME String,BATTERY_HISTORY_LAST_UPDATE_TIME float,KEY_HISTORY_LAST_CHARGING_MODE String,KEY_HISTORY_CURRENT_CHARGING_MODE String,KEY_HISTORY_TIME_START float,KEY_HISTORY_TIME_REALLY_FULL long,KEY_SHOW_EXIT_ADS String,KEY_CAN_UPDATE_BAT_TEMP String,KEY_CAN_UPDATE_MEMORY_USAGE String,KEY_CAN_UPDATE_CPU_INFO String,KEY_SKIP_NEW_FEATURE_1 String,KEY_SKIP_NEW_FEATURE_2 String,KEY_CHECK_NEW_FEATURE String,KEY_STATUS_NORMAL float,KEY_STATUS_HEALTHY float,KEY_STATUS_OVER float,KEY_TIME_REALLY_FULL float,KEY_IS_REALLY_FULL String,KEY_LEVEL_START_CHARGE float,KEY_HISTORY_LEVEL_START_CHARGE integer,KEY_CHARGING_MODE String,KEY_TIME_START float,KEY_HISTORY_DURATION long,KEY_HISTORY_DURATION_FULL_CHARGE long,KEY_IS_CHARGING String,KEY_HISTORY_LEVEL_END_CHARGE integer,KEY_HISTORY_LAST_CHARGING_TIME long,KEY_HISTORY_TIME_OVERCHARGED float,KEY_HISTORY_LAST_CHARGING_STATUS integer,COLUMN_ANTI_THEFT_ENABLE String,COLUMN_ANTI_THEFT_PASS String,COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING String,COLUMN_ANTI_THEFT_ALERTS_RUNNING String,COLUMN_ANTI_THEFT_ALWAYS String,COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK String,COLUMN_ANTI_THEFT_SETTING_TIME_OUT integer,COLUMN_ANTI_THEFT_CURRENT_TIME_OUT integer,COLUMN_ANTI_THEFT_SETTING_VOLUME integer,COLUMN_ANTI_THEFT_SETTING_VIBRATE String,COLUMN_ANTI_THEFT_SETTING_FLASH String,KEY_FULL_CHARGING_REMINDER_ENABLE String, KEY_FULL_REMINDER_VIBRATION String,KEY_FULL_REMINDER_SNOOZE String,KEY_FULL_REMINDER_SOUND String,KEY_FULL_REMINDER_ALARM_SOUND String,KEY_FULL_REMINDER_ALARM_SOUND_PATH String,KEY_FULL_CHARGING_REMINDED String,KEY_FULL_REMINDER_VOLUME float,KEY_CHARGING_SETTING_ENABLE_WIFI String,KEY_CHARGING_SETTING_ENABLE_BLUETOOTH String,KEY_CHARGING_SETTING_ENABLE_SYNC String,KEY_CHARGING_SETTING_BRIGHTNESS_VALUE float,KEY_CHARGING_SETTING_TIME_OUT_VALUE float,KEY_CHARGING_SETTING_ENABLE_HAPTIC String,KEY_CHARGING_SETTING_SOUND_MODE float,KEY_BATTERY_FULL_REMIND_LEVEL float,COLUMN_ANTI_THEFT_ALARM_SOUND String,COLUMN_ANTI_THEFT_ALARM_SOUND_PATH String,KEY_LANGUAGE_LOCATION String,KEY_LANGUAGE_LOCATION_DEFAULT String,KEY_SHOW_LANGUAGE_FIRST String,KEY_CHARGING_MONITOR_ENABLE String,KEY_CHARGING_MONITOR_STARTED String,KEY_CHARGING_MONITOR_NOTIFY_SHOWED String,KEY_BATTERY_LOW_NOTIFY_SHOWED String,KEY_MEMORY_HIGH_NOTIFY_SHOWED String,KEY_SHOW_CHARGING_HISTORY_ENABLE String,KEY_SHOW_RATE_DIALOG String,KEY_SHOW_ADS_SPLASH String,KEY_TEMP_UNIT_C String)";
        database.execSQL(CreateStaticTable);
        // The columns of the other screens' settings, each added to STATIC_VALUE_TABLE by ALTER TABLE.
        String[] addedColumns = {"KEY_FAST_CHARGE_ENABLE String", "KEY_FAST_CHARGE_STARTED String",
                "KEY_FAST_APP_STARTED String", "KEY_TIME_OPTIMIZE long",
                "KEY_SHOW_HISTORY_CHARGING_POPUP String", "KEY_FAST_CHARGE_SETTING_ENABLE_WIFI String",
                "KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH String",
                "KEY_FAST_CHARGE_SETTING_ENABLE_SYNC String",
                "KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS String",
                "KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER String", "KEY_QUANTITY String",
                "KEY_CHECK_OPPOSITE_VALUE String", "KEY_MICRO_AMPE_UNIT String",
                "KEY_HISTORY_CAPACITY_START_CHARGE long", "KEY_HISTORY_CAPACITY_END_CHARGE long",
                "KEY_TOTAL_TIME_SCREEN_OFF long", "KEY_TOTAL_LEVEL_USED_SCREEN_OFF integer",
                "KEY_TOTAL_CAPACITY_USED_SCREEN_OFF long", "KEY_TOTAL_TIME_IDLE_MODE long",
                "KEY_TOTAL_LEVEL_IDLE_MODE integer", "KEY_TOTAL_CAPACITY_IDLE_MODE long",
                "KEY_HISTORY_TEMPERATURE String", "KEY_HISTORY_VOLTAGE String", "KEY_HISTORY_CURRENT String",
                "KEY_BATTERY_SAMPLES String", "KEY_BATTERY_LOW_ALARM_ENABLE String",
                "KEY_BATTERY_LOW_ALARM_SOUND String", "KEY_BATTERY_LOW_SOUND String",
                "KEY_BATTERY_LOW_LEVEL integer", "KEY_BATTERY_TEMP_ALARM_ENABLE String",
                "KEY_BATTERY_TEMP_ALARM_SOUND String", "KEY_BATTERY_TEMP_SOUND String",
                "KEY_BATTERY_TEMP_LEVEL integer", "KEY_BATTERY_PLUGIN_ENABLE String",
                "KEY_BATTERY_PLUGIN_SOUND String", "KEY_BATTERY_UNPLUG_ENABLE String",
                "KEY_BATTERY_UNPLUG_SOUND String"};
        // Each ALTER adds one column to the table just created. A name that already appears in the
        // CREATE statement would make SQLite reject the ALTER and abort onCreate, so each key must
        // appear in only one of the two places. Added columns start as NULL unless
        // seedStaticValues gives them a value.
        for (String column : addedColumns) {
            database.execSQL("ALTER TABLE STATIC_VALUE_TABLE ADD COLUMN " + column);
        }

        // One row per battery sample. COLUMN_BATTERY_DAY groups the rows for the by-day read and
        // delete, and COLUMN_BATTERY_HISTORY_TAG selects the rows that updateBatteryHistory
        // rewrites.
        String CreateBatteryHistoryTable = "create table BATTERY_HISTORY_TABLE(_id integer primary key autoincrement,COLUMN_BATTERY_DAY integer,COLUMN_BATTERY_HISTORY_TIME float,COLUMN_BATTERY_HISTORY_PERCENT integer,COLUMN_BATTERY_HISTORY_TAG integer)";
        database.execSQL(CreateBatteryHistoryTable);


        // One row per finished charge session. insertChargingHistory writes these rows, and
        // getChargingHistory reads them all back.
        String CreatePeriodTable = "create table CHARGING_HISTORY_TABLE(_id integer primary key autoincrement,COLUMN_CHARGING_HISTORY_MODE String,COLUMN_CHARGING_HISTORY_STATUS integer,COLUMN_CHARGING_HISTORY_LEVEL_START integer,COLUMN_CHARGING_HISTORY_LEVEL_END integer,COLUMN_CHARGING_HISTORY_DURATION long,COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE long,COLUMN_CHARGING_HISTORY_DURATION_OVER long,COLUMN_CHARGING_HISTORY_TIME_END long)";

        database.execSQL(CreatePeriodTable);
        // Seeding runs after all three tables and every added column exist. Setters only update
        // and never insert, so without this row every set would change nothing.
        seedStaticValues(database);
        Log.i("CM_AppDataBase", "AppDataBase onCreate OK");
    }

    /**
     * Ignores both version numbers, drops all three tables and rebuilds them. Every stored setting
     * and all history are lost whenever the constructor's version goes up, and the settings return
     * to the seeded defaults.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("CM_AppDataBase", "AppDataBase onUpgrade OK");
        db.execSQL("DROP TABLE IF EXISTS STATIC_VALUE_TABLE");
        db.execSQL("DROP TABLE IF EXISTS BATTERY_HISTORY_TABLE");
        db.execSQL("DROP TABLE IF EXISTS CHARGING_HISTORY_TABLE");
        onCreate(db);
    }

    /**
     * Stores the flag as the text "true" or "false" through value + "", matching what
     * getStaticBoolean compares against. Only the row with _id 1 is touched. An unknown key makes
     * update throw for the missing column, which is printed and otherwise ignored, and if no row 1
     * exists nothing changes.
     */
    @SuppressLint("StaticFieldLeak")
    public void setStaticBoolean(final String key, final boolean value) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(key, value + "");
                        database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value + "");
                database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same path as setStaticBoolean but stores the number itself, so it reads back
     * through getStaticFloat. key and value are final so the background task can capture them.
     */
    @SuppressLint("StaticFieldLeak")
    public void setStaticFloat(final String key, final float value) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(key, value);
                        database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like setStaticFloat with an int. The stored value reads back unchanged through
     * getStaticInt or getStaticLong.
     */
    @SuppressLint("StaticFieldLeak")
    public void setStaticInt(final String key, final int value) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(key, value);
                        database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the full 64-bit value. Read it with getStaticLong, because getStaticInt goes through
     * Cursor.getInt and would narrow a value outside the int range.
     */
    @SuppressLint("StaticFieldLeak")
    public void setStaticLong(final String key, final long value) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(key, value);
                        database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null value is stored as SQL NULL. After that, getStaticString returns null for the key,
     * and getStaticBoolean on it returns false through its catch.
     */
    @SuppressLint("StaticFieldLeak")
    public void setStaticString(final String key, final String value) {
        if (useAsync) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(key, value);
                        database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update("STATIC_VALUE_TABLE", contentValues, "_id=?", new String[]{"1"});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
