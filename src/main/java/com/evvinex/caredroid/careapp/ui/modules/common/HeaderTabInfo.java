package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * One tab of a TabsContainerFragment: the fragment class shown as its page, the title shown on the
 * tab and the id the page and the tab are stored under.
 */
public class HeaderTabInfo {

    /**
     * Implemented by a tab page that wants to know when it becomes the visible page.
     */
    public interface TabItem {
        void onModuleVisible();
    }

    public static class Builder {

        public final Class<? extends BaseFragment> mClazz;
        public final String mTitle;
        public int mId;
        public String mAnalyticsName;

        public Builder(final Class<? extends BaseFragment> clazz, final String title) {
            mClazz = clazz;
            mTitle = title;
        }

        public Builder id(final int id) {
            mId = id;
            return this;
        }

        public Builder analyticsName(final String analyticsName) {
            mAnalyticsName = analyticsName;
            return this;
        }

        public HeaderTabInfo build() {
            final HeaderTabInfo info = new HeaderTabInfo(mClazz, mTitle, mId);
            info.mAnalyticsName = mAnalyticsName;
            return info;
        }
    }

    public final Class<? extends BaseFragment> mClazz;
    public final String mTitle;
    public final int mId;
    public String mAnalyticsName;

    public HeaderTabInfo(final Class<? extends BaseFragment> clazz, final String title, final int id) {
        mClazz = clazz;
        mTitle = title;
        mId = id;
    }

    public static Builder builder(final Class<? extends BaseFragment> clazz, final String title) {
        return new Builder(clazz, title);
    }

    public Class<? extends BaseFragment> getClazz() {
        return mClazz;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getId() {
        return mId;
    }

    public String getAnalyticsName() {
        return mAnalyticsName;
    }
}
