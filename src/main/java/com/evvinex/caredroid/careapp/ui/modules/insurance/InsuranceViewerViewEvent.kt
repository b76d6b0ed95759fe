/*
 * Lists the user actions the insurance viewer sends to its presenter. Each action carries the
 * ModuleCallback that receives the resulting module action. The plan-bound actions also carry the
 * InsurancePlan they act on.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.net.Uri

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class InsuranceViewerViewEvent : ViewEvent {

	class ViewPhoto(val moduleCallback: ModuleCallback, val photoUri: Uri) : InsuranceViewerViewEvent()

	class AddPhoto(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()

	class EditPlan(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()

	class DeletePlan(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()

	class ExitViewer(val moduleCallback: ModuleCallback) : InsuranceViewerViewEvent()

}
