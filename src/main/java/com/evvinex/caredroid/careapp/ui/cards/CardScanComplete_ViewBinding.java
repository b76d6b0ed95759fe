/*
 * Connects a CardScanComplete fragment to its inflated layout. The constructor looks up the root,
 * the manage button, the title and the details views and stores them in the fragment's fields. It
 * also routes clicks on the manage button to onStateActionClickAsked. unbind reverses all of this
 * and may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class CardScanComplete_ViewBinding implements Unbinder {
    public CardScanComplete target;

    /**
     * Kept so unbind can remove the click listener, which holds a reference to the fragment
     * through the captured target.
     */
    public View manageActionView;

    public CardScanComplete_ViewBinding(final CardScanComplete target, View source) {
        this.target = target;
        target.mRootView = Utils.findRequiredView(source, R.id.insurance_card_scan_complete_root, "field 'mRootView'");
        // The view is looked up untyped first so one reference serves both the typed field and the
        // click listener. A required lookup throws with this description if the id is absent from
        // the layout, so the layout must contain every bound id.
        View view = Utils.findRequiredView(source, R.id.insurance_card_scan_complete_action_manage, "field 'mManageText' and method 'onStateActionClickAsked'");
        target.mManageText = Utils.castView(view, R.id.insurance_card_scan_complete_action_manage, "field 'mManageText'", Button.class);
        this.manageActionView = view;
        // The debouncing listener ignores taps that repeat in quick succession, so
        // onStateActionClickAsked runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onStateActionClickAsked();
            }
        });
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.insurance_card_scan_complete_title, "field 'mTitleText'", TextView.class);
        target.mDetailsText = Utils.findRequiredViewAsType(source, R.id.insurance_card_scan_complete_details, "field 'mDetailsText'", SpannableTextView.class);
    }

    @Override
    public void unbind() {
        CardScanComplete target = this.target;
        if (target == null) {
            // A second unbind call lands here because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRootView = null;
        target.mManageText = null;
        target.mTitleText = null;
        target.mDetailsText = null;
        this.manageActionView.setOnClickListener(null);
        this.manageActionView = null;
    }
}
