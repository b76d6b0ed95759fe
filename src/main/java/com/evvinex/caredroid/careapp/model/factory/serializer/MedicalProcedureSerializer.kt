/*
 * Serializes a MedicalProcedure for Gson into six fields nested under a medical_procedure key.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class MedicalProcedureSerializer : JsonSerializer<MedicalProcedure> {
	companion object {
		const val MEDICAL_PROCEDURE_ROOT = "medical_procedure"
	}
	override fun serialize(medicalProcedure: MedicalProcedure, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
		val root = JsonObject()

		val medicalProcedureJson = JsonObject()

		// No field is checked before it is added, so all six keys are always written. Each value
		// is whatever getPrimitiveFromString returns for the field, including an empty one.
		medicalProcedureJson.add("type", GsonFactory.getPrimitiveFromString(medicalProcedure.type))
		medicalProcedureJson.add("name", GsonFactory.getPrimitiveFromString(medicalProcedure.name))
		// The JSON key date is filled from dateTimeStamp, and the value is passed through as is,
		// with no date formatting done here.
		medicalProcedureJson.add("date", GsonFactory.getPrimitiveFromString(medicalProcedure.dateTimeStamp))
		medicalProcedureJson.add("notes", GsonFactory.getPrimitiveFromString(medicalProcedure.notes))
		medicalProcedureJson.add("location", GsonFactory.getPrimitiveFromString(medicalProcedure.location))
		medicalProcedureJson.add("practitioner", GsonFactory.getPrimitiveFromString(medicalProcedure.practitioner))

		root.add(MEDICAL_PROCEDURE_ROOT, medicalProcedureJson)
		return root
	}
}
