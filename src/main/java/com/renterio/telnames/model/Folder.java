/*
 * Plain holder for one folder's id, name, so-connection value and domain id, all set through
 * setters; only the name is read back, and it is what JobTestSupport.openHub matches a listed
 * domain against.
 */
package com.renterio.telnames.model;

/**
 * A sub folder of the "tel" domain as FolderParser reads it. The name is the domain the user
 * picks in DomainListActivity.
 */
public class Folder {

    private int mId;
    private String mName;
    private String mSoConnection;
    private int mDomainId;

    public void setId(int aId) {
        mId = aId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public void setSoConnection(String aSoConnection) {
        mSoConnection = aSoConnection;
    }

    public void setDomainId(int aDomainId) {
        mDomainId = aDomainId;
    }
}
