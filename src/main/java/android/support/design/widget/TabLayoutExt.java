package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.ui.view.HorizontalPagerViewGroup;
import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout subclass that can follow a HorizontalPagerViewGroup the same way the stock TabLayout
 * follows a ViewPager, by reusing TabLayout's own page-change listener.
 */
public class TabLayoutExt extends TabLayout {

    private TabLayoutOnPageChangeListenerExt mTabLayoutOnPageChangeListenerExt;

    public TabLayoutExt(Context context) {
        super(context);
    }

    public TabLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A {@link HorizontalPagerViewGroup} should be set as part of the TabLayout initialization
     * in order for it to keep track to current "screen" being displayed
     * @param horizontalPagerViewGroup HorizontalPagerViewGroup instance to be handled by this TabLayout
     */
    public void setupWithHorizontalPagerViewGroup(HorizontalPagerViewGroup horizontalPagerViewGroup) {
        // A null pager is ignored, and any listener set by an earlier call stays in place.
        if (horizontalPagerViewGroup != null) {
            // The listener is kept in a field so the tab layout holds its own reference to it for
            // as long as the pager uses it.
            mTabLayoutOnPageChangeListenerExt = new TabLayoutOnPageChangeListenerExt(this);
            horizontalPagerViewGroup.setOnScreenScrolledListenerListener(mTabLayoutOnPageChangeListenerExt);
        }
    }

    private static class TabLayoutOnPageChangeListenerExt extends TabLayout.TabLayoutOnPageChangeListener
            implements HorizontalPagerViewGroup.OnScreenScrolledListener {
        /**
         * Bridges the pager's scroll callback to the ViewPager-style callback that moves the tab
         * indicator.
         */
        public TabLayoutOnPageChangeListenerExt(TabLayoutExt tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset) {
            // Forward to the ViewPager-style callback without a pixel offset
            onPageScrolled(position, positionOffset, 0);
        }
    }
}
