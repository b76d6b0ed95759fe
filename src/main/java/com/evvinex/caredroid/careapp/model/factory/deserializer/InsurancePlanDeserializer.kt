/*
 * Gson deserializer for InsurancePlan: the element is written out with toString, parsed again by
 * the cache Gson, cast to InsurancePlan and given the JSON text as its content version before
 * being returned.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.Primitives
import java.lang.reflect.Type

class InsurancePlanDeserializer : JsonDeserializer<InsurancePlan> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): InsurancePlan {
    val jsonString = json.toString()

    // The context argument is left unused; nested values are resolved by the cache Gson's own
    // adapters.
    val basedCachedModel = GsonFactory.getCacheFactory()
                    .fromJson(jsonString, InsurancePlan::class.java)
    val insurancePlan = Primitives.wrap(InsurancePlan::class.java).cast(basedCachedModel)
    insurancePlan.setContentVersion(jsonString)

    return insurancePlan
  }
}
