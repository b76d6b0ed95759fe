/*
 * Empty-state card for the inbox: it gives EmptyStateCardFragment its layout and the id of the
 * placeholder view inside that layout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class InboxCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = InboxCardEmptyState.class.getSimpleName();

    /**
     * Builds the card and hands it to setupInstance with the card Uri, which the base class keeps.
     */
    public static InboxCardEmptyState newInstance(final Uri uri) {
        return setupInstance(new InboxCardEmptyState(), uri);
    }

    @Override
    protected int getPlaceHolderResId() {
        return R.id.inbox_card_empty_state_root;
    }

    @Override
    public int getCardLayout() {
        return R.layout.inbox_card_empty_state;
    }
}
