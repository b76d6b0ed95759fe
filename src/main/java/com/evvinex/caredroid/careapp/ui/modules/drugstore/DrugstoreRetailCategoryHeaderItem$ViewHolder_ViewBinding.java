/*
 * Binds the header view holder's title field to the TextView with the header title id, and fails
 * at once if the view is missing or has the wrong type. unbind clears the field and the target, so
 * only the first unbind call succeeds.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class DrugstoreRetailCategoryHeaderItem$ViewHolder_ViewBinding implements Unbinder {
  private DrugstoreRetailCategoryHeaderItem.ViewHolder target;

  public DrugstoreRetailCategoryHeaderItem$ViewHolder_ViewBinding(DrugstoreRetailCategoryHeaderItem.ViewHolder target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.list_item_header_vitamin_pack_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    DrugstoreRetailCategoryHeaderItem.ViewHolder target = this.target;
    // A null target means unbind has already run, so a second call throws instead of passing
    // silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.title = null;
  }
}
