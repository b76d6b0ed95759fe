package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.R
import com.google.android.material.card.MaterialCardView

/**
 * Kotlin wrapper for MaterialCardView
 */
class CardViewExt @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = R.attr.cardViewStyle
) : MaterialCardView(context, attrs, defStyleAttr)
