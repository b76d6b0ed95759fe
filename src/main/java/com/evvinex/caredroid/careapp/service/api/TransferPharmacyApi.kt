/*
 * Posts a pharmacy transfer request for one person. Only post is overridden, so every other
 * operation of this module is whatever BelovedsModuleApi provides.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyRequest
import app.util.SharedHelpers

/**
 * Api for posting pharmacy transfer requests.
 */
class TransferPharmacyApi : BelovedsModuleApi<TransferPharmacyRequest>() {

    companion object {

        @JvmField
        val TAG: String = TransferPharmacyApi::class.java.simpleName
    }

    @Throws(Exception::class)
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: TransferPharmacyRequest): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        // The path is people, then the person's remote id, then the transfer segment, and it is
        // sent as a POST with the session attached.
        builder.append("humana_transfer")

        val request = builder.build()
        request.setHandler(VoidHandler())
        // The body comes from the entity's own serialize method, not serializeForPost as in the
        // tracker settings API.
        request.mContent = entity.serialize()
        request.mPersonId = person.id
        return SharedHelpers.executeRequest(request)
    }

}
