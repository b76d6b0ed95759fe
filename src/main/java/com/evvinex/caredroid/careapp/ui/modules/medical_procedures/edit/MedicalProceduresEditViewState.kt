/*
 * Holds the single state that hands the edit delegate a procedure to edit. The delegate stores it
 * and picks the form layout from its type.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.model.MedicalProcedure

sealed class MedicalProceduresEditViewState : SimpleModuleViewState() {
    class ProcedureToEditLoaded(val procedure: MedicalProcedure) : MedicalProceduresEditViewState()
}
