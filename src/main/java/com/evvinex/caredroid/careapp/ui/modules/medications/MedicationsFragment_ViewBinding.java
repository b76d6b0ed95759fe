/*
 * Connects MedicationsFragment's view fields to the views of its inflated layout, and clears them
 * again. The constructor looks up nine views by resource id in the source view and assigns them to
 * the fragment. unbind sets the same fields to null. The fragment's layout must contain every id,
 * and each binding is unbound only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * @see MedicationsFragment
 */
public class MedicationsFragment_ViewBinding implements Unbinder {

    /**
     * Null after unbind; this field is how a second unbind is detected.
     */
    public MedicationsFragment target;

    /**
     * Must be called after the layout is inflated. Butter Knife's findRequired* helpers throw
     * IllegalStateException when an id is missing or has an unexpected type, and the string
     * argument names the field in that message.
     */
    public MedicationsFragment_ViewBinding(MedicationsFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medication_toolbar, "field 'mToolbar'", AppToolbar.class);
        target.mMedicationsList = Utils.findRequiredViewAsType(source, R.id.module_medication_list, "field 'mMedicationsList'", RecyclerView.class);
        target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_medication_no_content, "field 'mNoContent'", ViewGroup.class);
        // Bound as a plain View, with no type check, unlike the other fields.
        target.mFulfillmentPharmacySupportCard = Utils.findRequiredView(source, R.id.module_medications_fulfillment_pharmacy_support, "field 'mFulfillmentPharmacySupportCard'");
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medication_list_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.module_medications_fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
        target.mAdherenceProgressCard = Utils.findRequiredViewAsType(source, R.id.module_medications_adherence_progress_card, "field 'mAdherenceProgressCard'", FrameLayout.class);
        target.mOrderRefillPromoCard = Utils.findRequiredViewAsType(source, R.id.module_medications_order_refill_promo_card, "field 'mOrderRefillPromoCard'", FrameLayout.class);
        target.mMedicationScanStatusCard = Utils.findRequiredViewAsType(source, R.id.module_medications_med_scan_status_card, "field 'mMedicationScanStatusCard'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        final MedicationsFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the view references so they are not kept alive after the
        // view hierarchy is gone.
        target.mToolbar = null;
        target.mMedicationsList = null;
        target.mNoContent = null;
        target.mFulfillmentPharmacySupportCard = null;
        target.mSwipeRefreshLayout = null;
        target.mFloatingActionButton = null;
        target.mAdherenceProgressCard = null;
        target.mOrderRefillPromoCard = null;
        target.mMedicationScanStatusCard = null;
    }
}
