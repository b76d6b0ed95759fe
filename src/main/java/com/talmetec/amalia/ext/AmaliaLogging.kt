package com.talmetec.amalia.ext

/**
 * The set is mutable and not synchronized, so changes from several threads can race.
 */
object AmaliaLogging {
    /**
     * Set of amalia features that have logs enabled
     */
    val features = mutableSetOf<String>()
}
