/*
 * Accepts an EditText only when its entire text matches the pattern, because Matcher.matches needs
 * a full match, not a substring.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

import java.util.regex.Pattern;

public class RegExpValidator extends TextValidator {
	public Pattern pattern;

	/**
	 * Compiling here makes an invalid pattern string throw PatternSyntaxException when the
	 * validator is built, not during check.
	 */
	public RegExpValidator(String pattern, String errorMessage) {
		super(errorMessage);
		this.pattern = Pattern.compile(pattern);
	}

	public RegExpValidator(Pattern pattern, String errorMessage) {
		super(errorMessage);
		this.pattern = pattern;
	}

	@Override
	public boolean check(EditText aEditText) {
		return pattern.matcher(aEditText.getText()).matches();
	}

}
