/*
 * Supplies the fragments of a wizard pager: one for each page in the host's current sequence, then
 * a review fragment, with the total capped by a cut-off page. The host is reached through a weak
 * reference, and each change of primary item is passed to it as the old and new fragments.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.ExtendedFragmentStatePagerAdapter;
import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.lang.ref.WeakReference;
import java.util.List;

public class WizardPagerAdapter extends ExtendedFragmentStatePagerAdapter {

    /**
     * Held weakly so the adapter does not keep its host alive; getItem and setPrimaryItem skip
     * their work if the host has been cleared.
     */
    @Nullable private WeakReference<PagerAdapterCallbacks> mCallbacks;
    private int mCutOffPage;
    private Fragment mPrimaryItem;

    public WizardPagerAdapter(@NonNull FragmentManager fm, @Nullable PagerAdapterCallbacks callbacks) {
        super(fm);
        this.mCallbacks = new WeakReference<>(callbacks);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment pageFragment = null;
        if (mCallbacks != null) {
            PagerAdapterCallbacks callbacks = mCallbacks.get();
            if (callbacks != null) {
                final List<Page> pageSequence = callbacks.getCurrentPageSequence();
                // Positions past the last page return the review fragment; for example, with three
                // pages, position 3 is the review.
                pageFragment = position >= pageSequence.size() ? callbacks.getReviewFragment() : pageSequence.get(position).createFragment();
            }
        }
        return pageFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The previous primary fragment is kept so the host sees both sides of the change.
        Fragment oldPrimary = this.mPrimaryItem;
        this.mPrimaryItem = (Fragment) object;
        if (mCallbacks != null) {
            PagerAdapterCallbacks callbacks = mCallbacks.get();
            if (callbacks != null) {
                callbacks.onPageChanged(oldPrimary, this.mPrimaryItem);
            }
        }
    }

    @Override
    public int getCount() {
        final PagerAdapterCallbacks callbacks = mCallbacks.get();
        final int count = callbacks != null && callbacks.getCurrentPageSequence() != null ? callbacks.getCurrentPageSequence().size() + 1 : 1;
        // The count is the pages plus one review, limited to cut-off plus one. Example: four pages
        // give 5, and a cut-off of 2 gives min(2, 4) + 1 = 3. With the default cut-off of 0, only
        // the first item shows.
        return Math.min(mCutOffPage, count - 1) + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning -2, the value of POSITION_NONE, makes the pager rebuild every fragment on each
        // data change.
        return -2;
    }

    public int getCutOffPage() {
        return this.mCutOffPage;
    }

    public void setCutOffPage(int cutOffPage) {
        // A negative cut-off means no limit; getCount adds one only after the min, so MAX_VALUE
        // does not overflow.
        this.mCutOffPage = cutOffPage < 0 ? Integer.MAX_VALUE : cutOffPage;
    }

    public Fragment getCurrentItem() {
        return this.mPrimaryItem;
    }

    public interface PagerAdapterCallbacks {
        void onPageChanged(Fragment oldFragment, Fragment newFragment);

        List<Page> getCurrentPageSequence();

        Fragment getReviewFragment();
    }

}
