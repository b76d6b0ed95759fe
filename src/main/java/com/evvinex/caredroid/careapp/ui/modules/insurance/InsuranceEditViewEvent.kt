/*
 * Carries the one event the edit screen sends: a save request holding the edited plan and its
 * form.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewEvent

internal sealed class InsuranceEditViewEvent : ViewEvent {
    internal class SaveAsked(val insurancePlan: InsurancePlan, val form: InsuranceEditForm) : InsuranceEditViewEvent()
}
