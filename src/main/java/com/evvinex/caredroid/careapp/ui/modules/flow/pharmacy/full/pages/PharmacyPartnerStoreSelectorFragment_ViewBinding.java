/*
 * Binds the partner store selector page. Its store list RecyclerView becomes a fragment field, and
 * the "different address" view forwards debounced clicks to onDifferentAddressClicked. unbind()
 * clears the list field and the listener, and it throws on a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class PharmacyPartnerStoreSelectorFragment_ViewBinding implements Unbinder {
  private PharmacyPartnerStoreSelectorFragment target;

  private View differentAddressView;

  public PharmacyPartnerStoreSelectorFragment_ViewBinding(
      final PharmacyPartnerStoreSelectorFragment target, View source) {
    this.target = target;

    target.partnerStoreList = Utils.findRequiredViewAsType(source,
        R.id.module_pharmacy_partner_store_selector_locations, "field 'partnerStoreList'", RecyclerView.class);
    View view;
    // This view is looked up only for its click handler, so the fragment has no field for it and
    // only this binding keeps a reference.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_store_selector_different_address, "method 'onDifferentAddressClicked'");
    differentAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDifferentAddressClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyPartnerStoreSelectorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partnerStoreList = null;

    // Detaching the listener releases the anonymous class's reference to the fragment.
    differentAddressView.setOnClickListener(null);
    differentAddressView = null;
  }
}
