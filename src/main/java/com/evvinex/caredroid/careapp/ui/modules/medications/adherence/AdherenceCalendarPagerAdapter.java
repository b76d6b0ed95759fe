/*
 * Supplies a pager of COUNT AdherenceCalendarFragment pages, each created with the adapter's
 * current selected date. setPrimaryItem keeps track of the visible page, moves the date-click
 * listener to it, syncs its date and measures its height. Date taps and height changes go to a
 * weakly held outer listener. refresh(position) spreads the selected date across the visible page
 * and its two neighbours, one month apart in expanded mode (1f) and one week apart otherwise.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.ExtendedFragmentPagerAdapter;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

public class AdherenceCalendarPagerAdapter extends ExtendedFragmentPagerAdapter implements AdherenceCalendarView.OnDateClickListener {

    /*
     * Nested Types
     */

    public interface AdherenceCaledarPagerAdapterListener {

        AdherenceCaledarPagerAdapterListener FALLBACK = new AdherenceCaledarPagerAdapterListener() {
            @Override
            public void onDateClicked(DateTime timestamp) {
            }
            @Override
            public void onHeightChanged(int offset, int previousHeightToKeep, int newHeightToKeep) {
            }
        };

        void onDateClicked(DateTime timestamp);
        void onHeightChanged(int offset, int previousHeightToKeep, int newHeightToKeep);

    }

    /*
     * Constants
     */
    public static final int MIDDLE = 500;
    /**
     * Fixed page count; MIDDLE is half of it.
     */
    public static final int COUNT = 1000;

    /*
     * Instance fields
     */
    public AdherenceCalendarFragment mCurrentAdherenceCalendar;
    /**
     * Held weakly, so the adapter does not keep the listener alive; callbacks are dropped once it
     * has been collected.
     */
    public WeakReference<AdherenceCaledarPagerAdapterListener> mListener;
    public float mExpanded;
    /**
     * Starts at 0, so the first measurement of any nonzero height counts as a change.
     */
    public int mPreviousMeasuredHeight;
    public DateTime mSelectedDate;
    public final Uri mUri;

    /*
     * Internal
     */

    private void updateHeight(View view) {
        // Measured without size limits, so this is the page's own content height; the listener
        // gets the offset plus old and new heights only when it differs, and the new height is
        // always stored.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredHeight = view.getMeasuredHeight();
        if (mPreviousMeasuredHeight != measuredHeight) {
            final AdherenceCaledarPagerAdapterListener listener = mListener.get();
            if (listener != null) {
                listener.onHeightChanged(mCurrentAdherenceCalendar.getIntermediateOffset(), mPreviousMeasuredHeight, measuredHeight);
            }
        }
        mPreviousMeasuredHeight = measuredHeight;
    }

    /*
     * APIs
     */

    public void bounceSelectedDate() {
        if (mCurrentAdherenceCalendar != null) {
            mCurrentAdherenceCalendar.bounceSelectedDate();
        }
    }

    public void setSelectedDate(DateTime date) {
        mSelectedDate = date;
    }

    public void refresh(int position) {
        // Neighbours get dates one step away: with mExpanded 1f and 15 Mar selected, the previous
        // page gets the first day of February and the next page the first day of April. In week
        // mode they get the first date of the week one week before or after. Pages not yet created
        // are skipped.
        final int previousPosition = position - 1;
        final int nextPosition = position + 1;

        AdherenceCalendarFragment fragment = (AdherenceCalendarFragment) getFragmentAtPosition(previousPosition);
        if (fragment != null) {
            fragment.setSelectedDate(mExpanded == 1f ? DateUtils.getFirstDayOfMonth(mSelectedDate.withFieldAdded(DurationFieldType.months(), -1)) : DateUtils
                    .getFirstDateOfWeek(mSelectedDate.withFieldAdded(DurationFieldType.weeks(), -1)));
            fragment.setExpanded(mExpanded);
        }
        fragment = (AdherenceCalendarFragment) getFragmentAtPosition(nextPosition);
        if (fragment != null) {
            fragment.setSelectedDate(mExpanded == 1f ? DateUtils.getFirstDayOfMonth(mSelectedDate.withFieldAdded(DurationFieldType.months(), 1)) : DateUtils
                    .getFirstDateOfWeek(mSelectedDate.withFieldAdded(DurationFieldType.weeks(), 1)));
            fragment.setExpanded(mExpanded);
        }
        fragment = (AdherenceCalendarFragment) getFragmentAtPosition(position);
        if (fragment != null) {
            fragment.setSelectedDate(mSelectedDate);
            fragment.setExpanded(mExpanded);
        }
    }

    public void setExpanded(float expanded) {
        mExpanded = expanded;
        if (mCurrentAdherenceCalendar != null) {
            // Reaches the view field directly, so the current page's view must be bound; other
            // pages pick up the value through refresh.
            mCurrentAdherenceCalendar.mAdherenceCalendar.setExpanded(expanded);
        }
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }


    public AdherenceCalendarPagerAdapter(FragmentManager fragmentManager, Uri uri, DateTime selectedDate, AdherenceCaledarPagerAdapterListener listener) {
        super(fragmentManager);
        mUri = uri;
        mSelectedDate = selectedDate;
        mListener = new WeakReference<>(listener);
    }

    @Override
    public Fragment getItem(int position) {
        // Every page starts with the adapter's date; setPrimaryItem and refresh later correct it.
        return AdherenceCalendarFragment.newInstance(mUri, mSelectedDate);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public void onDateClicked(DateTime timestamp) {
        final AdherenceCaledarPagerAdapterListener listener = mListener.get();
        if (listener != null) {
            listener.onDateClicked(timestamp);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the visible page forwards taps to this adapter: the previous one is detached first,
        // and the new one's date is corrected only when it differs, so no needless reload check
        // runs.
        super.setPrimaryItem(container, position, object);
        final AdherenceCalendarFragment previousAdherenceCalendar = mCurrentAdherenceCalendar;
        mCurrentAdherenceCalendar = (AdherenceCalendarFragment) object;
        if (previousAdherenceCalendar != null) {
            previousAdherenceCalendar.setOnDateClickListener(null);
        }
        mCurrentAdherenceCalendar.setOnDateClickListener(this);
        if (!mCurrentAdherenceCalendar.getSelectedDate().equals(mSelectedDate)) {
            mCurrentAdherenceCalendar.setSelectedDate(mSelectedDate);
        }

        // The height is measured only once the page has a view; before that no height change is
        // reported.
        final View view = mCurrentAdherenceCalendar.getView();
        if (view != null) {
            updateHeight(view);
        }
    }


}
