/*
 * Converts a server reply about contact records into Contact objects and related lists.
 * parse(JSONObject) stores the object and runs getParsedContactData, which reads the "success"
 * flag and then either the record, list, key, location and id fields or the error list. Each
 * contact goes through parseContactObject, which fills a Contact with defaults for absent keys and
 * then asks ContactRecordCategory to detect its category. Two lists are kept: every contact from
 * "recordList", and a second list with the "recordData" contact plus listed contacts whose
 * category is not UNKNOWN. Both lists are only appended to, so parsing twice with one instance
 * accumulates contacts.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactLocation;
import com.renterio.telnames.model.ContactRecordCategory;
import com.renterio.telnames.model.ContactServiceKey;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser extends RenterioBaseParser {

    // ------------------------------------------------------------
    // Class memebers
    // ------------------------------------------------------------

    private boolean mSuccess = false;
    private String[] mMessages = null;
    /**
     * Both ids stay -1 when the reply lacks "domainId" or "apiId".
     */
    private int mDomainId = -1;
    private int mApiId = -1;
    /**
     * Holds the "recordData" contact and the categorized "recordList" contacts; setContacts can
     * replace it, unlike mAllContacts.
     */
    private List<Contact> mContactsWithCategories = new LinkedList<Contact>();
    private ContactServiceKey[] mServiceKeys;
    private ContactLocation[] mLoctions;
    private List<Integer> mOldApiIds;
    /**
     * Every contact from "recordList", categorized or not; final, so setContacts never affects it.
     */
    private final List<Contact> mAllContacts = new LinkedList<Contact>();

    private JSONObject mJsonObject;

    public ContactParser() {
        super();
    }

    /**
     * Stores the reply without parsing it; getParsedContactData must be called afterwards.
     */
    public ContactParser(JSONObject aRes) {
        this();
        this.mJsonObject = aRes;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException, ParserException {
        super.parse(json);
        this.mJsonObject = json;
        this.getParsedContactData();
    }

    /**
     * <p>Get parsed {@link ContactParser} object data. You can get it from JSON Object which server send to you</p>
     */
    public boolean getParsedContactData() {

        try {
            // A missing "success" key throws here, and the method returns false with nothing else
            // read. Only "true" in any letter case counts as success.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {
                if (mJsonObject.has("recordData")) {
                    String strJsonMsg = mJsonObject.getString("recordData");

                    // A value whose text reads "null" in any letter case is skipped; the same
                    // guard is applied to each array-valued key below.
                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONObject jsonContact = new JSONObject(strJsonMsg);
                        // The single record is added whatever its category, even UNKNOWN.
                        mContactsWithCategories.add(parseContactObject(jsonContact));
                    }
                }

                if (mJsonObject.has("recordList")) {
                    String strJsonMsg = mJsonObject.getString("recordList");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            JSONObject jsonContact = jsonMsg.getJSONObject(i);
                            Contact parsedContact = parseContactObject(jsonContact);
                            mAllContacts.add(parsedContact);
                            // Every listed contact goes into mAllContacts, but only categorized
                            // ones join the list getContacts returns. For example, three records
                            // with one UNKNOWN give 3 and 2 entries, plus any "recordData" contact
                            // in the second list.
                            if (parsedContact.getCategory() != ContactRecordCategory.Type.UNKNOWN) {
                                mContactsWithCategories.add(parsedContact);
                            }
                        }
                    }
                }

                if (mJsonObject.has("actionMessages")) {
                    String strJsonMsg = mJsonObject.getString("actionMessages");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }
                }

                if (mJsonObject.has("serviceKeys")) {
                    String strJsonMsg = mJsonObject.getString("serviceKeys");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        // The array is read as pairs, and only the first element of each pair
                        // becomes a key, flagged true; the second is ignored. With
                        // ["a","x","b","y","c"], length 5 gives 2 slots, i takes 0 and 2, and the
                        // keys are "a" and "b"; the unpaired "c" is dropped because 4 + 1 is not
                        // below 5.
                        ContactServiceKey[] messages = new ContactServiceKey[jsonMsg.length() / 2];
                        for (int i = 0; i + 1 < jsonMsg.length(); i += 2) {
                            messages[i / 2] = new ContactServiceKey(jsonMsg.get(i).toString(), true);
                        }
                        setServiceKeys(messages);
                    }
                }

                if (mJsonObject.has("locations")) {
                    String strJsonMsg = mJsonObject.getString("locations");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        // Each pair (i, i + 1) builds one location from its two texts, e.g.
                        // ["k1","v1","k2","v2"] gives two locations. An odd trailing element is
                        // dropped as above.
                        ContactLocation[] messages = new ContactLocation[jsonMsg.length() / 2];
                        for (int i = 0; i + 1 < jsonMsg.length(); i += 2) {
                            messages[i / 2] = new ContactLocation(jsonMsg.get(i).toString(), jsonMsg.get(i + 1).toString());
                        }
                        setLoctions(messages);
                    }
                }

                if (mJsonObject.has("domainId")) {
                    setDomainId(mJsonObject.getInt("domainId"));
                }

                if (mJsonObject.has("apiId")) {
                    setApiId(mJsonObject.getInt("apiId"));
                }

                if (mJsonObject.has("oldApiIds")) {
                    String strJsonMsg = mJsonObject.getString("oldApiIds");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        // If any element's text is not an integer, as with "7" and "x" in one
                        // array, the whole list is set to null rather than keeping the numbers
                        // already read.
                        try {
                            ArrayList<Integer> apiIds = new ArrayList<Integer>();
                            for (int i = 0; i < jsonMsg.length(); i++) {
                                apiIds.add(Integer.parseInt(jsonMsg.get(i).toString()));
                            }
                            setOldApiIds(apiIds);
                        } catch (NumberFormatException nfe) {
                            setOldApiIds(null);
                        }
                    }
                }
            } else {
                // On failure only "actionErrors" is read, into the same message array that holds
                // success messages.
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

            // True means no JSONException occurred, not that the request succeeded. Only
            // JSONException is caught, so a NumberFormatException from the group or profile
            // parsing in parseContactObject passes on to the caller.
            return true;
        } catch (JSONException ex) {
            // Returns false without logging. Contacts added before the failing key stay in both
            // lists.
            return false;
        }
    }

    /**
     * Builds one Contact, using defaults for absent keys: apiId -1, terminal true, global and
     * editable false, and null for value and both labels. Every key that is present must have the
     * expected JSON type, or a JSONException ends the whole parse.
     */
    private Contact parseContactObject(JSONObject aJsonContact) throws JSONException {
        Contact contact = new Contact();
        contact.setApiId((aJsonContact.has("apiId")) ? aJsonContact.getInt("apiId") : -1);
        contact.setTerminal((aJsonContact.has("terminal")) ? aJsonContact.getBoolean("terminal") : true);
        contact.setValue((aJsonContact.has("value")) ? aJsonContact.getString("value") : null);
        contact.setShortLabel((aJsonContact.has("label")) ? aJsonContact.getString("label") : null);
        contact.setGlobal((aJsonContact.has("global")) ? aJsonContact.getBoolean("global") : false);
        contact.setEditable((aJsonContact.has("editable")) ? aJsonContact.getBoolean("editable") : false);
        contact.setLongLabel((aJsonContact.has("longLabel")) ? aJsonContact.getString("longLabel") : null);
        // A missing or JSON-null category becomes an empty string for detectCategory.
        String category = (aJsonContact.has("category") && !aJsonContact.isNull("category")) ? aJsonContact.getString("category") : "";

        String jsonTemp;
        JSONArray jArrayTemp;
        // Starts as a one-element array holding an empty string. This default reaches
        // detectCategory even when the key is absent, but the contact only receives it when the
        // key is present with a "null" value.
        String[] servKeys = {""};
        if (aJsonContact.has("serviceKeys")) {
            jsonTemp = aJsonContact.getString("serviceKeys");

            if (jsonTemp != null && !jsonTemp.equalsIgnoreCase("null")) {
                jArrayTemp = new JSONArray(jsonTemp);
                servKeys = new String[jArrayTemp.length()];
                for (int i = 0; i < jArrayTemp.length(); i++) {
                    servKeys[i] = jArrayTemp.get(i).toString();
                }
                contact.setServiceKeys(servKeys);
            } else {
                contact.setServiceKeys(servKeys);
            }
        }
        // Same default rules as the service keys above.
        String[] locations = {""};
        if (aJsonContact.has("locations")) {
            jsonTemp = aJsonContact.getString("locations");

            if (jsonTemp != null && !jsonTemp.equalsIgnoreCase("null")) {
                jArrayTemp = new JSONArray(jsonTemp);
                locations = new String[jArrayTemp.length()];
                for (int i = 0; i < jArrayTemp.length(); i++) {
                    locations[i] = jArrayTemp.get(i).toString();
                }
                contact.setLocations(locations);
            } else {
                contact.setLocations(locations);
            }

        }

        int[] groups;
        // Each element's text is parsed as an int. A "null" value gives an empty array, and an
        // absent key leaves the contact's groups unset. A non-numeric element throws
        // NumberFormatException, which is not a JSONException.
        if (aJsonContact.has("groups")) {
            jsonTemp = aJsonContact.getString("groups");

            if (jsonTemp != null && !jsonTemp.equalsIgnoreCase("null")) {
                jArrayTemp = new JSONArray(jsonTemp);
                groups = new int[jArrayTemp.length()];
                for (int i = 0; i < jArrayTemp.length(); i++) {
                    groups[i] = Integer.parseInt(jArrayTemp.get(i).toString());
                }
                contact.setGroups(groups);
            } else {
                groups = new int[0];
                contact.setGroups(groups);

            }
        }

        int[] profiles;
        // Same rules as the groups above.
        if (aJsonContact.has("profiles")) {
            jsonTemp = aJsonContact.getString("profiles");

            if (jsonTemp != null && !jsonTemp.equalsIgnoreCase("null")) {
                jArrayTemp = new JSONArray(jsonTemp);
                profiles = new int[jArrayTemp.length()];
                for (int i = 0; i < jArrayTemp.length(); i++) {
                    profiles[i] = Integer.parseInt(jArrayTemp.get(i).toString());
                }
                contact.setProfiles(profiles);
            } else {
                profiles = new int[0];
                contact.setProfiles(profiles);
            }
        }

        // Runs after every setter, so detection receives the filled contact together with the raw
        // category, locations and service keys.
        ContactRecordCategory.Type contactCategory = ContactRecordCategory.detectCategory(contact, category, locations, servKeys);
        // Checks for null first because toString on a null category would throw.
        if (TelnamesApp.DEBUG_MODE && null != contactCategory) {
            AppLog.d("type:" + contactCategory.toString());
        }
        contact.setCategory(contactCategory);

        return contact;
    }

    public int getDomainId() {
        return mDomainId;
    }

    public void setDomainId(int aDomainId) {
        this.mDomainId = aDomainId;
    }

    /**
     * Returns the live list, so changes made by a caller alter the parser's state.
     */
    public List<Contact> getContacts() {
        return mContactsWithCategories;
    }

    public void setContacts(List<Contact> contactList) {
        this.mContactsWithCategories = contactList;
    }

    public List<Contact> getAllContacts() {
        return mAllContacts;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int aApiId) {
        this.mApiId = aApiId;
    }

    public ContactServiceKey[] getServiceKeys() {
        return mServiceKeys;
    }

    public void setServiceKeys(ContactServiceKey[] aServiceKeys) {
        this.mServiceKeys = aServiceKeys;
    }

    public ContactLocation[] getLoctions() {
        return mLoctions;
    }

    public void setLoctions(ContactLocation[] aLoctions) {
        this.mLoctions = aLoctions;
    }

    public List<Integer> getOldApiIds() {
        return mOldApiIds;
    }

    public void setOldApiIds(List<Integer> aOldApiIds) {
        this.mOldApiIds = aOldApiIds;
    }

    public void setMessages(String[] aExtractedString) {
        mMessages = aExtractedString;
    }

    public String[] getMessagesArray() {
        return mMessages;
    }

    /**
     * Joins the messages with a newline between each; returns an empty string when none were
     * stored.
     */
    public String getMessage() {
        if (mMessages != null) {
            return TextUtils.join("\n", mMessages);
        } else {
            return "";
        }

    }

    public void setSuccess(String aExtractedString) {
        mSuccess = Boolean.parseBoolean(aExtractedString);
    }

    public boolean getSuccess() {
        return mSuccess;
    }
}
