/*
 * Shows a medication's details in a tab of the medication viewer and lets the user edit its
 * reminders there. setupMedInfoFields fills the bound views from the medication supplied by
 * mViewerTabCallbacks. The per-medication reminders live in a child
 * MedicationRemindersEditFragment, and the global reminder is handled by a GlobalReminderPresenter
 * that is bound to a GlobalReminderViewDelegate. contentHasChanged and resolveContent ask both of
 * them for edits, and resolveContent may save the medication. Call order matters: onCreate builds
 * the presenter and the padding and placeholder objects, onCreateView adds the child fragment,
 * onViewCreated binds the delegate, and refreshView can then reload and re-render.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import com.evvinex.caredroid.careapp.utils.SpanUtils

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.HtmlExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderTimePickerDelegateProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.reminders.consolidateConflictingReminders
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.DateUtils.isPastDay
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils.setSafeHtmlText
import com.evvinex.caredroid.careapp.utils.ViewUtils.toggleVisibility
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Viewer tab for medication info; it also serves as the reminders fragment's callbacks and as the
 * provider of the global reminder time picker delegate.
 */
class MedicationViewerTabMedInfo : BaseMedicationViewerTab(), MedicationRemindersEditFragment.Callbacks,
        GlobalReminderTimePickerDelegateProvider {

    @BindView(R.id.module_medication_viewer_tab_scroll_root)
    lateinit var mScrollRoot: NestedScrollView
    @BindView(R.id.module_medication_viewer_tab_footnote)
    lateinit var mFootnote: TextView
    @BindView(R.id.module_medication_viewer_tab_what_its_for)
    lateinit var mWhatItsFor: TextView
    @BindView(R.id.module_medication_viewer_tab_what_its_for_empty)
    lateinit var mWhatItsForEmptyState: View
    @BindView(R.id.module_medication_viewer_tab_what_its_for_title)
    lateinit var mWhatItsForTitle: TextView
    @BindView(R.id.module_medication_viewer_tab_personal_notes)
    lateinit var mPersonalNotes: TextView
    @BindView(R.id.module_medication_viewer_tab_personal_notes_empty)
    lateinit var mPersonalNotesEmptyState: View
    @BindView(R.id.module_medication_viewer_tab_personal_notes_title)
    lateinit var mPersonalNotesTitle: TextView
    @BindView(R.id.module_medication_viewer_tab_started_ended_on)
    lateinit var mStartedEndedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_created_on)
    lateinit var mCreatedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_edited_on)
    lateinit var mEditedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_order_refill_btn)
    lateinit var mOrderRefillBtn: PillButton
    @BindView(R.id.module_medication_viewer_tab_inactivation_reason)
    lateinit var mInactivationReason: TextView
    @BindView(R.id.module_medication_viewer_tab_inactivation_reason_section)
    lateinit var mInactivationReasonSection: View
    @BindView(R.id.module_medication_viewer_tab_allergic_or_ineffective_section)
    lateinit var mAllergicOrIneffectiveSection: View
    @BindView(R.id.module_medication_viewer_tab_labeled_instructions)
    lateinit var mLabeledInstructions: TextView
    @BindView(R.id.module_medication_viewer_tab_instructions_labeled_section)
    lateinit var mInstructionsLabeledSection: View
    @BindView(R.id.module_medication_viewer_tab_history_section)
    lateinit var mHistorySection: View
    @BindView(R.id.module_medication_viewer_tab_history_started_on)
    lateinit var mHistoryStartedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_history_ended_on)
    lateinit var mHistoryEndedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_history_title)
    lateinit var mHistoryTitle: TextView
    @BindView(R.id.module_medication_viewer_tab_med_schedule_title)
    lateinit var mMedScheduleTitle: TextView
    @BindView(R.id.module_medication_viewer_tab_med_schedule_section)
    lateinit var mMedScheduleSection: LinearLayout
    @BindView(R.id.module_medication_viewer_tab_allergic)
    lateinit var mAllergic: TextView
    @BindView(R.id.module_medication_viewer_tab_ineffective)
    lateinit var mIneffective: TextView
    @BindView(R.id.module_medication_viewer_tab_global_reminder_section)
    lateinit var mGlobalReminderSection: LinearLayout
    @BindView(R.id.fragment_anchor)
    lateinit var mFragmentAnchor: FrameLayout
    @BindView(R.id.module_medication_viewer_tab_personal_notes_section)
    lateinit var mPersonalNotesSection: LinearLayout
    @BindView(R.id.module_medication_viewer_tab_what_its_for_section)
    lateinit var mWhatItsForSection: LinearLayout
    /**
     * Null until onViewCreated creates it; contentHasChanged files a bug report if it is still
     * null when asked.
     */
    @JvmField
    var mGlobalReminderViewDelegate: GlobalReminderViewDelegate? = null

    /**
     * Set by setupReminderFragment, which reuses an existing child with the same tag when there is
     * one.
     */
    @JvmField
    var mMedicationRemindersEditFragment: MedicationRemindersEditFragment? = null
    /**
     * Assigned in onCreate, so it must not be read before that runs.
     */
    lateinit var mGlobalReminderPresenter : GlobalReminderPresenter

    // #############################################################################################
    // Local vars
    @JvmField
    var mHtmlImagesPlaceHolder: Drawable? = null
    /**
     * Equal padding on all sides, built in onCreate from default_padding_normal. The empty-state
     * views use it in setupMedInfoFields, which needs it non-null through !!; the HTML image
     * placeholder is likewise set in onCreate and dereferenced with !!.
     */
    @JvmField
    var mPaddingRect: Rect? = null

    // #############################################################################################
    // Container

    @JvmField
    val mNestedScrollViewScrollableContainer = NestedScrollViewScrollableContainer()

    /**
     * Returns the container that onCreateView attaches to mScrollRoot, so scrolling only works
     * once the view exists.
     */
    override fun getScrollableContainer(): BaseScrollableContainer<*, *> {
        return mNestedScrollViewScrollableContainer
    }

    // #############################################################################################
    // Navigation action

    private fun handleActionCiUri(person: Person, medication: Medication, href: String?) {
        // A "tel:" href goes to the dialer through a start-activity action; any other href becomes
        // a CI URI action tagged with "medications" and the medication's localId. Both actions are
        // addressed to this fragment's person URI.
        val hrefUri = Uri.parse(href)
        if (TextUtils.equals(hrefUri.scheme, "tel")) {
            val dialerIntent = IntentUtils.createDialerIntent(hrefUri)
            mCallback!!.onModuleActionAsked(ModuleUri.performActionStartActivity(dialerIntent).forPerson(getUri()).build())

        } else {
            mCallback!!.onModuleActionAsked(ModuleUri.performActionCiUri(href!!).forPerson(getUri()).from("medications").withId(medication.localId)
                    .build())
        }
    }

    // #############################################################################################
    // Views binding

    private fun setupMedInfoFields() {
        // Runs only when a medication is available; with none, every view keeps its current state.
        val medication = mViewerTabCallbacks.medication
        if (medication != null) {

            // Show order refill button
            val isButtonVisible = (medication.showDetailsButton() && medication.isActive
                    && !medication.isLockedByPharmacy)
            // The refill button needs three things: showDetailsButton, an active medication and no
            // pharmacy lock. Having a detailsButton object is not one of them.
            toggleVisibility(isButtonVisible, mOrderRefillBtn)
            // Set the button label
            val button = medication.detailsButton
            // With no detailsButton the label is left as it was, while visibility is decided by
            // the flags above.
            button?.let {
                mOrderRefillBtn.text = button.mLabel
            }

            // Labeled Instructions
            val hasInstruction = !TextUtils.isEmpty(medication.frequency)
            mLabeledInstructions.text = medication.frequency
            // The text is set even when empty, but then the whole labeled-instructions section is
            // hidden.
            toggleVisibility(hasInstruction, mInstructionsLabeledSection)

            // Started and Ended Dates
            val startDate = medication.startOn
            val endDate = medication.endOn
            val hasStartDate = !TextUtils.isEmpty(startDate)
            val hasEndDate = !TextUtils.isEmpty(endDate)
            // Zero means no string resource. It is only passed on when the matching date exists,
            // because the branches below check the has-flags.
            var startDateTextResId = 0
            if (hasStartDate) {
                // "Started on xxx" for a past date, "Start on xxx" otherwise
                val dateTime = DateUtils.parseServerDateToDateTime(startDate)
                // isPastDay picks the wording. A start date in the past gives "started_on"; today
                // or later gives "start_on".
                startDateTextResId = if (isPastDay(dateTime)) {
                    R.string.module_medication_viewer_detail_med_info_started_on
                } else {
                    R.string.module_medication_viewer_detail_med_info_start_on
                }
            }
            var endDateTextResId = 0
            if (hasEndDate) {
                // "Ended on xxx" for a past date, "End on xxx" otherwise
                val dateTime = DateUtils.parseServerDateToDateTime(endDate)
                endDateTextResId = if (isPastDay(dateTime)) {
                    R.string.module_medication_viewer_detail_med_info_ended_on
                } else {
                    R.string.module_medication_viewer_detail_med_info_end_on
                }
            }

            // Example: a past start and a future end use both results, "started_on" and "end_on",
            // inside the started_ended_on template. A lone date uses just its own formatted text,
            // and no dates gives null with the view hidden.
            val dateText: String?
            if (hasStartDate && hasEndDate) {
                dateText = getString(R.string.module_medication_viewer_detail_med_info_started_ended_on,
                        formatDate(startDateTextResId, startDate),
                        formatDate(endDateTextResId, endDate))
            } else if (hasStartDate) {
                dateText = formatDate(startDateTextResId, startDate)
            } else if (hasEndDate) {
                dateText = formatDate(endDateTextResId, endDate)
            } else {
                dateText = null
            }
            // Display dates
            mStartedEndedOn.text = dateText
            toggleVisibility(hasStartDate || hasEndDate, mStartedEndedOn)

            // Created on
            val createdOn = createdOnText
            // createdOnText and editedOnText come from the base class; each view is hidden when
            // its text is empty.
            mCreatedOn.text = createdOn
            toggleVisibility(!TextUtils.isEmpty(createdOn), mCreatedOn)

            // Edited on
            val editedOn = editedOnText
            mEditedOn.text = editedOn
            toggleVisibility(!TextUtils.isEmpty(editedOn), mEditedOn)

            // Personal notes
            val hasRemarks = !TextUtils.isEmpty(medication.remarks)
            if (hasRemarks) {
                // Old text is not cleared when remarks are empty; the view is only hidden and the
                // empty state shown in its place.
                mPersonalNotes.text = medication.remarks
            }
            toggleVisibility(hasRemarks, mPersonalNotes)
            toggleVisibility(!hasRemarks, mPersonalNotesEmptyState)
            if (!hasRemarks) {
                // The section, the empty-state view and mPaddingRect are handed to
                // PaddingTouchDelegate only when there are no remarks, that is, only when the
                // tappable empty state is visible.
                PaddingTouchDelegate.setupDelegate(mPersonalNotesSection, mPersonalNotesEmptyState, mPaddingRect!!)
            }

            // What it's for
            val hasPurpose = !TextUtils.isEmpty(medication.purpose)
            if (hasPurpose) {
                mWhatItsFor.text = medication.purpose
            }
            toggleVisibility(hasPurpose, mWhatItsFor)
            toggleVisibility(!hasPurpose, mWhatItsForEmptyState)
            if (!hasPurpose) {
                // Same empty-state setup as personal notes, for the purpose section.
                PaddingTouchDelegate.setupDelegate(mWhatItsForSection, mWhatItsForEmptyState, mPaddingRect!!)
            }

            // Footnote
            val hasFootnoteHtml = !TextUtils.isEmpty(medication.mFootnoteHtml)
            // The footnote is hidden when its HTML is empty; the rendering below only runs when
            // there is HTML.
            toggleVisibility(hasFootnoteHtml, mFootnote)
            if (hasFootnoteHtml) {
                // The HTML is parsed with the transparent placeholder for images, then passed
                // through SpanUtils.urlSafeLinkify. Links are made clickable with
                // LinkMovementMethod, and setSafeHtmlText gets both the raw HTML and the built
                // spans.
                @Suppress("DEPRECATION")
                val spanned = SpanUtils.urlSafeLinkify(HtmlExt.fromHtml(requireActivity(), mFootnote,
                        medication.mFootnoteHtml, mHtmlImagesPlaceHolder!!), 4)
                mFootnote.linksClickable = true
                mFootnote.movementMethod = LinkMovementMethod.getInstance()
                setSafeHtmlText(mFootnote, medication.mFootnoteHtml, spanned)
            }

            // History section
            val hasHistorySection = !medication.isActive && !TextUtils.isEmpty(medication.startOn)
            if (hasHistorySection) {
                // history date (only started on)
                mHistoryStartedOn.text = formatDate(
                        R.string.module_medication_viewer_detail_med_info_history_started_on, medication.startOn)
            }
            toggleVisibility(hasHistorySection, mHistorySection)

            // Med schedule and global reminder sections
            toggleVisibility(medication.isActive && medication.mShowMedReminders,
                    mMedScheduleSection, mGlobalReminderSection)

            // Inactivation Reason
            val hasInactivationReason = (!medication.isActive && !TextUtils.isEmpty(
                    medication.inactivationReason))
            if (hasInactivationReason) {
                mInactivationReason.text = medication.inactivationReason
            }
            toggleVisibility(hasInactivationReason, mInactivationReasonSection)


            // Allergic / Ineffective
            val isAllergic = medication.isAllergic
            val isEffective = medication.isEffective
            toggleVisibility(isAllergic, mAllergic)
            toggleVisibility(!isEffective, mIneffective)
            // The wrapper section shows if either flag applies. Example: allergic and effective
            // shows only mAllergic inside the section.
            toggleVisibility(isAllergic || !isEffective, mAllergicOrIneffectiveSection)
        }
    }

    private fun setupReminderFragment() {
        // findFragmentByTag finds a child that already exists, for example after the fragment is
        // recreated, so a second copy is not added. commit() only schedules the add, so the new
        // child may not be attached yet when this returns.
        val fragmentManager = childFragmentManager
        mMedicationRemindersEditFragment = fragmentManager
                .findFragmentByTag(MedicationRemindersEditFragment.TAG) as MedicationRemindersEditFragment?
        if (mMedicationRemindersEditFragment == null) {
            mMedicationRemindersEditFragment = MedicationRemindersEditFragment.newInstance(getUri())
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fragment_anchor, mMedicationRemindersEditFragment!!, MedicationRemindersEditFragment.TAG)
            transaction.commit()
        }

    }

    // #############################################################################################
    // BaseViewerTabFragment

    @Throws(Exception::class)
    override fun resolveContent(): Boolean {
        val medication = mViewerTabCallbacks.medication
        var updated = false
        if (medication != null) {
            mMedicationRemindersEditFragment?.let {
                // The fragment's result is assigned and not ORed, so it must be taken before the
                // global presenter's result is combined in.
                updated = it.resolveRemindersModifications(medication, true)
            }
            mGlobalReminderPresenter?.let {
                val globalReminderUpdated =
                    it.resolveRemindersModifications(false, true)
                updated = updated or globalReminderUpdated
            }
            if (updated) {
                // The medication is saved only when consolidateConflictingReminders returns true.
                // In that case the refill-reminders link is flagged as changed and the medication
                // is written through the syncable DAO.
                val consolidationResult = medication.reminders.consolidateConflictingReminders()
                if (consolidationResult) {
                    medication.setRefillRemindersLinkChanged(true)
                    val parent = Content.get().getSyncableDao(Medication::class.java, false)
                    parent.createOrUpdate(medication)
                }
            }
        }
        // Exceptions from the editors or the DAO are not caught here; @Throws passes them to the
        // caller.
        return updated
    }

    override fun contentHasChanged(): Boolean {
        // When the reminders fragment is missing, its part counts as unchanged and a bug report is
        // filed instead.
        var changed = false
        if (mMedicationRemindersEditFragment != null) {
            changed = mMedicationRemindersEditFragment!!.isChanged
        } else {
            CareDroidBugReport.report(Exception("MedicationViewerTabMedInfo.contentHasChanged() could not be performed " +
                    "mMedicationRemindersEditFragment=$mMedicationRemindersEditFragment"))
        }

        mGlobalReminderViewDelegate?.let {
            mGlobalReminderPresenter?.let {
                // The delegate's updateDataFromView is called before the presenter is asked, so
                // the comparison runs after the view's values have been handed over.
                mGlobalReminderViewDelegate?.updateDataFromView()
                changed = changed or mGlobalReminderPresenter.hasContentChanged()
            }
        } ?:run {
            CareDroidBugReport.report(Exception("MedicationViewerTabMedInfo.contentHasChanged() could not be performed " +
                    "mGlobalReminderViewDelegate=$mGlobalReminderViewDelegate" +
                    "mGlobalReminderPresenter=$mGlobalReminderPresenter"))
        }

        return changed
    }

    override fun getMedication(): Medication? {
        return mViewerTabCallbacks.medication
    }

    /**
     * Reloads both reminder editors first, then re-renders the static fields from the current
     * medication.
     */
    override fun refreshView() {
        reloadContent()
        setupMedInfoFields()
    }

    override fun reloadContent() {
        if (mMedicationRemindersEditFragment != null) {
            mMedicationRemindersEditFragment!!.reload()
        }
        // The presenter is refreshed only when a medication is available.
        if(mGlobalReminderPresenter != null && medication != null) {
            mGlobalReminderPresenter.refreshData(medication!!)
        }
    }

    /**
     * The delegate is null until onViewCreated, so callers can receive null before then.
     */
    override fun viewDelegateProvider(): BaseViewDelegate? {
        return mGlobalReminderViewDelegate
    }

    override fun getAnalyticsName(): String {
        return "Med info"
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_medication_viewer_tab_med_info

    // #############################################################################################
    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates the objects that setupMedInfoFields later dereferences with !!, so that method
        // must not run before onCreate.
        val padding = resources.getDimensionPixelSize(R.dimen.default_padding_normal)
        mPaddingRect = Rect(padding, padding, padding, padding)
        mHtmlImagesPlaceHolder = ColorDrawable(Color.TRANSPARENT)
        val providerFunction: () -> GlobalReminderPresenter = {
            GlobalReminderPresenter("Med details")
        }
        // The presenter is obtained through JavaPresenterProviderExt, with a lambda that builds it
        // tagged "Med details" when needed.
        mGlobalReminderPresenter = JavaPresenterProviderExt.provide(this, providerFunction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // The bound views are read only after super.onCreateView; the child fragment is added here
        // because its container, fragment_anchor, is in this layout.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setupReminderFragment()
        mScrollRoot.isNestedScrollingEnabled = true
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)

        // The delegate takes viewLifecycleOwner, so it is tied to the view's lifecycle and is
        // rebuilt and rebound each time the view is created.
        mGlobalReminderViewDelegate = GlobalReminderViewDelegate(viewLifecycleOwner, mGlobalReminderSection)
        mGlobalReminderPresenter.bind(mGlobalReminderViewDelegate!!)
    }

    // #############################################################################################
    // Callbacks


    @OnClick(R.id.module_medication_viewer_tab_order_refill_btn)
    fun onRefillClickAsked() {
        // Does nothing without both a medication and a person. An inactive medication shows an
        // info toast, and an active one runs the details button's action URL, if it has a button.
        val medication = mViewerTabCallbacks.medication
        val person = mViewerTabCallbacks.person
        if (medication != null && person != null) {
            if (!medication.isActive) {
                CareDroidToast.showText(activity, R.string.module_medication_edit_not_able_to_refill, CareDroidToast.Style.INFO)
            } else {
                val detailsButton = medication.detailsButton
                detailsButton?.let {
                    handleActionCiUri(person, medication, detailsButton.mActionUrl)
                }
            }
        }
    }

    /**
     * Maps the tapped empty-state view to the edit screen section to scroll to: "remarks" or
     * "purpose". Any other id gives null.
     */
    @OnClick(R.id.module_medication_viewer_tab_personal_notes_empty, R.id.module_medication_viewer_tab_what_its_for_empty)
    fun onTapToEditClicked(view: View) {
        val section: String?
        when (view.id) {
            R.id.module_medication_viewer_tab_personal_notes_empty -> section = "remarks"
            R.id.module_medication_viewer_tab_what_its_for_empty -> section = "purpose"
            else -> section = null
        }
        // The edit argument is stored before editAsked is called, so it is ready when the edit
        // screen is opened.
        setEditArgument(EditArgument(MedicationEditFragment.KEY_PARAMETERS,
                MedicationEditFragment.Parameters.Builder.newBuilder()
                        .withScrollTo(section)
                        .build()))
        mViewerTabCallbacks.editAsked()
    }

    // #############################################################################################
    // Factory

    companion object {

        /**
         * The class's canonical name, used as the tag.
         */
        @JvmField
        val TAG = MedicationViewerTabMedInfo::class.java.canonicalName

        /**
         * Builds the tab through BaseFragment.setupInstance with the medication URI; getUri()
         * later reads the same URI for the reminders fragment and the module actions.
         */
        @JvmStatic
        fun newInstance(medicationUri: Uri): MedicationViewerTabMedInfo {
            return BaseFragment.setupInstance(MedicationViewerTabMedInfo(), medicationUri)
        }
    }
}
