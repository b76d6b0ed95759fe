/*
 * Empty-state card whose only own behavior is naming its layout. Creation goes through
 * CardFragment.setupInstance with the parameter Uri, and everything else comes from
 * EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class InboxConversationsCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = InboxConversationsCardEmptyState.class.getCanonicalName();

    public static InboxConversationsCardEmptyState newInstance(final Uri parameters) {
        return CardFragment.setupInstance(new InboxConversationsCardEmptyState(), parameters);
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_conversations_card_empty_state;
    }
}
