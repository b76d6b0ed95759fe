/*
 * Provides the header and footer rows for a list adapter whose base class splits positions into
 * header, body and footer. Each of these two sections has exactly one row. That row's view is a
 * container that already exists on the wrapper passed in at construction, so creating a holder
 * just wraps that view and binding does nothing.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @brief class to add Header and Footer views
 */
public abstract class RecycleViewCardWrapperAdapter extends HeaderFooterRecyclerViewAdapter {

    protected final Context mContext;
    private final CardsWrapper mCardsWrapper;

    /* ----------------------------------------------------------------------------------------- */

    public RecycleViewCardWrapperAdapter(Context context, CardsWrapper wrapper) {
        this.mContext = context;
        this.mCardsWrapper = wrapper;
    }

    /* ----------------------------------------------------------------------------------------- */

    // HEADER VIEWS
    // -------------------------------------------------------------------------

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // No view is inflated here, and parent and viewType are ignored. Every header holder wraps
        // the same container object from the wrapper.
        return new HeaderItemViewHolder(mCardsWrapper.mHeaderCardsContainer);
    }

    /**
     * Binding is empty because the holder's view is the wrapper's prebuilt container, so no
     * per-position data is set.
     */
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Do nothing
    }

    private static class HeaderItemViewHolder extends RecyclerView.ViewHolder {
        private HeaderItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // FOOTER VIEWS
    // -------------------------------------------------------------------------
    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return new FooterItemViewHolder(mCardsWrapper.mFooterCardsContainer);
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Do nothing
    }

    private static class FooterItemViewHolder extends RecyclerView.ViewHolder {
        private FooterItemViewHolder(View view) {
            super(view);
        }
    }


    /* ----------------------------------------------------------------------------------------- */

    @Override
    protected int getHeaderItemCount() {
        // There is exactly one header row, and it carries the whole header container.
        return 1;
    }

    @Override
    protected int getFooterItemCount() {
        return 1;
    }
}
