/*
 * Turns a location response into a RenterioLocation plus status messages. parse lets the base
 * class handle the object, stores it, then runs getParsedLocationData, which can also be called
 * directly after the JSON constructor. On success, a 'latitude' key yields a location with
 * coordinates and an api id, and an 'apiId' without 'latitude' yields a location holding only the
 * api id. Otherwise actionErrors fill the message array that getMessage joins.
 */
package com.renterio.telnames.http.experimental.parser;

import android.location.Location;
import android.text.TextUtils;

import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parse the resulting location JSONObject
 * 
 * 
 */
public class LocationParser extends RenterioBaseParser {

    /** renterio location */
    public RenterioLocation mLocation;

    /** status message */
    public String[] mMessages = null;

    /** status */
    public boolean mSuccess = false;

    public String[] mFieldErrors;

    /**
     * getParsedLocationData reads this, so it must be set first by the JSON constructor or parse,
     * or a NullPointerException follows.
     */
    private JSONObject mJsonObject;

    /**
     * Constructor
     */
    public LocationParser() {

    }

    /**
     * Only stores the response; call getParsedLocationData to read it.
     */
    public LocationParser(final JSONObject res) {

        mJsonObject = res;

    }

    @Override
    public void parse(final JSONObject jsoDate) throws JSONException, ParserException {

        super.parse(jsoDate);

        mJsonObject = jsoDate;

        // The boolean result is dropped, so JSON errors are only logged and parse returns
        // normally.
        getParsedLocationData();

    }

    /**
     * @return true if the JSON was parsed without errors
     */
    public boolean getParsedLocationData() {

        try {

            // 'success' must exist; only "true" in any letter case sets the flag.
            this.setSuccess(mJsonObject.getString("success"));

            if (this.getSuccess()) {
                // With 'latitude' present, 'apiId' and 'longitude' must be present too, or getInt
                // or getDouble throws and the method returns false without setting a location.
                if (mJsonObject.has("latitude")) {
                    // The provider name is left empty; only latitude and longitude are set on it.
                    final Location location = new Location("");

                    final int apiId = mJsonObject.getInt("apiId");
                    location.setLatitude(mJsonObject.getDouble("latitude"));
                    location.setLongitude(mJsonObject.getDouble("longitude"));
                    final RenterioLocation renterioLocation = new RenterioLocation(location, apiId);
                    this.setLocation(renterioLocation);
                }

                // The second condition keeps the two branches from both running. With neither key
                // present, mLocation keeps its previous value, which is null on a fresh parser.
                if (mJsonObject.has("apiId") && !mJsonObject.has("latitude")) {

                    final RenterioLocation location = new RenterioLocation();
                    location.setApiId(mJsonObject.getInt("apiId"));
                    this.setLocation(location);
                }

                if (mJsonObject.has("actionMessages")) {
                    final String strJsonMsg = mJsonObject.getString("actionMessages");

                    // A JSON null arrives as the text "null" and is skipped.
                    if ((strJsonMsg != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                        final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        final String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }

                        this.setMessages(messages);
                    }

                }

            } else {
                if (mJsonObject.has("actionErrors")) {
                    final String strJsonMsg = mJsonObject.getString("actionErrors");

                    // A JSON null arrives as the text "null" and is skipped.
                    if ((strJsonMsg != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                        final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        final String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        this.setMessages(messages);
                    }
                }

            }

        } catch (final JSONException exception) {

            // Logged, and false is returned; a location or messages set before the error remain.
            AppLog.exception(LocationParser.class.getSimpleName(), exception,
                    "exception on parsing location JSON");
            return false;
        }
        // True only means no JSONException occurred; success may still be false.
        return true;

    }

    /**
     * setMessages method
     * 
     * @param extractedString the target string
     */
    public void setMessages(final String[] extractedString) {
        this.mMessages = extractedString;
    }

    /**
     * @return the result messages
     */
    public String[] getMessagesArray() {
        return this.mMessages;
    }

    /**
     * get the message
     * 
     * @return the result message
     */
    public String getMessage() {
        // Joins with newlines, e.g. {"a", "b"} gives "a\nb"; null gives "".
        String message = "";
        if (null != this.mMessages) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }

    public RenterioLocation getLocation() {
        return this.mLocation;
    }

    public void setLocation(final RenterioLocation aLocation) {
        this.mLocation = aLocation;
    }

    /**
     * setSuccess method
     * 
     * @param extractedString the target string
     */
    public void setSuccess(final String extractedString) {
        this.mSuccess = Boolean.parseBoolean(extractedString);
    }

    /**
     * getSuccess method
     * 
     * @return the result
     */
    public boolean getSuccess() {
        return this.mSuccess;
    }

}
