/*
 * The only state for the flow testing view, carrying the loaded FlowTestingData.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.flow

import com.talmetec.amalia.core.ViewState

internal sealed class FlowTestingViewState : ViewState {
	class DebugDataLoaded(val testData: FlowTestingData) : FlowTestingViewState()
}
