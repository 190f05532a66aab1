/*
 * Wraps one SQLite table of saved locations behind a SQLiteOpenHelper. openToWrite must run before
 * any other call, since the insert, update and query methods all use the database field it sets.
 * Each row has an autoincrement id that updates target, and all three values are stored as text.
 */
package com.garrilio.gps.camera.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved locations: a name, and latitude and longitude as text.
 */
public class SQLiteSavedLocations {

    static final String TABLE = "saved_locations";

    SQLiteOpenHelper helper;
    public SQLiteDatabase database;

    public SQLiteSavedLocations(Context context) {
        // Version 1 with an empty onUpgrade: the table is created only when the database file is
        // first made.
        helper = new SQLiteOpenHelper(context, "saved_locations.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, location_name TEXT,"
                        + " location_latitude TEXT, location_longitude TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteSavedLocations openToWrite() {
        database = helper.getWritableDatabase();
        return this;
    }

    static ContentValues Values(String name, String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("location_name", name);
        values.put("location_latitude", latitude);
        values.put("location_longitude", longitude);
        return values;
    }

    public long InsertLocation(String name, String latitude, String longitude) {
        // Returns the new row id, or -1, which SQLiteDatabase.insert gives when the insert fails.
        return database.insert(TABLE, null, Values(name, latitude, longitude));
    }

    public void UpdateLocation(SavedLocationData data) {
        // Matches by id only, so the row keeps its id while name, latitude and longitude are all
        // rewritten.
        database.update(TABLE, Values(data.location_name, data.location_latitude, data.location_longitude),
                "id=?", new String[]{String.valueOf(data.id)});
    }

    public List<SavedLocationData> GetLocations() {
        List<SavedLocationData> locations = new ArrayList<>();
        // Ordered by id, oldest insert first; the column indexes below follow the CREATE TABLE
        // order: id, name, latitude, longitude.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            SavedLocationData data = new SavedLocationData();
            data.id = cursor.getLong(0);
            data.location_name = cursor.getString(1);
            data.location_latitude = cursor.getString(2);
            data.location_longitude = cursor.getString(3);
            locations.add(data);
        }
        cursor.close();
        return locations;
    }
}
