/*
 * Binds the views of a community topics layout into a CommunityCategoryGroupFragment's fields and
 * later clears them. The constructor looks up each view by id in the given source view and writes
 * it into the fragment. unbind drops all five references again and may be called only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * <p>
 * {@link CommunityCategoryGroupFragment} {@link Unbinder}
 */
public final class CommunityCategoryGroupFragment_ViewBinding implements Unbinder {
    // Members
    public CommunityCategoryGroupFragment target;

    /**
     * Each lookup throws if the id is absent from source or if the view is not of the requested
     * class, so a layout missing any of these views fails here instead of later with a null field.
     * The quoted string only names the field in that error message.
     */
    public CommunityCategoryGroupFragment_ViewBinding(CommunityCategoryGroupFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_community_topics_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_toolbar, "field 'toolbar'", Toolbar.class);
        target.newTopicButton = Utils.findRequiredViewAsType(source, R.id.module_community_topics_fab, "field 'newTopicButton'", FloatingActionButton.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_community_topics_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutExt.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryGroupFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding must be paired
        // with exactly one unbind.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any repeated unbind call hit the check above.
        this.target = null;
        target.recyclerView = null;
        target.toolbar = null;
        target.newTopicButton = null;
        target.swipeRefresh = null;
        target.progressBar = null;
    }
}
