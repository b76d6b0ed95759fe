package com.evvinex.caredroid.careapp.ui.modules.share;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ShareWithFragment_ViewBinding implements Unbinder {
  public ShareWithFragment target;

  public ShareWithFragment_ViewBinding(ShareWithFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_helpers_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ShareWithFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
