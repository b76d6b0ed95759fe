/*
 * Base for EditText checks: subclasses implement check, and getErrorMessage returns the message
 * given to the constructor, whatever field is passed in.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

public abstract class Validator {
    // Error_message
    protected String errorMessage = null;

    // Constructor
    public Validator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    // Check if validator is respected
    public abstract boolean check(EditText editText);

    public String getErrorMessage(EditText editText) {
        return errorMessage;
    }
}
