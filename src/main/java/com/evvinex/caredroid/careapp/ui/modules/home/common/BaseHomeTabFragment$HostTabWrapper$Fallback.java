/*
 * Do-nothing host wrapper used when a home tab's parent fragment is not available. Its single
 * shared INSTANCE lets the tab call the wrapper without null checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;

public class BaseHomeTabFragment$HostTabWrapper$Fallback implements BaseHomeTabFragment$HostTabWrapper {

    static final BaseHomeTabFragment$HostTabWrapper INSTANCE = new BaseHomeTabFragment$HostTabWrapper$Fallback();

    // ================================================================================================================
    // BaseHomeTabFragment$HostTabWrapper
    // ================================================================================================================

    @Override
    public NonScrollableEventListener getNonScrollableEventListener() {
        // Returning null means the tab's list view is given no non-scrollable event listener.
        return null;
    }
}
