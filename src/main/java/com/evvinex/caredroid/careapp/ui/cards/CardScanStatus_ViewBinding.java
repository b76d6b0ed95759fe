/*
 * Connects a CardScanStatus fragment to its layout by storing the root and the details view in its
 * fields. unbind clears both fields and may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class CardScanStatus_ViewBinding implements Unbinder {
    public CardScanStatus target;

    public CardScanStatus_ViewBinding(CardScanStatus target, View source) {
        this.target = target;
        // A required lookup throws with this description if the id is missing from the layout.
        target.mRootView = Utils.findRequiredView(source, R.id.insurance_card_scan_status_root, "field 'mRootView'");
        target.mDetailsText = Utils.findRequiredViewAsType(source, R.id.insurance_card_scan_status_details, "field 'mDetailsText'", SpannableTextView.class);
    }

    @Override
    public void unbind() {
        CardScanStatus target = this.target;
        if (target == null) {
            // Reached on a second unbind, since the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRootView = null;
        target.mDetailsText = null;
    }
}
