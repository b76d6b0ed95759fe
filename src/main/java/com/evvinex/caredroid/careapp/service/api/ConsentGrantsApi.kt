/*
 * Sends a consent grant for one person to the server as a POST to
 * people/{id}/consent_grants/grant. No handler is set on the request, so nothing is parsed from
 * the reply here, and the result of SharedHelpers.executeRequest is returned unchanged.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems

import app.util.SharedHelpers

class ConsentGrantsApi : BelovedsModuleApi<ConsentGrant>() {

    override fun post(context: Context, session: Session, parameters: SyncParameters,
        person: Person, entity: ConsentGrant): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("consent_grants")
        builder.append("grant")
        val request = builder.build()
        // The body comes only from the entity's serializeForPost output; the parameters argument
        // is not read.
        request.mContent = entity.serializeForPost()
        request.mPersonId = person.id
        return SharedHelpers.executeRequest(request)
    }

    companion object {

        @JvmField
        val TAG: String = getTagId()
    }
}
