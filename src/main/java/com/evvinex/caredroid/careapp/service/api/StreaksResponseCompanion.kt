/*
 * Replaces a person's locally stored streaks with those streamed from a sync response, using the
 * Streak DAO obtained from Content.
 */
package com.evvinex.caredroid.careapp.service.api

import android.util.Log
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Streak
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.sql.SQLException

/**
 * Expects as input an array of streaks. The streaks stored for the person
 * are deleted and replaced by the ones read.
 */
object StreaksResponseCompanion {

    @JvmStatic
    @Throws(IOException::class, SQLException::class)
    fun handleStreaksList(content: Content, reader: JsonReader, gson: Gson, personLocalId: Long) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d(StreaksApi.TAG, "Starting handling streaks list")
        }
        val streaksDao = content.getBaseDao(Streak::class.java)
        val deleteBuilder = streaksDao.deleteBuilder()
        val update = deleteBuilder.where()
        update.eq("person_local_id", personLocalId)
        // Deletion runs before the array is read, so an empty array leaves the person with no
        // stored streaks.
        deleteBuilder.delete()

        // The reader must already be positioned on the streaks array value.
        reader.beginArray()
        while (reader.hasNext()) {
            val streak = gson.fromJson<Streak>(reader, Streak::class.java)
            // The caller's local id overwrites whatever the JSON carried, so every created row
            // belongs to this person.
            streak.personLocalId = personLocalId
            streaksDao.create(streak)
        }

        reader.endArray()
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d(StreaksApi.TAG, "End handling streaks list")
        }
    }
}
