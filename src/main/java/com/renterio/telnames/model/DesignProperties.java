/*
 * Holds the page design as parsed strings and converts the two editable colours into Android
 * colour ints on demand. The CSS style field holds one of three fixed names.
 * useAdvancedHeaderBackground tests it, and the reset methods overwrite it and return the new name
 * so the caller can pass the same value on. Colour1, colour2, the header background URL and the
 * CSS template are only stored.
 */
package com.renterio.telnames.model;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Design settings of the domain page as DesignGetPropertiesParser reads them: colour4 is the
 * background colour and colour3 the icon colour ("#RRGGBB"), plus the background image, the
 * header background image and the CSS style of the page. Any value may arrive as the text "null".
 *
 * The CSS style is one of three: the default style, the style that shows the header background
 * image, or the style that paints the icons in the chosen icon colour. The resetCssStyleTo...
 * methods switch this object to one of them and return it for DataStore.setHeaderCssStyle.
 */
public class DesignProperties {

    /**
     * The three style names the reset methods write; any other value received from the server is
     * kept as it is until a reset.
     */
    private static final String CSS_STYLE_DEFAULT = "default";
    private static final String CSS_STYLE_HEADER_BACKGROUND = "header_background";
    private static final String CSS_STYLE_CUSTOM_ICON_COLOUR = "custom_icon_colour";

    private String mColour1;
    private String mColour2;
    private String mColour3;
    private String mColour4;
    private String mBackgroundImage;
    private String mHeaderBackgroundUrl;
    private String mHeaderBackgroundImage;
    private String mCssStyle;
    private String mCssTemplate;

    public void setColour1(String aColour1) {
        mColour1 = aColour1;
    }

    public void setColour2(String aColour2) {
        mColour2 = aColour2;
    }

    public void setColour3(String aColour3) {
        mColour3 = aColour3;
    }

    public void setColour4(String aColour4) {
        mColour4 = aColour4;
    }

    /**
     * The icon colour, or Color.TRANSPARENT (0) when none is set.
     */
    public int getColour3Int() {
        return parseColour(mColour3);
    }

    /**
     * The background colour, or Color.TRANSPARENT (0) when none is set.
     */
    public int getColour4Int() {
        return parseColour(mColour4);
    }

    /**
     * Missing, empty, "null" and unreadable values all give Color.TRANSPARENT, which the design
     * screen reads as no colour chosen. For example "#A413B1" gives 0xFFA413B1 and "#A0B" gives 0.
     */
    private static int parseColour(String aColour) {
        if (TextUtils.isEmpty(aColour)) {
            return Color.TRANSPARENT;
        }
        try {
            // Accepts "#RRGGBB", "#AARRGGBB" and the colour names Android knows, such as "red";
            // "#80FF0000" keeps its alpha of 0x80. A colour that is itself fully transparent, such
            // as "#00000000", also gives 0 and so reads as no colour.
            return Color.parseColor(aColour);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    public String getBackgroundImage() {
        return mBackgroundImage;
    }

    public void setBackgroundImage(String aBackgroundImage) {
        mBackgroundImage = aBackgroundImage;
    }

    public void setHeaderBackgroundUrl(String aHeaderBackgroundUrl) {
        mHeaderBackgroundUrl = aHeaderBackgroundUrl;
    }

    public String getHeaderBackgroundImage() {
        return mHeaderBackgroundImage;
    }

    public void setHeaderBackgroundImage(String aHeaderBackgroundImage) {
        mHeaderBackgroundImage = aHeaderBackgroundImage;
    }

    public void setCssStyle(String aCssStyle) {
        mCssStyle = aCssStyle;
    }

    public void setCssTemplate(String aCssTemplate) {
        mCssTemplate = aCssTemplate;
    }

    /**
     * True while the CSS style is the one that shows the header background image.
     */
    public boolean useAdvancedHeaderBackground() {
        // False while the style is null, the default, the custom icon style or any unknown name.
        return CSS_STYLE_HEADER_BACKGROUND.equals(mCssStyle);
    }

    /**
     * Each reset replaces whatever style came from the server. Only one style is active at a time,
     * so choosing the icon colour style turns off the header background.
     */
    public String resetCssStyleToDefault() {
        mCssStyle = CSS_STYLE_DEFAULT;
        return mCssStyle;
    }

    public String resetCssStyleToUseHeaderBackground() {
        mCssStyle = CSS_STYLE_HEADER_BACKGROUND;
        return mCssStyle;
    }

    public String resetCssStyleToUseCustomIconColour() {
        mCssStyle = CSS_STYLE_CUSTOM_ICON_COLOUR;
        return mCssStyle;
    }
}
