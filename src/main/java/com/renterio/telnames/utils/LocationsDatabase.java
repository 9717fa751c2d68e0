/*
 * Stores location history in a local SQLite table, one row per domain and address pair. The
 * constructor opens a writable database through the nested helper. That helper creates the table
 * on first use and drops and recreates it, losing every row, when the stored schema version
 * differs. insertLocation deletes any row with the same domain and address before writing the new
 * one with its timestamp. The query methods map rows back into LocationHistory objects. close
 * releases the helper, and with it the database handle that every other method shares.
 */
package com.renterio.telnames.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renterio.telnames.model.LocationHistory;

import java.util.ArrayList;

public class LocationsDatabase {
    /**
     * Changing this value makes onUpgrade drop and recreate the table, so all stored history is
     * discarded.
     */
    protected static final int	  DATABASE_VERSION	     = 9;
    protected static final String DATABASE_NAME	         = "telnames_locations.db";
    protected static final String LOCATIONS_TABLE_NAME     = "locations";
    protected static final String LOCATIONS_ID_COL         = "_id";
    protected static final String LOCATIONS_DOMAIN_COL     = "domain";
    protected static final String LOCATIONS_LAT_COL        = "latitude";
    protected static final String LOCATIONS_LON_COL        = "longitude";
    protected static final String LOCATIONS_ADDRESS_COL    = "address";
    protected static final String LOCATIONS_TIMESTAMP_COL  = "timestamp";

	/**
	 * Both queries fetch these columns and then read them by name through getColumnIndex, so the
	 * order here does not affect the mapping.
	 */
	protected static final String[] LOCATIONS_COLUMNS = new String[]{
	    LOCATIONS_ID_COL, LOCATIONS_LAT_COL, LOCATIONS_LON_COL, LOCATIONS_DOMAIN_COL, LOCATIONS_ADDRESS_COL, LOCATIONS_TIMESTAMP_COL
    };

    private final SQLiteDatabase  mDb;
    private final DatabaseHelper mDatabaseHelper;

	public LocationsDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// The database is opened, and on first run created, once here, and this one handle serves
		// every method until close.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
        mDatabaseHelper.close();
    }

	public long insertLocation(LocationHistory aLocation, long timestamp) {
//	    Clear old location with same domain/address if exists
	    deleteHistoryItem(aLocation);

	    ContentValues content = new ContentValues();
	    content.put(LOCATIONS_DOMAIN_COL, aLocation.getDomain());
	    content.put(LOCATIONS_LAT_COL, aLocation.getLatitude());
	    content.put(LOCATIONS_LON_COL, aLocation.getLongitude());
        content.put(LOCATIONS_ADDRESS_COL, aLocation.getAddress());
        content.put(LOCATIONS_TIMESTAMP_COL, timestamp);

		// Returns the SQLite row id of the inserted row, or -1 if the insert failed.
		return mDb.replace(LOCATIONS_TABLE_NAME, null, content);
	}

    public int clearHistoryItems(String aDomainName) {
        // Removes every row for the domain, whatever its address, and returns how many were
        // deleted.
        return mDb.delete(LOCATIONS_TABLE_NAME, LOCATIONS_DOMAIN_COL + " == ?", new String[]{aDomainName});
    }


    public int deleteHistoryItem(LocationHistory aLocation) {
        // Domain and address together identify a history entry, so both are required before
        // anything is deleted.
        if ((aLocation != null) && !TextUtils.isEmpty(aLocation.getDomain()) && !TextUtils.isEmpty(aLocation.getAddress()) ) {
            return mDb.delete(LOCATIONS_TABLE_NAME, LOCATIONS_DOMAIN_COL + " == ? AND " + LOCATIONS_ADDRESS_COL + " == ?", new String[]{aLocation.getDomain(), aLocation.getAddress()});
        } else {
            // Invalid input reports 0, the same result as a valid item with no matching row.
            return 0;
        }
    }

    public LocationHistory getHistoryItem(String aDomain, String aAddress) {
        // Matches domain and address exactly; with SQLite's default collation the comparison is
        // case-sensitive.
        Cursor cursor = mDb.query(LOCATIONS_TABLE_NAME, LOCATIONS_COLUMNS, LOCATIONS_DOMAIN_COL + " == ? AND " + LOCATIONS_ADDRESS_COL + " == ?", new String[]{aDomain, aAddress}, null, null, null, null);

        LocationHistory data = null;
        // Only the first matching row is read, and null is returned when there is none.
        if (cursor.moveToNext()) {
        	data = new LocationHistory();
        	data.setId(cursor.getString(cursor.getColumnIndex(LOCATIONS_ID_COL)));
        	data.setDomain(cursor.getString(cursor.getColumnIndex(LOCATIONS_DOMAIN_COL)));
        	data.setLatitude(cursor.getString(cursor.getColumnIndex(LOCATIONS_LAT_COL)));
        	data.setLongitude(cursor.getString(cursor.getColumnIndex(LOCATIONS_LON_COL)));
  	        data.setAddress(cursor.getString(cursor.getColumnIndex(LOCATIONS_ADDRESS_COL)));
        }

        // The cursor is closed before returning, so the result holds plain strings and no open
        // cursor; latitude and longitude come back as the TEXT they were stored as.
        cursor.close();
        return data;
    }

    public ArrayList<LocationHistory> queryAllHistoryItems(String aDomain) {
        // Newest first by timestamp; because insertLocation deletes the old row before writing,
        // re-saving an entry moves it to the top.
        Cursor cursor = mDb.query(LOCATIONS_TABLE_NAME, LOCATIONS_COLUMNS, LOCATIONS_DOMAIN_COL + " == ?", new String[]{aDomain}, null, null, LOCATIONS_TIMESTAMP_COL + " DESC");

        // An empty list, never null, is returned when the domain has no rows.
        ArrayList<LocationHistory> locationsList = new ArrayList<LocationHistory>();
        while (cursor.moveToNext()) {
        	LocationHistory data = new LocationHistory();
        	data.setId(cursor.getString(cursor.getColumnIndex(LOCATIONS_ID_COL)));
        	data.setDomain(cursor.getString(cursor.getColumnIndex(LOCATIONS_DOMAIN_COL)));
        	data.setLatitude(cursor.getString(cursor.getColumnIndex(LOCATIONS_LAT_COL)));
        	data.setLongitude(cursor.getString(cursor.getColumnIndex(LOCATIONS_LON_COL)));
  	        data.setAddress(cursor.getString(cursor.getColumnIndex(LOCATIONS_ADDRESS_COL)));
        	locationsList.add(data);
        }

        cursor.close();
        return locationsList;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion != oldVersion) {
            	AppLog.w("Database upgrade from old: " + oldVersion + " to: " + newVersion);
                // Upgrading or downgrading migrates nothing: the whole table is dropped before
                // being recreated.
                db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE_NAME);
                createPurchaseTable(db);
            }
        }

        private void createPurchaseTable(SQLiteDatabase db) {
            // Every column except the integer timestamp is TEXT, including the coordinates.
            db.execSQL("CREATE TABLE " + LOCATIONS_TABLE_NAME + "(" +
            		LOCATIONS_ID_COL + " TEXT PRIMARY KEY, " + LOCATIONS_DOMAIN_COL + " TEXT, " + LOCATIONS_LAT_COL + " TEXT, " +
            		LOCATIONS_LON_COL + " TEXT, " + LOCATIONS_ADDRESS_COL + " TEXT, " + LOCATIONS_TIMESTAMP_COL + " INTEGER" + ")");
        }
    }
}
