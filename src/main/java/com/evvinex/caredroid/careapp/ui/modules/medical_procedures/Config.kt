package com.evvinex.caredroid.careapp.ui.modules.medical_procedures

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Module settings for medical procedures; it reports no analytics type.
 */
class Config(context: Context) : ModuleConfig(context) {
    override val name: String get() = "medical_procedures"
    override val analyticsType: Nothing? get() = null
    /**
     * Syncs only content type 70.
     */
    override val syncContentTypes: Array<Int>? get() = arrayOf(70)
}
