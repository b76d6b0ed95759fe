/*
 * Binds a BaseWelcomeFragment's terms text view with an optional lookup, leaving it null when the
 * layout lacks that view. unbind clears the field and throws if it is called a second time.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class BaseWelcomeFragment_ViewBinding implements Unbinder {
  public BaseWelcomeFragment target;

  public BaseWelcomeFragment_ViewBinding(BaseWelcomeFragment target, View source) {
    this.target = target;

    target.mTermTextView = Utils.findOptionalViewAsType(source, R.id.welcome_terms_text, "field 'mTermTextView'", SpannableTextView.class);
  }

  @Override
  public void unbind() {
    BaseWelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermTextView = null;
  }
}
