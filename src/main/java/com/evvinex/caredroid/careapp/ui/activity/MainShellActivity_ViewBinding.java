/*
 * Butter Knife binding: the constructor looks up the required navigation bar view and resolves the
 * inactive color from resources, after the base binding has run. unbind clears the view reference
 * and then the base bindings; the color, an int, is left as it is.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CZBottomNavigationView;

public class MainShellActivity_ViewBinding extends BaseActivity_ViewBinding {
  public MainShellActivity target;

  @UiThread
  public MainShellActivity_ViewBinding(MainShellActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainShellActivity_ViewBinding(MainShellActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.content_navigation_bar, "field 'mNavigationView'", CZBottomNavigationView.class);
    Context context = source.getContext();
    target.mInactiveColor = ContextCompat.getColor(context, R.color.cz_text_inactive);
  }

  @Override
  public void unbind() {
    MainShellActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationView = null;

    super.unbind();
  }
}
