package com.renterio.telnames.http.experimental.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for response parsers. Both parse overloads throw ParserException, so a subclass has to
 * override the one that matches the shape of its response.
 */
public abstract class AbstractJsonResponseParser implements JsonResponseParser {

	protected Runnable mRunnable = null;
	
	protected boolean mIsSuccessful = false; 
	
	/**
	 * Starts at -1. Nothing in this class changes it, nor mIsSuccessful, which stays false.
	 */
	protected int mErrorCode = -1;
	
	public AbstractJsonResponseParser() {
	}
	
	@Override
	public void parse(JSONObject json) throws JSONException, ParserException {
		throw new ParserException("parse() for JSONObject not implemented");
	}

	@Override
	public void parse(JSONArray json) throws JSONException, ParserException {
		throw new ParserException("parse() for JSONArray not implemented");
	}

	/**
	 * Sets the runnable instance.
	 * Can be used by callers which expect to get "called back" on a runnable.
	 * @param aRunnable - instance of a runnable that will be called by the parser.<br/>
	 * <b>Note:</b> the caller is responsible for running it.
	 */
	public void setRunnable(Runnable aRunnable) {
		mRunnable = aRunnable;
	}

	/**
	 * @return the {@link Runnable} set by the caller. <code>null</code> if no
	 *         runnable set
	 */
	public Runnable getRunnable() {
		return mRunnable;
	}

	/**
	 * @return <code>true</code> if a {@link Runnable} is attached.
	 */
	public boolean haveRunnable() {
		return (mRunnable != null);
	}

	public boolean isSuccessful() {
		return mIsSuccessful;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
