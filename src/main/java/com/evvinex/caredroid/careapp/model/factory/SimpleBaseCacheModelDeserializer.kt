/*
 * Default Gson deserializer for cached models: the JSON is turned back into text, parsed by the
 * cache Gson into the class the implementer names, and given that same text as its content
 * version.
 */
package com.evvinex.caredroid.careapp.model.factory

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.Primitives
import java.lang.reflect.Type

interface SimpleBaseCacheModelDeserializer<T : BaseCachedModel> : JsonDeserializer<T> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
    val jsonString = json.toString()

    val basedCachedModel: BaseCachedModel = GsonFactory.getCacheFactory()
                    .fromJson(jsonString, basedCachedModelClass)
    var model = Primitives.wrap(basedCachedModelClass).cast(basedCachedModel)
    model.setContentVersion(jsonString)

    return model
  }

  /**
   * Implementers only set this; it must be the concrete class the cache Gson should build.
   */
  val basedCachedModelClass: Class<T>
}
