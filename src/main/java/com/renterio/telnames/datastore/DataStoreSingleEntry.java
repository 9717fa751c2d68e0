/*
 * Cache entry that holds one value of type T. setContent marks the entry valid when the value is
 * non-null and invalid when it is null, and resets the update time either way.
 */
package com.renterio.telnames.datastore;

public class DataStoreSingleEntry<T> extends DataStoreEntry {
	
	protected T mContentObject;
	
	public DataStoreSingleEntry() {}
	
	public DataStoreSingleEntry(long cacheIntervalMilis) {
		super(cacheIntervalMilis);
	}
	
	public T getContent() {
		return mContentObject;
	}

	public void setContent(T content) {
		if(content != null)
			validateData();
		else
			invalidateData();
		mContentObject = content;
		bumpTime();
	}
	
}
