/*
 * Binds a CommunityCategoryViewerFragment to its layout: the constructor finds the recycler view,
 * toolbar, floating button, swipe-refresh layout and progress bar by id, casting each to its field
 * type and failing if one is missing. The floating button is both a field and a click source, so
 * its view is also kept here and given a debouncing listener that calls onAddTopicClicked. unbind,
 * allowed once, nulls the fragment fields and then removes that listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class CommunityCategoryViewerFragment_ViewBinding implements Unbinder {

    public CommunityCategoryViewerFragment target;

    /**
     * Held so unbind can clear the click listener after the fragment's own field has been nulled.
     */
    public View newTopicButtonView;

    public CommunityCategoryViewerFragment_ViewBinding(final CommunityCategoryViewerFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_community_topics_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_toolbar, "field 'toolbar'", Toolbar.class);

        // Found once as a plain view and then cast for the field, because the same view also gets
        // the click listener; the description names both uses for the error raised when the id is
        // missing.
        View newTopicButtonView = Utils.findRequiredView(source, R.id.module_community_topics_fab, "field 'newTopicButton' and method 'onAddTopicClicked'");
        target.newTopicButton = Utils.castView(newTopicButtonView, R.id.module_community_topics_fab, "field 'newTopicButton'", FloatingActionButton.class);
        this.newTopicButtonView = newTopicButtonView;
        newTopicButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddTopicClicked();
            }
        });

        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_community_topics_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutExt.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.module_community_topics_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryViewerFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.toolbar = null;
        target.newTopicButton = null;
        target.swipeRefresh = null;
        target.progressBar = null;

        newTopicButtonView.setOnClickListener(null);
        newTopicButtonView = null;
    }
}
