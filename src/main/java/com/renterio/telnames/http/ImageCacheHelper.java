package com.renterio.telnames.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class to handle storage and retrieval of information about stored images in {@link ImageCache}.
 */
public class ImageCacheHelper extends SQLiteOpenHelper {
	/**
	 * Maximum number of bytes that the {@link ImageCache} will use
	 */
	public static final long CACHE_SIZE_LIMIT			= 5000000l;
	/**
	 * Once the cache gets to {@link #CACHE_SIZE_LIMIT}, {@link #CACHE_CLEANUP_COUNT} objects are deleted
	 */
	public static final long CACHE_CLEANUP_COUNT		= 20;
	
	/**
	 * Database version.
	 */
	private static final int DATABASE_VERSION			= 1;
	/**
	 * Table name stored in the database
	 */
	private static final String TABLE_NAME				= "imageCache";
	
	/**
	 * Column name that stores the URL
	 */
	private static final String COLUMN_URL				= "url";
	/**
	 * Column name that stores the size of the file on disk
	 */
	private static final String COLUMN_SIZE				= "size";
	/**
	 * Column name that stores the filename of the cached image
	 */
	private static final String COLUMN_FILENAME			= "filename";
	/**
	 * Column name that stores the creation date
	 */
	private static final String COLUMN_DATE_CREATED		= "created";
	/**
	 * Column name that stores the date last accessed
	 */
	private static final String COLUMN_DATE_ACCESSED	= "accessed";
	/**
	 * Column name that stores the number of times the object has been accessed
	 */
	private static final String COLUMN_ACCESS_COUNT		= "accessCount";
	
	/**
	 * array of the column names for the table
	 */
	private static final String[] TABLE_COLUMNS			= {
		COLUMN_URL, COLUMN_FILENAME, COLUMN_SIZE, COLUMN_DATE_CREATED,
		COLUMN_DATE_ACCESSED, COLUMN_ACCESS_COUNT
	};
	
	/**
	 * Statement to create the table for storage of {@link CacheObject} objects
	 */
	private static final String STATEMENT_TABLE_CREATE =
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COLUMN_URL + " TEXT PRIMARY KEY, " +
			COLUMN_FILENAME + " TEXT, " +
			COLUMN_SIZE + " INTEGER, " +
			COLUMN_DATE_CREATED + " INTEGER, " +
			COLUMN_DATE_ACCESSED + " INTEGER, " +
			COLUMN_ACCESS_COUNT + " INTEGER" +
		");";
	
