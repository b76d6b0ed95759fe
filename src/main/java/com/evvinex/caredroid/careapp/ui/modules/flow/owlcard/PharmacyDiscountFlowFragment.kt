/*
 * Runs a pharmacy discount offer as a multi-page flow for one person. The base flow loads the
 * person through PostProcessor, which also finds that person's pharmacy-category contact.
 * onSegmentPeopleLoaded then copies the contact, dossier, settings and pharmacy contact into
 * fields and builds the pages once: a single ineligible page, or marketing, form and thank-you
 * pages. Pages added to the flow get this fragment as their callback, so the form's submit stores
 * any changed data before the flow advances. Exiting syncs only after a submit, tracks the exit
 * and asks the module callback to close; the five model fields survive recreation through the
 * instance state bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import android.os.Bundle
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.CreateSyntheticsTask
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.ktx.isPresent

class PharmacyDiscountFlowFragment : BaseFlowFragment(), PharmacyDiscountFlowCallback {

    /**
     * These model fields are filled by onSegmentPeopleLoaded or restoreState and stay null until
     * then; each update method skips its store while its field is null.
     */
    override var person: Person? = null
    override var contact: Contact? = null
    override var dossier: Dossier? = null
    override var settings: Settings? = null
    override var pharmacyContact: Contact? = null

    private val postProcessor = PostProcessor()
    /**
     * Set after pages are added, so a repeated onSegmentPeopleLoaded does not add the pages a
     * second time.
     */
    private var flowInitialized: Boolean = false
    /**
     * Last name sent as "Page viewed", so a page that is notified visible again is not tracked
     * twice in a row.
     */
    private var lastAnalyticsPageTracked: String? = null
    /**
     * Becomes true on the first submit; later submits skip every store step, and exitAsked uses it
     * to decide whether to sync.
     */
    private var submitAsked: Boolean = false

    override fun trackOfferInteraction(pageName: String?, action: String, customProperties: Map<String, Any>) {
        super.trackOfferInteraction(pageName, action, customProperties)
    }

    /**
     * Reads back the five fields under the same keys onSaveInstanceState writes; a key with no
     * entry leaves its field null.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        person = savedInstanceState.getParcelable(KEY_PERSON)
        contact = savedInstanceState.getParcelable(KEY_CONTACT)
        dossier = savedInstanceState.getParcelable(KEY_DOSSIER)
        settings = savedInstanceState.getParcelable(KEY_SETTINGS)
        pharmacyContact = savedInstanceState.getParcelable(KEY_PHARMACY_CONTACT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PERSON, person)
        outState.putParcelable(KEY_CONTACT, contact)
        outState.putParcelable(KEY_DOSSIER, dossier)
        outState.putParcelable(KEY_SETTINGS, settings)
        outState.putParcelable(KEY_PHARMACY_CONTACT, pharmacyContact)
    }

    /**
     * Handing the base flow this instance means the query that loads the person also fills
     * postProcessor.pharmacyContact, which onSegmentPeopleLoaded reads right after.
     */
    override fun getSegmentPeoplePostProcessor(): PostProcessor? {
        return postProcessor
    }

    override fun onSegmentPeopleLoaded(loadedPerson: Person) {
        super.onSegmentPeopleLoaded(loadedPerson)
        person = loadedPerson
        contact = person?.contact
        dossier = person?.dossier
        settings = person?.settings
        // Taken from the post processor rather than the person, so it reflects the last person
        // query that ran.
        pharmacyContact = postProcessor.pharmacyContact
        initializeFlow()
    }

    private fun initializeFlow() {
        if (!flowInitialized) {
            // The comparison with true makes null settings or a null flag count as eligible, so
            // those cases get the three-page path.
            if (settings?.mIsIneligibleForRxDiscountFlow == true) {
                addPage(R.id.page_flow_discount_sorry_charlie, PharmacyDiscountFlowSorryCharlieFragment::class.java)
            } else {
                addPage(R.id.page_flow_discount_marketing, PharmacyDiscountFlowMarketingFragment::class.java)
                addPage(R.id.page_flow_discount_form, PharmacyDiscountFlowFormFragment::class.java)
                addPage(R.id.page_flow_discount_thank_you, PharmacyDiscountFlowThankYouFragment::class.java)
            }

            // Lets the base flow report the first page, which reaches onNotifyPageVisible and
            // records its first "Page viewed".
            notifyCurrentPageVisible()

            setFlowInitialized()
        }
    }

    override fun setFlowInitialized() {
        flowInitialized = true
    }

    override fun onPageAdded(index: Int, fragment: BaseFragment) {
        super.onPageAdded(index, fragment)
        // Only discount flow pages receive the callback; other page types are left unchanged.
        if (fragment is BasePharmacyDiscountFlowPageFragment) {
            fragment.pharmacyDiscountFlowCallback = this
        }
    }

    override fun onNotifyPageVisible(currentPageFragment: BaseFlowPageFragment) {
        super.onNotifyPageVisible(currentPageFragment)
        if (currentPageFragment is BasePharmacyDiscountFlowPageFragment) {
            trackPageViewed(currentPageFragment.getAnalyticsPageName())
        }
    }

    private fun trackPageViewed(pageName: String?) {
        // Example: "Marketing" notified twice sends one event and skips the second. A null page
        // name before anything has been tracked equals the initial null, so it sends nothing.
        if (lastAnalyticsPageTracked != pageName) {
            lastAnalyticsPageTracked = pageName
            trackOfferInteraction(lastAnalyticsPageTracked, "Page viewed")
        }
    }

    /**
     * Null when there is no container or the current page is not a discount page; used as the page
     * name for the "Backgrounded" and "Exit" events.
     */
    private val analyticsCurrentPageName: String?
        get() {
            var pageName: String? = null
            if (mContainer != null) {
                val page = mContainer.currentPageFragment
                if (page is BasePharmacyDiscountFlowPageFragment) {
                    pageName = page.getAnalyticsPageName()
                }
            }
            return pageName
        }

    /**
     * The current page handles back first; if it returns false or there is no page, the flow
     * exits. Returns true in every case, so the back press is consumed here.
     */
    override fun onBackButtonPressed(): Boolean {
        if (!notifyBackButtonPressed()) {
            exitAsked()
        }
        return true
    }

    override fun onAppBackgrounded() {
        super.onAppBackgrounded()
        trackOfferInteraction(analyticsCurrentPageName, "Backgrounded")
    }

    private fun notifyBackButtonPressed(): Boolean {
        val currentPageFragment = mContainer!!.currentPageFragment
        return currentPageFragment?.onBackButtonPressed() ?: false
    }

    /**
     * On the first call, each update stores only a value that changed. Every call, repeats
     * included, ends by moving to the next page.
     */
    override fun submit(firstName: String, lastName: String, birthDate: String?, pharmacyName: String?, pharmacyPhoneNumber: String?) {
        if (!submitAsked) {
            submitAsked = true
            updateContact(firstName, lastName)
            updateDossier(birthDate)
            updateSettings()
            // Example: the known pharmacy "A" has no phone; submitting "A" with a phone fills it,
            // "B" creates a new contact, and "A" with a phone already set changes nothing. A
            // missing name or phone skips all pharmacy steps.
            if (pharmacyName.isPresent() && pharmacyPhoneNumber.isPresent()) {
                // A different pharmacy gets a new contact; the known one only gets a missing phone number filled in
                if (pharmacyContact == null) {
                    createPharmacyContact(pharmacyName, pharmacyPhoneNumber)
                } else if (pharmacyContact?.companyName != pharmacyName) {
                    createPharmacyContact(pharmacyName, pharmacyPhoneNumber)
                } else if (pharmacyContact?.preferredPhoneNumber.isNullOrEmpty()) {
                    updatePharmacyContact(pharmacyPhoneNumber)
                }
            }
        }
        nextPage(true)
    }

    private fun updateSettings() {
        // Local copy so the mutable property can be smart-cast and read once.
        val settings = settings
        // Stores only when consent moves from false or null to true, so repeat visits write
        // nothing.
        if (settings != null && settings.mConsentedToRxDiscountCard != true) {
            settings.mConsentedToRxDiscountCard = true
            Content.get().edit().store(ID_UPDATE_SETTINGS, Settings::class.java, settings)
        }
    }

    private fun updateDossier(birthDate: String?) {
        val dossier = dossier
        // A birth date that is not present, or that matches the stored string, leaves the dossier
        // untouched.
        if (dossier != null && birthDate.isPresent() && birthDate != dossier.birthDateStr) {
            dossier.setBirthDate(birthDate)
            Content.get().edit().store(ID_UPDATE_DOSSIER, Dossier::class.java, dossier)
        }
    }

    private fun updateContact(firstName: String, lastName: String) {
        val contact = contact
        // Stores when either the first or the last name differs from the saved contact.
        if (contact != null && (contact.firstName != firstName || contact.lastName != lastName)) {
            contact.setFullName(firstName, lastName)
            Content.get().edit().store(ID_UPDATE_CONTACT, Contact::class.java, contact)
        }
    }

    private fun updatePharmacyContact(phoneNumber: String?) {
        val pharmacyContact = pharmacyContact
        if (pharmacyContact != null) {
            pharmacyContact.setPhoneNumberWork(phoneNumber)
            Content.get().edit().store(ID_UPDATE_PHARMACY_CONTACT, Contact::class.java, pharmacyContact)
        }
    }

    private fun createPharmacyContact(companyName: String?, phoneNumber: String?) {
        // Runs in parallel and passes companyName twice; the literal "pharmacy" is the same one
        // PostProcessor filters the category column on.
        CreateSyntheticsTask(baseActivity, uri, companyName,
                             companyName, phoneNumber, "pharmacy")
            .executeParallel()
    }

    override fun exitAsked() {
        // The variant without arguments carries no result URI.
        exitAsked(null)
    }

    override fun exitAsked(moduleFormResultUri: Uri?) {
        // Only a flow that was submitted triggers a sync; leaving before submitting does not.
        if (submitAsked) {
            sync()
        }
        trackOfferInteraction(analyticsCurrentPageName, "Exit")
        // Closes as a cancelled edit for this person's URI on the same "pharmacy_discount_flow"
        // module name that the resolver opens, with the optional result URI attached.
        mModuleCallback.onModuleActionAsked(ModuleUri
                                                    .performActionEditCloseCancelled()
                                                    .withModuleResultUri(moduleFormResultUri)
                                                    .forPerson(uri)
                                                    .on("pharmacy_discount_flow")
                                                    .build())
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    // Also looks up the loaded person's pharmacy contact
    class PostProcessor : PersonPostProcessor() {
        /**
         * Holds the result of the latest postQueryProcessor call; null when that person has no
         * matching contact.
         */
        var pharmacyContact: Contact? = null

        override fun postQueryProcessor(result: LoaderResult<List<Person>>): Person {
            val person = super.postQueryProcessor(result)
            // Takes the first Contact row with category "pharmacy" and the person's localId;
            // queryForFirst gives null when no row matches.
            pharmacyContact = Content.get().getBaseDao(Contact::class.java)
                .queryBuilder().where()
                .eq("category", "pharmacy")
                .and()
                .eq("person_local_id", person.localId)
                .queryForFirst()
            return person
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyDiscountFlowFragment {
            val fragment = PharmacyDiscountFlowFragment()
            setupInstance(fragment, uri)
            return fragment
        }

        /**
         * The non-null canonical name is the prefix for each saved-state key below.
         */
        val TAG = PharmacyDiscountFlowFragment::class.java.canonicalName!!
        val KEY_PERSON = Authorities.createKeyConst(TAG, "person")
        val KEY_CONTACT = Authorities.createKeyConst(TAG, "contact")
        val KEY_DOSSIER = Authorities.createKeyConst(TAG, "dossier")
        val KEY_SETTINGS = Authorities.createKeyConst(TAG, "settings")
        val KEY_PHARMACY_CONTACT = Authorities.createKeyConst(TAG, "pharmacyContact")
        /**
         * Each of the four store calls gets its own id from createItemId.
         */
        val ID_UPDATE_CONTACT = Authorities.createItemId().toLong()
        val ID_UPDATE_DOSSIER = Authorities.createItemId().toLong()
        val ID_UPDATE_SETTINGS = Authorities.createItemId().toLong()
        val ID_UPDATE_PHARMACY_CONTACT = Authorities.createItemId().toLong()
    }
}
