/*
 * Pager adapter for the home tabs. addTab stores tabs under consecutive integer keys that match
 * pager positions. getItem builds a tab's fragment lazily by reflection: it calls the class's
 * static newInstance(Uri) with the parent fragment's URI, then setCallback(ModuleCallback) with
 * the parent. destroyItem marks a tab so that its next getItem builds a fresh fragment. Page count
 * and titles are read from the same map.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;

import java.lang.reflect.Method;
import java.util.HashMap;

public class HomeTabsPagerAdapter extends FragmentPagerAdapter {

    private final HashMap<Integer, HomeTabsPagerAdapter$Tab> mTabs = new HashMap<Integer, HomeTabsPagerAdapter$Tab>();
    private final BaseFragment mParentFragment;

    private HomeFragment mHomeFragment;
    private Integer mPosition = 0;

    // ================================================================================================================

    public HomeTabsPagerAdapter(HomeFragment fragment, BaseFragment parent) {
        // Uses the parent's child fragment manager, so tab fragments are nested inside the parent
        // fragment.
        super(parent.getChildFragmentManager());
        mHomeFragment = fragment;
        mParentFragment = parent;
    }

    @SuppressWarnings("unused")
    public void addTab(Class<? extends BaseFragment> fragmentClass, int titleRes) {
        // The title resource is resolved through the home fragment.
        addTab(fragmentClass, mHomeFragment.getString(titleRes));
    }

    public void addTab(Class<? extends BaseFragment> fragmentClass, String title) {
        // The post-increment gives the first tab key 0 and the second key 1, so keys run 0 to n-1
        // and match getCount.
        mTabs.put(mPosition++, new HomeTabsPagerAdapter$Tab(this, fragmentClass, title));
    }

    @SuppressWarnings("unused")
    public HomeTabsPagerAdapter$Tab getTab(int index) {
        return mTabs.get(index);
    }

    public AdapterView getScrollableViewIfAny(int position) {
        ListView result = null;
        // A negative position returns null, as does a tab whose fragment is not yet built or is
        // not a collection fragment. Only a ListView adapter view is returned; any other kind
        // gives null.
        if (position >= 0) {
            final HomeTabsPagerAdapter$Tab tab = mTabs.get(position);
            if (tab.fragment instanceof BaseProgressCollectionFragment) {
                final AdapterView adapterView = ((BaseProgressCollectionFragment)tab.fragment).getAdapterView();
                result = adapterView instanceof ListView ? (ListView) adapterView : null;
            }
        }
        return result;
    }

    // ================================================================================================================
    // FragmentPagerAdapter
    // ================================================================================================================

    @Override
    public Fragment getItem(int position) {
        try {
            final HomeTabsPagerAdapter$Tab tab = mTabs.get(position);
            if (tab == null || tab.fragment == null || tab.destroyed) {
                // getMethod finds only public methods, inherited ones included. When the method is
                // missing it throws NoSuchMethodException, which the catch below wraps.
                final Method newInstance = tab.fragmentClass.getMethod("newInstance", Uri.class);
                if (newInstance == null) {
                    throw new IllegalStateException("The fragment " + tab.fragmentClass
                            + " must implement a newInstance method");
                }
                // Passing null as the target requires newInstance to be static. Every tab receives
                // the parent's URI.
                tab.fragment = (BaseFragment) newInstance.invoke(null, mParentFragment.getUri());

                final Method setCallback = tab.fragmentClass.getMethod("setCallback", ModuleCallback.class);
                if (setCallback == null) {
                    throw new IllegalStateException("The fragment " + tab.fragmentClass
                            + " must implement a setCallback method");
                }
                // The parent fragment is passed as the ModuleCallback; an argument of the wrong
                // type makes invoke throw, and that is wrapped below.
                setCallback.invoke(tab.fragment, mParentFragment);
            }
            return tab.fragment;
        } catch (Exception exception) {
            // Any reflection or invocation failure is rethrown as an IllegalStateException that
            // keeps the original cause.
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        final HomeTabsPagerAdapter$Tab tab = mTabs.get(position);
        // The flag makes the next getItem for this position build a new fragment rather than reuse
        // the old one.
        tab.destroyed = true;
    }

    @Override
    public int getCount() {
        // The count equals the number of addTab calls.
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be a key that addTab registered.
        return mTabs.get(position).title;
    }
}
