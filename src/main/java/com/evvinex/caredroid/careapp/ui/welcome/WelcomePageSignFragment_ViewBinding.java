/*
 * Binds the views of a WelcomePageSignFragment layout into the fragment's fields, wires four of
 * those views to its handler methods, and undoes all of it in unbind. The constructor looks up
 * each view in source by id and fails at once if one is missing or has the wrong type. The views
 * that get listeners are also kept in this class's own fields so unbind can detach them later.
 * unbind can succeed only once per instance; a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class WelcomePageSignFragment_ViewBinding<T extends WelcomePageSignFragment> implements Unbinder {
  /**
   * Set to null at the end of unbind, so a null target marks bindings that are already cleared.
   */
  protected T target;

  /**
   * Holds the password field so unbind can remove its editor-action listener; the other three view
   * fields below do the same for the click listeners.
   */
  private View view2131690709;

  private View view2131690712;

  private View view2131690710;

  private View view2131690698;

  @UiThread
  public WelcomePageSignFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_logo, "field 'mLogoView'", TextView.class);
    target.mUserNameRootView = Utils.findRequiredView(source, R.id.welcome_page_sign_name_root, "field 'mUserNameRootView'");
    target.mUserNameIconView = Utils.findRequiredView(source, R.id.welcome_page_sign_name_icon, "field 'mUserNameIconView'");
    target.mUserNameEditView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_name_edit, "field 'mUserNameEditView'", ClearEditText.class);
    target.mUserEmailIconView = Utils.findRequiredView(source, R.id.welcome_page_sign_mail_icon, "field 'mUserEmailIconView'");
    target.mUserEmailEditView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_mail_edit, "field 'mUserEmailEditView'", AutoCompleteTextView.class);
    target.mUserPasswordIconView = Utils.findRequiredView(source, R.id.welcome_page_sign_password_icon, "field 'mUserPasswordIconView'");
    // One lookup serves both the field and the listener, so the description names both uses and a
    // failed lookup reports either of them.
    View view = Utils.findRequiredView(source, R.id.welcome_page_sign_password_edit, "field 'mPasswordEditView' and method 'passwordEditorAction'");
    target.mPasswordEditView = Utils.castView(view, R.id.welcome_page_sign_password_edit, "field 'mPasswordEditView'", ClearEditText.class);
    view2131690709 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The boolean goes back to TextView as "action consumed", so passwordEditorAction alone
        // decides whether the default IME handling still runs.
        return target.passwordEditorAction(textView, actionId, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_page_sign_bton, "field 'mSignButton' and method 'handleSignButton'");
    target.mSignButton = Utils.castView(view, R.id.welcome_page_sign_bton, "field 'mSignButton'", Button.class);
    view2131690712 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not call handleSignButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleSignButton();
      }
    });
    // showPasswordCheckChanged is bound as a plain click listener, not a checked-state listener.
    view = Utils.findRequiredView(source, R.id.welcome_page_sign_password_show, "field 'mShowPasswordButton' and method 'showPasswordCheckChanged'");
    target.mShowPasswordButton = Utils.castView(view, R.id.welcome_page_sign_password_show, "field 'mShowPasswordButton'", Button.class);
    view2131690710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showPasswordCheckChanged();
      }
    });
    target.mForgotPassword = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_forgot_password, "field 'mForgotPassword'", SpannableTextView.class);
    target.mTermTextView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_terms_text, "field 'mTermTextView'", SpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.welcome_page_sign_toolbar_action, "field 'mToolbarAction' and method 'handleToolbarAction'");
    target.mToolbarAction = Utils.castView(view, R.id.welcome_page_sign_toolbar_action, "field 'mToolbarAction'", TextView.class);
    view2131690698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleToolbarAction();
      }
    });
    // mPrefillButton and mAlzheimersLogo get no listener here, so unbind only nulls their fields
    // and keeps no view reference for them.
    target.mPrefillButton = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_name_prefill, "field 'mPrefillButton'", Button.class);
    target.mAlzheimersLogo = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_alzheimers_logo, "field 'mAlzheimersLogo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This guard rejects a repeated unbind before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the fragment's old views be garbage-collected. Fragment code that
    // reads them after unbind sees null.
    target.mLogoView = null;
    target.mUserNameRootView = null;
    target.mUserNameIconView = null;
    target.mUserNameEditView = null;
    target.mUserEmailIconView = null;
    target.mUserEmailEditView = null;
    target.mUserPasswordIconView = null;
    target.mPasswordEditView = null;
    target.mSignButton = null;
    target.mShowPasswordButton = null;
    target.mForgotPassword = null;
    target.mTermTextView = null;
    target.mToolbarAction = null;
    target.mPrefillButton = null;
    target.mAlzheimersLogo = null;

    ((TextView) view2131690709).setOnEditorActionListener(null);
    // The listener is removed before the reference is dropped, so the view no longer points back
    // to target through the anonymous class.
    view2131690709 = null;
    view2131690712.setOnClickListener(null);
    view2131690712 = null;
    view2131690710.setOnClickListener(null);
    view2131690710 = null;
    view2131690698.setOnClickListener(null);
    view2131690698 = null;

    // Cleared last, so a later unbind call fails at the guard above.
    this.target = null;
  }
}
