package com.renterio.telnames.text.validate;

import java.util.LinkedList;
import java.util.List;

/**
 * Defines a text validator that may or not be part of a chain.
 */
public class Validator implements IValidator {
	/**
	 * If set, when isValid fails the chain must not continue running, leaving 
	 * the result as false.
	 */
    protected boolean mBreakChainOnFailure = false;

    /**
     * Error message for when validation fails.
     */
    protected String mErorrMessage = "";

    /**
     * List of errors that resulted from a validation.
     */
    protected List<String> mErrors = new LinkedList<String>();

    /**
     * Set to true if, when isValid(...) fails, the chain must stop.
     * @param aBreakChainOnFailure true if chain should stop, false otherwise.
     */
    public Validator( boolean aBreakChainOnFailure ) {
    	mBreakChainOnFailure = aBreakChainOnFailure;
    }

    /**
     * Default constructor. Initializes mBreakChainOnFailure to false. 
     */
	public Validator() {
		// By default a failure does not stop the chain, so later validators still run and add
		// their messages.
		this(false);
	}

    /**
     * When overriden, defines what must be performed to validate the text.
     * Child classes must clear mErrors before validating input. If valid,
     * mErrors should have been cleared and left empty. 
     * @param aInput The text that will be validated.
     * @return The default implementation only clears mErrors and always returns true.
     */    
    @Override
    public boolean isValid(String aInput) {
        // Subclasses that call super.isValid first start from an empty list. Without the clear,
        // messages from an earlier run would stay.
        mErrors.clear();
        
        return true;
    }

    /**
     * Get all messages resulted from validations performed so far by this 
     * object. If validation succeeded, the list will be empty.
     * @return A list of error messages or empty if validation succeeded
     */
    @Override
    public List<String> getMessages() {
        // Returns the live list rather than a copy. The next isValid call on this object empties
        // it.
        return mErrors;
    }

    /**
     * Return mBreakChainOnFailure.
     * @return mBreakChainOnFailure
     */
    public boolean shouldBreakChainOnFailure () {
    	return mBreakChainOnFailure;
    }
    
    /**
     * Set the error message for when the text fails validation.
     * @param aMessage The error message for when isValid fails.
     */
    public void setErrorMessage(String aMessage) {
        mErorrMessage = aMessage;
    }
}
