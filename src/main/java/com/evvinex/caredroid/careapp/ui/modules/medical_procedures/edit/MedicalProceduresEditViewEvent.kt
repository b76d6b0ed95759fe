/*
 * Defines the two events the edit delegate pushes, cancel and save. Each carries the procedure
 * object after updateDraft has copied the form's current values into it.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewEvent

sealed class MedicalProceduresEditViewEvent : ViewEvent {
    class CancelEditMedicalProcedure(val draftMedicalProcedure: MedicalProcedure) : MedicalProceduresEditViewEvent()
    class SaveEditMedicalProcedure(val draftMedicalProcedure: MedicalProcedure) : MedicalProceduresEditViewEvent()
}
