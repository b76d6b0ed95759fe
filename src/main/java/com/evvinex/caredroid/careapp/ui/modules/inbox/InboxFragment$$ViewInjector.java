package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

/**
 * Binds InboxFragment's view fields to views found by id, and clears them again.
 */
public class InboxFragment$$ViewInjector {
    public static void inject(Finder finder, final com.evvinex.caredroid.careapp.ui.modules.inbox.InboxFragment target, Object source) {
        // The string names the field being bound; it is passed to the finder with each id.
        target.mInboxList = (ListView) finder.a(source, R.id.module_inbox_list, "field 'mInboxList'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) finder.a(source, R.id.module_inbox_swipe_refresh, "field 'mSwipeRefreshLayout'");
    }

    public static void reset(com.evvinex.caredroid.careapp.ui.modules.inbox.InboxFragment target) {
        // Clearing both fields keeps the fragment from holding on to views after they are
        // destroyed.
        target.mInboxList = null;
        target.mSwipeRefreshLayout = null;
    }
}
