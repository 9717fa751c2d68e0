/*
 * Reads a profile image response. parse lets the base class handle the object first, then branches
 * on the base class's isSuccessful result. On success it takes 'imageLocation' and any
 * actionMessages; otherwise it takes any actionErrors. Both branches write to one message array,
 * which getMessage joins with newlines.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser profile image details from JSON
 * 
 * 
 */

public class ImageParser extends RenterioBaseParser {
    /** location of the profile image */
    private String mImageLocation = "";
    /** status message */
    private String[] mMessages = null;

    /**
     * Nothing is caught here: any JSONException from a key or from message text reaches the
     * caller, and fields read before it stay set.
     */
    @Override
    public void parse(final JSONObject item) throws JSONException, ParserException {

        super.parse(item);

        // The outcome comes from the base class, not from a 'success' key read in this method.
        if (this.isSuccessful()) {
            if (item.has("imageLocation")) {
                // Left as "" when the key is missing.
                this.mImageLocation = item.getString("imageLocation");
            }
            if (item.has("actionMessages")) {
                final String strJsonMsg = item.getString("actionMessages");

                // A JSON null arrives as the text "null", so no messages are set.
                if ((strJsonMsg != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                    final JSONArray jsonMsg = new JSONArray(strJsonMsg);

                    final String[] messages = new String[jsonMsg.length()];

                    for (int i = 0; i < jsonMsg.length(); i++) {
                        // Elements become their string form; a number 3 becomes "3".
                        messages[i] = jsonMsg.get(i).toString();
                    }

                    this.setMessages(messages);
                }

            }

        } else {
            if (item.has("actionErrors")) {
                final String strJsonMsg = item.getString("actionErrors");
                // A JSON null arrives as the text "null", so no messages are set.
                if ((item != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                    final JSONArray jsonMsg = new JSONArray(strJsonMsg);

                    final String[] messages = new String[jsonMsg.length()];

                    for (int i = 0; i < jsonMsg.length(); i++) {
                        messages[i] = jsonMsg.get(i).toString();
                    }

                    this.setMessages(messages);
                }
            }
        }
    }

    /**
     * getImageLocation method
     * 
     * @return the location of profile image
     */
    public String getImageLocation() {
        // Returns "" when the response had no imageLocation or was not successful.
        return this.mImageLocation;
    }

    public void setMessages(final String[] extractedString) {
        this.mMessages = extractedString;
    }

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
        if (this.mMessages != null) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }

}
