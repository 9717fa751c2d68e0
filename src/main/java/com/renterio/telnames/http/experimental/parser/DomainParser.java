package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.Domain;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For a domain list in One Domain List Parser
 * 
 */
public class DomainParser extends RenterioBaseParser {

    /**
     * Holds either the folderList entries or, when the response has domainId, a single Domain
     * carrying only that id.
     */
    private List<Domain> mDomains;
    @SuppressWarnings("unused")
    private String[] mFieldErrors;

    private boolean mSuccess = false;
    private String[] mMessages = null;
    private JSONObject mJsonObject;
    private String mDisplayString;
    private int mDomainId = 0;

    /**
     * Leaves the JSON unset, so parse must run before getParsedDomainData.
     */
    public DomainParser() {
    }

    public DomainParser(JSONObject res) {
        mJsonObject = res;
    }

    /**
     * Parse the one domain JSON response object. Throws ParserException
     * if the JSON response detected to be bad
     */
    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        // Runs before the JSON is stored, so if the base check throws, the previous object and
        // results stay.
        super.parse(json);
        mJsonObject = json;
        getParsedDomainData();

    }

    /**
     * Gets the Parameter for the parsed Object
     * 
     * @return boolean true, if success. Otherwise false
     */

    public boolean getParsedDomainData() {
        try {
            // A missing "success" key throws and returns false. Only "true", in any case, gives
            // true, so "1" gives false.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {
                String strJsonMsg;

                if (mJsonObject.has("folderList")) {
                    strJsonMsg = mJsonObject.getString("folderList");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        // Each entry needs id, name and soConnection. A missing key throws and
                        // drops the whole list, as it is stored only after the loop.
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        List<Domain> domains = new ArrayList<Domain>();
                        int i;
                        for (i = 0; i < jsonMsg.length(); i++) {
                            Domain domain = new Domain();
                            JSONObject jsonDomain = jsonMsg.getJSONObject(i);
                            domain.setId(jsonDomain.getInt("id"));
                            domain.setName(jsonDomain.getString("name"));
                            domain.setSoConnection(jsonDomain.getString("soConnection"));
                            domains.add(domain);
                        }
                        setDomains(domains);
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

                // Runs after folderList, so when both keys are present this single-entry list
                // replaces the parsed domains.
                if (mJsonObject.has("domainId")) {
                    Domain domain = new Domain();
                    // Only the domainId is set here; setId, setName and setSoConnection are not
                    // called on this Domain.
                    domain.setDomainId((mJsonObject.getInt("domainId")));
                    setDomain(domain);
                }

                if (mJsonObject.has("displayString")) {
                    strJsonMsg = mJsonObject.getString("displayString");

                    // A JSON null arrives from getString as the text "null" and is skipped,
                    // leaving the previous display string.
                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        setDisplayString(strJsonMsg);
                    }

                }

            } else {
                // On failure only the messages change, and domains and display string keep their
                // earlier values.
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
            AppLog.exception(DomainParser.class.getSimpleName(), e, "exception on parsing folder JSON ");
            return false; // Parsing Failed
        }
    }

    /**
     * Gets the Domain Id
     * 
     * @return the domain Id
     */
    public int getDomainId() {
        // Returns what setDomainId stored. Parsing puts the response's domainId into the domain
        // list, not here.
        return mDomainId;
    }

    /**
     * Sets the Domain Id
     * 
     * @param domainId
     *            Domain Id
     */
    public void setDomainId(int domainId) {
        this.mDomainId = domainId;
    }

    /**
     * Gets the Field Errors
     * 
     * @return the field errors
     */
    public String[] getFieldErrors() {
        // Filled only through setFieldErrors; parsing leaves it as it was.
        return mFieldErrors;
    }

    /**
     * Sets the Field Errors
     * 
     * @param fieldErrors
     *            Field Errors
     */
    public void setFieldErrors(String[] fieldErrors) {
        this.mFieldErrors = fieldErrors;
    }

    /**
     * Gets the Display Name
     * 
     * @return the Display Name
     */
    public String getDisplayString() {
        return mDisplayString;
    }

    /**
     * Sets the Display Name
     * 
     * @param displayString
     *            Display Name
     */
    public void setDisplayString(String displayString) {
        this.mDisplayString = displayString;
    }

    /**
     * Sets the flag directly, unlike setSuccess, which parses text.
     */
    public void setSucess(boolean sucess) {
        this.mSuccess = sucess;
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
        // Joins with newlines, for example ["a","b"] gives "a\nb". No messages gives an empty
        // string.
        return mMessages != null ? TextUtils.join("\n", mMessages) : "";
    }

    public void setSuccess(String extractedString) {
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
     * Sets list of domains
     * 
     * @param domains
     */
    public void setDomains(List<Domain> domains) {
        mDomains = domains;
    }

    /**
     * Sets the domain
     * 
     * @param domain
     */
    public void setDomain(Domain domain) {
    	// Replaces any existing list, so earlier domains are dropped rather than extended.
    	this.mDomains = new ArrayList<Domain>();
    	mDomains.add(domain);
    }

    /**
     * Gets the list of domains
     * 
     * @return List of domain
     */
    public List<Domain> getDomains() {
        return mDomains;
    }

}
