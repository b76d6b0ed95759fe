/*
 * Bridges the link generator's callbacks to a suspended coroutine, resuming it with the generated
 * link or with an exception.
 */
package com.evvinex.caredroid.careapp.controller

import com.appsflyer.share.LinkGenerator
import com.evvinex.caredroid.CareDroidException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ReferralLinkResponseListener(
    private val continuation: Continuation<String>,
    userId: String,
    params: Map<String, Any>
) : LinkGenerator.ResponseListener {

    override fun onResponse(link: String) {
        continuation.resume(link)
    }

    override fun onResponseError(errorMessage: String) {
        // The SDK's errorMessage is dropped; callers only see this fixed message.
        continuation.resumeWithException(CareDroidException("Failed to generate referral link"))
    }
}
