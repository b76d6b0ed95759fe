/*
 * Picks a brand-specific vector drawable for a payment method by parsing its stored card-type
 * string with card.io's CardType. getCardImage goes through getCardTypeFromString to choose the
 * drawable. getCardType turns a raw card number into a brand name string.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;

import io.card.payment.CardType;

public class CreditCardUtil {

    public static Drawable getCardImage(@NonNull Context context, PaymentMethod paymentMethod) {
        int id;
        switch (getCardTypeFromString(paymentMethod.getCardType())) {
            case VISA: {
                id = R.drawable.ic_credit_card_visa;
                break;
            }
            case AMEX: {
                id = R.drawable.ic_credit_card_amex;
                break;
            }
            case DINERSCLUB: // fallback on discover
            case DISCOVER: {
                id = R.drawable.ic_credit_card_discover;
                break;
            }
            case JCB: {
                id = R.drawable.ic_credit_card_jcb;
                break;
            }
            // Every card type not matched by a case above ends up here.
            default: {
                // fallback on master card
                id = R.drawable.ic_credit_card_mastercard;
                break;
            }
        }
        // The drawable is inflated with a null theme, so theme attributes inside it are not
        // resolved.
        return VectorDrawableCompat.create(context.getResources(), id, null);
    }

    @NonNull
    public static String getCardType(@NonNull String cardNumber) {
        // The brand is detected from the digits of the number, and its name string is returned.
        return CardType.fromCardNumber(cardNumber).name;
    }

    public static CardType getCardTypeFromString(String cardType) {
        return CardType.fromString(cardType);
    }
}
