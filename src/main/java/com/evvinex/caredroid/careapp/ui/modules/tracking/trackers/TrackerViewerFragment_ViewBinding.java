/*
 * Butter Knife binding for the tracker viewer fragment. The constructor copies four required views
 * out of the inflated layout into the fragment's fields, and unbind clears those fields and its
 * own target. Unbind may be called once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.FloatingActionButtonExt;

public class TrackerViewerFragment_ViewBinding implements Unbinder {
    public TrackerViewerFragment target;

    public TrackerViewerFragment_ViewBinding(final TrackerViewerFragment target, final View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or the view has another class. The
        // quoted field name is used in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAddButton = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_add_button, "field 'mAddButton'", FloatingActionButtonExt.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list, "field 'mListView'", RecyclerView.class);
        target.mEmptyAdapterView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list_empty_view, "field 'mEmptyAdapterView'", TextView.class);
    }

    @Override
    public void unbind() {
        final TrackerViewerFragment target = this.target;
        // A second unbind fails fast because the first one cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the fields are nulled, so any repeat call hits the check
        // above.
        this.target = null;

        target.mToolbar = null;
        target.mAddButton = null;
        target.mListView = null;
        target.mEmptyAdapterView = null;
    }
}
