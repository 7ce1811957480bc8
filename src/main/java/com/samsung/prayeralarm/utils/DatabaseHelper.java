/*
 * Opens location.db, which SQLiteAssetHelper supplies from the app's assets, and reads the city
 * list from it.
 */
package com.samsung.prayeralarm.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.IOException;

public class DatabaseHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "location.db";

    public DatabaseHelper(Context context) throws IOException {
        super(context, DATABASE_NAME, null, 1);
    }

    public Cursor getData(){
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String[] sqlSelect = {"_id","city", "gmt","latitude", "longitude"};
        String sqlTable = "cities";

        queryBuilder.setTables(sqlTable);
        // The fifth argument is groupBy, so "city" merges rows that share a city name rather than
        // sorting them. The caller must close the returned cursor.
        Cursor c = queryBuilder.query(db, sqlSelect,null, null, "city", null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
}
