package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>FolderStoreContentBuilder</code> content builder for building the
 * folder store request data for the request.
 */
public class FolderStoreContentBuilder extends JsonRequestContentBuilder {

    /** The folder to save */
    private String mFolder;

    /**
     * Create an instance of FolderStoreContentBuilder
     * 
     * @param aFolder
     *            The folder to save.
     */
    public FolderStoreContentBuilder(String aFolder) {
        mFolder = aFolder;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();
        // The folder is sent under "domainName", the same body shape as
        // FolderDeleteContentBuilder.
        request.put("domainName", mFolder);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
