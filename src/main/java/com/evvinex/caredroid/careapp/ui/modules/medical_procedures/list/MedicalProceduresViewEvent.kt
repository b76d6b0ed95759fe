/*
 * The user actions the medical procedures list can emit: adding a procedure, or clicking or
 * deleting an existing one, which carries the procedure affected.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewEvent

sealed class MedicalProceduresViewEvent : ViewEvent
{
    object AddProcedureClicked : MedicalProceduresViewEvent()
    class ProcedureClicked(val procedure: MedicalProcedure) : MedicalProceduresViewEvent()
    class ProcedureDeleteClicked(val procedure: MedicalProcedure) : MedicalProceduresViewEvent()
}
