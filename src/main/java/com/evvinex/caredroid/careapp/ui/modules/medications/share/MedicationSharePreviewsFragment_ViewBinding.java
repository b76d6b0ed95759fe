/*
 * Binds the previews fragment's views by id, sends the grid's item clicks to onPreviewClickAsked,
 * and releases everything in unbind. Each lookup is required, so a missing id in the inflated
 * layout fails with a message naming the field. unbind may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationSharePreviewsFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    public MedicationSharePreviewsFragment target;

    /**
     * Kept so unbind can remove the click listener it set on the grid.
     */
    public View previewsListView;

    @UiThread
    public MedicationSharePreviewsFragment_ViewBinding(final MedicationSharePreviewsFragment target,
                                                       View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.module_medications_share_previews_list, "field 'mPreviewsView' and method 'onPreviewClickAsked'");
        target.mPreviewsView = Utils.castView(view, R.id.module_medications_share_previews_list, "field 'mPreviewsView'", GridView.class);
        previewsListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onPreviewClickAsked(position);
            }
        });
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_no_content, "field 'mNoContent'", ViewGroup.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mNoContentSwitcher = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_content_switcher, "field 'mNoContentSwitcher'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final MedicationSharePreviewsFragment target = this.target;
        if (target == null) {
            // A second unbind fails here because the target is already null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mPreviewsView = null;
        target.mSwipeRefreshLayout = null;
        target.mNoContent = null;
        target.mToolbar = null;
        target.mNoContentSwitcher = null;
        ((AdapterView<?>) previewsListView).setOnItemClickListener(null);
        previewsListView = null;
    }

}
