package com.evvinex.caredroid.careapp.ui.modules.drugstore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public class DrugstoreRetailProductItem$ViewHolder_ViewBinding implements Unbinder {
  public DrugstoreRetailProductItem.ViewHolder target;

  public DrugstoreRetailProductItem$ViewHolder_ViewBinding(DrugstoreRetailProductItem.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_drugstore_retail_product_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.list_item_drugstore_retail_product_image, "field 'image'", ImageView.class);
    target.cta = Utils.findRequiredViewAsType(source, R.id.list_item_drugstore_retail_product_cta, "field 'cta'", PillButton.class);
  }

  @Override
  public void unbind() {
    DrugstoreRetailProductItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.cta = null;
  }
}
