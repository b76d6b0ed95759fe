/*
 * Butter Knife binding for the photo viewer: after the base binding, the constructor finds the
 * drawer root, toolbar, share button and view pager, each required and cast to its view type.
 * unbind clears those four references and then the base bindings.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;

public final class PhotoViewActivity_ViewBinding extends com .evvinex.caredroid.careapp.ui.activity.BaseActivity_ViewBinding {
  public PhotoViewActivity target;

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
    // The decor view is the root searched for all four views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing or wrongly typed view makes findRequiredViewAsType throw, naming the field in its
    // message.
    target.drawerRoot = Utils.findRequiredViewAsType(source, R.id.activity_photo_drawer_layout, "field 'drawerRoot'", LockableDrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_photo_toolbar, "field 'toolbar'", Toolbar.class);
    target.shareButtonView = Utils.findRequiredViewAsType(source, R.id.activity_share_button, "field 'shareButtonView'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_photo_pager, "field 'viewPager'", LockableViewPager.class);
  }

  @Override
  public void unbind() {
    PhotoViewActivity target = this.target;
    // Cleared bindings cannot be unbound twice; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Cleared before the base unbind, so the subclass references are released first.
    target.drawerRoot = null;
    target.toolbar = null;
    target.shareButtonView = null;
    target.viewPager = null;

    super.unbind();
  }
}
