package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.R;

/**
 * A password field holding the account password rules: the password is required, has no spaces
 * and at least {@link #MIN_LENGTH} characters.
 */
public class PasswordView extends ClearEditText {

    public static final int MIN_LENGTH = 6;

    public PasswordView(Context context) {
        super(context);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setHint(R.string.password_hint);
    }

    public String getPassword() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * Checks the password against the rules and shows the first broken one as the field's error.
     */
    public boolean validate() {
        final String password = getPassword();
        final int error;
        if (TextUtils.isEmpty(password)) {
            error = R.string.error_field_required;
        } else if (password.contains(" ")) {
            error = R.string.error_field_password_contains_spaces;
        } else if (password.length() < MIN_LENGTH) {
            error = R.string.error_field_password_too_short;
        } else {
            setError(null);
            return true;
        }
        setError(getContext().getString(error));
        return false;
    }
}
