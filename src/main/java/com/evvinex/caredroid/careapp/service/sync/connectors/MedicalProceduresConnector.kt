/*
 * Synchronizes a person's medical procedures through MedicalProceduresApi on top of
 * BelovedModuleConnector, and reports each phase as a MedicalProceduresSyncEvent on
 * EventProvider.BUS.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.MedicalProceduresSyncEvent
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.MedicalProceduresApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

import app.util.SharedHelpers

class MedicalProceduresConnector : BelovedModuleConnector<MedicalProcedure>(BaseModuleConnector.TAG_ID, MedicalProceduresApi(), "person_local_id", false) {

    /**
     * Returns a one-element array holding only the entity name medical_procedures.
     */
    override fun supportedEntities(): Array<String> = arrayOf("medical_procedures")

    override fun onFailed(model: Person, exception: Exception) {
        val person = model as Person
        // The person's local id is appended to the fixed message prefix, and the original
        // exception is kept as the cause of the wrapping CareAppException.
        val ex = CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the medical procedure for the id=")), exception)
        EventProvider.BUS.post(MedicalProceduresSyncEvent.FailureMedicalProceduresSyncEvent(person.localId, ex))
    }

    /**
     * Each phase posts its own nested event class, and all of them carry person.localId so
     * listeners can tie start, finish and failure to one person.
     */
    override fun onStart(model: Person) {
        val person = model as Person
        EventProvider.BUS.post(MedicalProceduresSyncEvent.StartMedicalProceduresSyncEvent(person.localId))
    }

    override fun onFinish(model: Person) {
        val person = model as Person
        EventProvider.BUS.post(MedicalProceduresSyncEvent.FinishMedicalProceduresSyncEvent(person.localId))
    }
}
