/*
 * Checks that a string matches a regular expression given at construction, adding a fixed error
 * message to the inherited error list when it does not.
 */
package com.renterio.telnames.text.validate.validator;

import com.renterio.telnames.text.validate.Validator;

/**
 * This validator will check a regular expression
 * against the string value
 */
public class RegexValidator extends Validator {

    private String mRegexString;

    public RegexValidator(String regexPattern , boolean shouldBreak) {
        super(shouldBreak);
        mRegexString = regexPattern;
        mErorrMessage = "Invalid value denied by regex";
    }

    @Override
    public boolean isValid(String text){
        super.isValid(text);
        boolean result = true;
        // String.matches needs the pattern to cover the entire text, so the pattern "[0-9]+"
        // rejects "12a" even though it contains digits; the pattern is compiled again on each
        // call.
        if (text.matches(mRegexString)) {
        } else {
            result = false;
            mErrors.add(mErorrMessage);
        }
        return result;
    }
}
