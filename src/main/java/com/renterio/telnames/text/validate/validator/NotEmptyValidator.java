/*
 * Checks that a string has at least one character, adding a fixed error message to the inherited
 * error list when it has none; shouldBreak is passed straight to the base class.
 */
package com.renterio.telnames.text.validate.validator;

import com.renterio.telnames.text.validate.Validator;

/**
 * This validator will check if a string
 * is not empty
 */
public class NotEmptyValidator extends Validator {

    /**
     * Defaults shouldBreak to false.
     */
    public NotEmptyValidator() {
        this(false);
    }

    public NotEmptyValidator(boolean shouldBreak) {
        super(shouldBreak);
        mErorrMessage = "The string should not be empty";
    }

    @Override
    public boolean isValid(String text){
        super.isValid(text);
        boolean result = true;
        // Only the length counts, so a string of spaces such as " " passes.
        if (text.length() > 0) {
        } else {
            result = false;
            mErrors.add(mErorrMessage);
        }
        return result;
    }
}
