/*
 * Sealed view event type whose only case, RefreshRequest, asks for a refresh.
 */
package com.evvinex.caredroid.careapp.amalia.viewevent

import com.talmetec.amalia.core.ViewEvent

sealed class SimpleModuleViewEvent: ViewEvent {

    object RefreshRequest: SimpleModuleViewEvent()
}
