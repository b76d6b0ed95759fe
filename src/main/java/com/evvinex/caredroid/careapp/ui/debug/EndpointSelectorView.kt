package com.evvinex.caredroid.careapp.ui.debug

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.evvinex.caredroid.careapp.controller.SettingsController

/**
 * Debug field showing the server domain the app talks to; a domain typed and confirmed here
 * replaces the SettingsController domain preference.
 */
class EndpointSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    init {
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_DONE
        if (!isInEditMode) {
            SettingsController.getInstance()?.let { setText(it.mDomain) }
        }
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val domain = text?.toString()?.trim()?.trimEnd('/')
                val settings = SettingsController.getInstance()
                if (!domain.isNullOrEmpty() && settings != null) {
                    settings.mDomain = domain
                    settings.mPrefs.edit().putString(SettingsController.KEY_SETTINGS_DEFAULT_DOMAIN, domain).apply()
                }
            }
            false
        }
    }
}
