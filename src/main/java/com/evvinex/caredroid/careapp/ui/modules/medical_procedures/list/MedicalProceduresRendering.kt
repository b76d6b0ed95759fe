/*
 * Declares the callbacks a view implements to draw the states the presenter pushes: one for each
 * loaded kind, one for an unsupported kind, and an empty-state toggle with its background.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.SurgeriesLoaded
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.UnsupportedMedicalProcedure
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.VaccinesLoaded

interface MedicalProceduresRendering {

   fun renderSurgeries(state: SurgeriesLoaded)
   fun renderVaccines(state: VaccinesLoaded)
   fun renderEmptyStateIfNeeded(showEmptyState: Boolean, backgroundResource: Int)
   fun renderUnsupportedMedicalProcedure(state: UnsupportedMedicalProcedure)

}
