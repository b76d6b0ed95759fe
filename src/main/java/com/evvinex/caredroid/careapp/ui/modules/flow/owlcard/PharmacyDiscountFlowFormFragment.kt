/*
 * Collects the details for a pharmacy discount request: first and last name, birthdate, and
 * pharmacy name and phone, prefilled from the flow callback's contact, person, dossier and
 * pharmacy contact. When the view is created, it makes two spans of the terms text clickable, asks
 * GeocodeService to geocode the contact's flow address, and fills the fields; the fields are
 * filled again each time the page becomes visible. Two @Subscribe handlers take the results that
 * come back: the geocode result is kept once and used to bias pharmacy autocompletion, and place
 * details fill the pharmacy name and phone. Submit checks the visible fields and then either hands
 * the values to the callback or scrolls to a field marked invalid.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import android.widget.TextView

import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick
import butterknife.OnEditorAction

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion
import com.evvinex.caredroid.careapp.service.googleplaces.GeocodeService
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.AddressEditText
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.isVisibile
import com.evvinex.caredroid.ktx.show
import com.squareup.otto.Subscribe

import org.json.JSONArray

class PharmacyDiscountFlowFormFragment : BasePharmacyDiscountFlowPageFragment() {

    // region Fields
    @BindView(R.id.module_pharmacy_discount_container_scroll_view) lateinit var scollView: ScrollView
    @BindView(R.id.module_pharmacy_discount_description) lateinit var mDescription: TextView
    @BindView(R.id.module_pharmacy_discount_first_name) lateinit var mFirstName: TextInputLayoutExt
    @BindView(R.id.module_pharmacy_discount_last_name) lateinit var mLastName: TextInputLayoutExt
    @BindView(R.id.module_pharmacy_discount_birthdate) lateinit var mBirthdate: DatePickerView
    @BindView(R.id.module_pharmacy_discount_birthdate_container) lateinit var mBirthdateContainer: TextInputLayoutExt
    @BindView(R.id.module_pharmacy_discount_name_container) lateinit var mPharmacyNameContainer: TextInputLayoutExt
    @BindView(R.id.module_pharmacy_discount_phone_container) lateinit var mPharmacyPhone: TextInputLayoutExt
    @BindView(R.id.module_pharmacy_discount_name) lateinit var mPharmacyName: AddressEditText
    @BindView(R.id.module_pharmacy_discount_form_terms) lateinit var mTerms: SpannableTextView
    @BindString(R.string.module_pharmacy_discount_form_terms_link) lateinit var mTermsLink: String
    @BindString(R.string.module_pharmacy_discount_form_terms_phone) lateinit var mTermsPhone: String

    /**
     * Geocode result for the contact's address. Once it is non-null, retrieveGeocode makes no new
     * request and onGeocodeRetrieved ignores later events; it is saved and restored with the
     * instance state.
     */
    private var mInfoSuggestion: InfoSuggestion? = null

    /**
     * Matches the clicked text exactly against the two strings passed to clickify. The link text
     * opens a web view bottom sheet whose URL is parsed from that same string, the phone text
     * starts a dialer intent, and any other text does nothing.
     */
    private val mTermsLinkListener = object : SpannableTextView.ClickifyListener {
        override fun onClick(view: View?, position: Int, clickedText: String?) {
            if (clickedText == mTermsLink) {
                mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(mTermsLink))
                        .forPerson(uri)
                        .on("web_view")
                        .build())
            } else if (clickedText == mTermsPhone) {
                mModuleCallback.onModuleActionAsked(
                        ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(mTermsPhone))
                                .forPerson(uri)
                                .build())
            }
        }
    }
    //endregion

    // region Base methods

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Keeps the base page configuration and changes only the right lock and the next button
        // label, which becomes the submit string.
        return super.getFlowPageUiConfig().toBuilder()
                .lockRight(true)
                .nextButtonResId(R.string.submit)
                .build()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_pharmacy_discount_form
    }

    override fun restoreState(savedInstanceState: Bundle) {
        // Only the suggestion is restored here; the field contents are not restored by this
        // method.
        mInfoSuggestion = savedInstanceState.getParcelable(KEY_INFO_SUGGESTION)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPharmacyName.setTypes("establishment")
        mPharmacyName.setUseNearbySearch(true)
        // The terms string is formatted with the link and phone first, so the exact substrings
        // handed to clickify, and later compared in the listener, appear in the text.
        mTerms.text = getString(R.string.module_pharmacy_discount_form_terms,
                mTermsLink,
                mTermsPhone)
        mTerms.clickify(
                CareDroidTheme.getInstance().primaryColor,
                mTermsLinkListener,
                mTermsLink,
                mTermsPhone)
        // The geocode request starts before the fields are filled; its result arrives later
        // through onGeocodeRetrieved.
        retrieveGeocode()
        refreshView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_INFO_SUGGESTION, mInfoSuggestion)
    }

    override fun onPageVisible() {
        super.onPageVisible()
        refreshView()
    }

    override fun onBackButtonPressed(): Boolean {
        this.onPreviousPageAsked()
        return true
    }

    // endregion

    // region Private utils
    private fun retrieveGeocode() {
        // Makes no request when a suggestion was already restored or received. The request carries
        // KEY_GEOCODE_TOKEN, which onGeocodeRetrieved checks to pick out its own reply.
        if (mInfoSuggestion == null) {
            if (ensureView()) {
                GeocodeService.fetchGeocode(context, pharmacyDiscountFlowCallback.contact?.flowAddress, KEY_GEOCODE_TOKEN)
            }
        }
    }

    private fun refreshView() {
        if (ensureView()) {
            // A missing person counts as self care through the `?: true` default; otherwise the
            // description names the contact's first name.
            if (pharmacyDiscountFlowCallback.person?.isSelfCareBeloved ?: true) {
                mDescription.text = getString(R.string.module_pharmacy_discount_form_description_self_care)
            } else {
                mDescription.text = getString(R.string.module_pharmacy_discount_form_description_someone_else, pharmacyDiscountFlowCallback.contact?.firstName)
            }

            // The pharmacy fields are hidden only when both the company name and the phone are
            // present. When they are shown, they and the name fields are filled only if empty, so
            // text the user typed survives the refresh that runs on every page visit.
            if (pharmacyDiscountFlowCallback.pharmacyContact?.companyName.isPresent()
                    && pharmacyDiscountFlowCallback.pharmacyContact?.preferredPhoneNumber.isPresent()) {
                mPharmacyNameContainer.hide()
                mPharmacyPhone.hide()
            } else {
                mPharmacyNameContainer.show()
                mPharmacyPhone.show()
                mPharmacyNameContainer.setTextIfEmpty(pharmacyDiscountFlowCallback.pharmacyContact?.companyName)
                mPharmacyPhone.setTextIfEmpty(pharmacyDiscountFlowCallback.pharmacyContact?.preferredPhoneNumber)
            }

            mFirstName.setTextIfEmpty(pharmacyDiscountFlowCallback.contact?.firstName)
            mLastName.setTextIfEmpty(pharmacyDiscountFlowCallback.contact?.lastName)
            // A missing person defaults to not a patient, so the birthdate field stays visible.
            if (pharmacyDiscountFlowCallback.person?.isPatient ?: false) {
                mBirthdateContainer.hide()
            } else {
                mBirthdateContainer.show()
            }
            // The birthdate comes from the dossier only while its container is empty, and this
            // check runs even when the container is hidden.
            if (mBirthdateContainer.isEmpty) {
                mBirthdate.setDate(pharmacyDiscountFlowCallback.dossier?.birthDateStr)
            }
        }
    }
    // endregion

    // region Click handlers
    @OnClick(R.id.module_pharmacy_discount_bt_submit)
    fun onSubmitClicked() {
        // Fields are checked in screen order, and markFirstInvalidField is called for each one
        // that fails; hidden fields are skipped. For example, an empty last name plus a bad phone
        // gives the list ["Last name", "Pharmacy phone number"].
        val invalidFieldsTitles = ArrayList<String>()
        if (!mFirstName.ensureNotEmptyWithHintAsError()) {
            invalidFieldsTitles.add("First name")
            markFirstInvalidField(mFirstName)
        }
        if (!mLastName.ensureNotEmptyWithHintAsError()) {
            invalidFieldsTitles.add("Last name")
            markFirstInvalidField(mLastName)
        }
        if (mBirthdateContainer.isVisibile() && !mBirthdateContainer.ensureNotEmptyWithHintAsError()) {
            invalidFieldsTitles.add("Birthdate")
            markFirstInvalidField(mBirthdate)
        }
        if (mPharmacyNameContainer.isVisibile() && !mPharmacyNameContainer.ensureNotEmptyWithHintAsError()) {
            invalidFieldsTitles.add("Pharmacy name")
            markFirstInvalidField(mPharmacyNameContainer)
        }
        if (mPharmacyPhone.isVisibile() && !mPharmacyPhone.ensureValidPhoneNumber(R.string.module_pharmacy_discount_form_terms_phone_validation_error)) {
            invalidFieldsTitles.add("Pharmacy phone number")
            markFirstInvalidField(mPharmacyPhone)
        }
        // On success, "Submit" is tracked before submit is called; the birthdate value is passed
        // even when its container is hidden.
        if (invalidFieldsTitles.isEmpty()) {
            pharmacyDiscountFlowCallback.trackOfferInteraction(this.getAnalyticsPageName(), "Submit")
            pharmacyDiscountFlowCallback.submit(
                    mFirstName.text, mLastName.text, mBirthdate.dateStr, mPharmacyNameContainer.text, mPharmacyPhone.text)
        } else {
            // A LinkedHashMap keeps insertion order, and the failed titles go into a JSONArray
            // under the "Fields" key of the "Form invalid" event.
            val othersMap = LinkedHashMap<String, Any>()
            othersMap.put("Fields", JSONArray(invalidFieldsTitles))
            pharmacyDiscountFlowCallback.trackOfferInteraction(this.getAnalyticsPageName(), "Form invalid", othersMap)
            focusOnInvalidFieldIfPresent(scollView)
        }
    }
    // endregion

    // region Otto methods

    @Subscribe
    fun onGeocodeRetrieved(event: GeocodeEvent) {
        // Accepts only replies to this page's geocode token, and only the first non-null result;
        // after that, the stored suggestion biases pharmacy name lookups.
        if (event.mToken == KEY_GEOCODE_TOKEN && event.mResult != null && mInfoSuggestion == null) {
            mInfoSuggestion = event.mResult
            mPharmacyName.setLocationBias(mInfoSuggestion)
        }
    }

    @Subscribe
    fun onAddressDetailsRetrieved(event: PlaceDetailsEvent) {
        // Acts only when the view exists, the event holds a result, and its token matches the
        // pharmacy name field's current places request token. Suggestions are switched off while
        // the name and phone are written, then switched back on, and the cursor is moved to the
        // end of the name.
        if (ensureView() && event.mResult != null) {
            if (event.mResult.getResult() != null) {
                if (mPharmacyName.placesRequestToken.toLong() == event.mToken) {
                    ViewUtils.changeKeyboardVisibilityFromWindow(context, mPharmacyNameContainer.editText, false)
                    mPharmacyName.toggleSuggestionsAllowed(false)
                    mPharmacyNameContainer.setText(event.mResult.getResult().getName())
                    mPharmacyPhone.setText(event.mResult.getResult().getPhone())
                    mPharmacyName.setSelection(mPharmacyName.text.length)
                    mPharmacyName.toggleSuggestionsAllowed(true)
                }
            }
        }
    }

    // endregion

    // region IME action methods

    @OnEditorAction(R.id.module_pharmacy_discount_last_name)
    fun onDoneAction(actionId: Int): Boolean {
        // Done on the last name keyboard submits the form and returns true to consume the action;
        // other actions return false and are left to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmitClicked()
            return true
        }
        return false
    }

    // endregion


    // region Focus on view methods

    private fun focusOnInvalidFieldIfPresent(scrollView: ScrollView) {
        // Scrolls so the top of the field marked invalid is in view. The birthdate opens its
        // picker with a simulated click and hides the keyboard, while other fields get focus and
        // the keyboard. clearInvalidField then resets the marker, so the next submit starts fresh.
        val view = getInvalidField()
        if (view != null) {
            scrollView.smoothScrollTo(0, view.top)
            if (view == mBirthdate) {
                mBirthdate.callOnClick()
                ViewUtils.changeKeyboardVisibilityFromWindow(activity, view, false)
            } else {
                ViewUtils.showKeyboardAndFocus(context, view)
            }
            clearInvalidField()
        }
    }
    // endregion

    // region Details analytics methods
    override fun getAnalyticsPageName(): String = "Form"
    // endregion

    // region Companion
    companion object {

        /**
         * TAG is the base for the loader id and the bundle key below; the token is converted to
         * Long to compare with the event's mToken.
         */
        val TAG: String = PharmacyDiscountFlowFormFragment::class.java.canonicalName!!
        val KEY_GEOCODE_TOKEN = Authorities.createLoaderId(TAG, "geocode").toLong()
        val KEY_INFO_SUGGESTION: String = Authorities.createKeyConst(TAG, "infoSuggestion")

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyDiscountFlowFormFragment {
            // setupInstance attaches the uri to the new fragment; the listener and the submit
            // actions later read it back as uri when building their module actions.
            return setupInstance(PharmacyDiscountFlowFormFragment(), uri)
        }
    }
    // endregion
}
