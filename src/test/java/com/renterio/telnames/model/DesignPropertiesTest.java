/*
 * Checks two things in DesignProperties. First, its colour getters turn stored hex strings into
 * Android colour ints. Second, its CSS style string controls whether the advanced header
 * background is used. The style helpers return the string they store, and the test shows that this
 * string alone restores the flag in a new object.
 */
package com.renterio.telnames.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesignPropertiesTest {

    @Test
    public void storedColoursBecomeIntsAndNoneIsTransparent() {
        DesignProperties properties = new DesignProperties();
        properties.setColour4("#000000");
        // Parsed as hex pairs: A4 is 164, 13 is 19, B1 is 177, matching the Color.rgb below.
        properties.setColour3("#A413B1");
        assertEquals(Color.BLACK, properties.getColour4Int());
        assertEquals(Color.rgb(164, 19, 177), properties.getColour3Int());

        // Unset, JSON null, empty and the short form the colour screen can send all read as no
        // colour chosen.
        DesignProperties none = new DesignProperties();
        assertEquals(Color.TRANSPARENT, none.getColour4Int());
        for (String value : new String[] {"null", "", "#A0B"}) {
            none.setColour3(value);
            // Each value is passed as the assertion message, so a failure names the input that was
            // not transparent.
            assertEquals(value, Color.TRANSPARENT, none.getColour3Int());
        }
    }

    @Test
    public void cssStyleSentBackSelectsHeaderBackgroundOnlyForThatStyle() {
        DesignProperties properties = new DesignProperties();
        properties.setCssStyle("");
        assertFalse(properties.useAdvancedHeaderBackground());

        // The value sent to the server is what the next load reads back.
        String headerStyle = properties.resetCssStyleToUseHeaderBackground();
        assertTrue(properties.useAdvancedHeaderBackground());
        // A fresh object given only the returned string shows that the flag comes from the style
        // text, not from other state in the object that produced it.
        DesignProperties reloaded = new DesignProperties();
        reloaded.setCssStyle(headerStyle);
        assertTrue(reloaded.useAdvancedHeaderBackground());

        reloaded.resetCssStyleToDefault();
        assertFalse(reloaded.useAdvancedHeaderBackground());
        // The other reset also clears the flag, here on the original object.
        properties.resetCssStyleToUseCustomIconColour();
        assertFalse(properties.useAdvancedHeaderBackground());
    }
}
