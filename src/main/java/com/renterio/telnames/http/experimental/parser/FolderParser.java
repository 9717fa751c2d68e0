/*
 * Reads a folder JSON response into a list of Folder objects, a display string and messages. parse
 * hands the response to the base parser, stores it, then getParsedFolderData checks "success": on
 * success it reads folderList, actionMessages, domainId and displayString in that order, on
 * failure only actionErrors. A domainId key replaces the folder list with one Folder carrying just
 * that id, so its place after folderList matters. JSON errors are logged and give false, with
 * fields set earlier kept.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.Folder;
import com.renterio.telnames.utils.AppLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For a folder in One Folder List Parser
 * 
 */
public class FolderParser extends RenterioBaseParser {

    /**
     * Null until folderList or domainId is read; each later read replaces the list rather than
     * adding to it.
     */
    private List<Folder> mFolders;
    /**
     * Set only through setFieldErrors; parsing never fills it.
     */
    private String[] mFieldErrors;

    private boolean mSuccess = false;
    private String[] mMessages = null;
    private JSONObject mJsonObject;
    private String mDisplayString;
    /**
     * Set only through setDomainId; the parsed domainId goes on a Folder, not here.
     */
    private int mDomainId = 0;

    public FolderParser() {
        // Starts with an empty object, so getParsedFolderData called before parse finds no
        // "success" key, logs the JSONException and returns false.
        mJsonObject = new JSONObject();
    }

    public FolderParser(JSONObject res) {
        mJsonObject = res;
    }

    /**
     * Parse the one folder JSON response object. Throws ParserException
     * if the JSON response detected to be bad
     */
    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        super.parse(json);
        mJsonObject = json;
        // Returned boolean is ignored; JSON errors stay inside that method.
        getParsedFolderData();

    }

    /**
     * Gets the Parameter for the parsed Object
     * 
     * @return boolean true, if success. Otherwise false
     */
    public boolean getParsedFolderData() {
        try {
            // A missing key throws and returns false; only "true", case ignored, counts as
            // success.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {
                String strJsonMsg;

                if (mJsonObject.has("folderList")) {
                    strJsonMsg = mJsonObject.getString("folderList");

                    // A JSON null arrives as the text "null" and skips the list, leaving mFolders
                    // as it was.
                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        // LinkedList keeps the response order of folders.
                        List<Folder> folders = new LinkedList<Folder>();
                        int i;
                        for (i = 0; i < jsonMsg.length(); i++) {
                            Folder folder = new Folder();
                            // Each entry needs id as an int plus name and soConnection; a missing
                            // key fails the whole parse before setFolders runs.
                            JSONObject jsonFolder = jsonMsg.getJSONObject(i);
                            folder.setId(jsonFolder.getInt("id"));
                            folder.setName(jsonFolder.getString("name"));
                            folder.setSoConnection(jsonFolder.getString("soConnection"));
                            folders.add(folder);
                        }
                        setFolders(folders);
                    }

                }

                if (mJsonObject.has("actionMessages")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }

                }

                // Replaces any folderList read above: e.g. a response with three folders and
                // domainId 7 leaves getFolders returning one Folder built with only
                // setDomainId(7).
                if (mJsonObject.has("domainId")) {
                    Folder folder = new Folder();
                    List<Folder> folders = new LinkedList<Folder>();
                    folder.setDomainId(mJsonObject.getInt("domainId"));
                    folders.add(folder);
                    setFolders(folders);
                }

                // Kept only when present and not the text "null"; otherwise the earlier value
                // stays.
                if (mJsonObject.has("displayString")) {
                    strJsonMsg = mJsonObject.getString("displayString");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        setDisplayString(strJsonMsg);
                    }

                }
            } else {
                // Failure branch: folders and display string are not touched.
                if (mJsonObject.has("actionErrors")) {
                    String strJsonMsg = mJsonObject.getString("actionErrors");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }

                }
            }

            return true; // Parsing successful
        } catch (JSONException e) {
            AppLog.exception(FolderParser.class.getSimpleName(), e, "exception on parsing folder JSON");
            return false; // Parsing Failed
        }
    }

    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int domainId) {
        this.mDomainId = domainId;
    }

    public String[] getFieldErrors() {
        return mFieldErrors;
    }

    public void setFieldErrors(String[] fieldErrors) {
        this.mFieldErrors = fieldErrors;
    }

    public String getDisplayString() {
        return mDisplayString;
    }

    public void setDisplayString(String mDisplayString) {
        this.mDisplayString = mDisplayString;
    }

    /**
     * Sets the flag directly, unlike setSuccess, which parses text.
     */
    public void setSucess(boolean mSucess) {
        this.mSuccess = mSucess;
    }

    /**
     * Sets the messages
     * 
     * @param extractedString
     *            the messages to set
     */
    public void setMessages(String[] extractedString) {
        mMessages = extractedString;
    }

    /**
     * Returns message array in string type
     * 
     * @return String message to return
     */
    public String[] getMessagesArray() {
        return mMessages;
    }

    /**
     * Returns message array in string type
     * 
     * @return String message to return
     */
    public String getMessage() {
        // Joins with newlines; an empty string when no messages were set.
        return mMessages != null ? TextUtils.join("\n", mMessages) : "";
    }

    public void setSuccess(String extractedString) {
        // Boolean.parseBoolean: "TRUE" gives true, while "1" or null give false.
        mSuccess = Boolean.parseBoolean(extractedString);
    }

    /**
     * Gets the success bit
     * 
     * @return The success bit
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    /**
     * Sets list of folders
     * 
     * @param fold
     */
    public void setFolders(List<Folder> fold) {
        mFolders = fold;
    }


    /**
     * Gets the list of folders
     * 
     * @return List of folders
     */
    public List<Folder> getFolders() {
        return mFolders;
    }

}
