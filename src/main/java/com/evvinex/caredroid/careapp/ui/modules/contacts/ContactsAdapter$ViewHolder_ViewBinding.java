/*
 * Binds the four views of a contact list row to the fields of a ContactsAdapter.ViewHolder and
 * clears them again. The constructor finds each view by id in the row and assigns it to the
 * holder. unbind nulls every field and drops the target, and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ContactsAdapter.ViewHolder target;

  public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when its id is absent from the row, and the text names the field in that
    // error. Three lookups also check the view is a TextView.
    target.mContactStatus = Utils.findRequiredView(source, R.id.list_item_contact_status, "field 'mContactStatus'");
    target.mContactCalledBy = Utils.findRequiredViewAsType(source, R.id.list_item_contact_called_by, "field 'mContactCalledBy'", TextView.class);
    target.mContactFullName = Utils.findRequiredViewAsType(source, R.id.list_item_contact_full_name, "field 'mContactFullName'", TextView.class);
    target.mContactSynthetic = Utils.findRequiredViewAsType(source, R.id.list_item_contact_synthetic, "field 'mContactSynthetic'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactsAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactStatus = null;
    target.mContactCalledBy = null;
    target.mContactFullName = null;
    target.mContactSynthetic = null;
  }
}
