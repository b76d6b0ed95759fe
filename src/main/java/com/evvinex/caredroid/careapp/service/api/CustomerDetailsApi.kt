/*
 * Uploads a person's customer details as a POST to people/{id}/customer_details, with the entity's
 * serialized form as the body. put sends exactly the same POST, so creating and updating share one
 * request path. The attached CustomerDetailsHandler holds the person and the entity's local id,
 * but its parse reads nothing from the response: it only logs the request at debug level and
 * closes the response reader.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.JsonParseException

import org.apache.commons.io.IOUtils

import app.util.SharedHelpers

class CustomerDetailsApi : BelovedsModuleApi<CustomerDetail>() {

    override fun post(context: Context, session: Session, parameters: SyncParameters,
        person: Person, entity: CustomerDetail): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("customer_details")
        val request = builder.build()
        // The handler is built with the entity's local id, which it forwards to BaseJsonHandler as
        // the model id.
        request.setHandler(CustomerDetailsHandler(person, entity.localId))
        request.mContent = entity.serializeForPost()
        request.mPersonId = person.id
        return SharedHelpers.executeRequest(request)
    }

    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: CustomerDetail) {
        // No separate update endpoint is used; an update goes to the same URL with the POST
        // method.
        post(context, session, parameters, person, entity)
    }

    /**
     * 0 is passed as the owner id and modelId is forwarded; owner is a mutable field exposed to
     * Java through JvmField.
     */
    @SuppressLint("LogTagMismatch")
    class CustomerDetailsHandler(@JvmField var owner: Person?, modelId: Long)
        : BaseJsonHandler(0, modelId)
    {

        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            val reader = response.mReader
            try {
                // The response body is not parsed; the reader is only closed.
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                // The reader is closed without being read, so the response body is discarded.
                IOUtils.closeQuietly(reader)
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = getTagId()
    }
}
