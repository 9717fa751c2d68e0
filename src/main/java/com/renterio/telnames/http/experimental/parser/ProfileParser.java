/*
 * Parses a profile reply into DomainProfile objects and a list of texts. parse hands the object to
 * the base parser and keeps it. On a true "success", getParsedProfileData builds profiles from
 * "profileList", reads "actionMessages", and lets a top-level "profileId" replace the profile
 * array. On failure it reads only "actionErrors". getActiveProfile then picks one profile from
 * whatever array was stored last.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.DomainProfile;
import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser extends RenterioBaseParser {

    public DomainProfile[] mProfiles;
    public boolean mSuccess = false;
    public String[] mMessages = null;

    public String[] mFieldErrors;

    private JSONObject mJsonObject;

    public ProfileParser(){}

    public ProfileParser(JSONObject res) {

        this.mJsonObject = res;
    }

    public void parse(JSONObject json) throws org.json.JSONException, com.renterio.telnames.http.experimental.parser.ParserException {
        super.parse(json);
        this.mJsonObject = json;
        getParsedProfileData();
    }

    public boolean getParsedProfileData() {

        String strJsonMsg;
        // Starts true and turns false only in the catch, so a reply that stops partway leaves the
        // fields set before the failing key in place.
        boolean parsed = true;
        try {
            // Only "true", ignoring case, counts as success. A missing key throws, and nothing
            // else is read.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {

                if (mJsonObject.has("profileList")) {
                    strJsonMsg = mJsonObject.getString("profileList");
                    // Unlike the message keys, a JSON null here is not skipped. getString yields
                    // "null", the JSONArray constructor throws, and the method returns false.
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);

                    DomainProfile[] profiles = new DomainProfile[jsonMsg.length()];

                    for(int i=0; i<jsonMsg.length(); i++){

                        DomainProfile profile = new DomainProfile();
                        JSONObject jsonProfile = jsonMsg.getJSONObject(i);

                        // Every profile needs "id", "isActive", "isDefault" and "name". One
                        // missing key aborts the loop before setProfiles, so mProfiles keeps its
                        // earlier value.
                        profile.setId(jsonProfile.getInt("id"));
                        profile.setActive(jsonProfile.getBoolean("isActive"));
                        profile.setDefault(jsonProfile.getBoolean("isDefault"));
                        profile.setName(jsonProfile.getString("name"));

                        profiles[i] = profile;
                    }

                    setProfiles(profiles);
                }

                String[] messages = new String[]{};

                if (mJsonObject.has("actionMessages") &&
                        !mJsonObject.getString("actionMessages").equalsIgnoreCase("null")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                }

                setMessages(messages);

                // Runs after the list, so when both keys are present this one-element array
                // replaces the profiles just parsed. Only the id is set on its single profile.
                if (mJsonObject.has("profileId")) {

                       DomainProfile profile = new DomainProfile();
                       DomainProfile[] profiles = new DomainProfile[1];

                       profile.setId(mJsonObject.getInt("profileId"));
                       profiles[0] = profile;

                       setProfiles(profiles);
                }
            }
            else{
                String[] messages = new String[]{};
                if (mJsonObject.has("actionErrors") && !mJsonObject.getString("actionErrors").equalsIgnoreCase("null") ) {
                    strJsonMsg = mJsonObject.getString("actionErrors");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                }

                // The failure branch leaves mProfiles untouched, so profiles from an earlier reply
                // remain readable.
                setMessages(messages);
            }
        } catch (JSONException e) {
            parsed = false;
            AppLog.exception(ProfileParser.class.getSimpleName(), e,
                    "exception on parsing keyword JSON");
        }

        return parsed;
    }

    /*
    * json data
    * */

    public void setMessages(String[] extractedString) {
        mMessages = extractedString;
    }

    public String[] getMessagesArray(){
        return mMessages;
    }

    public String getMessage(){

        String mergedString = "";

        if(mMessages!=null){
            mergedString = TextUtils.join("\n", mMessages);
        }

        return  mergedString;
    }

    /*
    * JSon data
    */

    public void setSuccess(String extractedString) {
        mSuccess = Boolean.parseBoolean(extractedString);
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    /*
    * Data
    * */

    public void setProfiles(DomainProfile[] pro) {
        mProfiles = pro;
    }

    public DomainProfile[] getProfiles() {
        return mProfiles;
    }

    /**
     * An active profile always wins, and a later active one replaces an earlier pick. A default is
     * taken only while nothing is picked yet. For [A default, B active], A is picked at i=0 and
     * replaced by B at i=1; for [A active, B default], A stays. Returns null when the array is
     * null, empty, or has neither flag set.
     */
    public DomainProfile getActiveProfile() {

        DomainProfile activeProfile = null;
        if (mProfiles != null && mProfiles.length > 0) {
            for (int i = 0; i < mProfiles.length; i++) {
                if (mProfiles[i].isActive()) {
                    activeProfile = mProfiles[i];
                } else if (activeProfile == null && mProfiles[i].isDefault()) {
                    activeProfile = mProfiles[i];
                }
            }
        }

        return activeProfile;
    }
}
