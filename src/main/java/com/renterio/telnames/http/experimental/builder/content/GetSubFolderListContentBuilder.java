package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetSubFolderListContentBuilder</code> content builder for building the
 * sub folder list request data for the request.
 */
public class GetSubFolderListContentBuilder extends JsonRequestContentBuilder {

    /** The folder to list the sub folders of */
    private String mFolder;
    
    /** Is recursive flag for getting sub folders below the requested folder */
    private boolean mIsRecursive;

    /**
     * Create an instance of GetSubFolderListContentBuilder
     * 
     * @param aFolder
     *            The folder to list the sub folders of.
     * @param aIsRecursive
     *            Whether to also list sub folders below the sub folders.
     */
    public GetSubFolderListContentBuilder(String aFolder, 
                                          boolean aIsRecursive) {
        
        mFolder = aFolder;
        mIsRecursive = aIsRecursive;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();
        // The folder is sent under "domainName", as in the other folder builders.
        request.put("domainName", mFolder);
        // recursive is always sent as a JSON boolean. False limits the list to direct sub folders.
        request.put("recursive", mIsRecursive);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
