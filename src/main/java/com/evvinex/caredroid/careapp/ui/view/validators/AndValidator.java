package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

/**
 * This AndValidator extends OrValidator, and includes other TextValidators.
 * <b>check</b> will return true if all of the included TextValidators return true.
 * It is useful to validate a text box which has multiple conditions.
 */
public class AndValidator extends OrValidator {

	public AndValidator() {
		super();
	}

	public AndValidator(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Checks whether <b>text</b> passes all included validators.
	 *
	 * @return true if every included validator accepts <b>text</b>; otherwise false
	 */
	public boolean check(EditText text) {
		// Stops at the first validator that fails or throws. Its message goes into error2 so
		// getErrorMessage reports it. An empty list passes.
		for (TextValidator validator : validators) {
			try {
				if (!validator.check(text)) {
					error2 = validator.getErrorMessage(text);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error2 = validator.getErrorMessage(text);
				return false;
			}
		}
		return true;
	}

}
