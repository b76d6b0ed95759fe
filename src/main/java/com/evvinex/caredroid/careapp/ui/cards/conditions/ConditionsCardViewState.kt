/*
 * Embedded state carrying the conditions map, from row id to entered text.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import com.talmetec.amalia.core.ViewState

sealed class ConditionsCardViewState : ViewState {
    class ConditionsState(val conditions: Map<String, String>): ConditionsCardViewState()
}
