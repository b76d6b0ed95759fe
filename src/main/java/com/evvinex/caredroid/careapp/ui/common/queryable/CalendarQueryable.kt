/*
 * Queries run on Dispatchers.Default and read a person's CalendarEvent rows where links is null
 * and is_deleted is false. One query checks whether any such row exists, and the other returns the
 * most recently updated row.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun hasCalendarEventsExcludingRefillReminders(person: Person): Boolean {
    return withContext(Dispatchers.Default) {
        val count = queryCountOf<CalendarEvent> {
            where()
                .eq("person_local_id", person.localId).and().isNull("links")
                .and().eq("is_deleted", false)
        }
        // A count of 0 gives false, and any positive count gives true.
        count > 0
    }
}

suspend fun mostRecentCalendarEventExcludingRefillReminders(person: Person): CalendarEvent? {
    return withContext(Dispatchers.Default) {
        val queryBuilder = Content.get().getBaseDao(CalendarEvent::class.java).queryBuilder()
        // Passing false sorts descending, so queryForFirst returns the latest updated_at, or null
        // when nothing matches.
        queryBuilder.orderBy("updated_at", false)
        queryBuilder.where()
            .eq("person_local_id", person.localId).and().isNull("links")
            .and().eq("is_deleted", false)

        queryBuilder.queryForFirst()
    }
}

/**
 * Counts the rows of [T] matching the conditions set up by [block], off the main thread.
 */
private suspend inline fun <reified T : BaseCachedModel> queryCountOf(crossinline block: QueryBuilder<T, Long>.() -> Unit): Long {
    return withContext(Dispatchers.Default) {
        Content.get().getBaseDao(T::class.java).queryBuilder().apply(block).countOf()
    }
}
