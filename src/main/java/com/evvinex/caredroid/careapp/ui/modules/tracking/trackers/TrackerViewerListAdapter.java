/*
 * FastAdapter item adapter for the tracker viewer list. setSamples replaces the whole sample set:
 * it drops duplicates through a HashSet, stores the rest in a SortedList, and wraps each sample in
 * a list item. FastAdapterDiffUtil then applies those items against the current ones. Count and
 * emptiness are read from the sample list, and the latest sample is read from the first adapter
 * item.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil;
import android.content.Context;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TrackerViewerListAdapter extends ItemAdapter<TrackerViewerListItem> {

    public static final String TAG = "TrackerViewerListAdapter";
    /**
     * Full month name and four-digit year, in the default locale taken when the class loads.
     */
    public static final DateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    public static final int NO_POSITION = -1;

    public final Context mContext;

    /**
     * Samples kept in SortedList order; setSamples builds list items in this order.
     */
    public final List<Sample> mSamples = new SortedList<>(false);
    public final Set<Sample> mSamplesReference = new HashSet<>();

    public TrackerViewerListAdapter(final Context context) {
        mContext = context;
    }

    public int getCount() {
        return mSamples.size();
    }

    /**
     * Reads the first adapter item rather than mSamples, so it follows what the list currently
     * shows; it returns null when no items exist.
     */
    public Sample getLatestSample() {
        if (getAdapterItemCount() == 0) {
            return null;
        } else {
            return getAdapterItem(0).getSample();
        }
    }

    public List<Sample> getSamples() {
        // Read-only view over the live list, so later setSamples calls show through it.
        return Collections.unmodifiableList(mSamples);
    }

    public boolean isEmpty() {
        return mSamples.isEmpty();
    }

    public void setSamples(final Collection<Sample> samples) {
        mSamplesReference.clear();
        mSamples.clear();
        // Copying into a HashSet drops samples that are equal to one another before anything is
        // stored.
        final Set<Sample> newSamples = new HashSet<>(samples);
        newSamples.removeAll(mSamplesReference);
        mSamplesReference.addAll(newSamples);
        mSamples.addAll(newSamples);

        final List<TrackerViewerListItem> items = new ArrayList<>();
        for (final Sample sample : mSamples) {
            items.add(new TrackerViewerListItem(sample));
        }
        // Items are set through the diff utility with TrackerViewerListDiffCallback, so only the
        // differences between old and new items are dispatched instead of a full reset.
        FastAdapterDiffUtil.set(this, items, new TrackerViewerListDiffCallback());
    }
}
