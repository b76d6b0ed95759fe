package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;

/**
 * A text field with a clear button: while it has focus and holds text, an "x" shows at its end,
 * and touching it empties the field. It also gives the trimmed text and a basic validity check.
 */
public class ClearEditText extends FloatingHintEditText implements View.OnFocusChangeListener, TextWatcher {

    public Drawable mClearDrawable;
    public OnFocusChangeListener mExternalFocusListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_close);
        if (mClearDrawable != null) {
            final int size = (int) getTextSize();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearButton();
    }

    /**
     * The text of the view without leading and trailing whitespace, never null.
     */
    public static String getTrimmedText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    public String getTrimmedText() {
        return getTrimmedText(this);
    }

    /**
     * Checks the field: it must hold some text, and an e-mail field a well-formed address. An
     * invalid field shows the reason as its error.
     */
    public boolean isValid() {
        final String text = getTrimmedText();
        if (TextUtils.isEmpty(text)) {
            setError(getContext().getString(R.string.error_field_required));
            return false;
        }
        if (isEmailField() && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            setError(getContext().getString(R.string.error_field_email_invalid));
            return false;
        }
        setError(null);
        return true;
    }

    public boolean isEmailField() {
        final int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    /**
     * Whether the clear button is showing.
     */
    public boolean isClearButtonVisible() {
        return mClearDrawable != null && getCompoundDrawables()[endIndex()] == mClearDrawable;
    }

    /** Index, in the compound drawables, of the end side (left for right-to-left text). */
    public int endIndex() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 0 : 2;
    }

    public void updateClearButton() {
        final Drawable[] drawables = getCompoundDrawables();
        final boolean visible = isEnabled() && hasFocus() && !TextUtils.isEmpty(getText());
        final int end = endIndex();
        final Drawable button = visible ? mClearDrawable : null;
        if (drawables[end] != button) {
            drawables[end] = button;
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mExternalFocusListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
        if (mExternalFocusListener != null) {
            mExternalFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearButtonVisible()) {
            final boolean onButton = endIndex() == 0
                    ? event.getX() < getCompoundPaddingLeft()
                    : event.getX() > getWidth() - getCompoundPaddingRight();
            if (onButton) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }
}
