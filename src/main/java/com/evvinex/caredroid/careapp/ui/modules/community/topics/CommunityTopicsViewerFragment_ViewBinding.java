/*
 * Binds the topics viewer's views with Butter Knife. The constructor looks up the recycler view,
 * toolbar and floating action button in source, stores them on the target, and attaches a
 * debounced click listener that calls onAddPostClicked. unbind clears those fields and the
 * listener, and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class CommunityTopicsViewerFragment_ViewBinding implements Unbinder {

    private CommunityTopicsViewerFragment target;

    private View view7f0a03fb;

    public CommunityTopicsViewerFragment_ViewBinding(final CommunityTopicsViewerFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
        // quoted field name appears in that error message.
        target.recyclerView = Utils.findRequiredViewAsType(
            source,
            R.id.module_community_posts_recyclerview,
            "field 'recyclerView'",
            RecyclerView.class
        );
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_posts_toolbar, "field 'toolbar'", Toolbar.class);

        View view;
        // The button is looked up once and kept in view7f0a03fb, so unbind can detach its listener
        // later.
        view = Utils.findRequiredView(source, R.id.module_community_posts_fab, "field 'replyButton' and method 'onAddPostClicked'");

        target.replyButton = Utils.castView(view, R.id.module_community_posts_fab, "field 'replyButton'", FloatingActionButton.class);
        view7f0a03fb = view;
        // Repeated clicks delivered in quick succession are suppressed, so a double tap calls
        // onAddPostClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddPostClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CommunityTopicsViewerFragment target = this.target;
        // A second unbind throws, because target was already set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.toolbar = null;
        target.replyButton = null;

        // Removing the listener stops the button from holding the fragment through the anonymous
        // listener after unbind.
        view7f0a03fb.setOnClickListener(null);
        view7f0a03fb = null;
    }
}
