/*
 * Connects the dialog fragment's views and handlers to a content view. The constructor looks up
 * the three view fields, and routes the password field's editor action, its after-text-changed
 * event and the forgot-password click to the fragment's methods. unbind undoes all of this. The
 * password view, its watcher and the forgot-password view are kept in fields so unbind can detach
 * exactly the listeners that were attached.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class AuthResolutionDialogFragment_ViewBinding implements Unbinder {
  public AuthResolutionDialogFragment target;

  public View viewPasswordEdit;

  public TextWatcher viewPasswordEditTextWatcher;

  public View viewForgotPassword;

  public AuthResolutionDialogFragment_ViewBinding(final AuthResolutionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the layout; the quoted text names the
    // members in that error.
    target.mPasswordContainer = Utils.findRequiredViewAsType(source, R.id.auth_resolution_password_container, "field 'mPasswordContainer'", TextInputLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.auth_resolution_password_edit, "field 'mPassword', method 'onKeyboardActionClicked', and method 'onPasswordTextChanged'");
    target.mPassword = Utils.castView(view, R.id.auth_resolution_password_edit, "field 'mPassword'", TextInputEditText.class);
    viewPasswordEdit = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onKeyboardActionClicked(textView);
      }
    });
    // Only afterTextChanged forwards to the fragment; the other two callbacks are empty.
    viewPasswordEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onPasswordTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(viewPasswordEditTextWatcher);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.auth_resolution_description, "field 'mDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_resolution_forgot_password_btn, "method 'onForgotPasswordClicked'");
    viewForgotPassword = view;
    // DebouncingOnClickListener ignores clicks that repeat in quick succession, so rapid taps open
    // the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onForgotPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AuthResolutionDialogFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordContainer = null;
    target.mPassword = null;
    target.mDescription = null;

    ((TextView) viewPasswordEdit).setOnEditorActionListener(null);
    ((TextView) viewPasswordEdit).removeTextChangedListener(viewPasswordEditTextWatcher);
    // The watcher is removed by identity, which is why it was kept in a field.
    viewPasswordEditTextWatcher = null;
    viewPasswordEdit = null;

    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
  }
}
