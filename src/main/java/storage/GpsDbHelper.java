/*
 * SQLite helper for the DB_GPS database, which holds the single table T_GPS of position and
 * address fields. The one-argument constructor fixes the name and schema version 1. onCreate
 * builds the table, and onUpgrade drops and rebuilds it, so any version bump loses every stored
 * row.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GpsDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "DB_GPS";
    public final static String TABLE_GPS = "T_GPS";

    public GpsDbHelper(Context context) {
        this(context, DATABASE_NAME, null, 1);
    }

    public GpsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because _ID is AUTOINCREMENT, SQLite does not reuse ids after rows are deleted.
        db.execSQL("CREATE TABLE \"" + TABLE_GPS + "\" (\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT,\"ACCURACY\" REAL,\"ALTITUDE\" REAL,\"BEARING\" REAL,\"LATITUDE\" REAL,\"LONGITUDE\" REAL,\"Satellites\"REAL,\"PROVIDER\" TEXT,\"BUILDINGID\" TEXT,\"FLOOR\" TEXT,\"ADDRESS\" TEXT,\"COUNTRY\" TEXT,\"PROVINCE\" TEXT,\"CITY\" TEXT,\"DISTRICT\" TEXT,\"STREET\" INTEGER,\"STREETNUM\" REAL,\"CITYCODE\" REAL,\"ADCODE\" REAL,\"POINAME\" REAL,\"AOINAME\" TEXT,\"TIME\" Long,\"SPEED\" REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate is required, because CREATE TABLE without IF NOT EXISTS fails
        // on an existing table.
        db.execSQL("drop table if exists " + TABLE_GPS);
        onCreate(db);
    }
}
