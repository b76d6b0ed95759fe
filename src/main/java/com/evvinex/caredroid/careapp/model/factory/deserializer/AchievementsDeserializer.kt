/*
 * Gson deserializer for Achievement that parses the element again through the cache Gson and
 * records the element's full JSON text as the model's content version, so two objects built from
 * identical JSON carry the same version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.Primitives
import java.lang.reflect.Type

class AchievementsDeserializer : JsonDeserializer<Achievement> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Achievement {
    val jsonString = json.toString()

    val achievementModel = GsonFactory.getCacheFactory()
                    .fromJson(jsonString, Achievement::class.java)
    // Checked cast to Achievement; Primitives.wrap leaves a non-primitive class unchanged.
    val achievement = Primitives.wrap(Achievement::class.java).cast(achievementModel)
    achievement.setContentVersion(jsonString)

    return achievement
  }
}
