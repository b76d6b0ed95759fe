package com.evvinex.caredroid.careapp.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} doing nothing, for watchers that only need one of the calls.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
