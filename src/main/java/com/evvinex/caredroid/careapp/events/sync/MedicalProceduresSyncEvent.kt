/*
 * Sealed hierarchy of medical-procedures sync events, with one subtype each for start, finish and
 * failure.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

/**
 * personLocalId is a plain constructor parameter, not a property, so subscribers cannot read which
 * person the event concerns.
 */
sealed class MedicalProceduresSyncEvent(personLocalId: Long) {
    class StartMedicalProceduresSyncEvent(personLocalId: Long) : MedicalProceduresSyncEvent(personLocalId)
    class FinishMedicalProceduresSyncEvent(personLocalId: Long) : MedicalProceduresSyncEvent(personLocalId)
    /**
     * The exception is accepted but not kept, so a failure event carries no cause.
     */
    class FailureMedicalProceduresSyncEvent(personLocalId: Long,
                                            @Suppress("UNUSED_PARAMETER")
                                            exception: CareDroidException) : MedicalProceduresSyncEvent(personLocalId)
}
