package com.evvinex.caredroid.careapp.ui.debug

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evvinex.caredroid.careapp.controller.SettingsController

/**
 * Debug view showing the server endpoint the app talks to (the SettingsController domain and API
 * path).
 */
class EndpointSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        text = SettingsController.getInstance().endpoint
    }
}
