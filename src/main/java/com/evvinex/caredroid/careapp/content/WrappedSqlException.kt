/*
 * Runtime exception exposing its message, and its cause as text with a "No cause" fallback.
 */
package com.evvinex.caredroid.careapp.content

class WrappedSqlException : RuntimeException() {
    val sqlExceptionMessage: String? get() = message
    val sqlExceptionCause: String get() = cause?.toString() ?: "No cause"
}
