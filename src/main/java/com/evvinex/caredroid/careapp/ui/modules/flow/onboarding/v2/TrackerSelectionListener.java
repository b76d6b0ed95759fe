/*
 * Package-private callback handed the Tracker for which a selection click was asked.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;

interface TrackerSelectionListener
{
    void onTrackerSelectionClickAsked(Tracker tracker);
}
