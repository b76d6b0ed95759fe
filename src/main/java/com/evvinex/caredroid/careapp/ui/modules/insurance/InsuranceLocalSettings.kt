/*
 * Persists, per person, how the user answered an insurance prompt, on top of the module's settings
 * store. Each answer key is derived from a companion constant and the person id. A yes answer is
 * stored as a boolean flag, while a no answer is stored as a timestamp string, and having that
 * string counts as having answered no. Setters notify with the shared constant, not the per-person
 * key.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import app.util.SharedHelpers

class InsuranceLocalSettings(context: Context, moduleName: String) : ModuleLocalSettings(context, moduleName) {

    private fun getKey(keyConst: String, crossCutting: String): String = SharedHelpers.concatTwoStrings(keyConst, crossCutting)

    fun hasAnsweredYesToHumanaInsurancePrompt(personId: String): Boolean = getBoolean(getKey(KEY_HAS_ANSWERED_YES_TO_HUMANA_INSURANCE_PROMPT, personId))

    /**
     * No separate flag exists for a no answer; it is inferred from the stored timestamp.
     */
    fun hasAnsweredNoToHumanaInsurancePrompt(personId: String): Boolean = getAnsweredNoToHumanaInsurancePromptTimestamp(personId).isPresent()

    fun getAnsweredNoToHumanaInsurancePromptTimestamp(personId: String): String? = getString(getKey(KEY_HAS_ANSWERED_NO_TO_HUMANA_INSURANCE_PROMPT, personId))

    fun setHasAnsweredYesToHumanaInsurancePrompt(personId: String) {
        putBoolean(getKey(KEY_HAS_ANSWERED_YES_TO_HUMANA_INSURANCE_PROMPT, personId), true)
        notifyChanges(KEY_HAS_ANSWERED_YES_TO_HUMANA_INSURANCE_PROMPT)
    }

    fun setHasAnsweredNoToHumanaInsurancePrompt(personId: String, timestamp: String) {
        putString(getKey(KEY_HAS_ANSWERED_NO_TO_HUMANA_INSURANCE_PROMPT, personId), timestamp)
        notifyChanges(KEY_HAS_ANSWERED_NO_TO_HUMANA_INSURANCE_PROMPT)
    }

    companion object {
        @JvmField
        val TAG = InsuranceLocalSettings::class.java.canonicalName

        @JvmField
        val KEY_HAS_ANSWERED_YES_TO_HUMANA_INSURANCE_PROMPT: String = Authorities.createKeyConst(TAG, "has_answered_yes_to_humana_insurance_prompt")
        @JvmField
        val KEY_HAS_ANSWERED_NO_TO_HUMANA_INSURANCE_PROMPT: String = Authorities.createKeyConst(TAG, "has_answered_no_to_humana_insurance_prompt")
        @JvmField
        val KEY_SHOW_HEALTH_PROMPT: String = Authorities.createKeyConst(TAG, "health")
        @JvmField
        val KEY_SHOW_MEDICARE_PROMPT: String = Authorities.createKeyConst(TAG, "medicare")
    }
}
