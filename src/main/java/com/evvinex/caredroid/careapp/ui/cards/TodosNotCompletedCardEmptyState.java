/*
 * Empty-state card shown for the not-completed to-dos card, adding only a factory and a layout
 * choice to EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class TodosNotCompletedCardEmptyState extends EmptyStateCardFragment {

    /* Constants */
    public static final String TAG = TodosNotCompletedCardEmptyState.class.getCanonicalName();


    /** **********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************** */

    public static TodosNotCompletedCardEmptyState newInstance(final Uri uri) {
        // The new fragment and the uri go through CardFragment.setupInstance, and its result is
        // returned as this type, so the uri reaches the fragment by this path rather than by the
        // bare constructor.
        return CardFragment.setupInstance(new TodosNotCompletedCardEmptyState(), uri);
    }


    /** **********************************************************************************************
     *
     * CARD BEHAVIOR
     *
     *********************************************************************************************** */

    @Override
    public int getCardLayout() {
        // The layout resource for the not-completed to-dos empty state; changing it changes only
        // what this card inflates.
        return R.layout.todo_card_notcompleted_empty_state;
    }

}
