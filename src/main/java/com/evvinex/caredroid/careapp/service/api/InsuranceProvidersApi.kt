/*
 * Sends REST requests for insurance providers and writes the JSON replies into local storage. The
 * requests are a person's provider list, the global provider list, and deleting or updating one
 * person's provider. Each request gets an InsuranceProvidersHandler. Its parse reads the top-level
 * object and hands the "insurance_providers" array to handleInsuranceProviderList, which stores
 * each item and strikes its id from a stale-reference set. The ids left in that set are then
 * passed to ContentProcessor.deleteStaleRefs. A handler with no owner works on the
 * InsuranceProviders table; a handler with an owner works on that person's
 * BelovedsInsuranceProviders rows.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.InsuranceProviders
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

import org.apache.commons.io.IOUtils

import app.util.SharedHelpers

@SuppressLint("LogTagMismatch")
class InsuranceProvidersApi : BelovedsModuleApi<BelovedsInsuranceProviders>() {

    companion object {
        @JvmField
        val TAG: String = getTagId()
    }

    /**
     * Builds people/{person.id}/insurance_providers and runs it through
     * SharedHelpers.executeRequest, returning its LinkedItems. Because the handler gets the person
     * as owner, parsed rows go to BelovedsInsuranceProviders with that person's local id.
     */
    public override fun get(context: Context, session: Session,
                            parameters: SyncParameters, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_providers")
        val request = builder.build()
        request.setHandler(InsuranceProvidersHandler(person))
        request.mPersonId = person.id
        return SharedHelpers.executeRequest(request)
    }

    /**
     * Fetches the shared insurance_providers list. The handler has no owner, so items are stored
     * as InsuranceProviders and stale detection covers that whole table. The request goes to
     * HttpExecutor and nothing is returned here.
     */
    public fun get(session: Session) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("insurance_providers")
        val request = builder.build()
        request.setHandler(InsuranceProvidersHandler())
        HttpExecutor.getInstance().execute(request)
    }

    /**
     * The provider's code is the last path segment, and its localId goes to the handler. The
     * request body comes from serializeForDelete, and the person id is attached to the request.
     */
    override fun delete(context: Context, session: Session, parameters: SyncParameters,
                        person: Person, belovedsInsuranceProvider: BelovedsInsuranceProviders) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.DELETE
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_providers")
        builder.append(belovedsInsuranceProvider.code)
        val request = builder.build()
        request.setHandler(InsuranceProvidersHandler(person, belovedsInsuranceProvider.localId))
        request.mContent = belovedsInsuranceProvider.serializeForDelete()
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }


    /**
     * Not supported here: insurance providers are created through the InsuranceProvidersConnector.
     */
    override fun post(context: Context,
                      session: Session,
                      parameters: SyncParameters,
                      person: Person,
                      belovedsInsuranceProvider: BelovedsInsuranceProviders): LinkedItems {
        // Always throws, so callers of the generic post contract must route creation elsewhere.
        throw IllegalStateException("careful doesn't support this operation (\"yet\")). Use the InsuranceProvidersConnector perform this operation (see the NOTE in postEntity")
    }

    /**
     * Same path and handler setup as delete, but sent as PUT with the body from serializeForPost.
     */
    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, belovedsInsuranceProvider: BelovedsInsuranceProviders) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.PUT
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_providers")
        builder.append(belovedsInsuranceProvider.code)
        val request = builder.build()
        request.setHandler(InsuranceProvidersHandler(person, belovedsInsuranceProvider.localId))
        request.mContent = belovedsInsuranceProvider.serializeForPost()
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    /**
     * With owner left at its null default, the handler targets the global table. localId defaults
     * to 0 and is passed to BaseJsonHandler as its second argument.
     */
    class InsuranceProvidersHandler(@JvmField var owner: Person? = null, localId: Long = 0L) : BaseJsonHandler(0L, localId) {

        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // The request is logged only when the "CZSync" tag is loggable at DEBUG, so normal
            // runs skip building the string.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request)
            }
            val reader = JsonReader(response.mReader)
            try
            {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                // Stale refs are collected before parsing, so every stored row in scope starts as
                // a deletion candidate until the response names it.
                val staleRefs = getInsuranceProvidersStalesList(content, owner)
                reader.beginObject()
                while (reader.hasNext())
                {
                    val name = reader.nextName()
                    // Any other top-level key is skipped. If the key is missing, for example a
                    // reply of {}, nothing is removed from staleRefs and every stored row in scope
                    // reaches deleteStaleRefs.
                    if (name == "insurance_providers")
                        handleInsuranceProviderList(context, request, content, reader, gson, owner, mBackReferenceId, staleRefs)
                    else
                        reader.skipValue()
                }
                reader.endObject()
                // Uses the same class as getInsuranceProvidersStalesList, so the refs are deleted
                // from the table they came from.
                if (null == owner)
                    ContentProcessor.deleteStaleRefs(content, InsuranceProviders::class.java, staleRefs)
                else
                    ContentProcessor.deleteStaleRefs(content, BelovedsInsuranceProviders::class.java, staleRefs)
            } catch (e: JsonParseException) {
                // Only JsonParseException is wrapped into HandlerException; IOExceptions from the
                // reader pass through unchanged.
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                // Runs on success and failure alike, so the response reader is always closed.
                IOUtils.closeQuietly(reader)
            }
        }

        companion object {

            @JvmField
            val TAG: String = InsuranceProvidersHandler::class.java.simpleName

            /**
             * With a person, only rows whose person_local_id equals person.localId are candidates.
             * Syncing one person therefore cannot remove another person's providers.
             */
            private fun getInsuranceProvidersStalesList(content: Content, person: Person?): ContentProcessor.StaleRefs {
                return if (null == person) {
                    ContentProcessor.getStaleRefs(content, InsuranceProviders::class.java)
                } else
                    ContentProcessor.getStaleRefs(content, BelovedsInsuranceProviders::class.java, "person_local_id", person.localId)
            }

            /**
             * The reader must sit at the start of the array value; the method consumes it through
             * endArray. The caller then decides what to do with the ids left in staleRefs.
             */
            fun handleInsuranceProviderList(context: Context,
                                            request: HttpRequest,
                                            content: Content,
                                            reader: JsonReader,
                                            gson: Gson,
                                            person: Person?,
                                            backReferenceId: Long,
                                            staleRefs: ContentProcessor.StaleRefs) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "Starting handling insurance providers")
                }
                reader.beginArray()
                while (reader.hasNext()) {
                    var insuranceProviders: BaseCachedModel
                    if (null == person) {
                        // Without a person, each element becomes an InsuranceProviders and is
                        // handed to the DAO with no merge rules.
                        insuranceProviders = gson.fromJson<InsuranceProviders>(reader, InsuranceProviders::class.java)
                        ContentProcessor.handle(content.getBaseDao(InsuranceProviders::class.java), insuranceProviders)
                    } else {
                        insuranceProviders = gson.fromJson<BelovedsInsuranceProviders>(reader, BelovedsInsuranceProviders::class.java)
                        val dao = content.getBaseDao(BelovedsInsuranceProviders::class.java)
                        (insuranceProviders as BelovedsInsuranceProviders).personLocalId = person.localId
                        // The callback names "source" as the merge column and returns
                        // backReferenceId as the local id for the merge.
                        ContentProcessor.handle(dao, insuranceProviders, backReferenceId, object : ContentProcessor.ForceMergeCallback<BelovedsInsuranceProviders> {
                            override fun columnsForMerge(): Array<String> {
                                return arrayOf("source")
                            }

                            override fun localIdForMerge(): Long {
                                return backReferenceId
                            }

                            // Keeps the locally stored source when the server copy replaces the row
                            override fun merge(previous: BelovedsInsuranceProviders, model: BelovedsInsuranceProviders) {
                                val previousInsuranceProviders = previous as BelovedsInsuranceProviders
                                val newInsuranceProviders = model as BelovedsInsuranceProviders
                                // The new model takes the stored row's source before it is
                                // written, so a server copy does not overwrite the locally held
                                // value.
                                newInsuranceProviders.source = previousInsuranceProviders.source
                            }
                        })
                    }
                    // Removing each parsed id means only rows absent from the reply stay stale.
                    // For example, stored ids 1, 2 and 3 with a reply of 1 and 3 leave only 2 for
                    // deletion.
                    staleRefs.remove(insuranceProviders.id)
                }
                // Closes the array so parse can go on reading the remaining keys of the enclosing
                // object.
                reader.endArray()
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "End handling insurance providers")
                }
            }
        }
    }
}
