/*
 * Connects the cancel and save buttons inside a source view to a BaseEditFragment's
 * onCancelButtonClicked and onSaveButtonClicked, keeping each button it finds so unbind can later
 * remove that button's click listener. unbind works only once: a second call sees target already
 * null and throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvinex.caredroid.careapp.R;

public class BaseEditFragment_ViewBinding implements Unbinder {
  public BaseEditFragment target;

  public View view7f0a0477;

  public View view7f0a047a;

  public BaseEditFragment_ViewBinding(final BaseEditFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.module_cancel_save_control_cancel_bton);
    // A layout may lack either button; a missing one is skipped and its field stays null, and
    // unbind checks for null before clearing a listener.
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
