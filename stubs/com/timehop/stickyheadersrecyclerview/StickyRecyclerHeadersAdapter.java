// Stand-in for timehop sticky-headers-recyclerview (the served 0.4.3 is built on the old support
// RecyclerView, so it cannot decorate the app's androidx RecyclerView).
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Supplies the section headers: items with the same header id share one; a negative id has none. */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
