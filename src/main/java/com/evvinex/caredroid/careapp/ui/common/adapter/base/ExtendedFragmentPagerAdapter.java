package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter that remembers the fragments it has instantiated, so the pager's
 * owner can reach the fragment shown at a position.
 */
public abstract class ExtendedFragmentPagerAdapter extends FragmentPagerAdapter {

    public final SparseArray<Fragment> mFragments = new SparseArray<>();

    public ExtendedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Object item = super.instantiateItem(container, position);
        // The page is added at once, so the owner's setPrimaryItem finds it created
        finishUpdate(container);
        mFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment instantiated at the position, or null when there is none.
     */
    public Fragment getFragmentAtPosition(int position) {
        return mFragments.get(position);
    }
}
