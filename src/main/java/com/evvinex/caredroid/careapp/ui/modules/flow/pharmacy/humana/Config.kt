package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Config class for pharmacy transfer flow partner specific content
 */
class Config(context: Context) : ModuleConfig(context)
{

    override fun getName(): String = "transfer_pharmacy_flow"

    /**
     * The content types synced for this module, passed as numeric codes.
     */
    override fun getSyncContentTypes(): Array<Int> = arrayOf(29, 2, 25, 0)

    /**
     * This module supplies no analytics type.
     */
    override fun getAnalyticsType(): Nothing? = null
}
