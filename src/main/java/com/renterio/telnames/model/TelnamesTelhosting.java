/*
 * Plain holder for a hosting service's name, service URL and support email. Both constructors
 * route through the setters, so fields start as empty strings or as the given values.
 */
package com.renterio.telnames.model;

public class TelnamesTelhosting {
    
    public TelnamesTelhosting () {
        setName("");
        setServiceUrl("");
        setSupportEmail("");
    }
    
    /**
     * Stores the arguments as given, with no checks, so a null argument stays null.
     */
    public TelnamesTelhosting (String aName, String aUrl, String aEmail) {
        setName(aName);
        setServiceUrl(aUrl);
        setSupportEmail(aEmail);
    }
    
    private String mName = "";
    public String getName() {
        return mName;
    }
    public void setName(String aName) {
        mName = aName;
    }

    private String mServiceUrl = "";
    public String getServiceUrl() {
        return mServiceUrl;
    }
    public void setServiceUrl(String aServiceUrl) {
        mServiceUrl = aServiceUrl;
    }

    /**
     * Backing field for getSupportEmail and setSupportEmail.
     */
    private String mSupport = "";   
    public String getSupportEmail() {
        return mSupport;
    }
    public void setSupportEmail(String aSupport) {
        mSupport = aSupport;
    }
}
