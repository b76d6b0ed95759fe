/*
 * Binds a CommunityJoinFragment to its layout: the toolbar and username input are looked up by id
 * into fragment fields, and the join button, which has no field, is kept here with a debouncing
 * click listener that calls onJoinClicked. unbind may run once and clears both fields and the
 * listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public final class CommunityJoinFragment_ViewBinding implements Unbinder {

    public CommunityJoinFragment target;

    /**
     * Only reference to the join button, kept so unbind can detach its listener.
     */
    public View ctaView;

    public CommunityJoinFragment_ViewBinding(final CommunityJoinFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_join_toolbar, "field 'toolbar'", Toolbar.class);

        target.username = Utils.findRequiredViewAsType(source, R.id.module_community_join_username, "field 'username'", TextInputLayoutExt.class);

        View ctaView = Utils.findRequiredView(source, R.id.module_community_join_cta, "method 'onJoinClicked'");
        this.ctaView = ctaView;
        ctaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onJoinClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying and then nulling target makes a second unbind throw instead of clearing twice.
        CommunityJoinFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.username = null;

        ctaView.setOnClickListener(null);
        ctaView = null;
    }
}
