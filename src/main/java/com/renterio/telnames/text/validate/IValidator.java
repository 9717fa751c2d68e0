package com.renterio.telnames.text.validate;

import java.util.List;

/**
 * Interface that defines a validation policy.
 */
public interface IValidator {
    /**
     * Validate text according to some validation policy. What a validation is
     * will depend on class implementation.
     * @param input The text that will be validated.
     * @return true if the input is valid, false otherwise.
     */
    public boolean isValid(String input);
    
    /**
     * Get all validation messages created by the validator.
     * @return A list of all error messages.
     */
    public List<String> getMessages();
}
