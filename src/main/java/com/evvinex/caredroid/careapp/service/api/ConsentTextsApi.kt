/*
 * Downloads the list of consent texts, which is not tied to any person, and makes the local store
 * match it. The Person-taking get override ignores its context, parameters and person and calls
 * get(session), which sends GET consent_texts with a ConsentTextsHandler through HttpExecutor's
 * shared instance. The handler saves each item of the "consent_texts" array and then deletes
 * stored texts the response did not include. Callers always get back a new, empty LinkedItems, not
 * anything produced by the request.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.ConsentText
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.UserModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

class ConsentTextsApi : UserModuleApi<ConsentText>() {

    override fun get(context: Context?, session: Session?, parameters: SyncParameters?, model: Person?): LinkedItems {
        val folder = model as Person?
        return get(session)
    }

    fun get(session: Session?): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("consent_texts")
        val request = builder.build()
        request.setHandler(ConsentTextsHandler())
        HttpExecutor.getInstance().execute(request)
        // The value of execute is discarded; stored results are reached through the content store,
        // not this return value.
        return LinkedItems()
    }

    class ConsentTextsHandler : BaseJsonHandler() {
        @SuppressLint("LogTagMismatch")
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            val reader = JsonReader(response.mReader)
            try {
                val dao = content.getBaseDao(ConsentText::class.java)
                val deserializer = GsonFactory.getModelsFactoryDeserializer()
                // No owner column or id is passed here, so staleRefs covers all stored consent
                // texts; each id parsed from the response is removed from it below.
                val staleRefs = ContentProcessor.getStaleRefs(content, ConsentText::class.java)
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "consent_texts" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                val model = deserializer.fromJson<ConsentText>(reader, ConsentText::class.java)
                                ContentProcessor.handle(dao, model)
                                staleRefs.remove(model.id)
                            }
                            reader.endArray()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Deletion runs once the whole object is read and regardless of the HTTP method.
                // If the response has no "consent_texts" key, nothing was removed from staleRefs,
                // so every stored text is deleted; if parsing throws first, nothing is deleted.
                ContentProcessor.deleteStaleRefs(content, ConsentText::class.java, staleRefs)
            } catch (e: JsonParseException) {
                // Only JsonParseException is wrapped; IOException from the reader propagates
                // unchanged.
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = getTagId()
    }
}
