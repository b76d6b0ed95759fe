/*
 * Builds the ordered list of tabs for the home screen: an optional inbox tab, then the services
 * and updates tabs, each pairing a fragment class with its title string.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.tabs.HomeTabTipsFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.services.ServicesFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsProvider {

    public static List<BaseHeaderFragment.HeaderTab> getHomeTabs(boolean useInbox) {

        List<BaseHeaderFragment.HeaderTab> headerTabs = new ArrayList<>();

        // When the inbox is enabled it goes in at index 0, so the services and updates tabs move
        // from indices 0–1 to 1–2.
        if (useInbox) {
            headerTabs.add(new BaseHeaderFragment.HeaderTab(InboxConversationsFragment.class, R.string.module_home_tabs_inbox));
        }

        headerTabs.add(new BaseHeaderFragment.HeaderTab(ServicesFragment.class, R.string.module_home_tabs_services));
        headerTabs.add(new BaseHeaderFragment.HeaderTab(HomeTabTipsFragment.class, R.string.module_home_tabs_updates));

        return headerTabs;
    }
}
