/*
 * Builds HTTP requests for one person's insurance plans under people/{person id}/insurance_plans
 * and writes the JSON reply into local storage. Each verb method sets the session and method on a
 * request, attaches an InsurancePlansHandler keyed by the person's local id, and hands the request
 * to an executor. The handler first gathers existing local rows as stale refs, then merges each
 * plan in the reply's "insurance_plans" array and removes its id from that set. It passes whatever
 * is left to ContentProcessor.deleteStaleRefs.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.OperationApplicationException
import android.os.RemoteException
import android.util.Log
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import app.util.SharedHelpers
import org.apache.commons.io.IOUtils
import java.io.IOException
import java.sql.SQLException

/**
 * Logging is gated on the "CZSync" tag's level but written under each class's own TAG, which this
 * suppression allows.
 */
@SuppressLint("LogTagMismatch")
class InsurancePlanApi : BelovedsModuleApi<InsurancePlan>() {

    @Throws(Exception::class)
    override fun delete(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
        // The path ends in the plan's server id, people/{person.id}/insurance_plans/{plan.id}.
        val request: HttpRequest = HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.DELETE
            append("people")
            append(person.id)
            append("insurance_plans")
            append(insurancePlan.id)
        }.build()
        // Only the owner id is passed, so backReferenceId is 0 and the handler gathers stale refs
        // over all of the person's plans.
        request.setHandler(InsurancePlansHandler(person.localId))
        request.mPersonId = person.id

