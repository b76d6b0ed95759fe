package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.widget.ListView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

/**
 * Binds InboxFragment's view fields to views found by id, and clears them again.
 */
public class InboxFragment_ViewBinding implements Unbinder {
    private com.evvinex.caredroid.careapp.ui.modules.inbox.InboxFragment target;

    public InboxFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.inbox.InboxFragment target, View source) {
        this.target = target;
        // The string names the field being bound; it is passed to the finder with each id.
        target.mInboxList = (ListView) Utils.findRequiredView(source, R.id.module_inbox_list, "field 'mInboxList'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.module_inbox_swipe_refresh, "field 'mSwipeRefreshLayout'");
    }

    @Override
    public void unbind() {
        com.evvinex.caredroid.careapp.ui.modules.inbox.InboxFragment target = this.target;
        // Clearing both fields keeps the fragment from holding on to views after they are
        // destroyed.
        target.mInboxList = null;
        target.mSwipeRefreshLayout = null;
    }
}
