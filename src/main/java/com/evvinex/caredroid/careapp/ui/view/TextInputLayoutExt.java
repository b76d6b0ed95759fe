/*
 * A Material text input layout with validation helpers and hint switching. Each ensure check reads
 * the child EditText, calls applyError with a message when it fails, and returns whether it
 * passed. Callers can therefore chain checks with && and stop at the first failure, as
 * ensureValidPassword does. applyError keeps mErrorShown in step with the visible error, and a
 * text watcher added on attach and removed on detach clears that error as soon as the user edits.
 * mPrimaryHint is captured after inflation and mSecondaryHint is read from attributes, and
 * toggleHint swaps between the two.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.evvinex.caredroid.ktx.FontKt;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;

/**
 * TextInputLayout extension to integrate input validation
 */
public class TextInputLayoutExt extends TextInputLayout {

    // Definitions
    // ---------------------------------------------------------------------------------------------

    public static final String TAG = TextInputLayoutExt.class.getCanonicalName();
    // ---------------------------------------------------------------------------------------------

    // UI
    // ---------------------------------------------------------------------------------------------

    public SimpleTextWatcher mErrorWatcher;
    /**
     * The hint as configured in the layout, captured in onFinishInflate, and null when there was
     * none.
     */
    public String mPrimaryHint;
    public String mSecondaryHint;
    /**
     * True only while applyError has shown a non-empty error; the text watcher reads it to decide
     * whether to clear the error.
     */
    public boolean mErrorShown;
    /**
     * Set only through markRequired; isRequired also checks that the field is visible.
     */
    public boolean mRequiredField;
    /**
     * Checked in onRestoreInstanceState to decide whether the password toggle needs rebuilding
     * before state is restored.
     */
    public boolean mPasswordToggleEnabled;

    // Constructors
    // ---------------------------------------------------------------------------------------------

    public TextInputLayoutExt(Context context) {
        super(context);
        // Each constructor runs init after super, so the watcher and the hint attributes exist
        // before the view can be attached.
        init(context, null, 0);
    }

    public TextInputLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextInputLayoutExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    //----------------------------------------------------------------------------------------------

