package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * Query builders on the app's tables, for the member card queries.
 */
@Suppress("ClassName")
internal object careFactory {
    fun <T : BaseCachedModel> builderFor(clazz: Class<T>): QueryBuilder<T, Long> = SharedHelpers.queryBuilderFor(clazz)
}

/**
 * Limits the query to the person's rows and returns the Where after and(), so another clause follows.
 */
internal fun <T> Where<T, Long>.owned(person: Person): Where<T, Long> = eq("person_local_id", person.localId).and()
