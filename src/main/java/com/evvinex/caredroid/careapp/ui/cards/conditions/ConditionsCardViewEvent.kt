/*
 * Row events sent to the presenter: set a row's text by id, or remove that row.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import com.talmetec.amalia.core.ViewEvent

sealed class ConditionsCardViewEvent : ViewEvent {
    class ConditionChanged(val id: String, val text: String) : ConditionsCardViewEvent()
    class RemoveCondition(val id: String) : ConditionsCardViewEvent()
}
