/*
 * Connects a MultipleEditPageFragment to its inflated layout. The constructor looks up four views
 * by id, checks their types and stores them in the fragment's fields. It also routes clicks on the
 * action view through a debouncing listener to onActionClickAsked. unbind reverses this by nulling
 * the fields and the click listener, and it may run only once per binding.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MultipleEditPageFragment_ViewBinding implements Unbinder {
  private MultipleEditPageFragment target;

  private View actionView;

  @UiThread
  public MultipleEditPageFragment_ViewBinding(final MultipleEditPageFragment target,
    View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit_title, "field 'mTitleView'", TextView.class);
    target.mEditContainerView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit_container, "field 'mEditContainerView'", LinearLayout.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit, "field 'mEditView'", AutoCompleteTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.pods_wizard_fragment_page_multiple_edit_action, "field 'mActionView' and method 'onActionClickAsked'");
    target.mActionView = Utils.castView(view, R.id.pods_wizard_fragment_page_multiple_edit_action, "field 'mActionView'", TextView.class);
    // The action view is kept in a field so unbind can detach its click listener later.
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClickAsked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MultipleEditPageFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditContainerView = null;
    target.mEditView = null;
    target.mActionView = null;

    actionView.setOnClickListener(null);
    actionView = null;
  }
}
