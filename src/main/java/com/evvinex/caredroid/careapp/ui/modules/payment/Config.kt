/*
 * Supplies the payment module's ModuleConfig settings: its name is the fixed string "payment" and
 * it has no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Configuration class for the Payment module.
 */
class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "payment"

    /**
     * A Nothing? return type means null is the only possible value.
     */
    override fun getAnalyticsType(): Nothing? = null
}
