package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>FolderDeleteContentBuilder</code> content builder for building the
 * folder delete request data for the request.
 */
public class FolderDeleteContentBuilder extends JsonRequestContentBuilder {

    /** The folder to delete */
    private String mFolder;

    /**
     * Create an instance of FolderDeleteContentBuilder
     * 
     * @param aFolder
     *            The folder to delete.
     */
    public FolderDeleteContentBuilder(String aFolder) {
        mFolder = aFolder;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();
        // The folder is sent under the "domainName" key. The body has the same shape as
        // FolderStoreContentBuilder's.
        request.put("domainName", mFolder);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
