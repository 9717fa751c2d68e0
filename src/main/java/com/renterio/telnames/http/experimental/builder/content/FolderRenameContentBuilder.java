package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>FolderRenameContentBuilder</code> content builder for building the
 * folder to rename requests data for the request.
 */
public class FolderRenameContentBuilder extends JsonRequestContentBuilder {

    /** The old folder name to rename */
    private String mOldFolder;

    /** The new folder name to rename to */
    private String mFolder;

    /**
     * Create an instance of FolderRenameContentBuilder
     * 
     * @param aOldFolder
     *            The folder name to rename.
     * @param aFolder
     *            The folder name to rename to.
     */
    public FolderRenameContentBuilder(String aOldFolder, String aFolder) {
        mOldFolder = aOldFolder;
        mFolder = aFolder;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();

        // The current folder goes under "domainName" and the new name under "newDomainName".
        // Swapping the two reverses the rename.
        request.put("domainName", mOldFolder);
        request.put("newDomainName", mFolder);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
