/*
 * Base class for a cached data store value. It tracks when content was last stored, how long it
 * stays fresh in milliseconds, and a validity flag, and isUpToDate combines all three. Subclasses
 * call bumpTime when they store content.
 */
package com.renterio.telnames.datastore;

public abstract class DataStoreEntry {
	
	protected long mLastUpdate = 0;
	
	protected long mCacheInterval = 0;
	
	protected boolean mHasValidData = false;
	
	public DataStoreEntry() {}
	
	public DataStoreEntry(long cacheIntervalMilis) {
		this.mCacheInterval = cacheIntervalMilis;
	}
	
	/**
	 * True only while the data is valid and less than mCacheInterval ms old. For example, with an
	 * interval of 60000, an update at 1000 and now at 50000, the test is 61000 > 50000, so the
	 * data is fresh.
	 */
	public boolean isUpToDate() {
		long now = System.currentTimeMillis();
		return hasValidData() && (mLastUpdate + mCacheInterval > now);
	}
	
	protected void bumpTime() {
		mLastUpdate = System.currentTimeMillis();
	}
	
	public void setCacheInterval(long cacheIntervalMilis) {
		this.mCacheInterval = cacheIntervalMilis;
	}

	public boolean hasValidData() {
		return mHasValidData;
	}

	public void invalidateData() {
		mHasValidData = false;
	}
	
	public void validateData() {
		mHasValidData = true;
	}
}
