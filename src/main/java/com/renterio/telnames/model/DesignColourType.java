/*
 * Names the two editable colours of the page design as enum constants.
 */
package com.renterio.telnames.model;

/**
 * Which design colour a change targets: the page background (colour4) or the icons (colour3).
 */
public enum DesignColourType {
    DESIGN_BACKGROUND_COLOUR, DESIGN_ICON_COLOUR
}
