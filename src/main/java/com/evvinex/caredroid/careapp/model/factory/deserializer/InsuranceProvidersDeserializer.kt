/*
 * Builds an InsuranceProviders model from JSON by re-parsing the element's text with the cache
 * Gson and tagging the result with that text as its content version; it follows the same steps as
 * the other cached-model deserializers.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.Primitives
import java.lang.reflect.Type

class InsuranceProvidersDeserializer : JsonDeserializer<InsuranceProviders> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): InsuranceProviders {
    val jsonString = json.toString()

    var basedCachedModel = GsonFactory.getCacheFactory()
                    .fromJson(jsonString, InsuranceProviders::class.java)
    val insuranceProviders = Primitives.wrap(InsuranceProviders::class.java).cast(basedCachedModel)
    // The version is the compact JSON from toString, not the original response bytes.
    insuranceProviders.setContentVersion(jsonString)

    return insuranceProviders
  }
}
