/*
 * Fixes numeric tab positions for the home screen and builds the tab list from string resources.
 * getHomeTabs returns dashboard, inbox and profile in that order. Each tab has an analytics name
 * and its position as its id, so list index and id match: index 0 has id 0, and index 2 has id 2.
 * Positions 3 to 5 are declared but are not included in the built list.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsProvider {

    /**
     * Positions are per-instance constants read through the getters below, which getHomeTabs also
     * uses for the tab ids.
     */
    public final int mPositionDashboard = 0;
    public final int mPositionInbox = 1;
    public final int mPositionProfile = 2;
    public final int mPositionFontsDebug = 3;
    public final int mPositionOrderDebug = 4;
    public final int mPositionIconsDebug = 5;

    public int getPositionDashboard() {
        return mPositionDashboard;
    }

    public int getPositionInbox() {
        return mPositionInbox;
    }

    public int getPositionProfile() {
        return mPositionProfile;
    }

    public int getPositionFontsDebug() {
        return mPositionFontsDebug;
    }

    public int getPositionOrderDebug() {
        return mPositionOrderDebug;
    }

    /**
     * A new list is made on every call, and the titles are read from the given context each time.
     */
    public List<HeaderTabInfo> getHomeTabs(Context context) {
        final List<HeaderTabInfo> strings = new ArrayList<>();
        // The dashboard tab's title comes from module_home_tabs_tips_wizard_experiment, while its
        // analytics name is "Dashboard".
        final HeaderTabInfo tabDashboard = HeaderTabInfo.builder(DashboardFragment.class, context.getString(R.string.module_home_tabs_tips_wizard_experiment))
                .analyticsName("Dashboard")
                .id(getPositionDashboard()).build();
        strings.add(tabDashboard);

        // The inbox tab takes id 1 and the analytics name "Conversation".
        final HeaderTabInfo tabInbox = HeaderTabInfo.builder(InboxConversationsFragment.class, context.getString(R.string.module_home_tabs_inbox))
                .analyticsName("Conversation")
                .id(getPositionInbox()).build();
        strings.add(tabInbox);

        // The profile tab takes id 2, the last position added here.
        final HeaderTabInfo tabProfile = HeaderTabInfo.builder(ProfileFragment.class, context.getString(R.string.module_home_tabs_profile))
                .analyticsName("Profile")
                .id(getPositionProfile()).build();
        strings.add(tabProfile);

        return strings;
    }

}
