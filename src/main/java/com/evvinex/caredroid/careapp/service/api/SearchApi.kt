/*
 * Runs a synchronous people search for one person: search posts the query to the server and
 * returns whatever the attached SearchResultHandler collected while the executor fed it the
 * response. The request body is built by hand as a nested JSON object and serialized with the
 * models serializer. The response is read as a stream, and only results with a valid module CI URI
 * reach the caller. The handler owns its result list from construction, so the caller gets that
 * same instance after execute returns, whether or not any results were added.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.model.SearchResults
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonReader
import org.apache.commons.io.IOUtils

object SearchApi {

    private val TAG = SearchApi::class.java.simpleName

    @JvmStatic
    fun search(session: Session, person: Person, query: String): SearchResults {

        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        // The path is built as people, then the person's remote id, then search_results, and is
        // sent as a POST carrying the session.
        builder.append("search_results")

        val request = builder.build()
        val searchRequest = SearchRequest(query)
        val `object` = JsonObject()
        `object`.add("query", JsonPrimitive(searchRequest.query))
        val parent = JsonObject()
        parent.add("search_results", `object`)
        // The body has the shape {"search_results": {"query": query}}; for the query flu it
        // becomes {"search_results":{"query":"flu"}}.
        val json = GsonFactory.getModelsFactorySerializer().toJson(parent)
        request.mContent = json
        request.mPersonId = person.id

        val handler = SearchResultHandler()
        request.setHandler(handler)
        HttpExecutor.getInstance().execute(request)

        // This is read only after execute, because parse fills the list while the request
        // executes.
        return handler.searchResults
    }

    class SearchRequest(val query: String)

    class SearchResultHandler : BaseJsonHandler() {

        val searchResults = SearchResults()

        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            val reader = JsonReader(response.mReader)

            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()

                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Only the search_results array is read; every other top-level key is skipped
                    // whole so the reader stays in step with the object.
                    if ("search_results" == name) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val result = gson.fromJson<SearchResult>(reader, SearchResult::class.java)
                            // Entries whose ciUri fails ModuleCiUri.isValid are dropped, so the
                            // returned count can be lower than the array length; for example, five
                            // entries with two invalid URIs yield three results.
                            if (ModuleCiUri.isValid(Uri.parse(result.ciUri))) {
                                searchResults.add(result)
                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }

                reader.endObject()

            } catch (e: JsonParseException) {
                // TAG here resolves to this handler's own companion, so the message names
                // SearchResultHandler; the finally block still closes the reader.
                throw HandlerException(request, "Failed to parse: " + TAG, e)

            } finally {
                IOUtils.closeQuietly(reader)
            }
        }

        companion object {

            @JvmField
            val TAG: String = SearchResultHandler::class.java.simpleName
        }
    }
}
