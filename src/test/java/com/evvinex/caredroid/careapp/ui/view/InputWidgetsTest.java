package com.evvinex.caredroid.careapp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evvinex.caredroid.careapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The text fields' own rules: trimming and clearing, required and e-mail checks, phone numbers and
 * the password rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputWidgetsTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
    }

    @Test
    public void clearEditTextTrimsChecksAndClears() {
        final ClearEditText field = new ClearEditText(mContext);
        field.setText("  Anna  ");
        assertEquals("Anna", field.getTrimmedText());
        assertEquals("", ClearEditText.getTrimmedText((EditText) null));
        assertTrue(field.isValid());

        field.setText("   ");
        assertFalse(field.isValid());
        assertEquals(mContext.getString(R.string.error_field_required), field.getError().toString());

        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        field.setText("anna@");
        assertFalse(field.isValid());
        assertEquals(mContext.getString(R.string.error_field_email_invalid), field.getError().toString());
        field.setText("anna@example.com");
        assertTrue(field.isValid());
        assertNull(field.getError());

        // The clear button shows only while the field has focus and text; touching it empties it.
        final View parent = Robolectric.buildActivity(android.app.Activity.class).setup().get().findViewById(android.R.id.content);
        ((android.view.ViewGroup) parent).addView(field, 400, 100);
        field.layout(0, 0, 400, 100);
        assertFalse(field.isClearButtonVisible());
        field.requestFocus();
        assertTrue(field.isClearButtonVisible());
        final long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, 50, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 50, 0));
        assertEquals("", field.getText().toString());
        assertFalse(field.isClearButtonVisible());
    }

    @Test
    public void phoneNumberEditTextTakesDialableNumbersOnly() {
        final PhoneNumberEditText field = new PhoneNumberEditText(mContext);
        assertEquals(InputType.TYPE_CLASS_PHONE, field.getInputType() & InputType.TYPE_MASK_CLASS);
        assertNotNull(field.getKeyListener());

        field.setText("(555) 010-9999");
        assertEquals("5550109999", field.getNormalizedNumber());
        assertTrue(field.isValid());

        field.setText("5a5b5");
        assertEquals("555", field.getText().toString());

        field.setText("++");
        assertFalse(field.isValid());
        assertEquals(mContext.getString(R.string.error_field_phone_invalid), field.getError().toString());
    }

    @Test
    public void passwordViewHoldsThePasswordRules() {
        final PasswordView field = new PasswordView(mContext);
        field.setText("");
        assertFalse(field.validate());
        assertEquals(mContext.getString(R.string.error_field_required), field.getError().toString());
        field.setText("abc def");
        assertFalse(field.validate());
        assertEquals(mContext.getString(R.string.error_field_password_contains_spaces), field.getError().toString());
        field.setText("abc12");
        assertFalse(field.validate());
        assertEquals(mContext.getString(R.string.error_field_password_too_short), field.getError().toString());
        field.setText("abc123");
        assertTrue(field.validate());
        assertEquals("abc123", field.getPassword());
    }
}
