/*
 * Binds the express refill screen's views onto an ExpressRefillFragment and wires their listeners,
 * then undoes both in unbind(). The constructor looks up each id in the source view and stores the
 * cast view in the fragment. For the six views that get listeners, it also keeps the view in a
 * field of this class so the listeners can be removed later. The fragment's handlers receive focus
 * changes from the root container and the allergies field, editor actions from the allergies
 * field, and debounced clicks from four text views. unbind() clears all of this once, and a second
 * call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public final class ExpressRefillFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(). A non-null value means the bindings are still live.
   */
  public ExpressRefillFragment target;

  /**
   * Each of these six fields holds a view that has a listener, so that unbind() can remove it. All
   * six are null after unbind().
   */
  public View view7f0a054c;
  public View view7f0a054e;
  public View view7f0a0552;
  public View view7f0a0555;
  public View view7f0a0545;
  public View view7f0a055e;

  public ExpressRefillFragment_ViewBinding(final ExpressRefillFragment target, View source) {
    this.target = target;

    View view;
    // Found once with findRequiredView, so the same instance is both stored in mRoot and given the
    // focus listener. The quoted text names both uses in the error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.module_express_refill_container, "field 'mRoot' and method 'onRootFocusChanged$CareDroid_flagshipRelease'");
    // castView throws, naming mRoot, if the found view is not a LinearLayout.
    target.mRoot = Utils.castView(view, R.id.module_express_refill_container, "field 'mRoot'", LinearLayout.class);
    view7f0a054c = view;
    // Focus changes on the root container pass only the new focus state to the fragment.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p_v, boolean p_hasFocus) {
        target.onRootFocusChanged$CareDroid_flagshipRelease(p_hasFocus);
      }
    });
    // Views without handlers are only looked up and cast. A missing id or a wrong class throws
    // with the quoted field name.
    target.mMedicationsTitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_medications_title, "field 'mMedicationsTitle'", TextView.class);
    target.mMedicationsSubtitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_medications_subtitle, "field 'mMedicationsSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_express_refill_medications_add_meds, "field 'mAddMedsBtn' and method 'onAddNewMedsClicked$CareDroid_flagshipRelease'");
    target.mAddMedsBtn = Utils.castView(view, R.id.module_express_refill_medications_add_meds, "field 'mAddMedsBtn'", TextView.class);
    view7f0a054e = view;
    // Debounced, so a quick second tap before the first is handled does not call the add-meds
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_v) {
        target.onAddNewMedsClicked$CareDroid_flagshipRelease();
      }
    });
    // Same pattern as the add-meds button: the view is stored in statusCenterBtn and gets a
    // debounced click listener.
    view = Utils.findRequiredView(source, R.id.module_express_refill_medications_status_center_btn, "field 'statusCenterBtn' and method 'onStatusCenterClicked$CareDroid_flagshipRelease'");
    target.statusCenterBtn = Utils.castView(view, R.id.module_express_refill_medications_status_center_btn, "field 'statusCenterBtn'", TextView.class);
    view7f0a0552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_v) {
        target.onStatusCenterClicked$CareDroid_flagshipRelease();
      }
    });
    target.mMedList = Utils.findRequiredViewAsType(source, R.id.module_express_refill_medications_list, "field 'mMedList'", StaticListView.class);
    target.mMedListRoot = Utils.findRequiredViewAsType(source, R.id.module_express_refill_medications_list_root, "field 'mMedListRoot'", FrameLayout.class);
    // Same pattern again, for the where-my-meds question.
    view = Utils.findRequiredView(source, R.id.module_express_refill_medications_where_my_meds, "field 'mWhereMyMedsQuestion' and method 'onWhereMyMedsClicked$CareDroid_flagshipRelease'");
    target.mWhereMyMedsQuestion = Utils.castView(view, R.id.module_express_refill_medications_where_my_meds, "field 'mWhereMyMedsQuestion'", TextView.class);
    view7f0a0555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_v) {
        target.onWhereMyMedsClicked$CareDroid_flagshipRelease();
      }
    });
    target.mMedicationDefault = Utils.findRequiredViewAsType(source, R.id.module_express_refill_medications_default, "field 'mMedicationDefault'", TextView.class);
    target.mAllergiesRoot = Utils.findRequiredViewAsType(source, R.id.module_express_refill_allergies_root, "field 'mAllergiesRoot'", LinearLayout.class);
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_express_refill_allergies_container, "field 'mAllergiesContainer'", TextInputLayoutExt.class);
    // The allergies field carries two listeners on one view, an editor-action listener and a focus
    // listener. Both are reached through view7f0a0545, and unbind() removes both.
    view = Utils.findRequiredView(source, R.id.module_express_refill_allergies, "field 'mAllergies', method 'onDoneAction$CareDroid_flagshipRelease', and method 'onFocusChanged$CareDroid_flagshipRelease'");
    target.mAllergies = Utils.castView(view, R.id.module_express_refill_allergies, "field 'mAllergies'", TextView.class);
    view7f0a0545 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p_v, int p_actionId, KeyEvent p_event) {
        // The handler receives only the action id. Its boolean tells the TextView whether the
        // action was consumed.
        return target.onDoneAction$CareDroid_flagshipRelease(p_actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p_v, boolean p_hasFocus) {
        // Focus on the allergies field goes to a different fragment handler than focus on the root
        // container.
        target.onFocusChanged$CareDroid_flagshipRelease(p_hasFocus);
      }
    });
    target.mAllergiesTitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_allergies_title, "field 'mAllergiesTitle'", TextView.class);
    target.mShippingRoot = Utils.findRequiredViewAsType(source, R.id.module_express_refill_shipping_root, "field 'mShippingRoot'", LinearLayout.class);
    target.mShippingTitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_shipping_title, "field 'mShippingTitle'", TextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.module_express_refill_shipping_address, "field 'mAddress'", TextView.class);
    // The edit-address view is stored in mShippingEditAddress and kept in view7f0a055e for its
    // debounced click listener.
    view = Utils.findRequiredView(source, R.id.module_express_refill_shipping_edit_address, "field 'mShippingEditAddress' and method 'onEditAddressClicked$CareDroid_flagshipRelease'");
    target.mShippingEditAddress = Utils.castView(view, R.id.module_express_refill_shipping_edit_address, "field 'mShippingEditAddress'", TextView.class);
    view7f0a055e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_v) {
        target.onEditAddressClicked$CareDroid_flagshipRelease();
      }
    });
    // The remaining views are plain lookups with no listeners, so they need no extra field in this
    // class.
    target.mPaymentRoot = Utils.findRequiredViewAsType(source, R.id.module_express_refill_payment_root, "field 'mPaymentRoot'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_express_refill_scrollview, "field 'mScrollview'", ScrollView.class);
    target.mWhereMyMedsIcon = Utils.findRequiredViewAsType(source, R.id.module_express_refill_where_my_meds_icon, "field 'mWhereMyMedsIcon'", ImageView.class);
    target.mWhereMyMedsTitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_where_my_meds_title, "field 'mWhereMyMedsTitle'", TextView.class);
    target.mWhereMyMedsSubtitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_where_my_meds_subtitle, "field 'mWhereMyMedsSubtitle'", TextView.class);
    target.mOrderedMedsList = Utils.findRequiredViewAsType(source, R.id.module_express_refill_where_my_meds_ordered_meds, "field 'mOrderedMedsList'", StaticListView.class);
    target.mWhereMyMedsContainer = Utils.findRequiredViewAsType(source, R.id.module_express_refill_where_my_meds_container, "field 'mWhereMyMedsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ExpressRefillFragment target = this.target;
    // Copying target to a local and then clearing the field lets the first unbind() proceed and
    // makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is nulled, so the fragment no longer holds the old
    // views.
    target.mRoot = null;
    target.mMedicationsTitle = null;
    target.mMedicationsSubtitle = null;
    target.mAddMedsBtn = null;
    target.statusCenterBtn = null;
    target.mMedList = null;
    target.mMedListRoot = null;
    target.mWhereMyMedsQuestion = null;
    target.mMedicationDefault = null;
    target.mAllergiesRoot = null;
    target.mAllergiesContainer = null;
    target.mAllergies = null;
    target.mAllergiesTitle = null;
    target.mShippingRoot = null;
    target.mShippingTitle = null;
    target.mAddress = null;
    target.mShippingEditAddress = null;
    target.mPaymentRoot = null;
    target.mScrollview = null;
    target.mWhereMyMedsIcon = null;
    target.mWhereMyMedsTitle = null;
    target.mWhereMyMedsSubtitle = null;
    target.mOrderedMedsList = null;
    target.mWhereMyMedsContainer = null;

    // Each listener is removed with the same setter that added it, before the reference is
    // dropped, so these views no longer call back into the fragment.
    view7f0a054c.setOnFocusChangeListener(null);
    view7f0a054c = null;
    view7f0a054e.setOnClickListener(null);
    view7f0a054e = null;
    view7f0a0552.setOnClickListener(null);
    view7f0a0552 = null;
    view7f0a0555.setOnClickListener(null);
    view7f0a0555 = null;
    ((TextView) view7f0a0545).setOnEditorActionListener(null);
    // The allergies field also had a focus listener, so it is cleared here after the editor-action
    // listener.
    view7f0a0545.setOnFocusChangeListener(null);
    view7f0a0545 = null;
    view7f0a055e.setOnClickListener(null);
    view7f0a055e = null;
  }
}
