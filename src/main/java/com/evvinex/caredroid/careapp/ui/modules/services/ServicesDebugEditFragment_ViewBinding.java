/*
 * Binds ServicesDebugEditFragment's views: it fills mToolbar and routes clicks on the add button
 * to onAddServiceClicked through a debouncing listener. unbind releases these references and the
 * listener, so the fragment stops holding views.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ServicesDebugEditFragment_ViewBinding<T extends ServicesDebugEditFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the add button so that unbind can remove its listener.
   */
  private View view2131690482;

  @UiThread
  public ServicesDebugEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Throws if the layout lacks the view; the description string names the field in the error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_services_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    view2131690482 = Utils.findRequiredView(source, R.id.services_debug_add_bton, "method 'onAddServiceClicked'");
    view2131690482.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddServiceClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    view2131690482.setOnClickListener(null);
    view2131690482 = null;

    this.target = null;
  }
}
