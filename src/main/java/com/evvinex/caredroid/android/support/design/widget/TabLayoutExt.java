/*
 * Lets a Material TabLayout follow a HorizontalPagerViewGroup in place of a ViewPager.
 * setupWithHorizontalPagerViewGroup creates a listener bound to this tab layout and registers it
 * as the pager's scroll listener. The listener passes each two-argument scroll callback on to
 * TabLayout's own three-argument page-scroll handling, with the pixel offset set to 0.
 */
package com.evvinex.caredroid.android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.ui.view.HorizontalPagerViewGroup;
import com.google.android.material.tabs.TabLayout;

public class TabLayoutExt extends TabLayout {

    public TabLayoutOnPageChangeListenerExt mTabLayoutOnPageChangeListenerExt;

    public TabLayoutExt(Context context) {
        super(context);
    }

    public TabLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithHorizontalPagerViewGroup(HorizontalPagerViewGroup viewPager) {
        // A null pager is ignored, and the previously stored listener field stays as it was.
        if (viewPager != null) {
            // The listener is kept in a public field, and each call replaces it with a new
            // instance.
            mTabLayoutOnPageChangeListenerExt = new TabLayoutOnPageChangeListenerExt(this);
            viewPager.setOnScreenScrolledListenerListener(mTabLayoutOnPageChangeListenerExt);
        }
    }

    public static class TabLayoutOnPageChangeListenerExt extends TabLayoutOnPageChangeListener implements HorizontalPagerViewGroup.OnScreenScrolledListener {

        public TabLayoutOnPageChangeListenerExt(TabLayoutExt tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset) {
            // The pager reports only a position and a fractional offset, so the missing pixel
            // offset of the inherited callback is filled with 0.
            onPageScrolled(position, positionOffset, 0);
        }
    }

}
