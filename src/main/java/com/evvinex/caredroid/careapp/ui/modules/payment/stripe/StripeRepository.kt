/*
 * Turns a Stripe card into a token id off the main thread and reports the outcome as one of three
 * sealed results: success, a thrown error, or no connectivity. The offline check runs first, so no
 * Stripe request is made while NetworkController reports being offline.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment.stripe

import android.content.Context
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StripeRepository(val context: Context) {

  sealed class TokenResult {
    data class Success(val token: String) : TokenResult()
    data class Failure(val exception: Throwable) : TokenResult()
    object NoNetwork : TokenResult()
  }

  /**
   * Runs on Dispatchers.Default because createTokenSynchronous blocks its thread until Stripe
   * answers.
   */
  suspend fun tokenizeCard(card: Card): TokenResult = withContext(Dispatchers.Default) {
    val stripe = Stripe(context, "pk_live_REPLACE_ME")

    when (NetworkController.getInstance().isOffline) {
      true -> TokenResult.NoNetwork
      else -> runCatching { stripe.createTokenSynchronous(card) }.let { it.getOrNull()?.success() ?: it.failure() }
    }
  }

  private fun Token.success() = TokenResult.Success(id)
  private fun Result<Token?>.failure() = TokenResult.Failure(exceptionOrNull()!!)
}