    private boolean ensureValidPasswordWhiteSpace() {
        String password = getText();
        // Only a space at the very start or end fails. " abc" is rejected, but "a b" passes, and
        // tabs are not checked.
        boolean startWithEmptySpace = password.startsWith(" ") || password.endsWith(" ");
        if (startWithEmptySpace)
            applyError(getContext().getString(R.string.error_field_password_contains_spaces));
        return !startWithEmptySpace;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mErrorWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The flag check means only the first edit after an error clears it, and later
                // keystrokes do no work.
                if (mErrorShown) {
                    mErrorShown = false;
                    applyError(null);
                }
            }
        };

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextInputLayoutExt);
        if (a != null) {
            // The secondary hint stays null when the attribute is absent, and applySecondaryHint
            // then leaves the hint unchanged.
            mSecondaryHint = a.getString(0);
            a.recycle();
        }

        // The Material styleable is resolved with this view's default style, so a toggle enabled
        // only through the theme style is also seen.
        a = getContext().obtainStyledAttributes(attrs, com.google.android.material.R.styleable.TextInputLayout, defStyle, R.style.Widget_Design_TextInputLayout);
        if (a != null) {
            // Index 25 of the Material styleable is read as a boolean with a default of false and
            // kept for onRestoreInstanceState.
            mPasswordToggleEnabled = a.getBoolean(25, false);
            a.recycle();
        }
    }

    public void applyError(CharSequence error) {
        // Null and "" both clear the error and collapse the error area. Any other text enables the
        // area before setting the message, so the overridden setErrorEnabled applies its typeface
        // first.
        if (TextUtils.isEmpty(error)) {
            super.setError(null);
            setErrorEnabled(false);
            mErrorShown = false;
        } else {
            setErrorEnabled(true);
            super.setError(error);
            mErrorShown = true;
        }
    }

    public void applyPrimaryHint() {
        // An empty primary hint leaves the current hint in place instead of blanking it.
        if (!TextUtils.isEmpty(mPrimaryHint))
            setHint(mPrimaryHint);
    }

    public void applySecondaryHint() {
        if (!TextUtils.isEmpty(mSecondaryHint))
            setHint(mSecondaryHint);
    }

    public void clear() {
        if (getEditText() != null) {
            getEditText().setText(null);
        }
    }

    public boolean ensureLength(int length) {
        // The length is counted on the untrimmed text, so spaces count toward the minimum. With
        // length 6, "abc  " (5 characters) fails and shows the too-short message.
        boolean shortPassword = getEditText().getText().length() < length;
        if (shortPassword)
            applyError(getContext().getString(R.string.error_field_password_too_short));
        return !shortPassword;
    }

    public boolean ensureNotEmpty() {
        return ensureNotEmpty(R.string.error_field_must_not_be_empty);
    }

    public boolean ensureNotEmpty(int messageId) {
        return ensureNotEmpty(getContext().getString(messageId));
    }

    public boolean ensureNotEmpty(String errorMessage) {
        // The text is trimmed first, so a field holding only spaces counts as empty and fails.
        boolean isFieldEmpty = TextUtils.isEmpty(getTrimmedText());
        if (isFieldEmpty)
            applyError(errorMessage);
        return !isFieldEmpty;
    }

    public boolean ensureNotEmptyWithHintAsError() {
        // The message is formatted with the current hint, so the error names the field as it is
        // labelled.
        return ensureNotEmpty(getContext().getString(R.string.error_field_required, getHint()));
    }

    /**
     * verify for email address is valid
     *
     * @return true if its valid email otherwise false
     */
    public boolean ensureValidEmail() {
        // The match runs on the untrimmed text, so an address with a leading or trailing space is
        // rejected.
        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(getText()).matches();
        if (!validEmail)
            applyError(getContext().getString(R.string.error_field_email_invalid));
        return validEmail;
    }

    public boolean ensureValidPassword() {
        // The checks run in this order and stop at the first failure, so only one message shows.
        // For example, "" reports required, and " abc12" (6 characters) passes the length check
        // but fails the space check.
        return ensureNotEmptyWithHintAsError() && ensureLength(6) && ensureValidPasswordWhiteSpace();
    }

    public boolean ensureValidPhoneNumber(int errorResource) {
        boolean isValid = isValidPhoneNumber();
        if (!isValid)
            applyError(getContext().getString(errorResource));
        return isValid;
    }

    public int getLength() {
        return getText().length();
    }

    public String getText() {
        // Returns "" when there is no child EditText, so the length, trim and validation helpers
        // built on it never receive null.
        return getEditText() != null ? getEditText().getText().toString() : "";
    }

    public int getTrimmedLength() {
        return getTrimmedText().length();
    }

    public String getTrimmedText() {
        return getText().trim();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getTrimmedText());
    }

    public boolean isErrorShown() {
        return mErrorShown;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public boolean isRequired() {
        // A hidden or gone field never counts as required, even when it has been marked.
        return mRequiredField && (getVisibility() == VISIBLE);
    }

    public boolean isValidPhoneNumber() {
        // normalizeNumber removes formatting characters, and the regex strips a leading run of 0s
        // and 1s. For example, "1-415-555-2671" becomes "4155552671".
        final String text = PhoneNumberUtils.normalizeNumber(getTrimmedText()).replaceFirst("^[01]+", "");
        // Exactly 10 characters must remain after the prefix is stripped; anything shorter or
        // longer is rejected.
        if (text != null && text.length() == 10) {
            // Valid area code: from 200 to 999
            if (text.charAt(0) < '2' || text.charAt(0) > '9') {
                return false;
            }
            // Valid exchange: from 200 to 999
            if (text.charAt(3) < '2' || text.charAt(3) > '9') {
                return false;
            } else {
                // Positions 0 and 3 have already been range-checked as '2' to '9', and this loop
                // confirms that every character from 1 to 9 is a digit.
                for (int i = 1; i < 10; i++) {
                    if (!PhoneNumberUtils.isISODigit(text.charAt(i))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public TextInputLayoutExt markRequired(boolean required) {
        mRequiredField = required;
        // Returns this so the call can be chained after the layout is looked up.
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        // The watcher is added before super runs and removed in onDetachedFromWindow, so repeated
        // attach and detach keep one registration.
        getEditText().addTextChangedListener(mErrorWatcher);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        getEditText().removeTextChangedListener(mErrorWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This runs after super has finished inflation, so the hint from the XML becomes the
        // primary hint that toggleHint and applyPrimaryHint restore.
        mPrimaryHint = getHint() != null ? getHint().toString() : null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (mPasswordToggleEnabled) {
            try {
                // updatePasswordToggleView is a private method of TextInputLayout, so it is looked
                // up and made accessible by reflection, and it is invoked after the toggle is
                // re-enabled.
                Method method = Class.forName(TextInputLayout.class.getCanonicalName()).getDeclaredMethod("updatePasswordToggleView");
                method.setAccessible(true);
                setPasswordVisibilityToggleEnabled(true);
                method.invoke(this);
            } catch (Exception e) {
                // Any failure, such as the method not existing, is reported, and state restoration
                // still goes ahead below.
                CareDroidBugReport.report("Can't access updatePasswordToggleView by reflection", e);
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (enabled)
            setTypeface(FontKt.getFont(getContext(), 0));
    }

    public void setText(CharSequence text) {
        EditText editText = getEditText();
        // Both setText overloads do nothing when there is no child EditText.
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setText(int resId) {
        EditText editText = getEditText();
        if (editText != null) {
            editText.setText(resId);
        }

    }

    public void setTextIfEmpty(CharSequence text) {
        // Because isEmpty trims, a field holding only spaces is overwritten, while a null or empty
        // argument never replaces existing text.
        if (isEmpty() && !TextUtils.isEmpty(text)) {
            setText(text);
        }
    }

    public boolean textDiffers(String text) {
        // Only the current text is trimmed. A field holding " a" compared with "a" gives false,
        // but a field holding "a" compared with " a" gives true.
        String trimmedText = getText().trim();
        text = (text != null) ? text : "";
        // Returns true when the trimmed text differs from the given text; null compares as "".
        return !TextUtils.equals(trimmedText, text);
    }

    public void toggleHint() {
        String hint = (String) getHint();
        // The hint switches only when the current hint equals one of the two stored hints. If the
        // other stored hint is empty, the apply method does nothing and the hint stays as it is.
        if (TextUtils.equals(hint, mPrimaryHint))
            applySecondaryHint();
        else if (TextUtils.equals(hint, mSecondaryHint))
            applyPrimaryHint();
    }

}
