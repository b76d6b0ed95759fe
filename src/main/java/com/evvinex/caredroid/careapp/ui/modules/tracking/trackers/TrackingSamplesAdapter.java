/*
 * Feeds a sticky-header list with tracking samples, keeping them unique and grouping them under
 * month-and-year headers. Samples arrive through setSamples, updateCollection or addSamples.
 * Duplicates are filtered with a hash set and the rest go into a SortedList. After each change,
 * the list view is notified first and then the DataSetListener. Row views come from a
 * SampleViewProvider, while the adapter fills in status and notes and can blink one row once after
 * setHighlightedView.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@SuppressWarnings("unused") public class TrackingSamplesAdapter extends BaseAdapter implements AdapterExt<List<Sample>>, StickyListHeadersAdapter {

    private static final String TAG = "TrackingSamplesAdapter";

    /**
     * Sentinel meaning no row is waiting to blink.
     */
    private static final int NO_POSITION = -1;

    /**
     * Formats header text as the full month name and year in the default locale.
     */
    private static final DateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Both collections receive the same samples: order comes from the SortedList, and the set
     * answers membership, so Sample equality decides what counts as a duplicate.
     */
    private final List<Sample> mSamples = new SortedList<>(false);
    private final Set<Sample> mSamplesReference = new HashSet<>();

    private final Context mContext;
    private final SampleViewProvider mProvider;
    private DataSetListener mListener;

    /**
     * Row to blink on its next bind; reset to NO_POSITION once used.
     */
    private int mHighlightPosition = NO_POSITION;

    public TrackingSamplesAdapter(Context context, SampleViewProvider provider, DataSetListener listener) {
        mContext = context;
        mProvider = provider;
        mListener = listener;
    }

    /*
    Public methods
     */

    public void addSamples(Collection<Sample> samples) {
        // Copying into a set collapses duplicates within the input, then removeAll drops samples
        // already held; with a and b held, adding b, c and c inserts only c.
        Set<Sample> newSamples = new HashSet<Sample>(samples);
        newSamples.removeAll(mSamplesReference);
        mSamplesReference.addAll(newSamples);
        mSamples.addAll(newSamples);
        notifyDataSetChanged();
        // Runs on every call, even when nothing new was added.
        mListener.onSamplesChanged();
    }

    @Override
    public int getCount() {
        return mSamples.size();
    }

    @Override
    public Sample getItem(int position) {
        return mSamples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // hasStableIds returns true on the basis of this value, so each sample's local id must be
        // unique.
        return getItem(position).getLocalId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The provider builds a view only when there is no recycled one; bindView runs on
            // every call.
            view = mProvider.newView(mContext, parent, position);
        } else {
            view = convertView;
        }
        final View highlightView = view.findViewById(R.id.module_tracking_sample_foreground);
        // A recycled view may still be blinking for an earlier position, so its animation is
        // stopped unless this is the highlighted row.
        if (highlightView != null && mHighlightPosition != position) {
            highlightView.clearAnimation();
        }
        final Sample sample = getItem(position);
        mProvider.bindView(mContext, view, sample);

        View statusView = view.findViewById(R.id.module_tracking_sample_status);
        if (statusView != null) {
            StatusUIHelper.updateStatus(statusView, sample);
        }

        // Unlike the status and highlight views, this view is used without a null check, so every
        // provider layout must contain it.
        TextView notesView = (TextView)view.findViewById(R.id.module_Tracking_sample_measurement_notes);
        notesView.setText(sample.getNotes());

        // Blink the highlighted item once, then clear the highlight
        if (mHighlightPosition == position) {
            // Clearing the position before animating makes the blink happen once; later rebinds of
            // this row skip it.
            mHighlightPosition = NO_POSITION;
            if (highlightView != null) {
                Animation a = ViewUtils.blinkAnimation(2);
                // Starts after 200 ms and runs for the short animation time; the overlay is
                // visible only while the animation plays.
                a.setStartOffset(200);
                a.setDuration(ViewUtils.getShortAnimTime(mContext));
                a.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        highlightView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        highlightView.setVisibility(View.INVISIBLE);
                        highlightView.clearAnimation();
                    }
                });
                highlightView.startAnimation(a);
            } else {
                Log.d(TAG, String.valueOf(mProvider.getClass()) + " does not support highlighting views");
            }
        }

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        TextView headerView;
        if (view != null) {
            headerView = (TextView) view;
        } else {
            headerView = (TextView) CareDroidTheme.from(mContext).inflate(R.layout.fragment_module_tracking_viewer_header, parent, false);
        }
        // Header text uses the first sample's time in the group, formatted as month and year.
        headerView.setText(HEADER_DATE_FORMAT.format(new Date(getItem(position).getMillis())));
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        final DateTime sampleDate = new DateTime(getItem(position).getMillis(), DateTimeZone.getDefault());
        // Gives each calendar month its own id that grows with time: month 3 of year Y yields
        // 12Y+3 and month 1 of year Y+1 yields 12Y+13, so samples from the same month share a
        // header.
        return ((sampleDate.getYear() * 12) + sampleDate.getMonthOfYear());
    }

    public Sample getLatestSample() {
        // Returns the first sample in the SortedList's order, or null when there are none.
        return isEmpty() ? null : getItem(0);
    }

    @Override
    public void updateCollection(List<Sample> collection) {
        // A null collection leaves the current samples in place; any other collection replaces
        // them.
        if (collection != null) {
            setSamples(collection);
        }
    }

    public void setHighlightedView(int position) {
        // Notifying makes the list rebind visible rows, and getView blinks the row when it binds
        // that position.
        mHighlightPosition = position;
        notifyDataSetChanged();
    }

    /*
    Getter/Setter
     */

    public List<Sample> getSamples() {
        // Read-only view over the live list, so later changes show through it.
        return Collections.unmodifiableList(mSamples);
    }

    public void setSamples(Collection<Sample> samples) {
        // Both collections are cleared so that previously held samples are not filtered out as
        // duplicates when they are added again.
        mSamplesReference.clear();
        mSamples.clear();
        addSamples(samples);
    }

    /*
    BaseAdapter methods
     */

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /*
    Inner classes/interfaces
     */

    public interface SampleViewProvider {
        /**
         * Called on every getView, for new and recycled views alike.
         */
        public void bindView(Context context, View view, Sample sample);

        /**
         * Called only when the list has no view to recycle.
         */
        public View newView(Context context, ViewGroup parent, int position);
    }

    public interface DataSetListener {
        void onSamplesChanged();
    }

}
