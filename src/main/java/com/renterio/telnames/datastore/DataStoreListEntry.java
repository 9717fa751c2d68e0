/*
 * Cache entry that holds a list. Storing a non-null list marks the entry valid, storing null marks
 * it invalid, and either call restarts the age clock.
 */
package com.renterio.telnames.datastore;

import java.util.List;

public class DataStoreListEntry<T> extends DataStoreEntry {
	
	protected List<T> mContentObject;
	
	public DataStoreListEntry() {}
	
	public DataStoreListEntry(long cacheIntervalMilis) {
		super(cacheIntervalMilis);
	}
	
	public List<T> getContent() {
		return mContentObject;
	}

	/**
	 * An empty list is non-null, so it still counts as valid data.
	 */
	public void setContent(List<T> content) {
		if(content != null)
			validateData();
		else
			invalidateData();
		mContentObject = content;
		bumpTime();
	}
	
}
