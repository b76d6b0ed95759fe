/*
 * Syncs a person's tracker settings with the server, using a single people/{id}/tracker_settings
 * path for reads and writes. get attaches TrackerSettingsHandler, which hands the whole response
 * to a BelovedModelResponseParser configured for the tracker_settings key and the person's local
 * id. post and put both send the entity's serializeForPost output to that path. post returns the
 * result of SharedHelpers.executeRequest, while put runs the request on HttpExecutor and returns
 * nothing.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedModelResponseParser
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import app.util.SharedHelpers

@SuppressLint("LogTagMismatch")
class TrackerSettingsApi : BelovedsModuleApi<TrackerSettings>() {

    class TrackerSettingsHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {


        /**
         * The parser reads under the tracker_settings key for this person's local id; the
         * remaining positional arguments are passed through exactly as given.
         */
        private val delegate = BelovedModelResponseParser<TrackerSettings>(
                TAG, TrackerSettings::class.java, personLocalId,
                "tracker_settings", 0, null, null, null, null, true)

        @SuppressLint("LogTagMismatch")
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // Parsing is fully delegated, and this handler keeps no state of its own.
            delegate.parse(context, request, response, content)
        }
    }

    override fun get(context: Context, session: Session, parameters: SyncParameters?, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("tracker_settings")
        val request = builder.build()
        // The handler gets the local id, while mPersonId takes the remote id that also appears in
        // the path.
        request.setHandler(TrackerSettingsHandler(person.getLocalId()))
        request.mPersonId = person.getId()
        return SharedHelpers.executeRequest(request)
    }

    @Throws(Exception::class)
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: TrackerSettings): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("tracker_settings")

        val request = builder.build()
        // Unlike get, no handler is set here; the body is sent and the executeRequest result is
        // returned to the caller.
        request.mContent = entity.serializeForPost()
        request.mPersonId = person.getId()
        return SharedHelpers.executeRequest(request)
    }


    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: TrackerSettings) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("tracker_settings")

        val request = builder.build()
        // This uses the same serialization and path as post.
        request.mContent = entity.serializeForPost()
        request.mPersonId = person.getId()
        // Executed directly instead of through SharedHelpers.executeRequest, because this method returns
        // nothing to the caller.
        HttpExecutor.getInstance().execute(request)
    }

    companion object {

        @JvmField
        val TAG = getTagId()
    }
}
