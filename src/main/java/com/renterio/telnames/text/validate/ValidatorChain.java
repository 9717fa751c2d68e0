package com.renterio.telnames.text.validate;

import java.util.LinkedList;
import java.util.List;

/**
 * A ValidatorChain defines many validation rules that are run
 * one after the other until all are exhausted or a validator that breaks
 * the chain fails.
 */
public class ValidatorChain {

    /**
     * The chain of validators members. The order is defined by insertion.
     */
    List<Validator> mValidatorList;
    
    /**
     * List of all errors produced during chain validation. The list can have 
     * more than one element.
     */
    List<String> mErrors;
    
    public ValidatorChain () {
        mValidatorList = new LinkedList<Validator>();
        mErrors = new LinkedList<String>();
    }
    
    /**
     * Starts the validation chain, running each member validation. If each 
     * member "passes", the validation is considered successful returning true.
     * The process will break if any validation does not pass and 
     * mBreakChainOnFailure is true for that validator. Any failing validation
     * makes isValid return false.
     * @param aInput The string that must be validated
     * @return true all validations pass, false otherwise. 
     */
    public boolean isValid (String aInput) {
        // Each run reports only its own errors. Without this step, messages from earlier calls
        // would accumulate.
        clearErrors();
        
        boolean result = true;
        
        // Validators run in insertion order. When a breaking validator fails, later ones never run
        // and add no messages.
        for (Validator validator : mValidatorList) {
            if ( !validator.isValid(aInput) ) {
                result = false;
                // Copies the messages out, because the validator clears its own list on its next
                // isValid.
                mergeValidationErrors( validator.getMessages() );
                if ( validator.shouldBreakChainOnFailure() )
                    break;
            }
        }
        
        // An empty chain returns true. The result can be false even when a failing validator
        // produced no messages.
        return result;
    }

    /**
     * Merge all messages in parameter with mErrors.
     * @param aErrors New error messages
     */
    private void mergeValidationErrors (List<String> aErrors) {
        mErrors.addAll(aErrors);
    }
    
    /**
     * Clear mErrors.
     */
    public void clearErrors () {
        mErrors.clear();
    }
    
    /**
     * Return all error messages produced.
     * @return A list of error messages, which may be empty.
     */
    public List<String> getErrorMessages () {
        // Returns the live list, which the next isValid or clearErrors call empties.
        return mErrors;
    }
    
    /**
     * Add a validator to mValidatorList. 
     * @param aValidator A validator to be added to the chain.
     * @return this
     */
    public ValidatorChain addValidator (Validator aValidator) {
    	mValidatorList.add(aValidator);
    	// Returning this lets calls be chained when building the validator list.
    	return this;
    }
}