        HttpExecutor.getInstance().execute(request)
    }

    @Throws(Exception::class)
    override fun get(context: Context, session: Session, parameters: SyncParameters, person: Person): LinkedItems? {
        val request: HttpRequest = HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.GET
            append("people")
            append(person.id)
            append("insurance_plans")
        }.build()

        // GET uses the collection path with a zero back reference, and it is the only method whose
        // parse notifies DAO observers.
        request.setHandler(InsurancePlansHandler(person.localId))
        request.mPersonId = person.id

        // GET and POST return LinkedItems through SharedHelpers.executeRequest. PUT and DELETE go
        // straight to HttpExecutor and return nothing.
        return SharedHelpers.executeRequest(request)
    }

    @Throws(Exception::class)
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan): LinkedItems? {
        val request: HttpRequest = HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.POST
            append("people")
            append(person.id)
            append("insurance_plans")
        }.build()

        // Passing the plan's local id as back reference narrows the stale refs to rows whose
        // insurance_card_local_id equals it, and makes the merge callback report that id.
        request.setHandler(InsurancePlansHandler(person.localId, insurancePlan.localId))
        // POST and PUT send the same body from serializeForPost.
        request.mContent = insurancePlan.serializeForPost()
        request.mPersonId = person.id

        return SharedHelpers.executeRequest(request)
    }

    @Throws(Exception::class)
    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
        val request: HttpRequest = HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.PUT
            append("people")
            append(person.id)
            append("insurance_plans")
            append(insurancePlan.id)
        }.build()

        request.setHandler(InsurancePlansHandler(person.localId, insurancePlan.localId))
        request.mContent = insurancePlan.serializeForPost()
        request.mPersonId = person.id

        HttpExecutor.getInstance().execute(request)
    }

    internal class InsurancePlansHandler : BaseJsonHandler {

        /**
         * backReferenceId defaults to 0, which selects the unfiltered stale-ref query below.
         */
        constructor(ownerId: Long, backReferenceId: Long = 0L) : super(ownerId, backReferenceId)


        @Throws(HandlerException::class, IOException::class, RemoteException::class, SQLException::class, OperationApplicationException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "request=$request")
            val reader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                // Stale refs are read before parsing so every matching local row starts in the
                // set. For example, with local plans 5 and 7 and a reply listing only 5, id 7 is
                // left for deletion.
                val staleRefs = getInsurancePlansStaleRefs(content, mOwnerId, mBackReferenceId)
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Other keys are skipped with skipValue so the reader stays aligned. If
                    // "insurance_plans" is absent, no id is removed and the whole set reaches
                    // deleteStaleRefs.
                    if ("insurance_plans" == name) {
                        handleInsurancePlans(context, request, content, reader, gson, mOwnerId, mBackReferenceId, staleRefs)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                // This runs only after endObject succeeds, so a parse failure leaves stale rows
                // untouched.
                ContentProcessor.deleteStaleRefs(content, InsurancePlan::class.java, staleRefs)
            } catch (e: JsonParseException) {
                // Only JsonParseException is wrapped. IO, remote and SQL errors propagate as they
                // are, and the finally block closes the reader in every case.
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }

        companion object {

            @JvmField
            val TAG: String = getTagId()

            @Throws(IOException::class, RemoteException::class, OperationApplicationException::class, SQLException::class)
            fun handleInsurancePlans(context: Context, request: HttpRequest, content: Content, reader: JsonReader, gson: Gson, ownerId: Long, backReferenceId: Long, staleRefs: ContentProcessor.StaleRefs) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "Starting handling insurance plans")
                val baseDao = content.getBaseDao(InsurancePlan::class.java)
                reader.beginArray()
                while (reader.hasNext()) {
                    val insurancePlan = gson.fromJson<InsurancePlan>(reader, InsurancePlan::class.java)
                    // The owner id overwrites whatever the JSON held, so each stored plan points
                    // at the local person this handler was built for.
                    insurancePlan.personLocalId = ownerId
                    ContentProcessor.handle(baseDao, insurancePlan, backReferenceId, object : ContentProcessor.ForceMergeCallback<InsurancePlan> {
                        // These are the columns written by merge below.
                        override fun columnsForMerge(): Array<String> {
                            return arrayOf("client_session_id", "front_photo_temporary_upload", "back_photo_temporary_upload")
                        }

                        override fun localIdForMerge(): Long {
                            // This is 0 for handlers built by get and delete.
                            return backReferenceId
                        }

                        // Keeps the pending photo uploads while the server has no front photo yet
                        override fun merge(previous: InsurancePlan, model: InsurancePlan) {
                            val previousItem = previous as InsurancePlan
                            val currentItem = model as InsurancePlan
                            // The test reads frontPhotoUrl through a nullable cardPhoto. When it
                            // is not present, the session id and both temporary uploads are copied
                            // from the stored row, so they survive the server overwrite.
                            if (currentItem.cardPhoto?.frontPhotoUrl.isNotPresent()) {
                                currentItem.clientSessionId = previousItem.clientSessionId
                                currentItem.frontPhotoTemporaryUpload = previousItem.frontPhotoTemporaryUpload
                                currentItem.backPhotoTemporaryUpload = previousItem.backPhotoTemporaryUpload
                            }
                        }
                    })
                    // Removal uses the server id. A plan missing from the reply keeps its entry
                    // and is deleted after the object is read.
                    staleRefs.remove(insurancePlan.id)
                }
                reader.endArray()
                // The check reads mHttpMethod, so POST, PUT and DELETE replies update rows without
                // notifying observers.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    baseDao.notifyDaoObservers()
                }
                if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "End handling insurance plans")
            }

            /* INTERNAL ================================================================== */

            private fun getInsurancePlansStaleRefs(content: Content, ownerId: Long, backReferenceId: Long): ContentProcessor.StaleRefs {
                // A zero back reference means all plans with this person_local_id. Otherwise only
                // those also matching insurance_card_local_id are candidates.
                return if (backReferenceId == 0L) {
                    ContentProcessor.getStaleRefs(content, InsurancePlan::class.java,
                            "person_local_id", ownerId)
                } else {
                    ContentProcessor.getStaleRefsWithFilter(content, InsurancePlan::class.java,
                            "person_local_id", ownerId,
                            "insurance_card_local_id", backReferenceId)
                }
            }
        }
    }

    /**
     * This tag is separate from the handler's TAG, and is computed once when the companion
     * initialises.
     */
    companion object {

        @JvmField
        val TAG: String = getTagId()
    }
}
