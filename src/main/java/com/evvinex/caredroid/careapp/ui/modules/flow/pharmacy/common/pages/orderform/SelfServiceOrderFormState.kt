/*
 * Models what the order form can render: loaded data with a person, medications and optional
 * consent text, a failed submit with its message, or a singleton success.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform

import com.evvinex.caredroid.careapp.model.ConsentText
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.talmetec.amalia.core.ViewState

internal sealed class SelfServiceOrderFormState : ViewState {
    /**
     * Consents default to null, so this state can be built without consent text.
     */
    class OrderFormDataLoaded(val person: Person,
                              val medications: List<Medication>,
                              val consents : ConsentText? = null) : SelfServiceOrderFormState()
    class SubmitFailed(val errorMsg: String) : SelfServiceOrderFormState()
    object SubmitSuccess : SelfServiceOrderFormState()
}
