/*
 * Binds the drugstore view fragment's card anchor FrameLayout from source onto the target. unbind
 * nulls it and throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class DrugstoreViewFragment_ViewBinding implements Unbinder {

    private DrugstoreViewFragment target;

    public DrugstoreViewFragment_ViewBinding(DrugstoreViewFragment target, View source) {
        this.target = target;

        // Throws if the anchor id is missing from source or is not a FrameLayout.
        target.mCardAnchor = Utils.findRequiredViewAsType(
            source,
            R.id.module_drugstore_card_anchor,
            "field 'mCardAnchor'",
            FrameLayout.class
        );
    }

    @Override
    public void unbind() {
        DrugstoreViewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Releases the anchor so the fragment no longer references the destroyed view.
        target.mCardAnchor = null;
    }
}
