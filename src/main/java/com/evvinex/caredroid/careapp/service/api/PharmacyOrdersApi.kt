/*
 * Uploads a pharmacy order by POSTing it to people/{person.id}/pharmacy_orders. No response
 * handler is set, and on success post always returns an empty LinkedItems. A ServerException that
 * carries a REST status is first reported to CareDroidBugReport, with the server's errors and the
 * HTTP code, and then rethrown, so the caller still sees the failure.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems

class PharmacyOrdersApi : BelovedsModuleApi<PharmacyOrder>() {

    override fun post(context: Context, session: Session, parameters: SyncParameters,
                      person: Person, entity: PharmacyOrder): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("pharmacy_orders")
        val request = builder.build()
        // The body comes from the order's own serializeForPost rather than from a Gson factory.
        request.mContent = entity.serializeForPost()
        request.mPersonId = person.id
        try {
            HttpExecutor.getInstance().execute(request)
        } catch (e: ServerException) {
            // The report is sent only when the exception holds a REST status. Without one, the
            // exception is rethrown unreported.
            e.mRestStatus?.let { restStatus ->
                val errors = StringBuilder("Error when attempting to upload order:\n").let {
                    it.append(restStatus.getErrorsAsString()).append('\n')
                    it.append(restStatus.getHttpCode())
                    it
                }
                CareDroidBugReport.report(Exception(errors.toString()))
            }
            throw e
        }
        // The response is never parsed, so the caller gets an empty LinkedItems whatever the
        // server returned.
        return LinkedItems()
    }

    companion object {
        val TAG: String = getTagId()
    }
}
