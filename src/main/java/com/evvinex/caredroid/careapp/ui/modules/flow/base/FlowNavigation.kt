/*
 * Navigation commands a flow can issue; Next is the only one, a stateless singleton.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base

sealed class FlowNavigation {

    object Next : FlowNavigation()
}
