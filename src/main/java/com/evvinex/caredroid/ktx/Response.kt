package com.evvinex.caredroid.ktx

import okhttp3.Response
import java.io.IOException

/**
 * Consume a clone of the OkHttp [Response] in the lambda [block]. This does not mutate the original
 * [Response] and therefore does not call [Response.close] on itself.
 *
 * Ideally, never try to access the header or body from this [Response] directly again.
 *
 * The [Response.body] can only be consumed once, therefore when using this method, instead of
 * chaining multiple consumer methods together, on top of one another, compose requests lazily by
 * combining them in a single [block].
 */
@Throws(IOException::class)
internal inline fun Response.consumeClone(block: (Response) -> Unit) = newBuilder()
    .body(peekBody(Long.MAX_VALUE))
    .build()
    .use(block)