	/**
	 * Constructor: Intended to be a singleton, but not enforced
	 */
	public ImageCacheHelper(Context aContext) {
		// The table name doubles as the database file name. Because onUpgrade is empty, raising
		// DATABASE_VERSION leaves an existing table exactly as it is.
		super(aContext, TABLE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Calll to create the database objects when constructing {@link ImageCache}
	 */
	@Override
	public void onCreate(SQLiteDatabase aDb) {
		aDb.execSQL(STATEMENT_TABLE_CREATE);
	}
	/**
	 * This handles will do nothing as we are currently not doing upgrades between versions of the database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {		
	}
	/**
	 * PRIVATE: Gets the contents of a {@link CacheObject} and packages the important fields into a {@link ContentValues} object
	 */
	private ContentValues getContentValuesForCacheObject(CacheObject aCacheObj) {
		ContentValues result = new ContentValues();
		
		result.put(COLUMN_URL, aCacheObj.url);
		result.put(COLUMN_FILENAME, aCacheObj.filename);
		result.put(COLUMN_SIZE, aCacheObj.size);
		result.put(COLUMN_DATE_CREATED, aCacheObj.dateCreated);
		result.put(COLUMN_DATE_ACCESSED, aCacheObj.dateAccessed);
		result.put(COLUMN_ACCESS_COUNT, aCacheObj.accessCount);
		
		return result;
	}
	/**
	 * PRIVATE: Creates a {@link CacheObject} from a cursor pointing to the results of a query
	 */
	private CacheObject getCacheObjectFromCursor(Cursor aCursor) {
		// Indexes follow TABLE_COLUMNS order (0 url, 1 filename, 2 size, 3 created, 4 accessed, 5
		// accessCount), but the constructor takes size last, so column 2 is passed as the final
		// argument. Reordering TABLE_COLUMNS silently mixes up these fields.
		CacheObject result = new CacheObject(aCursor.getString(0), aCursor.getString(1), aCursor.getLong(3), aCursor.getLong(4), aCursor.getLong(5), aCursor.getLong(2));
		
		return result;
	}
	/**
	 * Puts a supplied {@link CacheObject} into the database
	 * <br /><br /><em>Caution: If there is already a cache object in the database designated by the same URL, it is not replaced and the insert fails</em>
	 */
	public synchronized void insertCacheObject(CacheObject aCache) {
		// Each method opens and closes the database itself. Being synchronized keeps one call on
		// this helper from closing the database while another call on the same helper is still
		// using it.
		SQLiteDatabase tab = getWritableDatabase();

		// A duplicate URL breaks the primary key. SQLiteDatabase.insert reports that by returning
		// -1 rather than throwing, and the result is ignored here.
		tab.insert(TABLE_NAME, null, this.getContentValuesForCacheObject(aCache));
		
		tab.close();
	}
	/**
	 * Updates values in the database do those of the parameter {@link CacheObject}
	 * 
	 * <br /><br /><em>Caution: The database value that is being replaced is designated by the {@link CacheObject#url} field</em>
	 */
	public synchronized void updateCacheObject(CacheObject aCache) {
		SQLiteDatabase tab = getWritableDatabase();

		// If no row has this URL, nothing is updated and no row is created, so the entry must be
		// inserted first.
		tab.update(TABLE_NAME, this.getContentValuesForCacheObject(aCache), COLUMN_URL + " = ?", new String[] { aCache.url });
		
		tab.close();
	}
	/**
	 * Gets a {@link CacheObject} from the database that has a url field equal to the url parameter.
	 * <br /><br />
	 * <em>If no object is found that matches the requested url then null is returned</em>
	 */
	public synchronized CacheObject getCacheObject(String aUrl) {
		CacheObject result = null;
		
		SQLiteDatabase tab = getReadableDatabase();
		
		Cursor v = tab.query(TABLE_NAME, ImageCacheHelper.TABLE_COLUMNS, ImageCacheHelper.COLUMN_URL + " = ?", new String[] { aUrl }, null, null, null);
		
		// URL is the primary key, so the query yields zero or one row. On an empty cursor
		// moveToFirst leaves it after the last row and null is returned.
		v.moveToFirst();
		if(!v.isAfterLast()) {
			result = this.getCacheObjectFromCursor(v);
		}
		
		v.close();
		tab.close();
		
		return result;
	}
	/**
	 * Gets the list of {@link CacheObject}s that should be deleted when tidying up the cache.
	 * 
	 * <br /><br /><em>See {@link #CACHE_CLEANUP_COUNT} for how many the tidy function will remove</em>
	 */
	public synchronized CacheObject[] getCleanupCandidates() {
		SQLiteDatabase tab = getReadableDatabase();
		// The limit caps the result at CACHE_CLEANUP_COUNT rows (20). A smaller table returns all
		// of its rows.
		Cursor v	= tab.query(TABLE_NAME, ImageCacheHelper.TABLE_COLUMNS, null, null, null, null, TABLE_NAME + "." + ImageCacheHelper.COLUMN_DATE_ACCESSED + " ASC", String.valueOf(ImageCacheHelper.CACHE_CLEANUP_COUNT));
		
		v.moveToFirst();
		
		// The array length comes from the cursor count, so an empty table yields an empty array
		// and the loop never reads the cursor.
		CacheObject result[] = new CacheObject[v.getCount()];
		
		for(int ii = 0; ii != result.length; ++ii) {
			result[ii] = this.getCacheObjectFromCursor(v);
			v.moveToNext();
		}
		
		v.close();
		tab.close();
		
		return result;
	}
	/**
	 * Removes a {@link CacheObject} from the database
	 * 
	 * <br /><br /><em>If the object is not found, no error will be thrown</em>
	 */
	public synchronized void removeCacheObject(String aUrl) {
		SQLiteDatabase tab = getWritableDatabase();
		
		tab.delete(TABLE_NAME, ImageCacheHelper.COLUMN_URL + " = ?", new String[] { aUrl });
		
		tab.close();
	}
	/**
	 * Clears the table, in effect resetting the {@link ImageCache} store
	 */
	public synchronized void clearCache() {
		SQLiteDatabase tab = getWritableDatabase();
		
		// Dropping and recreating the table removes every row in one step. The image files named
		// in those rows are not touched here.
		tab.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		tab.execSQL(STATEMENT_TABLE_CREATE);
		
		tab.close();
	}
	
	/**
	 * Simple data object that represents a row in the database.
	 */
	public static class CacheObject {
		public String url;
		public String filename;
		public long size;
		public long dateCreated;
		public long dateAccessed;
		public long accessCount;
		
		public CacheObject(String aUrl, String aFilename, long aDateCreated, long aSize) {
			// A newly created entry counts as accessed once, at its creation time.
			this.url				= aUrl;
			this.filename			= aFilename;
			this.dateCreated		= aDateCreated;
			this.dateAccessed		= aDateCreated;
			this.accessCount		= 1;
			this.size				= aSize;
		}
		
		public CacheObject(String aUrl, String aFilename, long aDateCreated, long aDateAccessed, long aAccessCount, long aSize) {
			this.url				= aUrl;
			this.filename			= aFilename;
			this.dateCreated		= aDateCreated;
			this.dateAccessed		= aDateAccessed;
			this.accessCount		= aAccessCount;
			this.size				= aSize;
		}
	};
}
