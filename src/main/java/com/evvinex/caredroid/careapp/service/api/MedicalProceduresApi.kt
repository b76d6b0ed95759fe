/*
 * Sends a person's medical procedures to and from the server under
 * people/{person.id}/medical_procedures through the shared HttpExecutor singleton. get and post
 * return the LinkedItems that the executor hands back, which MedicalProceduresHandler produces by
 * forwarding the response to a BelovedModelResponseParser. put reuses that handler for a single
 * procedure and drops the result, while delete parses nothing useful and uses VoidHandler. Every
 * request carries the session and the person's server id, and the handler carries the person's
 * local id.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedModelResponseParser
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler

@SuppressLint("LogTagMismatch")
class MedicalProceduresApi : BelovedsModuleApi<MedicalProcedure>() {

    @Throws(Exception::class)
    override fun get(context: Context, session: Session, parameters: SyncParameters?,
                     person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("medical_procedures")
        val request = builder.build()
        // GET passes 0L where post and put pass the entity's local id, so the parser is built
        // without a specific local procedure.
        request.setHandler(MedicalProceduresHandler(person.localId, 0L))
        request.mPersonId = person.id
        // The `as` cast throws ClassCastException if the executor returns anything other than
        // LinkedItems for this handler.
        return HttpExecutor.getInstance().execute(request) as LinkedItems
    }

    @Throws(Exception::class)
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person,
                      entity: MedicalProcedure): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("medical_procedures")
        val request = builder.build()
        // Unlike get, the handler receives the entity's own local id along with the person's.
        request.setHandler(MedicalProceduresHandler(person.localId, entity.localId))
        // The request body is the whole entity as JSON, written by the models-factory Gson
        // serializer.
        request.mContent = GsonFactory.getModelsFactorySerializer().toJson(entity)
        request.mPersonId = person.id
        return HttpExecutor.getInstance().execute(request) as LinkedItems
    }

    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person,
                     entity: MedicalProcedure) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.PUT
        builder.append("people")
        builder.append(person.id)
        builder.append("medical_procedures")
        // put and delete address one procedure by appending its server id after the collection
        // segment, giving people/{person.id}/medical_procedures/{entity.id}.
        builder.append(entity.id)
        val request = builder.build()
        request.setHandler(MedicalProceduresHandler(person.localId, entity.localId))
        request.mContent = GsonFactory.getModelsFactorySerializer().toJson(entity)
        request.mPersonId = person.id
        // The executor's return value is discarded, so put reports only through exceptions.
        HttpExecutor.getInstance().execute(request)
    }

    @Throws(Exception::class)
    override fun delete(context: Context, session: Session, parameters: SyncParameters,
                        person: Person, medicalProcedure: MedicalProcedure) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.DELETE
        builder.append("people")
        builder.append(person.id)
        builder.append("medical_procedures")
        builder.append(medicalProcedure.id)
        val request = builder.build()
        // Deletion uses VoidHandler instead of MedicalProceduresHandler, and its result is
        // discarded.
        request.setHandler(VoidHandler())
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    companion object {
        /**
         * TAG is the class's simple name and is the first argument of every parser this handler
         * builds.
         */
        val TAG: String = MedicalProceduresApi::class.java.simpleName
    }

    /**
     * The handler holds no parsing logic of its own and only forwards parse to its delegate.
     */
    class MedicalProceduresHandler(personLocalId: Long, medicalProcedureLocalId: Long) : BaseJsonHandler(personLocalId) {

        /**
         * A new parser is created with each handler, so it is bound to the ids of the request it
         * was made for.
         */
        private val delegate = BelovedModelResponseParser(TAG,
                MedicalProcedure::class.java, personLocalId, "medical_procedures",
                medicalProcedureLocalId, null, null, null, null, false)

        @SuppressLint("LogTagMismatch")
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) = delegate.parse(context, request, response, content)
    }
}
