/*
 * Binds the cancel and save button ids inside a source view to BaseGraphQlEditFragment's
 * onCancelButtonClicked and onSaveButtonClicked through ButterKnife's debouncing click listeners,
 * which ignore a further click until the current one has been dispatched. The views it finds are
 * kept only so unbind can clear their listeners, and unbind throws if called twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvinex.caredroid.careapp.R;

public class BaseGraphQlEditFragment_ViewBinding implements Unbinder {
  public BaseGraphQlEditFragment target;

  public View view7f0a0477;

  public View view7f0a047a;

  public BaseGraphQlEditFragment_ViewBinding(final BaseGraphQlEditFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.module_cancel_save_control_cancel_bton);
    if (view != null) {
      view7f0a0477 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCancelButtonClicked();
        }
      });
    }
    view = source.findViewById(R.id.module_cancel_save_control_save_bton);
    if (view != null) {
      view7f0a047a = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSaveButtonClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind fail fast instead of detaching listeners again.
    target = null;

    if (view7f0a0477 != null) {
      view7f0a0477.setOnClickListener(null);
      view7f0a0477 = null;
    }
    if (view7f0a047a != null) {
      view7f0a047a.setOnClickListener(null);
      view7f0a047a = null;
    }
  }
}
