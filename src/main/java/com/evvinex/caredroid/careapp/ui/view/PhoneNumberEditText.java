package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.R;

/**
 * A phone number field: the phone keypad comes up, only the characters of a dialable number are
 * kept (digits, '+', '*', '#', '(', ')', '-', '.', ' ', ',', ...), typed or set, and a filled field
 * is valid only when it holds a dialable number.
 */
public class PhoneNumberEditText extends ClearEditText {

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setKeyListener(DialerKeyListener.getInstance());
        setFilters(new InputFilter[]{DialerKeyListener.getInstance()});
    }

    /**
     * The number with its formatting left out (only digits and a leading '+' stay).
     */
    public String getNormalizedNumber() {
        return PhoneNumberUtils.normalizeNumber(getTrimmedText());
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        final String number = getNormalizedNumber();
        if (TextUtils.isEmpty(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            setError(getContext().getString(R.string.error_field_phone_invalid));
            return false;
        }
        return true;
    }
}
