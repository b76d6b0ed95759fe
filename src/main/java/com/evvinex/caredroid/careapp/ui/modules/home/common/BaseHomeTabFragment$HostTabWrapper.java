package com.evvinex.caredroid.careapp.ui.modules.home.common;

import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;

public interface BaseHomeTabFragment$HostTabWrapper {

    /**
     * Listener handed to the tab's list view for its non scrollable events.
     */
    public NonScrollableEventListener getNonScrollableEventListener();
}
