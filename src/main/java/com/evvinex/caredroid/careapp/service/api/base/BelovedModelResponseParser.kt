package com.evvinex.caredroid.careapp.service.api.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.ktx.whenLoggable

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.BelovedModel
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

/**
 * Deserializes model member fields, associates them with provided person and saves into storage. Used for parsing a
 * responses for endpoints that return a collection of BelovedModels notes,meds,events,contacts,etc.
 *
 *
 * If this parser is used with POST request then all the data is saved to storage regardless.
 * On the other hand during POST all the stale refs are ignored.
 */
class BelovedModelResponseParser<T : BaseCachedModel>
(

        /**
         * Used for logging purposes. Usually refers to endpoint name.
         */
        val parseTag: String,
        /**
         * Model member type to deserialize.
         */
        val clazz: Class<T>,
        /**
         * Id of person record in db which will be set to deserialized models and saved together in storage.
         */
        val personLocalId: Long,
        /**
         * List name in response which has data to be parsed
         */
        val contentTag: String,
        /**
         * If request is POST then object which has [.personLocalId] doesn't exist yet.
         * Instead provided refer to object created by POST request response which is parsed by this parser.
         *
         *
         * If request is GET or if response is not parsed by this parser then is should have the same value as [.personLocalId].
         */
        val previousEntityLocalId: Long,
        dao: BaseDao<T>? = null, gson: Gson? = null,
        content: Content? = null, staleRefs: ContentProcessor.StaleRefs? = null,
        val deleteExistingRecordsForPerson: Boolean = false

) {

    // A null argument takes the shared default, as callers pass null for the ones they leave as is.
    val content: Content = content ?: Content.get()
    val dao: BaseDao<T> = dao ?: this.content.getBaseDao(clazz)
    val gson: Gson = gson ?: GsonFactory.getModelsFactoryDeserializer()
    val staleRefs: ContentProcessor.StaleRefs = staleRefs ?: ContentProcessor.getStaleRefs(this.content, clazz)

    @SuppressLint("LogTagMismatch")
    fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d(parseTag, "request=" + request)
        }

        // Wipes this person's rows before reading the body, so if parsing fails afterwards those
        // rows are already gone.
        if (deleteExistingRecordsForPerson) {
            val deleteBuilder = dao.deleteBuilder()

            val where = deleteBuilder.where()
            where.eq("person_local_id", personLocalId)

            deleteBuilder.delete()
        }

        val reader = JsonReader(response.mReader)

        try {
            reader.beginObject()

            while (reader.hasNext()) {
                val name = reader.nextName()

                // Any top-level key other than contentTag is skipped whole, which keeps the reader
                // positioned on the next name.
                if (!parseTopLevelItem(parseTag, name, request, reader, gson)) {
                    reader.skipValue()
                }
            }

            // Consumes the closing brace; a body with no contentTag key writes nothing but still
            // runs the delete above.
            reader.endObject()
        } catch (e: JsonParseException) {
            throw HandlerException(request, "Failed to parse: $parseTag", e)
        } finally {
            IOUtils.closeQuietly(reader)
        }
    }

    /**
     * Parse one of top object key elements if its name matches [.contentTag]
     * @return true if name matches [.contentTag] otherwise false
     */
    fun parseTopLevelItem(parseTag: String, name: String, request: HttpRequest, reader: JsonReader, gson: Gson): Boolean {
        if (name == contentTag) {
            parseInnerJson(parseTag, gson, request, reader, personLocalId)
            return true
        }
        return false
    }

    /**
     * Used with [.dao] to deserialize [.clazz]
     * objects and save them into storage.
     */
    fun parseInnerJson(parseTag: String, gson: Gson,
                       request: HttpRequest, reader: JsonReader, personLocalId: Long) {
        whenLoggable("CZSync", parseTag, "Started handling " + parseTag + " entity from " + request.httpMethodAsString + " request")
        try {
            reader.beginArray()
            while (reader.hasNext()) {
                val item = deserializeItem(gson, reader)
                // GET results replace local data: with a prior wipe each item is a plain insert,
                // otherwise ContentProcessor merges it with any existing row.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    if (deleteExistingRecordsForPerson) {
                        dao.create(item)
                    } else {
                        ContentProcessor.handle(dao, item)
                    }
                } else {
                    // For a non-GET request the item is matched to previousEntityLocalId, the
                    // local record the request was made for.
                    ContentProcessor.handle(dao, item, previousEntityLocalId)
                }

                // Every id seen in the response is removed from the stale set, so only records
                // absent from the response remain in it.
                staleRefs.remove(item.id)
            }
            reader.endArray()
        } catch (e: JsonParseException) {
            throw HandlerException(request, "Failed to parse: $parseTag", e)
        }


        // Stale records are deleted only after a full GET listing, since a POST response holds
        // just part of the collection.
        if (request.mHttpMethod == HttpRequest.Method.GET) {
            ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
        }

        whenLoggable("CZSync", parseTag, "Finished handling " + parseTag + " from " + request.httpMethodAsString + " request")
    }

    /**
     * Uses `gson` to deserialize objects of type [.clazz]
     * @param gson deserializer
     * @param reader data holder for parsed object
     * @return instance of parsed object
     */
    fun deserializeItem(gson: Gson, reader: JsonReader): T {
        // clazz must deserialize to a BaseCachedModel that is also a BelovedModel, or these casts
        // throw ClassCastException.
        val item = gson.fromJson<T>(reader, clazz)
        (item as BelovedModel).personLocalId = personLocalId

        // The item leaves here already bound to personLocalId, before any DAO call stores it.
        return item
    }
}
