/*
 * Callbacks for one fetch: progress start and finish, then success with the item or failure.
 */
package com.renterio.telnames.http;

public interface FetchItemListener<M> {
	
	public void onProgressStarted();
	public void onProgressFinished();
	
	public void onSuccess(M item);
	public void onFailure(Object obj);
	
}
