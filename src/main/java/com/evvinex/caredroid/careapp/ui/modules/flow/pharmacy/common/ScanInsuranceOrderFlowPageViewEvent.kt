/*
 * Declares a view event type for this page that carries no data.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import com.talmetec.amalia.core.ViewEvent

class ScanInsuranceOrderFlowPageViewEvent : ViewEvent
