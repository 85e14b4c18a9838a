/*
 * Keeps the latest position in two independent places: an in-memory CmccLocation set through
 * setLastLocation and read by getGpsLocation, and a row in T_GPS written by saveLocation.
 * getGpsLocation never reads the table, and saveLocation never touches lastLocation. All instance
 * methods synchronize on the single instance that getInstance creates.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.obnofen.api.location.CmccLocation;

public class LocationStore {
    private GpsDbHelper dbHelper;
    private CmccLocation lastLocation;
    private static LocationStore instance;

    /**
     * Private, so getInstance is the only way to obtain a store.
     */
    private LocationStore(Context context) {
        dbHelper = new GpsDbHelper(context.getApplicationContext());
    }

    public static LocationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationStore.class) {
                if (instance == null) {
                    instance = new LocationStore(context);
                }
            }
        }
        return instance;
    }

    public synchronized void setLastLocation(CmccLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    public synchronized  void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + GpsDbHelper.TABLE_GPS);
        db.close();

    }

    public synchronized void saveLocation(Location location) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows are ordered newest first by TIME, so the first row is the one that will be
        // overwritten.
        Cursor cursor = db.query(GpsDbHelper.TABLE_GPS, new String[]{"_ID", "SPEED"}, null, null, null, null, "TIME DESC");
        ContentValues values = new ContentValues();
        values.put("LATITUDE", location.getLatitude());
        values.put("LONGITUDE", location.getLongitude());
        values.put("TIME", location.getTime());
        values.put("ALTITUDE", location.getAltitude());
        values.put("BEARING", location.getBearing());

        // An insert happens only into an empty table; later calls overwrite rows instead of adding
        // them.
        if (cursor.getCount() == 0) { // 没有数据
            db.insert(GpsDbHelper.TABLE_GPS, "", values);
        } else { // 已有数据则用新位置覆盖最新的一条记录
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                // Reusing the id keeps the row's key unchanged while every other written column is
                // replaced.
                values.put("_ID", id);
                db.update(GpsDbHelper.TABLE_GPS, values, "_ID = ?", new String[]{id + ""});
            }
        }
        cursor.close();
    }

    public synchronized CmccLocation getGpsLocation() {
        return lastLocation;
    }
}
