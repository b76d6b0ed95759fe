/*
 * Fetches a transition status JSON document with a GET request and turns it into a
 * UserTransitionStatus. obtain builds the request, attaches a UserTransitionStatusHandler and
 * hands both to the shared HttpExecutor. It then returns whatever the handler's status holds once
 * execute returns, which is null if parse never set it. While parsing, the handler copies the
 * debug flag from the status stored in the module settings into the new status. It then writes the
 * result back to those settings.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import app.util.SharedHelpers

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.UserTransitionStatus
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionLocalSettings
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

class UserTransitionStatusApi {

    companion object {

        private val TAG = UserTransitionStatusApi::class.java.simpleName

        @Throws(ClientException::class, ServerException::class)
        fun obtain(): UserTransitionStatus? {
            val builder = HttpRequest.Builder("https://www.transition-status.example/status.json")
            builder.mSkipEtag = true
            builder.mMethod = HttpRequest.Method.GET
            val request = builder.build()

            val handler = UserTransitionStatusHandler()
            request.setHandler(handler)

            // The call has to finish before the status is read on the next line, because
            // handler.status is only filled in by parse.
            HttpExecutor.getInstance().execute(request)

            return handler.status
        }

    }

    class UserTransitionStatusHandler : BaseJsonHandler() {

        var status: UserTransitionStatus? = null

        val settings = SharedHelpers.getModuleSettingsByName("user_transition") as UserTransitionLocalSettings

        /**
         * Read once when the handler is built, so it is the stored status from before this
         * response.
         */
        val previousDebugStatus: UserTransitionStatus? = settings.debugTransitionStatus


        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            var reader: JsonReader? = null

            try {

                reader = JsonReader(response.mReader)

                try {
                    val gson = GsonFactory.getModelsFactoryDeserializer()
                    status = gson.fromJson<UserTransitionStatus>(reader, UserTransitionStatus::class.java)

                    // Keep the locally chosen debug flag across status refreshes
                    if (previousDebugStatus != null) {
                        // Copies only debugIsCarefulActive from the stored status; every other
                        // field comes from the fresh response, and nothing is copied if no status
                        // was stored.
                        status?.debugIsCarefulActive = previousDebugStatus.debugIsCarefulActive
                    }

                    // Runs even when status is null, so whatever the deserializer returned is
                    // handed to the settings as is.
                    settings.updateDebugTransitionStatus(status)

                } catch (e: JsonParseException) {
                    // Wraps Gson's parse error so it carries the request and names this handler.
                    throw HandlerException(request, "Failed to parse: $TAG", e)
                }

            } finally {
                // Closing the JsonReader also closes response.mReader under it, and this runs
                // whether parsing succeeded or threw.
                IOUtils.closeQuietly(reader)
            }
        }

        companion object {

            val TAG = UserTransitionStatusHandler::class.java.simpleName
        }

    }
}
