/*
 * Lets a listener receive the Tracker picked by a selection click.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;

public interface TrackerSelectionListener
{
	void onTrackerSelectionClickAsked(Tracker tracker);
}
