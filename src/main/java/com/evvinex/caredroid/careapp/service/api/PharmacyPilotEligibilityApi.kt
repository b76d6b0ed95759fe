/*
 * Asks the server about a person's pilot eligibility for one pharmacy and returns the parsed
 * answer directly instead of storing it. get builds
 * people/{person.id}/pilot_eligibility/{pharmacy}, with ETag skipping on, and sends every other
 * entry of params as a query parameter. After execute returns, get reads the answer from the
 * handler. The handler fills its lateinit response during parse, so get relies on execute having
 * run parse by the time it returns.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import android.content.OperationApplicationException
import android.os.RemoteException

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyPilotEligibilityResponse
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler

import java.io.IOException
import java.sql.SQLException

import org.apache.commons.io.IOUtils

class PharmacyPilotEligibilityApi : GeneralApi<PharmacyPilotEligibilityResponse> {

    override fun get(context: Context, session: Session, parameters: SyncParameters,
                     person: Person, params: Map<String, String>?): PharmacyPilotEligibilityResponse {
        val builder = HttpRequest.Builder.newUri()
        // This is the only request in these APIs that sets ETag skipping.
        builder.mSkipEtag = true
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("pilot_eligibility")
        // params must be non-null and contain "pharmacy". A null map throws NullPointerException
        // from the `!!`, and a missing key throws NoSuchElementException from getValue.
        builder.append(params!!.getValue("pharmacy"))
        //Add bag params
        params.filterKeys { it != "pharmacy" }.let {
            builder.mQueryParams.putAll(it)
        }
        val request = builder.build()
        val handler = PharmacyPilotEligibilityHandler()
        request.setHandler(handler)
        HttpExecutor.getInstance().execute(request)
        // If parse never ran, reading the lateinit property throws
        // UninitializedPropertyAccessException.
        return handler.response
    }

    class PharmacyPilotEligibilityHandler : BaseJsonHandler() {

        lateinit var response: PharmacyPilotEligibilityResponse

        @Throws(HandlerException::class, IOException::class, RemoteException::class, SQLException::class,
                OperationApplicationException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            val reader = response.mReader
            try {
                // The body is read with the cache-factory Gson, not the models-factory serializer.
                this.response = GsonFactory.getCacheFactory().fromJson(reader, PharmacyPilotEligibilityResponse::class.java)
            } catch (e: Exception) {
                // Any exception during parsing is wrapped in a HandlerException that names TAG.
                // The finally block closes the reader on both paths.
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }

    companion object {

        val TAG: String = PharmacyPilotEligibilityApi::class.java.simpleName
    }
}
