/*
 * Serializes a PharmacyOrder for Gson as {"pharmacy_order": {...}}. The inner object holds the
 * requested medication ids as a JSON array plus the fulfillment pharmacy.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class PharmacyOrderSerializer : JsonSerializer<PharmacyOrder> {
	companion object {
		const val PHARAMCY_ORDER_ROOT = "pharmacy_order"
	}
	override fun serialize(src: PharmacyOrder, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
		val root = JsonObject()

		val pharmacyOrderJson = JsonObject()
		val requestedMedIds = JsonArray()
		// List order is kept, and null entries become JSON null instead of being dropped. A
		// two-entry list with one null gives a two-element array with null in that slot, so array
		// positions line up with the list.
		src.requestedMedicationIds.forEach { medication ->
			val jsonMedication = if (medication == null) JsonNull.INSTANCE else JsonPrimitive(medication)
			requestedMedIds.add(jsonMedication)
		}
		pharmacyOrderJson.add("requested_medication_ids", requestedMedIds)

		// fulfillment_pharmacy is always added, with no presence check.
		pharmacyOrderJson.add("fulfillment_pharmacy", GsonFactory.getPrimitiveFromString(src.fulfillmentPharmacy))
		root.add(PHARAMCY_ORDER_ROOT, pharmacyOrderJson)
		return root
	}
}
