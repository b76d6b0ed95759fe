package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.amalia.presenterProviderExt

/**
 * Returns the [TrackerViewerListPresenter] scoped to [fragment], creating it on first access.
 */
fun trackersViewerListPresenter(fragment: Fragment): TrackerViewerListPresenter =
    fragment.presenterProviderExt { TrackerViewerListPresenter() }.value
