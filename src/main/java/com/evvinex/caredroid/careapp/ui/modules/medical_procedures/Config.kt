/*
 * Settings for the medical_procedures module. It has no analytics type and syncs one content type,
 * 70.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {
    override fun getName(): String = "medical_procedures"
    override fun getAnalyticsType(): String? = null
    override fun getSyncContentTypes(): Array<Int>? = arrayOf(70)
}
