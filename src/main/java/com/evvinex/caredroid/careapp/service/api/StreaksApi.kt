/*
 * Fetches a person's streaks from the server during sync and hands the response to StreaksHandler.
 * The handler streams the top-level JSON object and passes the streaks array to
 * StreaksResponseCompanion, which stores it. get builds a GET on the person's streaks path and
 * tags the request with the person's remote id. It gives the handler the person's local id, so
 * stored rows are keyed by the local id while the URL uses the remote one.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import org.apache.commons.io.IOUtils
import app.util.SharedHelpers

@SuppressLint("LogTagMismatch")
class StreaksApi : BelovedsModuleApi<Streak>() {

    override fun get(context: Context, session: Session, parameters: SyncParameters?, person: Person): LinkedItems {

        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("streaks")
        val request = builder.build()
        request.setHandler(StreaksHandler(person.localId))
        request.mPersonId = person.id
        // The request runs through SharedHelpers.executeRequest, and its result is returned to the sync
        // caller.
        return SharedHelpers.executeRequest(request)
    }

    companion object {

        @JvmField
        val TAG = getTagId()
    }

    class StreaksHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {

        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // Request logging happens only when the CZSync tag is loggable at DEBUG, which is not
            // the case by default.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request)
            }
            val reader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()

                while (reader.hasNext()) {
                    val name = reader.nextName()
                    if ("streaks" == name) {
                        // mOwnerId, inherited from BaseJsonHandler, is what the companion uses as
                        // the person's local id. If the response has no streaks key, this call
                        // never happens and the stored streaks stay as they were.
                        StreaksResponseCompanion.handleStreaksList(content, reader, gson, mOwnerId)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: JsonParseException) {
                // Gson parse errors are rethrown as a HandlerException tied to the request; other
                // exceptions pass through unchanged, and the reader is closed either way.
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }
}
