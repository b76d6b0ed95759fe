/*
 * Fetches a person's recommended trackers and replaces the stored copies with them. get sends GET
 * people/{person.id}/recommended_trackers with a handler built from the person's local id, then
 * casts the executor's result to LinkedItems. The handler first deletes every RecommendedTracker
 * row whose person_local_id equals mOwnerId. It then deserializes the body into
 * RecommendedTrackersResponse and inserts each tracker after stamping it with that same id.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.deserialize

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName

import org.apache.commons.io.IOUtils

@SuppressLint("LogTagMismatch")
class RecommendedTrackersApi : BelovedsModuleApi<RecommendedTracker>() {

    override fun get(context: Context, session: Session, parameters: SyncParameters?, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("recommended_trackers")
        val request = builder.build()
        request.setHandler(RecommendedTrackersHandler(person.localId))
        request.mPersonId = person.id
        return HttpExecutor.getInstance().execute(request) as LinkedItems
    }

    class RecommendedTrackersHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {

        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // The check uses the "CZSync" tag, but the message is logged under TAG.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            val reader = response.mReader
            try {
                val recommendedTrackerDao = content.getBaseDao(RecommendedTracker::class.java)

                // Clean
                val deleteBuilder = recommendedTrackerDao.deleteBuilder()
                // The delete runs before the body is read. A parse failure after this point leaves
                // the person with no stored trackers.
                deleteBuilder.where().eq("person_local_id", mOwnerId)
                deleteBuilder.delete()

                val recommendedTrackerResponse = deserialize(reader, RecommendedTrackersResponse::class.java)
                // A null response, a null list or an empty list inserts nothing, so the person
                // ends up with zero rows.
                recommendedTrackerResponse?.recommendedTrackers?.forEach {
                    // Stamping each tracker with the owner id makes it match the delete filter on
                    // the next sync.
                    it.personLocalId = mOwnerId
                    recommendedTrackerDao.create(it)
                }
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }

    }

    /**
     * Mirrors the top-level JSON object. If the recommended_trackers key is absent, the list stays
     * null.
     */
    data class RecommendedTrackersResponse(
        @SerializedName("recommended_trackers")
        var recommendedTrackers: List<RecommendedTracker>? = null
    )

    companion object {
        val TAG: String = getTagId()
    }

}
