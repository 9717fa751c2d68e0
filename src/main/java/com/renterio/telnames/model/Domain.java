package com.renterio.telnames.model;

/**
 * A domain entry of a folder list, or only the domainId of a single-domain reply (DomainParser).
 */
public class Domain {

    private int mId;
    private String mName;
    private String mSoConnection;
    private int mDomainId;

    public void setId(int aId) {
        mId = aId;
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
