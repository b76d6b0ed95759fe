/*
 * Binds the two multi-window prompt views of CaptureActivity from the given root view, on top of
 * the base class bindings, and clears them again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class CaptureActivity_ViewBinding extends BaseActivity_ViewBinding {
  public CaptureActivity target;

  public CaptureActivity_ViewBinding(CaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mMultiWindowPromptRoot = Utils.findRequiredView(source, R.id.capture_scan_multi_window_root, "field 'mMultiWindowPromptRoot'");
    target.mMultiWindowPromptView = Utils.findRequiredViewAsType(source, R.id.capture_scan_multi_window_prompt, "field 'mMultiWindowPromptView'", TextView.class);
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMultiWindowPromptRoot = null;
    target.mMultiWindowPromptView = null;

    super.unbind();
  }
}
