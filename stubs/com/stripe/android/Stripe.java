// Stand-in for the Stripe Android SDK's Stripe client (payment provider, not served by any
// registry). Nothing is sent anywhere: tokenizing answers "unpaid" by throwing, unless a test has
// set a token id through setTestTokenId.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private static volatile String sTestTokenId;

    public Stripe(Context context, String publishableKey) {
    }

    /** Test hook: the next tokenizations return a token with this id (null restores "unpaid"). */
    public static void setTestTokenId(String tokenId) {
        sTestTokenId = tokenId;
    }

    public Token createTokenSynchronous(Card card) {
        String tokenId = sTestTokenId;
        if (tokenId == null) {
            throw new IllegalStateException("No payment service in this build: the card was not tokenized");
        }
        return new Token(tokenId);
    }
}
