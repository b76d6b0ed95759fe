/*
 * Pages through days around a middle date: position 1000 of 2000 maps to mMiddleDate, and each
 * step left or right is one day earlier or later. getItem builds a viewer Uri that carries that
 * day under KEY_DATE and creates an AdherenceDayFragment from it. setPrimaryItem records the
 * fragment currently shown so callers can reach it and its scroll container.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.ExtendedFragmentPagerAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

public class AdherenceDayFragmentPagerAdapter extends ExtendedFragmentPagerAdapter {

    // region Constants
    public static final int MIDDLE = 1000;

    public static final int COUNT = 2000;

    // endregion

    // region Members
    public AdherenceDayFragment mCurrentFragment;

    public DateTime mMiddleDate;

    public final Uri mUri;

    // endregion

    // region Constructors
    public AdherenceDayFragmentPagerAdapter(FragmentManager fm, Uri uri, DateTime middleDate) {
        super(fm);
        mUri = uri;
        mMiddleDate = middleDate;
    }

    // endregion

    // region Getters/Setters
    public AdherenceDayFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public BaseScrollableContainer getCurrentScrollableContainer() {
        return mCurrentFragment != null
                ? mCurrentFragment.getScrollableContainer()
                : null;
    }

    public DateTime getDate(final int position) {
        // Position 1003 gives the middle date plus 3 days, and 998 gives the middle date minus 2
        // days.
        return mMiddleDate.withFieldAdded(DurationFieldType.days(), position - MIDDLE);
    }

    public int getPosition(final DateTime day) {
        // Inverse of getDate: because COUNT is twice MIDDLE, the result is MIDDLE plus the day
        // count; when getNumDaysBetween returns 5, this gives 2000 - (1000 - 5) = 1005.
        return (COUNT - (MIDDLE - DateUtils.getNumDaysBetween(mMiddleDate, day)));
    }

    public void setMiddleDate(DateTime middleDate) {
        // Pages created earlier keep their dates; only later calls to getDate, getPosition and
        // getItem use the new middle.
        mMiddleDate = middleDate;
    }

    // endregion

    // region Abstract methods
    @Override
    public Fragment getItem(int position) {
        final DateTime date = getDate(position);
        final Uri uri = ModuleUri.performActionViewer()
                .withSerializableArgument(AdherenceDayFragment.KEY_DATE, date)
                .forPerson(mUri)
                .on("adherence")
                .build();
        return AdherenceDayFragment.newInstance(uri);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    // endregion

    // region Overridden methods
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager hands over the fragment of the page being shown; getItem only ever creates
        // AdherenceDayFragment instances, so the cast holds for them.
        mCurrentFragment = (AdherenceDayFragment) object;
    }

    // endregion
}
