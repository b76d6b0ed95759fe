/*
 * Connects a CardScanUpload fragment to its layout. The constructor stores the root, preview
 * image, label, progress bar and meds button in the fragment's fields, and forwards button clicks
 * to onScanMedsClickAsked. unbind clears every field and the listener, and may run only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardScanUpload_ViewBinding implements Unbinder {
    public CardScanUpload target;

    /**
     * Kept so unbind can detach the click listener, which holds the fragment through the captured
     * target.
     */
    public View scanMedsActionView;

    public CardScanUpload_ViewBinding(final CardScanUpload target, View source) {
        this.target = target;
        target.mRootView = Utils.findRequiredView(source, R.id.card_scan_upload_root, "field 'mRootView'");
        target.mScanUploadPreview = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_image, "field 'mScanUploadPreview'", ImageView.class);
        target.mScanUploadLabel = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_label, "field 'mScanUploadLabel'", TextView.class);
        target.mScanUploadProgress = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_progress, "field 'mScanUploadProgress'", ProgressBar.class);
        // Looked up untyped first so the same reference serves both the typed field and the click
        // listener. A missing id throws with this description.
        View view = Utils.findRequiredView(source, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton' and method 'onScanMedsClickAsked'");
        target.mScanMedsButton = Utils.castView(view, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton'", TextView.class);
        this.scanMedsActionView = view;
        // The debouncing listener ignores taps that repeat quickly, so onScanMedsClickAsked runs
        // once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onScanMedsClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        CardScanUpload target = this.target;
        if (target == null) {
            // A second unbind arrives here because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRootView = null;
        target.mScanUploadPreview = null;
        target.mScanUploadLabel = null;
        target.mScanUploadProgress = null;
        target.mScanMedsButton = null;
        this.scanMedsActionView.setOnClickListener(null);
        this.scanMedsActionView = null;
    }
}
