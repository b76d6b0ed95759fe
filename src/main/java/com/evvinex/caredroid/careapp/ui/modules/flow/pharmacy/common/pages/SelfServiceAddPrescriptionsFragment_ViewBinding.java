/*
 * Connects the fragment's fields to views in its layout and sends view events to its handler
 * methods. The constructor looks up each required view by id, assigns it to the fragment and
 * attaches listeners. Focus changes on both text fields call onPrescriptionFieldsFocusChanged,
 * editor actions on the dosage field call onImeDoneClicked, and clicks on the add button call
 * onAddPrescriptionClicked. The three views that carry listeners are kept so unbind can detach
 * them. unbind also nulls every bound fragment field, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class SelfServiceAddPrescriptionsFragment_ViewBinding implements Unbinder {
  public SelfServiceAddPrescriptionsFragment target;

  /**
   * Kept so unbind can remove the focus listener from the name field.
   */
  public View mNameView;

  /**
   * Kept so unbind can remove both the editor-action and focus listeners from the dosage field.
   */
  public View mDosageView;

  /**
   * The add button has no fragment field, so this reference is the only way unbind can clear its
   * click listener.
   */
  public View mAddButtonView;

  @UiThread
  public SelfServiceAddPrescriptionsFragment_ViewBinding(
      final SelfServiceAddPrescriptionsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, and the quoted description names the field in that error.
    target.mHeaderIcon = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_header_icon, "field 'mHeaderIcon'", ImageView.class);
    target.mHeaderContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_header_container, "field 'mHeaderContainer'", FrameLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_title, "field 'mTitle'", TextView.class);
    // The description names the field and the method, because this view serves both.
    view = Utils.findRequiredView(source, R.id.module_self_service_add_prescription_name, "field 'mName' and method 'onPrescriptionFieldsFocusChanged'");
    target.mName = Utils.castView(view, R.id.module_self_service_add_prescription_name, "field 'mName'", TextInputAutocompleteEditText.class);
    mNameView = view;
    // The gained/lost flag is ignored, so every focus change reaches the handler.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPrescriptionFieldsFocusChanged();
      }
    });
    target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_name_container, "field 'mNameContainer'", TextInputLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.module_self_service_add_prescription_dosage, "field 'mDosage', method 'onImeDoneClicked', and method 'onPrescriptionFieldsFocusChanged'");
    target.mDosage = Utils.castView(view, R.id.module_self_service_add_prescription_dosage, "field 'mDosage'", TextInputEditText.class);
    mDosageView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on, and the handler's boolean tells the TextView whether
        // the action was consumed.
        return target.onImeDoneClicked(p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPrescriptionFieldsFocusChanged();
      }
    });
    target.mDosageContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_dosage_container, "field 'mDosageContainer'", TextInputLayoutExt.class);
    target.mPrescriptionList = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_list, "field 'mPrescriptionList'", StaticListView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_container, "field 'mContainer'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_scrollview, "field 'mScrollview'", ScrollView.class);
    target.mPrescriptionsTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_add_prescription_list_title, "field 'mPrescriptionsTitle'", TextView.class);
    target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
    // Only the click is bound here, since the fragment keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.module_self_service_add_prescription_btn, "method 'onAddPrescriptionClicked'");
    mAddButtonView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not run
    // onAddPrescriptionClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfServiceAddPrescriptionsFragment target = this.target;
    // target is cleared before anything else, so a second unbind fails here instead of running the
    // cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the destroyed view hierarchy.
    target.mHeaderIcon = null;
    target.mHeaderContainer = null;
    target.mTitle = null;
    target.mName = null;
    target.mNameContainer = null;
    target.mDosage = null;
    target.mDosageContainer = null;
    target.mPrescriptionList = null;
    target.mContainer = null;
    target.mScrollview = null;
    target.mPrescriptionsTitle = null;
    target.mPharmacyPartnerBrandingLogo = null;

    // Listeners are removed so the views stop calling into the fragment after unbinding.
    mNameView.setOnFocusChangeListener(null);
    mNameView = null;
    ((TextView) mDosageView).setOnEditorActionListener(null);
    mDosageView.setOnFocusChangeListener(null);
    mDosageView = null;
    mAddButtonView.setOnClickListener(null);
    mAddButtonView = null;
  }
}
