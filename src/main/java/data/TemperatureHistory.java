/*
 * A SQLite store of battery temperature readings that keeps a sliding window of the newest 50.
 * Callers trim before recording, so the table ends at WINDOW rows. getTemperatures returns them by
 * insertion order, newest first.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent battery temperature readings, newest first, in their own database. The window holds
 * the 50 readings the temperature chart shows.
 */
public class TemperatureHistory extends SQLiteOpenHelper {
    /**
     * The trim keeps WINDOW - 1 rows, so one record after each trim brings the table back to
     * exactly 50.
     */
    private static final int WINDOW = 50;

    private SQLiteDatabase database;

    public TemperatureHistory(Context context) {
        super(context, "battery_temperature.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives insertion order, which trim and getTemperatures both sort
        // on.
        db.execSQL("create table TEMPERATURE_TABLE(_id integer primary key autoincrement, COLUMN_TEMPERATURE real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Every public method calls this first, so callers need not open the helper themselves.
        database = getWritableDatabase();
    }

    /**
     * Makes room for the next reading: only the newest WINDOW - 1 readings are kept.
     */
    public void trim() {
        open();
        // The subquery picks the 49 highest ids; everything else is deleted. With 60 rows, ids 1
        // to 11 go and 12 to 60 stay.
        database.execSQL("delete from TEMPERATURE_TABLE where _id not in (select _id from TEMPERATURE_TABLE order by _id desc limit ?)",
                new Object[]{WINDOW - 1});
    }

    public void record(float temperature) {
        open();
        ContentValues values = new ContentValues();
        values.put("COLUMN_TEMPERATURE", temperature);
        // No trim happens here; without trim before it, the table grows past the window.
        database.insert("TEMPERATURE_TABLE", null, values);
    }

    public List<Double> getTemperatures() {
        open();
        List<Double> temperatures = new ArrayList<>();
        // The try-with-resources closes the cursor even if reading fails. Descending _id puts the
        // latest reading at index 0.
        try (Cursor cursor = database.query("TEMPERATURE_TABLE", new String[]{"COLUMN_TEMPERATURE"}, null, null, null, null, "_id desc")) {
            while (cursor.moveToNext()) {
                temperatures.add(cursor.getDouble(0));
            }
        }
        return temperatures;
    }
}
