/*
 * Fetches one person's achievements from the server and mirrors them into local storage. get
 * builds a GET request to people/{id}/achievements, attaches an AchievementsHandler keyed by the
 * person's local id, and runs it through SharedHelpers.executeRequest. The handler walks the
 * top-level JSON object and passes the "achievements" array to
 * AchievementsResponse.handleAchievementsList, skipping every other key. That method stores each
 * item under the person's local id and, for GET requests only, deletes stored achievements of that
 * person that the response no longer lists.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.sql.SQLException

import org.apache.commons.io.IOUtils

import app.util.SharedHelpers

@SuppressLint("LogTagMismatch")
class AchievementsApi : BelovedsModuleApi<Achievement>() {

    override fun get(context: Context, session: Session, parameters: SyncParameters?,
        person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("achievements")
        val request = builder.build()
        // The handler gets person.localId rather than person.id, and parse later passes it on as
        // mOwnerId, so saved rows link to the local person record while the URL uses the remote
        // id.
        request.setHandler(AchievementsHandler(person.localId))
        request.mPersonId = person.id
        return SharedHelpers.executeRequest(request)
    }

    class AchievementsHandler(ownerId: Long) : BaseJsonHandler(ownerId) {
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            // The body is streamed token by token from the response reader, and the finally block
            // closes it with closeQuietly, so a failure while closing cannot hide a parse error.
            val reader = JsonReader(response.mReader)
            try {
                val deserializer = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Unknown top-level keys are consumed with skipValue, which keeps the reader
                    // positioned correctly for the next name.
                    when (name) {
                        "achievements" -> AchievementsResponse.handleAchievementsList(content, reader, request, deserializer, mOwnerId)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: JsonParseException) {
                // Only Gson's JsonParseException is wrapped in a HandlerException; other
                // exceptions, such as an IOException from the reader, pass through unwrapped.
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }

    object AchievementsResponse {

        @JvmStatic
        @Throws(IOException::class, SQLException::class)
        fun handleAchievementsList(
            content: Content,
            reader: JsonReader,
            request: HttpRequest,
            gson: Gson,
            personId: Long
        ) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling achievements list")
            }
            val dao = content.getBaseDao(Achievement::class.java)
            // staleRefs is looked up by person_local_id equal to personId; each id found in the
            // response is then removed from it, so only ids missing from the response are left for
            // deletion.
            val staleRefs = ContentProcessor.getStaleRefs(content, Achievement::class.java, "person_local_id", personId)
            reader.beginArray()
            while (reader.hasNext()) {
                val model = gson.fromJson<Achievement>(reader, Achievement::class.java)
                // personLocalId is set on each parsed model before saving, so every stored row is
                // linked to the local person.
                model.personLocalId = personId
                ContentProcessor.handle(dao, model)
                staleRefs.remove(model.id)
            }
            reader.endArray()
            // Example: the person has stored ids 1, 2 and 3 and the response lists 1 and 3, so
            // only 2 is deleted; an empty array deletes all three. Requests with other methods
            // keep every stored row.
            if (request.mHttpMethod == HttpRequest.Method.GET) {
                ContentProcessor.deleteStaleRefs(content, Achievement::class.java, staleRefs)
            }
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "End handling achievements list")
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = getTagId()
    }
}
