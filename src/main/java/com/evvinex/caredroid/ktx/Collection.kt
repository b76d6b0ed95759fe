package com.evvinex.caredroid.ktx

/**
 * Checks whether a collection is present, i.e. not null and not empty
 * @param collection the collection to check (may be null)
 * @return true if the collection is present (not null and not empty)
 *
 * True = present = not null or empty
 * False = not present = null or empty
 */
fun isPresent(collection: Collection<*>?): Boolean = collection != null && !collection.isEmpty()

/**
 * Checks whether a collection is null or empty
 * @param collection the collection to check (may be null)
 * @return true if the collection is either null or empty
 *
 * True = not present = null or empty
 * False = present = not null or empty
 */
fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

/**
 * Receiver form of [isPresent], e.g. `types.isPresent()`.
 */
@JvmName("isPresentReceiver")
fun Collection<*>?.isPresent(): Boolean = isPresent(this)
