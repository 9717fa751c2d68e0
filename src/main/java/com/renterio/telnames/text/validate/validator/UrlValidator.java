/*
 * Checks that a whole string matches Android's Patterns.WEB_URL expression, adding a fixed
 * "Invalid URL" message to the inherited error list when it does not.
 */
package com.renterio.telnames.text.validate.validator;

import android.util.Patterns;

import com.renterio.telnames.text.validate.Validator;

import java.util.regex.Matcher;

/**
 * This validator will check if a string
 * is a valid URL pattern
 */
public class UrlValidator extends Validator {

    /**
     * Defaults shouldBreak to false.
     */
    public UrlValidator() {
        this(false);
    }

    public UrlValidator(boolean shouldBreak) {
        super(shouldBreak );
        mErorrMessage = "Invalid URL";
    }

    @Override
    public boolean isValid(String text) {
        super.isValid(text);
        boolean result = true;
        Matcher urlMatcher = Patterns.WEB_URL.matcher(text);
        // matches() needs the full text to be a URL, unlike find(), so a URL with other words
        // around it fails.
        if (urlMatcher.matches()) {
        } else {
            result = false;
            mErrors.add(mErorrMessage);
        }
        return result;
    }
}
