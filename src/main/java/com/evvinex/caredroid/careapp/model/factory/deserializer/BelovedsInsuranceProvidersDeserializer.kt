/*
 * Turns a JSON element into BelovedsInsuranceProviders by serializing it back to a string, handing
 * that string to the cache Gson from GsonFactory instead of the given context, and storing the
 * string on the result through setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.Primitives
import java.lang.reflect.Type

class BelovedsInsuranceProvidersDeserializer : JsonDeserializer<BelovedsInsuranceProviders> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BelovedsInsuranceProviders {
    val jsonString = json.toString()

    val basedCachedModel = GsonFactory.getCacheFactory()
                    .fromJson(jsonString, BelovedsInsuranceProviders::class.java)
    val belovedsInsuranceProviders = Primitives.wrap(BelovedsInsuranceProviders::class.java).cast(basedCachedModel)
    // Any difference in the re-serialized JSON, such as a changed field or key order, gives a
    // different version string.
    belovedsInsuranceProviders.setContentVersion(jsonString)

    return belovedsInsuranceProviders
  }
}
