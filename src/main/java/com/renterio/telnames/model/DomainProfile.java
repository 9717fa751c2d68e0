/*
 * Plain holder for one domain profile: an id, a name and the active and default flags, each set
 * through its own setter and read back through the getters shown.
 */
package com.renterio.telnames.model;

/**
 * A profile of the domain as ProfileParser reads it. ProfileParser.getActiveProfile prefers the
 * active profile and falls back to the default one.
 */
public class DomainProfile {

    /**
     * Zero, like both flags false, until a setter runs.
     */
    private int mId;
    private boolean mActive;
    private boolean mDefault;
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean aActive) {
        mActive = aActive;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public void setDefault(boolean aDefault) {
        mDefault = aDefault;
    }

    public void setName(String aName) {
        mName = aName;
    }
}
