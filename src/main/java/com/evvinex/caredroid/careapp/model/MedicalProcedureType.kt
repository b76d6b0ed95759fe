/*
 * Holds the type strings the factories assign, and the supported set.
 */
package com.evvinex.caredroid.careapp.model

object MedicalProcedureType {
    const val TYPE_SURGERY = "Surgery"
    const val TYPE_VACCINATION = "Vaccination"

    val SUPPORTED = setOf(
        TYPE_SURGERY,
        TYPE_VACCINATION
    )
}
