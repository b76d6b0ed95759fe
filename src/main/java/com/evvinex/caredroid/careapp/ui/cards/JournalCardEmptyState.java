package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

/**
 * Empty-state card for the journal; only the layout is specific to it.
 */
public class JournalCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = JournalCardEmptyState.class.getCanonicalName();

    // region Lifecycle

    /**
     * Create a new layout instance.
     *
     * @param parameters Parameters for this card.
     */
    public static JournalCardEmptyState newInstance(final Uri parameters) {
        // Parameters are attached through setupInstance, the same as every other card here.
        return CardFragment.setupInstance(new JournalCardEmptyState(), parameters);
    }
    // endregion

    // region Code flow

    @Override
    public int getCardLayout() {
        return R.layout.journal_card_empty_state;
    }
    // endregion
}
