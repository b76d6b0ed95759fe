/*
 * Runs the onboarding flow: it builds the page list, creates or loads the cared-for person, and
 * saves that person's contact, dossier and settings before the flow closes. An "everyone" uri
 * loads the signed-in user's contact in the background and shows the welcome pages; once the user
 * picks who they care for, a CareForTask creates the person. A person uri instead gets the person
 * through PostProcessor and onSegmentPeopleLoaded. Both paths then query insurance providers off
 * the UI thread and add the remaining pages. Exiting takes two calls to exitFlow: the first stores
 * three objects, and onContentSaved calls it again once every save is reported.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import app.util.SharedHelpers
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.CareForTask
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowFirstNameFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowInsuranceProviderFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowPreferenceFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSimpleAddMedsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSomeoneElseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthSelectionFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsScannedFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsTypedFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowWelcomeFragment
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceLocalSettings
import com.evvinex.caredroid.careapp.ui.utils.Beloveds
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.utils.RunnableExt
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.sql.SQLException

class OnboardingFlowFragment : BaseFlowFragment(),
    OnboardingFlowCallback,
    CareForTask.Callback {

    /**
     * Kept so performCareTask can ask mTracker whether this task is still running and avoid
     * starting a second one.
     */
    private var mCareForTask: CareForTask? = null
    /**
     * Tracks the asynchronous tasks started here so onDestroy can cancel them all at once.
     */
    private val mTracker = EnhancedAsyncTask.Tracker()

    private lateinit var mParameters: OnboardingParameters

    /**
     * 0 means self care and 1 means someone else, as isSelfCare, isSomeoneElse and createBeloved
     * read it; it is saved in the instance state.
     */
    @OnboardingFlowMode
    private var mOnboardingFlowMode = 0

    /**
     * Stays null until onSegmentPeopleLoaded or onCareTaskDone sets it; several branches check for
     * null to tell whether a person exists yet.
     */
    private var mPerson: Person? = null
    private var mContact: Contact? = null
    private var mDossier: Dossier? = null
    private var mSettings: Settings? = null
    /**
     * Set by onContentSaved for each saver id; all three must be true before an exit can finish.
     * These flags are not saved in the instance state.
     */
    private var mContactSaved = false
    private var mDossierSaved = false
    private var mSettingsSaved = false

    /**
     * Run by createFlow under USER_CONTACT_LOADER_ID; getFirstName and selectCareForType read its
     * result and get null until the query finishes.
     */
    private val mUserContactLoader = UserContactLoader()

    /**
     * Remembers the last page logged, so repeated visibility notices for the same page produce a
     * single "Page viewed" event.
     */
    private var mLastAnalyticsPageTracked: String? = null

    /**
     * The first exitFlow call sets this and starts the saves, and the second call finishes the
     * exit. The flag survives recreation, but mExitResultUri does not.
     */
    private var mExitInProgress = false
    private var mExitResultUri: Uri? = null

    /**
     * Created lazily by getSegmentPeoplePostProcessor; onSegmentPeopleLoaded reads it with !!, so
     * it must already exist by then.
     */
    private var mPostProcessor: PostProcessor? = null
    private var mPharmacyUtmCampaign: String? = null

    /**
     * Prefers the flow's own contact. Without one, it falls back to the signed-in user's contact
     * unless the mode is someone else, and returns null in that case or while the loader has not
     * finished.
     */
    override fun getFirstName(): String? {
            val contact = mContact
            if (contact != null) {
                return contact.firstName
            } else if (!isSomeoneElse()) {
                return mUserContactLoader.mUserContact?.firstName
            }
            return null
        }

    override fun getOfferName(): String
        = OFFER_NAME

    override fun getPerson(): Person?
        = mPerson

    override fun getContact(): Contact?
        = mContact

    override fun getDossier(): Dossier?
        = mDossier

    override fun getPharmacyUtmCampaign(): String?
        = mPharmacyUtmCampaign

    /**
     * Always returns the same instance, built from this fragment's uri, so onSegmentPeopleLoaded
     * can read the contact, dossier and settings that it queried.
     */
    override fun getSegmentPeoplePostProcessor(): PersonPostProcessor {
        if (mPostProcessor == null) {
            mPostProcessor = PostProcessor(uri)
        }
        return mPostProcessor as PostProcessor
    }

    private val isSelfCare: Boolean
        get() = mOnboardingFlowMode == 0

    override fun isSomeoneElse(): Boolean {
        return mOnboardingFlowMode == 1
    }

    /**
     * Module uri components load only for a uri aimed at a specific person; an "everyone" uri
     * starts from the welcome pages in createFlow instead.
     */
    override fun loadModuleUriComponents(): Boolean {
        return !ModuleUri.isEveryone(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the mode, the loaded objects, the exit flag and the campaign that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            mOnboardingFlowMode = savedInstanceState.getInt(KEY_MODE, 0)
            mPerson = savedInstanceState.getParcelable<Parcelable>(KEY_PERSON) as Person?
            mContact = savedInstanceState.getParcelable<Parcelable>(KEY_CONTACT) as Contact?
            mDossier = savedInstanceState.getParcelable<Parcelable>(KEY_DOSSIER) as Dossier?
            mSettings = savedInstanceState.getParcelable<Parcelable>(KEY_SETTINGS) as Settings?
            mExitInProgress = savedInstanceState.getBoolean(KEY_EXIT_IN_PROGRESS)
            mPharmacyUtmCampaign = savedInstanceState.getString(KEY_PHARMACY_UTM_CAMPAIGN)
        }
        // The cast in getParameters requires the uri to carry an OnboardingParameters argument
        // under OnboardingParameters.KEY.
        mParameters = getParameters(uri)
    }

    override fun onDestroy() {
        // Cancels every task in mTracker, including a running CareForTask, before the base
        // teardown.
        mTracker.cancellAllInterrupt()
        super.onDestroy()
    }

    override fun onAppBackgrounded() {
        super.onAppBackgrounded()
        // The page name is null when the current page is not an onboarding page.
        trackOnboardingEvent(currentAnalyticsPageName, "Backgrounded")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Runs first so each page writes its latest input into the contact, dossier and settings
        // before they are parcelled below.
        onSaveAsked()
        outState.putInt(KEY_MODE, mOnboardingFlowMode)
        outState.putParcelable(KEY_PERSON, mPerson as Parcelable?)
        outState.putParcelable(KEY_CONTACT, mContact as Parcelable?)
        outState.putParcelable(KEY_DOSSIER, mDossier as Parcelable?)
        outState.putParcelable(KEY_SETTINGS, mSettings as Parcelable?)
        outState.putBoolean(KEY_EXIT_IN_PROGRESS, mExitInProgress)
        outState.putString(KEY_PHARMACY_UTM_CAMPAIGN, mPharmacyUtmCampaign)
    }

    override fun setFlowInitialized() {
        // Nothing!
    }

    override fun createFlow() {
        // Only an "everyone" uri builds pages here; a person uri adds its pages through
        // onSegmentPeopleLoaded.
        if (ModuleUri.isEveryone(uri)) {
            // Avoids starting a second user-contact query while one under the same id is still
            // running.
            if (!Content.get().edit().isPerforming(USER_CONTACT_LOADER_ID)) {
                Content.get().edit().perform(USER_CONTACT_LOADER_ID, mUserContactLoader, null)
            }
            addWelcomePages()
            notifyCurrentPageVisible()
        }
    }

    /**
     * The mode follows the loaded person. Only the first load, when mPerson was still null, adds
     * the remaining pages and notifies the visible page; later loads just refresh the fields.
     */
    override fun onSegmentPeopleLoaded(person: Person) {
        val noPerson = mPerson == null
        mPerson = person
        mOnboardingFlowMode = if (person.isSelfCareBeloved)
            0
        else
            1
        // PostProcessor filled these fields during its postQueryProcessor run for the same person
        // uri.
        mPostProcessor!!.let {
            mContact = it.mContact
            mDossier = it.mDossier
            mSettings = it.mSettings
        }
        if (noPerson) {
            checkForInsuranceProviders()
            notifyCurrentPageVisible()
        }
    }

    override fun onPageAdded(position: Int, fragment: BaseFragment) {
        super.onPageAdded(position, fragment)

        // Every onboarding page receives this fragment as its callback, which gives it access to
        // selectCareForType, createBeloved and the tracking methods.
        if (fragment is BaseOnboardingFlowPageFragment) {
            fragment.setOnboardingFlowCallback(this)
        }
    }

    override fun onNotifyPageVisible(currentPageFragment: BaseFlowPageFragment) {
        super.onNotifyPageVisible(currentPageFragment)

        if (currentPageFragment is BaseOnboardingFlowPageFragment) {
            trackPageViewed(currentPageFragment.analyticsPageName)
        }
    }

    /**
     * The current page handles the back press first. If it declines, the flow exits, which saves
     * before closing. Returning true always consumes the press.
     */
    override fun onBackButtonPressed(): Boolean {
        if (!notifyBackButtonPressed()) {
            exitFlow()
        }
        return true
    }

    /**
     * Two-phase exit. For example, exitFlow(U) sets the flag, keeps U and stores the three
     * objects. After the third StoreContentEvent, onContentSaved calls exitFlow(U) again, and this
     * time the else branch closes the module.
     */
    override fun exitFlow(resultUri: Uri?) {
        if (!mExitInProgress) {
            mExitInProgress = true
            mExitResultUri = resultUri
            saveContactAndDossier()
        } else {
            // Clears the shared in-progress marker on the controller before syncing and closing.
            val controller = OnboardingExperimentController.getInstance()
            controller.mIsOnboardingInProgress = false
            syncWithOnboardingPerson()

            val person = mPerson
            if (person != null) {
                // With a person, the caller's result uri is wrapped in a select-person action for
                // everyone, and that action becomes the result of the close-cancelled action.
                val personResultUri = ModuleUri.perform(EvviNexModuleResult.action).withModuleResultUri(resultUri)
                    .withParcelableArgument(EvviNexModuleResult.action, EvviNexModuleResult.selectPerson(person.localId, true)).forEveryone()
                    .build()
                mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(personResultUri).forPerson(uri)
                    .on(uri)
                    .build())
            } else {
                mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(resultUri).forPerson(uri)
                    .on(uri)
                    .build())
            }
        }
    }

    override fun exitFlow() {
        exitFlow(null)
    }

    /**
     * On failure the progress dialog is hidden, a debug event is logged and a full sync is
     * started.
     */
    override fun onCareTaskFailed() {
        if (ensureView()) {
            hideProgressDialog()
            Analytics.builder().debug().name("Care task failed")
                .type(if (isSomeoneElse()) "Someone else" else "Self care")
                .trackEvent()
            SyncService.syncFull(activity)
        }
    }

    /**
     * On success, the created person's contact, dossier and settings become the flow's objects and
     * the insurance check adds the remaining pages. A null result only shows a toast and leaves
     * the user on the current page.
     */
    override fun onCareTaskDone(result: Person?) {
        if (ensureView()) {
            hideProgressDialog()
            mPerson = result
            if (mPerson != null) {
                mContact = mPerson!!.contact
                mDossier = mPerson!!.dossier
                mSettings = mPerson!!.settings

                checkForInsuranceProviders()
            } else {
                CareDroidToast.showText(context, R.string.error_something_went_wrong, CareDroidToast.Style.ALERT)
            }
        }
    }

    /**
     * Otto subscriber. Each saver id sets its own flag, and events for other ids are ignored. The
     * exit completes only while exiting and after all three saves have been reported.
     */
    @Subscribe
    fun onContentSaved(event: StoreContentEvent) {
        if (event.mLoaderId == CONTACT_SAVER_ID) {
            mContactSaved = true
        }
        if (event.mLoaderId == DOSSIER_SAVER_ID) {
            mDossierSaved = true
        }
        if (event.mLoaderId == SETTINGS_SAVER_ID) {
            mSettingsSaved = true
        }
        if (mExitInProgress && mContactSaved && mDossierSaved && mSettingsSaved) {
            exitFlow(mExitResultUri)
        }
    }

    /**
     * Both short overloads pass an empty property map to the full versions below.
     */
    override fun trackOnboardingActionEvent(page: String, action: String) {
        trackOnboardingActionEvent(page, action, HashMap())
    }

    override fun trackOnboardingEvent(page: String?, action: String) {
        trackOnboardingEvent(page, action, HashMap())
    }

    /**
     * Action events use the onboardingAction builder, while plain events below use the onboarding
     * builder; both go through trackEvent.
     */
    override fun trackOnboardingActionEvent(page: String, action: String, customProperties: Map<String, Any>) {
        trackEvent(Analytics.builder().onboardingAction(), page, action, customProperties)
    }

    override fun trackOnboardingEvent(page: String?, action: String, customProperties: Map<String, Any>) {
        trackEvent(Analytics.builder().onboarding(), page, action, customProperties)
    }

    private fun trackPageViewed(page: String) {
        // Skips empty names and consecutive repeats. For example, pages A, A, B log two events,
        // while A, B, A log three.
        if (!TextUtils.isEmpty(page) && !TextUtils.equals(mLastAnalyticsPageTracked, page)) {
            mLastAnalyticsPageTracked = page
            trackOnboardingEvent(mLastAnalyticsPageTracked, "Page viewed")
        }
    }

    private fun trackEvent(builder: Analytics.Properties, page: String?, action: String?, properties: Map<String, Any>) {
        // Every event is tagged with offer type "Onboarding" and OFFER_NAME.
        builder.page(page).action(action).offerType("Onboarding").offerName(OFFER_NAME).customProperties(properties)
            .trackEvent()
    }

    /**
     * The mode is set before branching. With no person, self care creates the person at once when
     * the user's name is known; otherwise it opens the first-name page, and someone-else opens its
     * own page. With a person, it goes straight to the insurance page.
     */
    override fun selectCareForType(@OnboardingFlowMode type: Int) {
        mOnboardingFlowMode = type
        if (mPerson == null) {
            if (isSelfCare) {
                val name = mUserContactLoader.mUserContact?.fullNameOrCalledBy
                if (!TextUtils.isEmpty(name)) {
                    createBeloved(name)
                    return
                }
            }

            if (isSelfCare) {
                navigateToPage(R.id.page_flow_onboarding_first_name)
            } else {
                navigateToPage(R.id.page_flow_onboarding_someone_else, true)
            }
        } else {
            navigateToPage(R.id.page_flow_onboarding_insurance_provider)
        }
    }

    /**
     * Switches to someone-else mode and asks for that person's first name next.
     */
    override fun selectCareForSomeoneElse() {
        mOnboardingFlowMode = 1
        navigateToPage(R.id.page_flow_onboarding_first_name)
    }

    /**
     * Only modes 0 and 1 start a task; any other value does nothing.
     */
    override fun createBeloved(name: String?) {
        when (mOnboardingFlowMode) {
            0 -> performCareTask(Beloveds.SelfCareParameters(name))
            1 -> performCareTask(Beloveds.SomeoneCareParameters(name, false,true))
        }
    }

    override fun setPharmacyUtmCampaign(utmCampaign: String) {
        mPharmacyUtmCampaign = utmCampaign
    }

    /**
     * Requires a network connection; offline, only a toast is shown. The progress dialog appears
     * even when a tracked task is already running, and onCareTaskDone or onCareTaskFailed hides
     * it.
     */
    private fun performCareTask(care: Beloveds.CareParameters) {
        if (NetworkController.getInstance().isOnline) {
            showProgressDialog(false, R.string.loading)
            if (!mTracker.containsTask(mCareForTask)) {
                mCareForTask = CareForTask(activity, mTracker, this)
                mCareForTask!!.executeParallel(care)
            }
        } else {
            CareDroidToast.showText(context, R.string.error_check_internet, CareDroidToast.Style.ALERT)
        }
    }

    /**
     * Returns false when there is no current page, which makes onBackButtonPressed exit the flow.
     */
    private fun notifyBackButtonPressed(): Boolean {
        val fragment = mContainer.currentPageFragment
        return fragment?.onBackButtonPressed() ?: false
    }

    /**
     * Null when there is no container or when the current page is not an onboarding page.
     */
    private val currentAnalyticsPageName: String?
        get() {
            val container = mContainer
            if (container != null) {
                val fragment = container.currentPageFragment
                if (fragment is BaseOnboardingFlowPageFragment) {
                    return fragment.analyticsPageName
                }
            }
            return null
        }

    /**
     * Only the pages needed before a person exists; addRemainingPages appends the rest.
     */
    private fun addWelcomePages() {
        addPage(R.id.page_flow_onboarding_welcome, OnboardingFlowWelcomeFragment::class.java)
        addPage(R.id.page_flow_onboarding_someone_else, OnboardingFlowSomeoneElseFragment::class.java)
        addPage(R.id.page_flow_onboarding_first_name, OnboardingFlowFirstNameFragment::class.java)
    }

    // Loads the person's insurance providers in the background, then adds the remaining pages on the UI thread.
    private fun checkForInsuranceProviders() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // mPerson is read inside the coroutine with !!, so callers set it before calling this;
            // the query keeps rows whose person_local_id matches.
            val personLocalId = mPerson!!.localId
            val queryBuilder = SharedHelpers.queryBuilderFor(BelovedsInsuranceProviders::class.java)
            queryBuilder.where().eq("person_local_id", personLocalId)
            val insuranceProviders = queryBuilder.query()
            // Switches back to the UI dispatcher because adding pages and navigating happen on the
            // UI thread.
            withContext(UI_DISPATCHER) {
                addRemainingPages(insuranceProviders)
            }
        }
    }

    /**
     * An empty list adds the insurance page and opens it first. Otherwise that page is skipped,
     * and a provider with code "humana" records a yes answer in the insurance settings for
     * mPerson's id. The other pages are added in the same order in both cases.
     */
    fun addRemainingPages(betloveds: List<BelovedsInsuranceProviders>) {
        if (betloveds.isEmpty()) {
            addPage(R.id.page_flow_onboarding_insurance_provider, OnboardingFlowInsuranceProviderFragment::class.java)
        } else {
            betloveds.find { it.code == "humana" }?.let {
                (SharedHelpers.getModuleSettingsByName("insurance") as InsuranceLocalSettings).setHasAnsweredYesToHumanaInsurancePrompt(mPerson!!.id)
            }
        }
        addPage(R.id.page_flow_onboarding_preferences, OnboardingFlowPreferenceFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications, OnboardingFlowTrackMedicationsFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_health, OnboardingFlowTrackHealthFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_health_selection, OnboardingFlowTrackHealthSelectionFragment::class.java)
        addPage(R.id.page_flow_onboarding_simple_add_meds, OnboardingFlowSimpleAddMedsFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications_typed, OnboardingFlowTrackMedicationsTypedFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications_scanned, OnboardingFlowTrackMedicationsScannedFragment::class.java)

        if (betloveds.isEmpty()) {
            navigateToPage(R.id.page_flow_onboarding_insurance_provider)
        } else {
            navigateToPage(R.id.page_flow_onboarding_preferences)
        }
    }

    /**
     * Page input is collected first. Each object is stored under its own saver id unless a save
     * under that id is already running or the object is null, and completion arrives as a
     * StoreContentEvent.
     */
    private fun saveContactAndDossier() {
        onSaveAsked()

        if (!Content.get().edit().isSaving(CONTACT_SAVER_ID) && mContact != null) {
            Content.get().edit().store(CONTACT_SAVER_ID, Contact::class.java, mContact)
        }
        if (!Content.get().edit().isSaving(DOSSIER_SAVER_ID) && mDossier != null) {
            Content.get().edit().store(DOSSIER_SAVER_ID, Dossier::class.java, mDossier)
        }
        if (!Content.get().edit().isSaving(SETTINGS_SAVER_ID) && mSettings != null) {
            Content.get().edit().store(SETTINGS_SAVER_ID, Settings::class.java, mSettings)
        }
    }

    /**
     * Syncs the onboarding module's content types, scoped to the person's local id once a person
     * exists.
     */
    private fun syncWithOnboardingPerson() {
        val module = ModulesProvider.getInstance().get(ModuleConfig.ONBOARDING_FLOW)
        val types = module.syncContentTypes
        if (mPerson != null) {
            UiUtils.sync(context, mPerson!!.localId, *types)
        } else {
            UiUtils.syncWithContentType(context, *types)
        }
    }

    /**
     * Does nothing when the view is gone or any of the three objects is missing. Otherwise, each
     * onboarding page with a live view writes its input into the shared objects.
     */
    private fun onSaveAsked() {
        if (!ensureView() || mContact == null || mDossier == null || mSettings == null) {
            return
        }
        for (entry in mContainer.containerEntries) {
            val fragment = entry.fragment
            if (fragment is BaseOnboardingFlowPageFragment && fragment.ensureView()) {
                fragment.onSaveAsked(mContact!!, mDossier!!, mSettings!!)
            }
        }
    }

    /**
     * Run through Content's edit perform; it queries the contact whose contact_for_person_id is
     * the session's person id. An SQLException is reported, and mUserContact keeps its previous
     * value.
     */
    class UserContactLoader : RunnableExt {

        var mUserContact: Contact? = null

        override fun run() {
            try {
                mUserContact = OrmLiteUtils.query(Content.get(), Contact::class.java, "contact_for_person_id", SessionController.getInstance().personId)
            } catch (e: SQLException) {
                CareDroidBugReport.report("Failed to query user contact", e)
            }

        }
    }

    /**
     * After the base processing, it queries the contact, dossier and settings by the person local
     * id taken from the uri. Each query fails on its own, which is reported and leaves that field
     * unchanged, and the base's person is returned as is.
     */
    class PostProcessor(private val mUri: Uri) : PersonPostProcessor() {
        var mContact: Contact? = null
        var mDossier: Dossier? = null
        var mSettings: Settings? = null

        override fun postQueryProcessor(result: LoaderResult<List<Person>>): Person? {
            val person = super.postQueryProcessor(result)
            val personLocalId = ModuleUri.getPersonId(mUri)
            try {
                mContact = OrmLiteUtils.queryBy(Contact::class.java, "person_local_id", personLocalId)
            } catch (e: SQLException) {
                CareDroidBugReport.report("Failed to query contact", e)
            }

            try {
                mDossier = OrmLiteUtils.queryBy(Dossier::class.java, "person_local_id", personLocalId)
            } catch (e: SQLException) {
                CareDroidBugReport.report("Failed to query dossier", e)
            }

            try {
                mSettings = OrmLiteUtils.queryBy(Settings::class.java, "person_local_id", personLocalId)
            } catch (e: SQLException) {
                CareDroidBugReport.report("Failed to query settings", e)
            }

            return person
        }
    }

    companion object {

        /**
         * Prefix for the instance-state keys and loader ids below.
         */
        @JvmField
        val TAG = OnboardingFlowFragment::class.java.canonicalName

        @JvmField
        var OFFER_NAME = "onboarding_1"

        /**
         * Bundle keys read in onCreate and written in onSaveInstanceState.
         */
        @JvmField
        val KEY_MODE: String = Authorities.createKeyConst(TAG, "mode")
        @JvmField
        val KEY_PERSON: String = Authorities.createKeyConst(TAG, "person")
        @JvmField
        val KEY_CONTACT: String = Authorities.createKeyConst(TAG, "contact")
        @JvmField
        val KEY_DOSSIER: String = Authorities.createKeyConst(TAG, "dossier")
        @JvmField
        val KEY_SETTINGS: String = Authorities.createKeyConst(TAG, "settings")
        @JvmField
        val KEY_EXIT_IN_PROGRESS: String = Authorities.createKeyConst(TAG, "exitInProgress")
        @JvmField
        val KEY_PHARMACY_UTM_CAMPAIGN: String = Authorities.createKeyConst(TAG, "pharmacyUtmCampaign")

        /**
         * Store ids used by saveContactAndDossier; onContentSaved matches events against them.
         */
        @JvmField
        val CONTACT_SAVER_ID = Authorities.createLoaderId(TAG, "contactSaver").toLong()
        @JvmField
        val DOSSIER_SAVER_ID = Authorities.createLoaderId(TAG, "dossierSaver").toLong()
        @JvmField
        val SETTINGS_SAVER_ID = Authorities.createLoaderId(TAG, "settingsSaver").toLong()
        @JvmField
        val USER_CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "userContactLoader").toLong()

        /**
         * The uri attached here is what uri, getParameters and the ModuleUri checks read later.
         */
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowFragment {
            return BaseFragment.setupInstance(OnboardingFlowFragment(), uri)
        }

        private fun getParameters(uri: Uri): OnboardingParameters {
            return ModuleUri.getParcelableArguments<Parcelable>(uri, OnboardingParameters.KEY) as OnboardingParameters
        }
    }
}
