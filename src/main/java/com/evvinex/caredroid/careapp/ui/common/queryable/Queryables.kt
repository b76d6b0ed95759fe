package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * A query builder on the table of [T].
 */
inline fun <reified T : BaseCachedModel> queryBuilderOf(): QueryBuilder<T, Long> =
    Content.get().getBaseDao<T, BaseDao<T>>(T::class.java).queryBuilder()

/**
 * Limits the query to the person's rows that are not deleted.
 */
fun <T> Where<T, Long>.ofPerson(person: Person): Where<T, Long> =
    eq("person_local_id", person.localId).and().eq(BaseCachedModel.DELETED, false)

/**
 * Whether the person has at least one (not deleted) row of [T].
 */
inline fun <reified T : BaseCachedModel> personHasAny(person: Person): Boolean =
    queryBuilderOf<T>().apply { where().ofPerson(person) }.countOf() > 0

/**
 * The person's (not deleted) row of [T] with the latest value in the column; null when none.
 */
inline fun <reified T : BaseCachedModel> personMostRecent(person: Person, column: String): T? =
    queryBuilderOf<T>().apply {
        orderBy(column, false)
        where().ofPerson(person)
    }.queryForFirst()

/**
 * A query builder on the table of this model class, set up by [block].
 */
infix fun <T : BaseCachedModel> Class<T>.query(block: QueryBuilder<T, Long>.() -> Unit): QueryBuilder<T, Long> =
    Content.get().getBaseDao<T, BaseDao<T>>(this).queryBuilder().apply(block)

/**
 * The builder's where clause, set up by [block].
 */
fun <T> QueryBuilder<T, Long>.where(block: Where<T, Long>.() -> Unit): Where<T, Long> =
    where().apply(block)
