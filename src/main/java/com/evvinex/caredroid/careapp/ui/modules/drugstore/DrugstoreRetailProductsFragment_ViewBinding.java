/*
 * Binds the drugstore retail products fragment's recycler view and root coordinator layout from
 * source onto the target's fields. unbind nulls them again and can be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class DrugstoreRetailProductsFragment_ViewBinding implements Unbinder {

    private DrugstoreRetailProductsFragment target;

    public DrugstoreRetailProductsFragment_ViewBinding(DrugstoreRetailProductsFragment target, View source) {
        this.target = target;

        // Throws if the view with this id is missing from source or is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(
            source,
            R.id.module_drugstore_vitamin_packs_recycler_view,
            "field 'mRecyclerView'",
            RecyclerView.class
        );
        target.mRootView = Utils.findRequiredViewAsType(
            source,
            R.id.module_drugstore_vitamin_packs_root,
            "field 'mRootView'",
            CoordinatorLayout.class
        );
    }

    @Override
    public void unbind() {
        DrugstoreRetailProductsFragment target = this.target;
        // target is cleared before the fields, so a repeated unbind fails here rather than
        // clearing an already-released fragment.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the fragment's references to the old views.
        target.mRecyclerView = null;
        target.mRootView = null;
    }
}
