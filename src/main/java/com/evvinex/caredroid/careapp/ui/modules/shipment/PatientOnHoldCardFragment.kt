/*
 * Card shown only while the person's account is on hold. Once the segment's person has loaded, it
 * gets a ShipmentsListViewModel scoped to the hosting activity and observes its account status.
 * Each update either fills the title, body and call-to-action from the status and attaches the
 * card, or detaches it. Tapping the button asks the host to start a new inbox message, with a
 * preset subject, for this card's person URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import androidx.lifecycle.ViewModelProviders
import android.net.Uri
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility


import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.shipment.hasBillingHold
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.chimera.ShipmentsQuery

import kotlin.LazyThreadSafetyMode

class PatientOnHoldCardFragment : CardFragment() {

    override fun getCardLayout(): Int = R.layout.card_patient_on_hold

    @BindView(R.id.patient_on_hold_cta)
    lateinit var callToActionBtn: PillButton
    @BindView(R.id.message_title)
    lateinit var title: TextView
    @BindView(R.id.message_body)
    lateinit var description: TextView
    @BindString(R.string.module_shipments_message_onhold_inbox_subject)
    lateinit var inboxSubject: String

    override fun loadModuleUriComponents(): Boolean = true

    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)

        // The factory runs only when the activity holds no ShipmentsListViewModel yet, so the
        // person given here counts only on first creation. NONE skips locking because the lazy
        // value is local to this call.
        val shipmentsViewModel by lazy(LazyThreadSafetyMode.NONE) {
            activityOrThrow().run {
                ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(viewModelClazz: Class<T>): T {
                        return (ShipmentsListViewModel(person).also {
                            // The application is set and listeners registered before the instance
                            // is returned, so the provider only stores a prepared view model.
                            it.setApplication(application as CareDroidApplication)
                            it.registerListeners()
                        } as T)
                    }
                })[ShipmentsListViewModel::class.java]
            }
        }

        shipmentsViewModel.accountStatusLiveData.observe(this, Observer<ShipmentsQuery.AccountStatus?> {
            // The card is shown only while the account is on hold
            if (it != null && it.statusCategoryCode == ON_HOLD_CODE) {
                title.text = it.customerFacingStatusText
                description.text = it.customerFacingStatusDescription
                // The button's visibility is passed the negation of hasBillingHold for this
                // status.
                callToActionBtn.applyVisibility(!it.hasBillingHold())
                attachSelf()
            } else {
                // A null status or any other category code removes the card.
                detachSelf()
            }
        })
    }

    @OnClick(R.id.patient_on_hold_cta)
    fun onCtaClicked() {
        // Builds an add action on the inbox for this card's person URI, with the bound on-hold
        // string as the subject argument, and hands it to the host callback.
        mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
            .withStringArgument("subject", inboxSubject)
            .forPerson(uri)
            .on("inbox")
            .build())
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): PatientOnHoldCardFragment {
            return setupInstance(PatientOnHoldCardFragment(), uri)
        }
    }
}
