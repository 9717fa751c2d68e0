/*
 * Builds an array of primary keywords, each with its secondary keywords, from a keyword-list
 * response. parse lets the base class handle the object, then handleResponse reads the success
 * flag. On success it converts every 'keywordList' entry: a CUSTOM field keeps its raw field text,
 * and any other field gets secondaries from getSecondaries, in the order that field's
 * secondaries() gives. Messages or errors go to one array that getMessage joins. JSON errors in
 * handleResponse are only logged, so callers see a failure only as mKeywords staying null or
 * partly filled.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.http.method.handler.KeywordFieldConverter;
import com.renterio.telnames.model.KeywordField;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.model.SecondaryKeyword;
import com.renterio.telnames.utils.AppLog;

import java.util.EnumMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser to parse Keywords from JSON response
 * 
 * 
 */

public class KeywordParser extends RenterioBaseParser {

    /**
     * Stays null until a successful response with 'keywordList' is parsed; if an entry throws, it
     * and the slots after it stay null.
     */
    public PrimaryKeyword[] mKeywords;

    /**
     * Public, and written by handleResponse directly as well as through setSuccess.
     */
    public boolean mSuccess = false;

    private String[] mMessages = null;

    /**
     * Default constructor.
     */
    public KeywordParser() {

    }
    
    /**
     * The argument is neither stored nor read, so parse or handleResponse must still be called.
     */
    public KeywordParser(final JSONObject responseJson) {
    
    }

    /**
     * setSuccess method
     * 
     * @param extractedString the target string
     */
    public void setSuccess(final String extractedString) {
        // Only "true" in any letter case gives true; "yes" gives false.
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

    @Override
    public void parse(final JSONObject jsoDate) throws JSONException, ParserException {
        // If the base class parse throws, the exception reaches the caller and handleResponse does
        // not run.
        super.parse(jsoDate);
        handleResponse(jsoDate);
    }

    /**
     * Handle JSON response for Keywords.
     * 
     * @param item JSON JSON response
     */
    public void handleResponse(final JSONObject item) {

        try {
            // A missing 'success' key throws here, which is logged, and nothing else is set.
            this.setSuccess(item.getString("success"));

            if ((this.getSuccess())) {
                if (item.has("keywordList")) {
                    final JSONArray jsPrimaries = item.getJSONArray("keywordList");
                    // Sized to the list before filling, so a failing entry leaves the later slots
                    // null.
                    mKeywords = new PrimaryKeyword[jsPrimaries.length()];
                    for (int i = 0; i < jsPrimaries.length(); i++) {
                        final JSONObject jsPrimary = jsPrimaries.getJSONObject(i);
                        // Every entry must have 'field', 'id' and 'value', or the whole loop stops
                        // in the catch.
                        final String strPrimaryField = jsPrimary.getString("field");
                        final KeywordField primaryField = KeywordFieldConverter
                                .strToField(strPrimaryField);
                        // A CUSTOM entry keeps the raw field text and reads no
                        // 'secondaryKeywords'.
                        if (primaryField == KeywordField.CUSTOM) {
                            mKeywords[i] = new PrimaryKeyword(jsPrimary.getInt("id"),
                                    strPrimaryField, jsPrimary.getString("value"));

                        } else {
                            // Every other entry must carry a 'secondaryKeywords' array; the
                            // field's secondaries() decides which secondaries are kept and in what
                            // order.
                            final SecondaryKeyword[] secondaries = getSecondaries(
                                    jsPrimary.getJSONArray("secondaryKeywords"), primaryField
                                            .secondaries());
                            mKeywords[i] = new PrimaryKeyword(jsPrimary.getInt("id"),
                                    primaryField, jsPrimary.getString("value"), secondaries);


                        }
                    }
                    this.mSuccess = true;
                }

                if (item.has("actionMessages")) {
                    final String strJsonMsg = item.getString("actionMessages");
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
                if (item.has("actionErrors")) {
                    final String strJsonMsg = item.getString("actionErrors");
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
            // Only logged: this method returns nothing and parse does not rethrow, so fields set
            // before the error stay as they are.
            AppLog.exception(KeywordParser.class.getSimpleName(), exception,
                    "exception on parsing keyword JSON");

        }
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
     * Get JSONObject's secondaries. They are ordered by field type.
     * 
     * @param aJsSecondaries JSONObject's secondaries
     * @param aSecondaryFields the fields in the required order
     * @return the keywords ordered by the fields
     * @throws JSONException
     */
    private static SecondaryKeyword[] getSecondaries(final JSONArray aJsSecondaries,
            final KeywordField[] aSecondaryFields) throws JSONException {
        // Indexes the entries by field so they can be placed by field rather than by position; if
        // two entries share a field, the later one wins because EnumMap.put replaces.
        final EnumMap<KeywordField, JSONObject> jsSecondariesByField =
                new EnumMap<KeywordField, JSONObject>(KeywordField.class);
        for (int j = 0; j < aJsSecondaries.length(); j++) {
            final JSONObject jsSecondary = aJsSecondaries.getJSONObject(j);
            final KeywordField secondaryField =
                    KeywordFieldConverter.strToField(jsSecondary.getString("field"));
            jsSecondariesByField.put(secondaryField, jsSecondary);
        }
        // The result length always equals aSecondaryFields.length, and entries whose field is not
        // listed are dropped. Example: order [F1, F2, F3] with JSON entries for F3 and F1 gives
        // [F1 from JSON, F2 placeholder, F3 from JSON].
        final SecondaryKeyword[] secondaries = new SecondaryKeyword[aSecondaryFields.length];
        for (int k = 0; k < aSecondaryFields.length; k++) {
            final KeywordField secondaryField = aSecondaryFields[k];
            final JSONObject jsSecondary = jsSecondariesByField.get(secondaryField);
            if (jsSecondary != null) {
                secondaries[k] = new SecondaryKeyword(jsSecondary.getInt("id"), secondaryField,
                        jsSecondary.getString("value"));
            } else {
                // A missing field gets id 0 and an empty value, so no slot is null.
                secondaries[k] = new SecondaryKeyword(0, secondaryField, "");
            }
        }
        return secondaries;
    }

    /**
     * get the message
     * 
     * @return the result message
     */
    public String getMessage() {
        // Joins with newlines; a null array gives "".
        String message = "";
        if (null != this.mMessages) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }
}
