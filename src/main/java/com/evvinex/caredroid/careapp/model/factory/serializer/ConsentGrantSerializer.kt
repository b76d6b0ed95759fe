/*
 * Builds a JSON object for Gson that holds only a ConsentGrant's consent text id under
 * consent_text_id, with no wrapping root key around it.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ConsentGrantSerializer : JsonSerializer<ConsentGrant> {
	override fun serialize(src: ConsentGrant, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
		val root = JsonObject()
		// There is no emptiness check, so this key is always written; the value is whatever
		// getPrimitiveFromString builds from the id.
		root.add("consent_text_id", GsonFactory.getPrimitiveFromString(src.consentTextId))
		return root
	}
}
