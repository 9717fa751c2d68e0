package com.renterio.telnames.lib;

/**
 * Interface to broadcast to all of the activities that the state of the action bar has changed and the menu items need to be updated
 */
public interface ActionBarChangeListener
{
    /**
     * Implementations rebuild their action bar items here.
     */
    void updateActionBar();
}
