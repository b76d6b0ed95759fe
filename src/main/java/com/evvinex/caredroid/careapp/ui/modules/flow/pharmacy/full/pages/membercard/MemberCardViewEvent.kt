/*
 * Lists the two requests this page sends to its presenter: a scan carrying the module data, and a
 * save carrying the member id text.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.talmetec.amalia.core.ViewEvent

sealed class MemberCardViewEvent : ViewEvent {
    class ScanRequest(val moduleData: AmaliaModuleData): MemberCardViewEvent()
    class SaveRequest(val memberId: String) : MemberCardViewEvent()
}
