package com.evvinex.caredroid.careapp.ui.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

/**
 * A validation utils that provides some basic methods useful to validate field when
 * editing something.
 */
public class ValidationUtils {

    /**
     * A null view counts as invalid; otherwise its trimmed text must be non-empty.
     */
    public static boolean isFieldIsValid(ClearEditText editText) {
        return editText != null && isFieldIsValid(editText.getTrimmedText());
    }

    /**
     * Helper to validate a field
     *
     * @param text the field
     * @return true if the field content is valid. false if empty or null
     */
    public static boolean isFieldIsValid(String text) {
        // Whitespace-only text counts as empty.
        return text != null && !TextUtils.isEmpty(text.trim());
    }

    /**
     * Helper to validate the field length.
     * Checks for the field value to be not null and
     * under equal a specified max length
     *
     * @param text    the text to be validated
     * @param maxSize the maxsize that should be observed by the field
     * @return true if the field content is valid. false if null or longer than maxsize
     */
    public static boolean isFieldIsValid(String text, long maxSize) {
        // Empty text is valid here, and the length is compared in UTF-16 chars.
        return text != null && text.length() <= maxSize;
    }
}
