/*
 * Turns a BelovedsInsuranceProviders object into a flat JSON object for Gson that holds only its
 * source field, with no wrapping root key.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class BelovedsInsuranceProvidersSerializer : JsonSerializer<BelovedsInsuranceProviders> {
	override fun serialize(belovedsInsuranceProvider: BelovedsInsuranceProviders, typeOfT: Type, ctx: JsonSerializationContext): JsonElement {
		val root = JsonObject()

		belovedsInsuranceProvider.dirtyFields
		// An empty source writes no key at all, so the serializer returns an empty object {}.
		if (belovedsInsuranceProvider.source.isNotEmpty()) {
			root.add("source", GsonFactory.getPrimitiveFromString(belovedsInsuranceProvider.source))
		}

		return root
	}
}
