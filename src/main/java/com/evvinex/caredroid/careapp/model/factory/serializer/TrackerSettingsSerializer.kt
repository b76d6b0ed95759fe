/*
 * Serializes TrackerSettings for Gson as {"tracker_settings": {"type": ..., "targets": [...]}}.
 * Each target becomes a small object with its own type and value.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class TrackerSettingsSerializer : JsonSerializer<TrackerSettings> {
	companion object {
		const val TRACKER_SETTINGS_ROOT = "tracker_settings"
	}
	override fun serialize(trackerSettings: TrackerSettings, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
		val root = JsonObject()
		val trackerSettingsJson = JsonObject()

		val targetArray = JsonArray()

		// Targets keep their list order. An empty list still sends "targets": [] rather than
		// leaving the key out.
		trackerSettings.targets.forEach { trackerTarget ->
			val target = JsonObject()
			target.add("type", GsonFactory.getPrimitiveFromString(trackerTarget.type))
			// value goes through the number helper, while type uses the string helper, so the two
			// fields of a target are built differently.
			target.add("value", GsonFactory.getElementFromNumber(trackerTarget.value))
			targetArray.add(target)
		}

		trackerSettingsJson.add("type", GsonFactory.getPrimitiveFromString(trackerSettings.type))
		trackerSettingsJson.add("targets", targetArray)

		root.add(TRACKER_SETTINGS_ROOT, trackerSettingsJson)
		return root
	}
}
