/*
 * Base for APIs that fetch one named feature flag for a person. The public get builds a GET
 * request whose path ends in features plus the feature name, and tags it with the person's id. It
 * attaches a FeaturesHandler and runs it through the shared HttpExecutor, then returns the Feature
 * the handler parsed, or null if none was set. The handler reads the whole response body as one
 * Feature and always closes the reader. The GeneralApi override drops its context, parameters and
 * data arguments and forwards only the session and person.
 */
package com.evvinex.caredroid.careapp.service.api.base

import android.content.Context
import android.os.RemoteException
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.deserialize

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Feature
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.PharmacyOrderFeatureApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.google.gson.JsonParseException

import java.io.IOException
import java.sql.SQLException

import org.apache.commons.io.IOUtils

abstract class BaseFeaturesApi : GeneralApi<Any> {

    /**
     * Name of the feature flag, the last segment of the features/<name> path.
     */
    abstract val featureName: String

    class FeaturesHandler : BaseJsonHandler() {

        var feature: Feature? = null

        @Throws(HandlerException::class, IOException::class, RemoteException::class, SQLException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // The request is logged only when debug logging is enabled for the CZSync tag,
            // whatever the value of TAG.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            val reader = response.mReader
            try {
                // Expects the whole body to be a single Feature object, not a wrapper object or a
                // list.
                feature = deserialize(reader, Feature::class.java)
            } catch (e: JsonParseException) {
                // Wraps the Gson parse error with the request and this class's tag, so callers see
                // a HandlerException.
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                // Runs on both success and failure, so the response reader is never left open
                // after parse.
                IOUtils.closeQuietly(reader)
            }
        }

    }

    companion object {

        // ------------------------------------------------------------------------------------------
        // Section: Properties
        // ------------------------------------------------------------------------------------------

        @JvmField
        val TAG = getTagId()
    }

    // ----------------------------------------------------------------------------------------------
    // Section: Public methods
    // ----------------------------------------------------------------------------------------------
    override fun get(context: Context, session: Session, parameters: SyncParameters, person: Person, data: Map<String, String>?): Any? {
        // Only session and person reach the request; context, parameters and data are ignored.
        return get(session, person)
    }

    fun get(session: Session?, person: Person): Feature? {
        val builder = HttpRequest.Builder.newUri()
        builder.mSkipEtag = true
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("features")
        // Appended after "features", so a featureName of "x" gives the path features/x.
        builder.append((this as PharmacyOrderFeatureApi).featureName)
        val request = builder.build()

        val handler = FeaturesHandler()
        request.setHandler(handler)
        // Sets the person id on the built request rather than on the builder.
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
        // Holds the parsed Feature only if the executor ran the handler's parse; otherwise it
        // stays null.
        return handler.feature
    }
}
