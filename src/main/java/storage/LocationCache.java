/*
 * Stores location records in the upload database and reads them back. save(LocationRecord) writes
 * one main row plus one row per wlan and cell entry, each tagged with the record's TIME. loadAll
 * rebuilds records by finding child rows with the same TIME, so TIME is the only link between the
 * tables, and two records with equal times get each other's lists. The CmccLocation methods wrap
 * and unwrap coordinates on top of these. Each instance method is synchronized and opens and
 * closes the database itself.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnofen.api.location.CmccLocation;

import app.location.model.AppInfo;
import app.location.model.LocationRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationCache {
    /**
     * Static, yet assigned by every constructor call, so a new LocationCache replaces the helper
     * used by every instance.
     */
    private static UploadDbHelper dbHelper;
    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Created lazily by getInstance; the context passed to later calls is ignored.
     */
    private static LocationCache instance;

    /**
     * Keeps the application context so the helper does not hold on to a shorter-lived context.
     */
    public LocationCache(Context context) {
        dbHelper = new UploadDbHelper(context.getApplicationContext());
    }

    public static LocationCache getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * The inserts run without a transaction, so a failure midway leaves the rows that were already
     * written.
     */
    public synchronized void save(LocationRecord caacheItem) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("USERAGENT", caacheItem.getUserAgent());
        values.put("NETWORK", caacheItem.getNetwork());
        values.put("VERSION", caacheItem.getVersion());
        values.put("IMEI", caacheItem.getImei());
        values.put("IMSI", caacheItem.getImsi());
        values.put("TIME", caacheItem.getTime());
        values.put("LATITUDE", caacheItem.getLatitude());
        values.put("LONGITUDE", caacheItem.getLongitude());
        values.put("ALTITUDE", caacheItem.getAltitude());
        db.insert(UploadDbHelper.TABLE_DATA_UPLOAD, "", values);

        //wlans
        for(AppInfo.WlanInfo wlan: caacheItem.getWlanInfos()) {
            // Each wlan row carries the parent's TIME so that loadAll can find it again.
            ContentValues values_wlan = new ContentValues();
            values_wlan.put("WLANNAME", wlan.getSsid());
            values_wlan.put("WLANID", wlan.getMac());
            values_wlan.put("WLANRSS", wlan.getRssi());
            values_wlan.put("TIME", caacheItem.getTime());
            db.insert(UploadDbHelper.TABLE_WLAN, "", values_wlan);
        }
        //cells
        for(AppInfo.CellInfo cell: caacheItem.getCellInfos()) {
            ContentValues values_cell = new ContentValues();
            // Columns are filled in the pairing MCC←lac, MNC←mcc, LAC←cid, CID←signal, SID←psc and
            // RSS←asu. loadAll reads them back in the same pairing, so a save-then-load round trip
            // keeps every field.
            values_cell.put("MCC", cell.getLac());
            values_cell.put("MNC", cell.getMcc());
            values_cell.put("LAC", cell.getCid());
            values_cell.put("CID", cell.getSignal());
            values_cell.put("SID", cell.getPsc());
            values_cell.put("RSS", cell.getAsu());
            // SQLite column names are not case-sensitive, so "Time" fills the TIME column.
            values_cell.put("Time", caacheItem.getTime());
            db.insert(UploadDbHelper.TABLE_CELL, "", values_cell);
        }

        // The connection is closed after each call; the next call reopens it through the helper.
        db.close();
    }

    /**
     * Keeps a location as an upload record (time, coordinates and altitude, with no scan lists).
     */
    public synchronized void save(CmccLocation location) {
        LocationRecord record = new LocationRecord();
        record.setTime(location.getTime());
        record.setLatitude(location.getLatitude());
        record.setLongitude(location.getLongitude());
        record.setAltitude(location.getAltitude());
        // Empty lists rather than null, because save iterates over both lists.
        record.setCellInfos(new ArrayList<AppInfo.CellInfo>());
        record.setWlanInfos(new ArrayList<AppInfo.WlanInfo>());
        save(record);
    }

    /**
     * The latest kept location, or an empty location (0, 0, time 0) when nothing is kept.
     */
    public synchronized CmccLocation getLocation() {
        CmccLocation location = new CmccLocation();
        LocationRecord latest = null;
        // Every stored record is loaded with its scan lists just to find the largest time. Strict
        // > keeps the first record read when times are equal, for example two records at time 5
        // keep the earlier row. loadAll takes the same monitor again, which Java allows.
        for (LocationRecord record : loadAll()) {
            if (latest == null || record.getTime() > latest.getTime()) {
                latest = record;
            }
        }
        if (latest != null) {
            location.setTime(latest.getTime());
            location.setLatitude(latest.getLatitude());
            location.setLongitude(latest.getLongitude());
            location.setAltitude(latest.getAltitude());
        }
        return location;
    }

    /**
     * Empties all three tables, so no orphaned wlan or cell rows remain.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + UploadDbHelper.TABLE_DATA_UPLOAD);
        db.execSQL("DELETE FROM " + UploadDbHelper.TABLE_WLAN);
        db.execSQL("DELETE FROM " + UploadDbHelper.TABLE_CELL);
        db.close();
    }

    /**
     * Counts only main records; wlan and cell rows are not included.
     */
    public synchronized long count() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + UploadDbHelper.TABLE_DATA_UPLOAD, null);
        long count = 0;
        if (cursor != null) {
            // COUNT(*) always returns exactly one row, so moveToFirst lands on the count, which is
            // 0 for an empty table.
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }
        db.close();
        return count;
    }

    public synchronized List<LocationRecord> loadAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(UploadDbHelper.TABLE_DATA_UPLOAD, null, null, null, null, null, null);
        List<LocationRecord> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            LocationRecord item = new LocationRecord();
            item.setUserAgent(cursor.getString(cursor.getColumnIndex("USERAGENT")));
            item.setNetwork(cursor.getString(cursor.getColumnIndex("NETWORK")));
            item.setVersion(cursor.getString(cursor.getColumnIndex("VERSION")));
            item.setImei(cursor.getString(cursor.getColumnIndex("IMEI")));
            item.setImsi(cursor.getString(cursor.getColumnIndex("IMSI")));
            item.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            item.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            item.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            // The time is kept in a local variable because it is the key used for the two child
            // queries that follow.
            long time = cursor.getLong(cursor.getColumnIndex("TIME"));
            item.setTime(time);

            //cells
            Cursor cursor2 = db.query(UploadDbHelper.TABLE_CELL, new String[]{"MCC", "MNC", "LAC", "CID", "SID", "RSS", "TIME"}, "TIME == ?", new String[]{time + ""}, null, null, null);
            // cursor2 holds the cell rows whose TIME matches, in projection order, so index 0 is
            // MCC through index 5 is RSS.
            List<AppInfo.CellInfo> cells = new ArrayList<>();
            while (cursor2.moveToNext()) {
                AppInfo.CellInfo cell = new AppInfo.CellInfo();
                // The reads mirror the pairing used in save, for example lac comes from MCC and
                // mcc from MNC.
                cell.setLac(cursor2.getInt(0));
                cell.setMcc(cursor2.getInt(1));
                cell.setCid(cursor2.getInt(2));
                cell.setSignal(cursor2.getInt(3));
                cell.setPsc(cursor2.getInt(4));
                cell.setAsu(cursor2.getInt(5));
                cells.add(cell);
            }
            cursor2.close();
            item.setCellInfos(cells);
            //wlans
            Cursor cursor3 = db.query(UploadDbHelper.TABLE_WLAN, new String[]{"WLANNAME", "WLANID", "WLANRSS", "TIME"}, "TIME == ?", new String[]{time + ""}, null, null, null);
            List<AppInfo.WlanInfo> wlans = new ArrayList<>();
            while (cursor3.moveToNext()) {
                AppInfo.WlanInfo wlan = new AppInfo.WlanInfo();
                // Indexes follow the projection: 0 is WLANNAME, 1 is WLANID and 2 is WLANRSS.
                wlan.setSsid(cursor3.getString(0));
                wlan.setMac(cursor3.getString(1));
                wlan.setRssi(cursor3.getInt(2));
                wlans.add(wlan);
            }
            cursor3.close();
            item.setWlanInfos(wlans);

            items.add(item);
        }
        cursor.close();
        // The database is closed only after every nested cursor is closed.
        db.close();
        return items;
    }
}
