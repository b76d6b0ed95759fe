/*
 * Sealed root type for express refill payment view states, with no cases defined here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import com.talmetec.amalia.core.ViewState

sealed class ExpressRefillPaymentViewState : ViewState
