/*
 * Binds the four view fields of ContactsFragment from a view hierarchy and clears them again. The
 * constructor looks each id up as a required view of the given type, so a missing or mistyped view
 * fails at binding time; unbind nulls the fields and the stored target.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class ContactsFragment_ViewBinding implements Unbinder {
  public ContactsFragment target;

  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    // Each description string names the field, for use in the failure message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contacts_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_contact_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mContactsList = Utils.findRequiredViewAsType(source, R.id.module_contact_list, "field 'mContactsList'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_contact_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  public void unbind() {
    ContactsFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mQuickReturnLayout = null;
    target.mContactsList = null;
    target.mSwipeRefreshLayout = null;
  }
}
