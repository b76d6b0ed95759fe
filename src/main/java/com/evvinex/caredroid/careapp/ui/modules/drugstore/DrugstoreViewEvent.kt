/*
 * Drugstore-specific view events that a view delegate sends to the presenter, each carrying the
 * module data needed to reach the host callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

sealed class DrugstoreViewEvent : ViewEvent {

    class PrimaryBtnClicked(val card: CardConfig, val moduleData: AmaliaModuleData) : DrugstoreViewEvent()
    class LaunchRetail(val moduleData: AmaliaModuleData) : DrugstoreViewEvent()

}
