/*
 * Binds InboxConversationsFragment to its inflated layout: it finds the conversations list and the
 * swipe-refresh layout, stores them in the fragment's fields, and forwards list taps and long
 * presses to the fragment's handlers. unbind undoes this once, clearing the fields and the
 * listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class InboxConversationsFragment_ViewBinding implements Unbinder {
    public InboxConversationsFragment target;

    /**
     * The list view is kept separately because unbind clears the target's field before it removes
     * the listeners.
     */
    public View mInboxListView;

    @UiThread
    public InboxConversationsFragment_ViewBinding(final InboxConversationsFragment target, View source) {
        this.target = target;

        View view;
        // A missing view fails here, and the description names the field and both handlers that
        // depend on it.
        view = Utils.findRequiredView(source, R.id.module_inbox_conversations_list, "field 'mInboxList', method 'onConversationClickAsked', and method 'onConversationLongClickAsked'");
        target.mInboxList = Utils.castView(view, R.id.module_inbox_conversations_list, "field 'mInboxList'", DelegateNonScrollEventListView.class);
        mInboxListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onConversationClickAsked(parent, itemView, position, id);
            }
        });
        ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The fragment's return value is passed on, so the fragment alone decides whether
                // the long press is consumed.
                return target.onConversationLongClickAsked(parent, itemView, position, id);
            }
        });
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_inbox_conversations_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
    }

    @Override
    public void unbind() {
        InboxConversationsFragment target = this.target;
        // A second unbind throws, because the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInboxList = null;
        target.mSwipeRefresh = null;

        ((AdapterView<?>) mInboxListView).setOnItemClickListener(null);
        ((AdapterView<?>) mInboxListView).setOnItemLongClickListener(null);
        mInboxListView = null;
    }
}
