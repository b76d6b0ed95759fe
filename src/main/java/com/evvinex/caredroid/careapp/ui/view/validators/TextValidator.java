package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

public abstract class TextValidator
{

	public String errorMessage;

	/**
	 * errorMessage may be null; OrValidator's default constructor passes null.
	 */
	public TextValidator(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Checks if the string in the argument edittext matches the rules
	 *
	 * @param editText The EditText to validate
	 *
	 * @return true if the string appears to match the set of rules; false otherwise
	 */
	public abstract boolean check(EditText editText);

	/**
	 * Returns a fixed message by default. Subclasses override this to report a message that
	 * depends on the text or on child validators.
	 */
	public String getErrorMessage(EditText text)
	{
		return errorMessage;
	}
}
