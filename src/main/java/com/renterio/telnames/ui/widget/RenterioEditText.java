package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renterio.telnames.text.validate.ValidatorChain;

import java.util.List;

/**
 * implements a Renterio form Edit Text, basically this should be a wrapper for a normal edit text.
 * 
 * this control should allow the passing of a validator chain to it, that should then validate our control.
 */
public class RenterioEditText extends EditText {
    ValidatorChain mValidatorChain;
    
    public RenterioEditText(Context context) {
        this(context, null);
    }

    public RenterioEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RenterioEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setValidatorChain(ValidatorChain validatorChain) {
        mValidatorChain = validatorChain;
    }
    
    /**
     * This throws if no validator chain has been set. Any earlier error is cleared first, so a
     * field that is now valid shows no error.
     */
    public boolean isValid() {
        if (mValidatorChain == null) {
            throw new RuntimeException("Validator chain is not configured");
        }
        setError(null); // clear any previous error
        boolean valid = true;
        if (!mValidatorChain.isValid(this.getText().toString())) {
            showErrors(mValidatorChain.getErrorMessages());
            valid = false;
        }
        return valid;
    }
    
    /**
     * The messages are joined with newlines and the trailing one is removed, so ["a", "b"] becomes
     * "a\nb". An empty list leaves the error cleared.
     */
    private void showErrors(List<String> errorMessages) {
        if (errorMessages.size() > 0) { //messages to show?
            StringBuffer errorMessage = new StringBuffer();
            for (String message : errorMessages) {
                errorMessage.append(message).append("\n");
            }
            if (errorMessage.length() > 0) {
                errorMessage.setLength(errorMessage.length() - 1);
            }
            this.setError(errorMessage.toString());
        }
    }
}
