/*
 * SQLite helper for DB_DATA_UPLOAD at version 1, with three tables: main upload records, cell rows
 * and wlan rows. The child tables have no foreign key; LocationCache links a child row to a record
 * only through an equal TIME value. onUpgrade drops all three tables and recreates them, which
 * discards every stored row.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "DB_DATA_UPLOAD";
    public final static String TABLE_DATA_UPLOAD = "T_DATA_UPLOAD";
    public final static String TABLE_WLAN = "T_WLAN";
    public final static String TABLE_CELL = "T_CELL";

    public UploadDbHelper(Context context) {
        this(context, DATABASE_NAME, null, 1);
    }

    public UploadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that omit it get one
        // assigned.
        db.execSQL("CREATE TABLE \"" + TABLE_DATA_UPLOAD + "\"  (\"_ID\" INTEGER PRIMARY KEY,\"USERAGENT\" TEXT,\"NETWORK\" TEXT,\"VERSION\" TEXT,\"IMEI\" TEXT,\"IMSI\" TEXT,\"USERKEY\" TEXT,\"TS\" TEXT,\"SCODE\" TEXT,\"UPRECS\" TEXT,\"LATITUDE\" REAL,\"LONGITUDE\" REAL,\"TIME\" INTEGER,\"ALTITUDE\" REAL)");
        // MNC is declared TEXT, but LocationCache writes an int to it and reads it back with
        // getInt.
        db.execSQL("CREATE TABLE \"" + TABLE_CELL + "\"  (\"_ID\" INTEGER PRIMARY KEY,\"MCC\" INTEGER,\"MNC\" TEXT,\"LAC\" INTEGER,\"CID\" INTEGER,\"SID\" INTEGER,\"TIME\" INTEGER,\"RSS\" INTEGER)");
        db.execSQL("CREATE TABLE \""+ TABLE_WLAN +"\"  (\"_ID\" INTEGER PRIMARY KEY,\"WLANNAME\" TEXT,\"WLANID\" TEXT,\"TIME\" INTEGER,\"WLANRSS\" INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped before onCreate, because its CREATE TABLE statements fail
        // if any table still exists.
        db.execSQL("drop table if exists " + TABLE_DATA_UPLOAD);
        db.execSQL("drop table if exists " + TABLE_WLAN);
        db.execSQL("drop table if exists " + TABLE_CELL);
        onCreate(db);
    }
}
