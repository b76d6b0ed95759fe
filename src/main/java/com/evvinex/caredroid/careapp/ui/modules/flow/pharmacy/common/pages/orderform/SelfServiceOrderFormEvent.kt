/*
 * Roots the sealed family of events that the self-service order form view can push.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform

import com.talmetec.amalia.core.ViewEvent

internal sealed class SelfServiceOrderFormEvent : ViewEvent
