/*
 * Record for one pager page: the fragment class to build, its title, the fragment once built, and
 * whether the pager has destroyed it. HomeTabsPagerAdapter.getItem reads these fields to decide
 * whether to build a new fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

class HomeTabsPagerAdapter$Tab {
    Class<? extends BaseFragment> fragmentClass;
    String title;
    Fragment fragment;
    boolean destroyed;

    HomeTabsPagerAdapter$Tab(HomeTabsPagerAdapter adapter, Class fragment, String title) {
        this.fragmentClass = fragment;
        this.title = title;
    }
}
