package com.evvinex.caredroid.careapp.ui.common.fragments;

/**
 * A {@link CardFragment} without a card layout.
 */
public abstract class EmptyStateCardFragment extends CardFragment {

    /**
     * Returns 0 so CardFragment.onCreateView inflates no layout and binds nothing.
     */
    @Override
    protected int getCardLayout() {
        return 0;
    }

    /**
     * Id of the view that stands in place of the missing content; 0 when the card has none.
     */
    protected int getPlaceHolderResId() {
        return 0;
    }

}
