package com.evvinex.caredroid.careapp.utils

import android.content.Context
import android.graphics.drawable.Drawable

import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.common.CreditCardUtil

/**
 * The brand image of the payment card (see [CreditCardUtil.getCardImage]).
 */
fun PaymentMethod.cardImageDrawable(context: Context): Drawable? = CreditCardUtil.getCardImage(context, this)
