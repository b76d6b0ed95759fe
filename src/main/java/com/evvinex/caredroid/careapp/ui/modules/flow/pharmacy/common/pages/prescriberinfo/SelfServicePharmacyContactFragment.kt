/*
 * Runs the pharmacy contact page of a self-service pharmacy flow, which collects the pharmacy
 * name, the pharmacy phone number and the physician name. After the view is created, a view
 * delegate is built and bound to the presenter, and the presenter's states are routed to
 * onViewStateReceived. A DataLoaded state stores the person, fills in empty fields and starts a
 * geocode lookup of the person's pharmacy address. The matching GeocodeEvent biases the
 * pharmacy-name autocomplete, and picking a suggestion fills the name and phone through
 * PlaceDetailsEvent. On next, the fields are validated and then saved through the presenter before
 * the flow advances.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import butterknife.BindString
import butterknife.BindView
import butterknife.OnEditorAction
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion
import com.evvinex.caredroid.careapp.service.googleplaces.GeocodeService
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.view.AddressEditText
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState
import java.util.ArrayList
import java.util.HashMap

abstract class SelfServicePharmacyContactFragment : BaseSelfServiceFlowPageFragment() {
    @BindView(R.id.module_self_service_pharmacy_contact_container)
    lateinit var mContainer: LinearLayout
    @BindView(R.id.module_self_service_pharmacy_contact_header_icon)
    lateinit var mHeaderIcon: ImageView
    @BindView(R.id.module_self_service_pharmacy_contact_title)
    lateinit var mTitle: TextView

    @BindView(R.id.module_pharmacy_partner_branding_logo)
    lateinit var mPharmacyPartnerBrandingLogo: ImageView
    @BindView(R.id.module_self_service_pharmacy_contact_scrollview)
    lateinit var mScrollview: ScrollView
    @BindView(R.id.module_self_service_pharmacy_contact_pharmacy_name_container)
    lateinit var mPharmacyNameContainer: TextInputLayoutExt
    @BindView(R.id.module_self_service_pharmacy_contact_name)
    lateinit var mPharmacyName: AddressEditText
    @BindView(R.id.module_self_service_pharmacy_contact_pharmacy_phone_number_container)
    lateinit var mPhoneNumberContainer: TextInputLayoutExt
    @BindView(R.id.module_self_service_pharmacy_contact_physician_container)
    lateinit var mPhysicianContainer: TextInputLayoutExt

    @BindString(R.string.pods_wizard_done)
    lateinit var mRightBtnTxt: String

    /**
     * Created in onViewCreated, so it cannot be read before the view exists.
     */
    lateinit var viewDelegate: SelfServicePharmacyContactViewDelegate

    /**
     * The geocode result for the pharmacy address. Once it is set, retrieveGeocode and
     * onGeocodeRetrieved both do nothing, and it is kept in the saved state so the lookup is not
     * repeated after recreation.
     */
    @JvmField
    var mInfoSuggestion: InfoSuggestion? = null
    /**
     * Set only by DataLoaded, which is why retrieveGeocode checks isInitialized before reading it.
     */
    lateinit var mPerson: Person

    val presenter: SelfServicePharmacyContactPresenter by presenterProviderExt()


    override fun getLayoutId() = R.layout.fragment_module_self_service_pharmacy_contact

    override fun getAnalyticsPageName() = "Missing RX Info"

    /**
     * Restoring a non-null suggestion here keeps retrieveGeocode from sending a new request.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        mInfoSuggestion = savedInstanceState.getParcelable(KEY_INFO_SUGGESTION)
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .lockRight(true)
                .nextButtonText(mRightBtnTxt)
                .build()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_INFO_SUGGESTION, mInfoSuggestion)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate gets the card wrapper (only if it is an AmaliaCardComponents), the module
        // callback and the uri. It is also added to backPressInterceptorsCache.
        viewDelegate = SelfServicePharmacyContactViewDelegate(viewLifecycleOwner, view)
                .also {
                    if (it is AmaliaCardComponents) {
                        it.setCardWrapperComponent(findCardWrapperComponent())
                    }

                    it.moduleCallback = findClosestModuleCallback()
                    it.uri = findUri()

                    backPressInterceptorsCache.add(it)
                }

        presenter.bind(viewDelegate)
        presenter.propagateStatesTo(::onViewStateReceived)

        // Limits pharmacy-name suggestions to the "establishment" type with nearby search. The
        // location for that search is set later, in onGeocodeRetrieved.
        mPharmacyName.setTypes("establishment")
        mPharmacyName.setUseNearbySearch(true)
    }

    fun onViewStateReceived(state: ViewState) {
        when (state) {
            is SelfServicePharmacyContactViewState.DataLoaded -> {
                mPerson = state.person
                retrieveGeocode()

                // Each field is filled only while it is empty, so a later DataLoaded does not
                // overwrite what the user has typed.
                mPharmacyNameContainer.setFieldIfEmpty(state.pharmacyName)
                mPhoneNumberContainer.setFieldIfEmpty(state.pharmacyPhone)
                mPhysicianContainer.setFieldIfEmpty(state.prescriberName)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Retries the lookup each time the page shows; retrieveGeocode returns at once if a result
     * already exists or no person is loaded.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        retrieveGeocode()
    }

    /**
     * The request runs asynchronously, and its answer comes back as a GeocodeEvent tagged with
     * KEY_GEOCODE_TOKEN.
     */
    private fun retrieveGeocode() {
        // if already set, don't
        if (mInfoSuggestion == null && ensureView() && ::mPerson.isInitialized) {
            // mPerson must already hold data here. onPageVisible can run before DataLoaded has set
            // mPerson, so the request waits until DataLoaded calls this method again.
            GeocodeService.fetchGeocode(requireContext(), mPerson.pharmacyAddress, KEY_GEOCODE_TOKEN)
        }
    }

    /**
     * Pressing Done on the keyboard acts like the next button. Returning true consumes the action,
     * and any other action id returns false so the default handling runs.
     */
    @OnEditorAction
    internal fun onDoneAction(actionId: Int): Boolean {
        if (actionId == IME_ACTION_DONE) {
            onNextPageAsked()
            return true
        }

        return false
    }

    /**
     * Saves and moves on only when validation passes. On failure, pharmacyInfoProvided has already
     * flagged the fields and scrolled to one.
     */
    override fun onNextPageAsked() {
        if (pharmacyInfoProvided()) {
            presenter.savePrescriberInfo(mPharmacyNameContainer.text,
                    mPhoneNumberContainer.text,
                    mPhysicianContainer.text)

            trackAction("RX info entered")
            mFlowInteractionCallback.nextPage()
        }
    }

    /**
     * A null or empty value leaves the field as it is.
     */
    private fun TextInputLayoutExt.setFieldIfEmpty(value: String?) {
        if (isEmpty && !TextUtils.isEmpty(value)) {
            editText?.setText(value)
        }
    }

    /**
     * Hidden fields are never checked. For example, if only the physician field is shown and
     * empty, fieldsValid is false. Then only the physician block records "Physician name", the
     * view scrolls there, and the method returns false.
     */
    fun pharmacyInfoProvided(): Boolean {
        val trackingFieldEmpty: ArrayList<String> = ArrayList()
        val trackingExtraData = HashMap<String, Any?>()

        fun fieldsValid() = when {
            mPhysicianContainer.isShown && mPhysicianContainer.isEmpty -> false
            mPharmacyNameContainer.isShown && mPharmacyNameContainer.isEmpty -> false
            mPhoneNumberContainer.isShown && !mPhoneNumberContainer.isValidPhoneNumber -> false
            else -> true
        }

        return fieldsValid().let {
            if (!it) {
                // Every shown field is checked again here, not just the first failing one, so each
                // invalid field is recorded and passed to markFirstInvalidField.
                if (mPharmacyNameContainer.isShown && !mPharmacyNameContainer.ensureNotEmptyWithHintAsError()) {
                    trackingFieldEmpty.add("Pharmacy name")
                    markFirstInvalidField(mPharmacyNameContainer)
                }

                if (mPhoneNumberContainer.isShown && !mPhoneNumberContainer.ensureValidPhoneNumber(R.string.module_self_service_validation_phone_number)) {
                    trackingFieldEmpty.add("Pharmacy phone number")
                    // For an invalid phone, its length is sent as extra tracking data along with
                    // the field name.
                    trackingExtraData["Phone number length"] = mPhoneNumberContainer.length
                    markFirstInvalidField(mPhoneNumberContainer)
                }

                if (mPhysicianContainer.isShown && !mPhysicianContainer.ensureNotEmptyWithHintAsError()) {
                    trackingFieldEmpty.add("Physician name")
                    markFirstInvalidField(mPhysicianContainer)
                }

                // Scrolls the field's top into view and focuses it with the keyboard. The
                // invalid-field marker is then cleared so the next validation starts fresh.
                getInvalidField()?.let {
                    mScrollview.smoothScrollTo(0, it.top)
                    ViewUtils.showKeyboardAndFocus(activity, it)
                    clearInvalidField()
                }

                trackFormInvalidAction(trackingFieldEmpty, trackingExtraData)
            }

            // The result is fieldsValid's value; the error-handling calls above do not change it.
            it
        }
    }

    /**
     * Otto delivers every GeocodeEvent to this method. The token check drops results from other
     * requests, and the null check keeps the first result.
     */
    @Subscribe
    fun onGeocodeRetrieved(event: GeocodeEvent) {
        if (event.mToken == KEY_GEOCODE_TOKEN && mInfoSuggestion == null) {
            mInfoSuggestion = event.mResult
            mPharmacyName.setLocationBias(mInfoSuggestion)
        }
    }

    /**
     * Acts only when the event token matches the pharmacy-name field's current places request,
     * meaning a suggestion picked in that field.
     */
    @Subscribe
    fun onAddressDetailsRetrieved(event: PlaceDetailsEvent) {
        val result = event.mResult?.result

        if (ensureView() && result != null) {
            if (mPharmacyName.placesRequestToken.toLong() == event.mToken) {
                mPharmacyNameContainer.clearFocus()
                ViewUtils.changeKeyboardVisibilityFromWindow(context, mPharmacyNameContainer.editText, false)

                // Suggestions stay off while the name and phone are set in code and come back on
                // after the cursor moves to the end.
                mPharmacyName.toggleSuggestionsAllowed(false)

                mPharmacyNameContainer.setText(result.name)
                mPhoneNumberContainer.setText(result.phone)

                mPharmacyName.setSelection(mPharmacyName.text.length)
                mPharmacyName.toggleSuggestionsAllowed(true)
            }
        }
    }


    companion object {
        /**
         * TAG is the base for both keys below.
         */
        val TAG = SelfServicePharmacyContactFragment::class.java.canonicalName
        val KEY_INFO_SUGGESTION: String = Authorities.createKeyConst(TAG, "infoSuggestion")
        /**
         * Stored as a Long so it can be compared directly with GeocodeEvent.mToken.
         */
        val KEY_GEOCODE_TOKEN = Authorities.createRequestId(TAG, "geocode").toLong()
    }
}
