/*
 * Shows a medication's refill details in one tab: a refill button, the prescribing pharmacy,
 * refill status, refill reminders, refill history, an HTML footnote and the created and edited
 * dates. refreshView reads the current Medication from mViewerTabCallbacks and fills each section,
 * and a section's root view is shown only when at least one of its fields has text. A child
 * MedicationRefillRemindersEditFragment is found or added in onCreateView, and contentHasChanged,
 * resolveContent and reloadContent all go through it. onCreate must run before refreshView because
 * it builds the span, placeholder and listener that refreshView uses, and onCreateView must run
 * before reloadContent, which does not check the child for null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.evvinex.caredroid.careapp.utils.SpanUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.BaseActionButton;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRefillRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import org.joda.time.LocalDate;

public class MedicationViewerTabRefillInfo extends BaseMedicationViewerTab implements
        MedicationRefillRemindersEditFragment.Callbacks {

    public static final String TAG = MedicationViewerTabRefillInfo.class.getCanonicalName();

    @BindView(R.id.module_medication_viewer_tab_refill_scroll_root)
    public NestedScrollView mScrollRoot;

    /**
     * Created with the fragment but bound to mScrollRoot only in onCreateView;
     * getScrollableContainer returns this same instance.
     */
    public final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    @BindView(R.id.module_medication_viewer_tab_refill_refill_medication)
    public TextView mRefillMedication;

    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_root)
    public View mMedRefillRoot;

    @BindView(R.id.module_medication_viewer_tab_refill_auto_refill_status)
    public TextView mAutoRefillStatus;

    @BindView(R.id.module_medication_viewer_tab_refill_filled_by)
    public TextView mFilledBy;

    @BindView(R.id.module_medication_viewer_tab_refill_call_your_pharmacist)
    public TextView mCallYourPharmacist;

    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_phone)
    public SpannableTextView mPharmacyPhone;

    /**
     * Built in onCreate and passed to spannify for the non-pharmacy phone text, so a tap on the
     * clickable number span dials the pharmacy through onCallPharmacy.
     */
    public SpannableTextView.ClickifyListener mPharmacyPhoneListener;

    @BindView(R.id.module_medication_viewer_tab_refill_last_filled_text)
    public TextView mLastFilledText;

    @BindView(R.id.module_medication_viewer_tab_refill_expires_on)
    public TextView mExpiresOn;

    @BindView(R.id.module_medication_viewer_tab_refill_last_ordered_on_text)
    public TextView mLastOrderedOnText;

    @BindView(R.id.module_medication_viewer_tab_refill_created_on)
    public TextView mCreatedOn;

    @BindView(R.id.module_medication_viewer_tab_refill_edited_on)
    public TextView mEditedOn;

    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_root)
    public View mPharmacyRoot;

    @BindView(R.id.module_medication_viewer_tab_refill_prescribed_by)
    public TextView mPrescribedBy;

    @BindView(R.id.module_medication_viewer_tab_refill_rx_and_quantity)
    public TextView mRxAndQuantity;

    @BindView(R.id.module_medication_viewer_tab_refill_refill_initiated_at)
    public TextView mRefillInitiatedAt;

    @BindView(R.id.module_medication_viewer_tab_refill_prescription_written_on)
    public TextView mPrescriptionWrittenOn;

    @BindView(R.id.module_medication_viewer_tab_refill_history_root)
    public View mHistoryRoot;

    @BindView(R.id.module_medication_viewer_tab_refill_refill_reminder_root)
    public LinearLayout mRefillReminderRoot;

    @BindView(R.id.module_medication_viewer_tab_refill_footnote)
    public TextView mFootnote;

    /**
     * Child fragment that edits refill reminders; set in onCreateView, either restored by tag or
     * newly added.
     */
    public MedicationRefillRemindersEditFragment mMedicationRefillRemindersEditFragment;

    /**
     * One span instance, made in onCreate from the inherited mColorReport, reused on every refresh
     * to colour the whole expired-on text.
     */
    public ForegroundColorSpan mForegroundColorReportSpan;

    /**
     * Transparent drawable given to HtmlExt.fromHtml as the placeholder for images in the footnote
     * HTML.
     */
    public Drawable mHtmlImagesPlaceHolder;

    private boolean handleSpannableTextField(@NonNull SpannableTextView spannableTextView, @Nullable CharSequence text,
            @ColorInt int textColor, boolean isTextClickable,
            @NonNull SpannableTextView.ClickifyListener clickifyListener, @NonNull String... clickifyTexts) {
        // Spannify runs only when the text was set and shown, so a hidden view is left unspanned.
        boolean hasText = handleTextField(spannableTextView, text);
        if (hasText) {
            spannableTextView.spannify(textColor, isTextClickable, clickifyListener, clickifyTexts);
        }
        return hasText;
    }

    /**
     * Shows the view with the text when it is non-empty; for null or "" it sets GONE without
     * clearing the old text. The returned flag is what each section ORs together to decide whether
     * its root view is visible.
     */
    private boolean handleTextField(@NonNull TextView textView, @Nullable CharSequence text) {
        boolean hasText;
        if (!TextUtils.isEmpty(text)){
            hasText = true;
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            hasText = false;
            textView.setVisibility(View.GONE);
        }
        return hasText;
    }

    /***********************************************************************************************
     *
     * FACTORY METHOD
     *
     **********************************************************************************************/

    @NonNull
    public static MedicationViewerTabRefillInfo newInstance (Uri uri) {
        // The uri is stored in the fragment arguments, which Android keeps when it recreates the
        // fragment, instead of in a constructor argument.
        MedicationViewerTabRefillInfo fragment = new MedicationViewerTabRefillInfo();
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /***********************************************************************************************
     *
     * GENERAL
     *
     **********************************************************************************************/

    @Override
    public String getAnalyticsName() {
        // Fixed name for this tab as reported to analytics.
        return "Refill Info";
    }

    /***********************************************************************************************
     *
     * FRAGMENT LIFECYCLE
     *
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on mColorReport having been set by super.onCreate, so this must stay after that
        // call.
        mForegroundColorReportSpan = new ForegroundColorSpan(mColorReport);

        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);

        // Any clickable span in the phone text triggers the same call action, whatever spanId or
        // spanText is passed.
        mPharmacyPhoneListener = new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View view, int spanId, String spanText) {
                onCallPharmacy();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Nested scrolling is enabled so the scroll view can cooperate with an enclosing scrolling
        // parent, and the container is pointed at this view before anything asks for it.
        mScrollRoot.setNestedScrollingEnabled(true);
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot);


        // Create medication refill reminders edit fragment
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Looking up by tag first means a child restored after recreation is reused instead of
        // being added a second time into the same container.
        mMedicationRefillRemindersEditFragment = (MedicationRefillRemindersEditFragment) fragmentManager.findFragmentByTag(MedicationRefillRemindersEditFragment.TAG);
        if (mMedicationRefillRemindersEditFragment == null) {
            // The child gets the same Uri as this tab, so both work on the same medication.
            mMedicationRefillRemindersEditFragment = MedicationRefillRemindersEditFragment.newInstance(getUri());
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(R.id.module_medication_viewer_tab_refill_med_refill_reminder_container, mMedicationRefillRemindersEditFragment, MedicationRefillRemindersEditFragment.TAG);
            BaseActivity.commitNowSafely(getBaseActivity(), transaction);
        }


        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_viewer_tab_refill_info;
    }

    @Override
    public void refreshView() {
        // With no medication nothing is updated, so the views keep whatever the previous refresh
        // put in them.
        Medication medication = mViewerTabCallbacks.getMedication();
        if (medication != null) {

            // REQUEST REFILL
            final boolean isRefillButtonVisible = medication.showDetailsButton() && medication.isActive() && medication.isLockedByPharmacy();
            ViewUtils.toggleVisibility(isRefillButtonVisible, mRefillMedication);
            BaseActionButton refillButton = medication.getDetailsButton();
            if (refillButton != null){
                mRefillMedication.setText(refillButton.mLabel);
            }

            // PHARMACY
            // - Prescribed by
            // - Rx: ###### and Quantity: # Tablets
            // - Prescription written on 1/17/17
            // - Expires 1/17/18
            final boolean isLockedByPharmacy = medication.isLockedByPharmacy();
            CharSequence prescribedBy = null;
            CharSequence rxAndQuantity = null;
            CharSequence writtenOnText = null;
            CharSequence expiresOnText = null;
            final String prescribedByName = medication.getPrescribedBy();
            final String prescriptionNumber = medication.getPrescriptionNumber();
            final String prescribedOn = medication.getPrescribedOn();
            final String expiresOn = medication.getDrugExpiresOn();
            final String quantityPrescribed = medication.getQuantity();
            // Rx and quantity choose one of three strings: for example Rx "123" with quantity "30"
            // uses the combined format, Rx "123" alone uses rx_only, and with neither
            // rxAndQuantity stays null, so its view is hidden.
            boolean hasRx = !TextUtils.isEmpty(prescriptionNumber);
            boolean hasQuantity = !TextUtils.isEmpty(quantityPrescribed);
            if (!TextUtils.isEmpty(prescribedByName)){
                prescribedBy = getString(R.string.module_medication_viewer_tab_refill_pharmacy_prescribed_by, prescribedByName);
            }
            if (hasRx && hasQuantity) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity, prescriptionNumber, quantityPrescribed);
            } else if (hasRx) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_only, prescriptionNumber);
            } else if (hasQuantity) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_quantity_only, quantityPrescribed);
            }
            if (!TextUtils.isEmpty(prescribedOn)) {
                writtenOnText = formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_prescription_written_on, prescribedOn);
            }
            if (!TextUtils.isEmpty(expiresOn)) {
                if (medication.isExpired()){
                    // The warning icon is set only when there is an expiry date; when expiresOn is
                    // empty the icon is left as it was and the view is hidden below.
                    mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(mWarningDrawable, null, null, null);
                    Spannable sb = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expired_on, expiresOn));
                    // The report colour span covers the whole formatted expired-on string, from 0
                    // to its length.
                    sb.setSpan(mForegroundColorReportSpan, 0, sb.length(), 0);
                    expiresOnText = sb;
                } else {
                    mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    expiresOnText = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expires_on, expiresOn));
                }
            }
            // The non-short-circuit | makes every handleTextField call run; with || a first true
            // result would skip the rest and leave later views showing stale text or visibility.
            boolean hasPharmacyContent = handleTextField(mPrescribedBy, prescribedBy) |
                    handleTextField(mRxAndQuantity, rxAndQuantity) |
                    handleTextField(mPrescriptionWrittenOn, writtenOnText) |
                    handleTextField(mExpiresOn, expiresOnText);
            ViewUtils.toggleVisibility(hasPharmacyContent, mPharmacyRoot);


            // MED REFILL
            // - Filled by
            // - Call your pharmacist
            // - Auto-refill status
            // - Refill initiated at
            CharSequence medRefillPharmacyContent = null;
            CharSequence callPharmacist = null;
            CharSequence pharmacyPhone = null;
            CharSequence refillRequestInitiationText = null;
            CharSequence autoRefillText = null;
            final String refillPharmacyName = medication.getFilledBy();
            final String refillPharmacyPhone = medication.getFilledByPhone();
            final String refillInitiatedAt = medication.getRefillInitiatedAt();
            if (!TextUtils.isEmpty(refillPharmacyName)) {
                medRefillPharmacyContent = getString(R.string.module_medication_viewer_tab_refill_med_refill_filled_by, refillPharmacyName);
            }
            if (!TextUtils.isEmpty(refillPharmacyPhone)) {
                // A pharmacy-locked medication shows the call-your-pharmacist text, which is
                // clickable as a whole through @OnClick; otherwise the number goes into
                // mPharmacyPhone, where only the number itself is made clickable.
                if (isLockedByPharmacy) {
                    callPharmacist = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_cz_pharm, refillPharmacyPhone);
                } else {
                    pharmacyPhone = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_non_cz_pharm, refillPharmacyPhone);
                }
            }
            if (!TextUtils.isEmpty(refillInitiatedAt)){
                // The timestamp string is parsed to a date time, converted to epoch millis and
                // rendered as a relative time by DateUtils.getTimeAgo.
                refillRequestInitiationText = getString(R.string.module_medication_viewer_tab_refill_initiated_at, DateUtils.getTimeAgo(getResources(), DateUtils.getDateTimeFromTimestamp(refillInitiatedAt).getMillis(), true, 15));
            }
            final Boolean autoRefill = medication.mAutoRefill;
            // A null mAutoRefill means no auto-refill status line, even for a pharmacy-locked
            // medication.
            if (medication.isLockedByPharmacy() && (autoRefill != null)) {
                final String autoRefillStatus;
                if (autoRefill) {
                    autoRefillStatus = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.ON));
                } else {
                    autoRefillStatus = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.OFF));
                }
                // The bold span starts at the fixed offset 13 and runs to the end, so the
                // formatted autorefill string must be at least 13 characters long or setSpan
                // throws.
                autoRefillText = new SpannableString(autoRefillStatus);
                ((Spannable)autoRefillText).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 13, autoRefillText.length(), 0);
            }


            // MED REMINDERS
            boolean isMedReminderVisible = medication.isActive() && medication.mShowRefillReminder;
            // The child is refreshed only while its container is shown; a hidden reminder section
            // keeps its old child state.
            if (isMedReminderVisible) {
                mMedicationRefillRemindersEditFragment.refreshView();
            }
            ViewUtils.toggleVisibility(isMedReminderVisible, mRefillReminderRoot);


            // The reminder section counts as content on its own, so the med refill root stays
            // visible for reminders even when every text field is empty; refillPharmacyPhone is
            // passed as the substring to make clickable.
            boolean hasMedRefillContent = handleTextField(mFilledBy, medRefillPharmacyContent) |
                    handleTextField(mCallYourPharmacist, callPharmacist) |
                    handleSpannableTextField(mPharmacyPhone, pharmacyPhone, mColorAccent, true, mPharmacyPhoneListener, refillPharmacyPhone) |
                    handleTextField(mAutoRefillStatus, autoRefillText) |
                    handleTextField(mRefillInitiatedAt, refillRequestInitiationText) |
                    isMedReminderVisible;
            ViewUtils.toggleVisibility(hasMedRefillContent, mMedRefillRoot);


            // HISTORY
            // - Last filled on...
            // - Last ordered on...
            CharSequence lastFilledText = null;
            CharSequence historyText = null;
            final String lastFilledOn = medication.getLastFilledOn();
            final String refillsExpireOn = medication.getRefillsExpireOn();
            final String refillsOrderedOn = medication.getRefillsOrderedOn();
            String refillsRemaining = medication.getRefillsRemaining();

            // A value that parses as an int is turned into a plural string, for example "2"
            // becomes the quantity string for 2. Any other text, such as "unlimited", stays raw
            // and is used as is.
            if (!TextUtils.isEmpty(refillsRemaining)){
                boolean isNumber = false;
                try {
                    Integer.parseInt(refillsRemaining);
                    isNumber = true;
                } catch (NumberFormatException exception) {
                    // Not a number, the raw text is shown as is
                }

                if (isNumber){
                    // The value is parsed a second time here because the first parse only tested
                    // whether it was a number.
                    refillsRemaining = getResources().getQuantityString(R.plurals.module_medication_viewer_tab_refill_history_refills_remaining,Integer.parseInt(refillsRemaining),refillsRemaining);
                }
            }

            boolean hasLastFilledOn = !TextUtils.isEmpty(lastFilledOn);
            boolean hasRefillsRemaining = !TextUtils.isEmpty(refillsRemaining);
            boolean hasRefillsExpiredDate = !TextUtils.isEmpty(refillsExpireOn);
            boolean hasRefillsOrderedDate = !TextUtils.isEmpty(refillsOrderedOn);

            // The history line picks the richest format available: last filled, remaining and
            // expiry; then remaining and expiry; then last filled and expiry; then expiry alone.
            // Without an expiry date there is no line at all, even if last filled or remaining is
            // set.
            if (hasLastFilledOn && hasRefillsRemaining && hasRefillsExpiredDate) {
                // Dates are parsed with Joda's LocalDate string constructor, so a value that is
                // not ISO-formatted throws IllegalArgumentException out of refreshView.
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_refills_remaining_until_text,
                        new LocalDate(lastFilledOn).toString(DateUtils.MM_DD_YY),
                        refillsRemaining,
                        new LocalDate(refillsExpireOn).toString(DateUtils.MM_DD_YY));
            } else if (hasRefillsRemaining && hasRefillsExpiredDate) {
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_refills_remaining_until_text,
                        refillsRemaining,
                        new LocalDate(refillsExpireOn).toString(DateUtils.MM_DD_YY));
            } else if (hasLastFilledOn && hasRefillsExpiredDate) {
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_expires_on_text,
                        new LocalDate(lastFilledOn).toString(DateUtils.MM_DD_YY),
                        new LocalDate(refillsExpireOn).toString(DateUtils.MM_DD_YY));
            } else if (hasRefillsExpiredDate) {
                lastFilledText = formatDate(R.string.module_medication_viewer_tab_refill_history_expires_on_text, refillsExpireOn);
            }
            if (hasRefillsOrderedDate) {
                historyText = formatDate(R.string.module_medication_viewer_tab_refill_history_last_ordered_on_text, refillsOrderedOn);
            }

            // Non-short-circuit | again, so both history views are always updated before the
            // root's visibility is decided.
            boolean hasHistoryContent = handleTextField(mLastFilledText, lastFilledText) |
                    handleTextField(mLastOrderedOnText, historyText);
            ViewUtils.toggleVisibility(hasHistoryContent, mHistoryRoot);


            // FOOTNOTE
            final String htmlFootnote = medication.mFootnoteHtml;
            // Footnote HTML is rendered with the transparent image placeholder, phone numbers are
            // linkified, and LinkMovementMethod lets the links react to taps; visibility is set
            // before the text.
            boolean isFootnoteVisible = !TextUtils.isEmpty(htmlFootnote);
            ViewUtils.toggleVisibility(isFootnoteVisible, mFootnote);
            if (isFootnoteVisible) {
                Spannable spannable = SpanUtils.urlSafeLinkify(HtmlExt.fromHtml(getActivity(), mFootnote, htmlFootnote, mHtmlImagesPlaceHolder), Linkify.PHONE_NUMBERS);
                mFootnote.setLinksClickable(true);
                mFootnote.setMovementMethod(LinkMovementMethod.getInstance());
                ViewUtils.setSafeHtmlText(mFootnote, htmlFootnote, spannable);
            }


            // AUDIT TRAILS
            // - Created on...
            // - Last edited on...
            final String createdDate = getCreatedOnText();
            mCreatedOn.setText(createdDate);
            boolean isCreatedOnDateVisible = !TextUtils.isEmpty(createdDate);
            ViewUtils.toggleVisibility(isCreatedOnDateVisible, mCreatedOn);

            final String editedDate = getEditedOnText();
            mEditedOn.setText(editedDate);
            boolean isEditedOnDateVisible = !TextUtils.isEmpty(editedDate);
            ViewUtils.toggleVisibility(isEditedOnDateVisible, mEditedOn);
        }
    }

    @Override
    public boolean contentHasChanged() {
        // Without the child there is nothing to compare, so the problem is reported and false is
        // returned, which means no changes.
        boolean isContentModified = false;
        if (mMedicationRefillRemindersEditFragment != null){
            isContentModified = mMedicationRefillRemindersEditFragment.isChanged();
        } else {
            CareDroidBugReport.report("Serious issue while trying to start persisting med refill reminders changes in the DB", new Exception("Serious issue while trying to start persisting med refill reminders changes in the DB"));
        }
        return isContentModified;
    }
    @Override
    public boolean resolveContent() throws Exception {
        // Returns false when the medication or the child is missing; otherwise the child decides,
        // and any exception it throws reaches the caller.
        boolean isContentResolved = false;
        Medication medication =  mViewerTabCallbacks.getMedication();
        if ((medication != null) && (mMedicationRefillRemindersEditFragment != null)) {
            isContentResolved = mMedicationRefillRemindersEditFragment.resolveRefillReminderModification(medication);
        }
        return isContentResolved;
    }

    @Override
    public void reloadContent() {
        // No null check here, unlike contentHasChanged, so this must not be called before
        // onCreateView has set the child.
        mMedicationRefillRemindersEditFragment.refreshView();
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    /***********************************************************************************************
     *
     * CALLBACKS
     *
     **********************************************************************************************/

    @OnClick(R.id.module_medication_viewer_tab_refill_refill_medication)
    public void onRefillClickAsked() {
        // An inactive medication gets an info toast instead of an action; an active one with no
        // details button does nothing.
        Medication medication =  mViewerTabCallbacks.getMedication();
        if (medication != null) {
            if (medication.isActive()) {
                BaseActionButton actionButton = medication.getDetailsButton();
                if (actionButton != null) {
                    // The action URI combines the button's action URL, this tab's person Uri, the
                    // "medications" source and the medication's local id, and the host handles it
                    // through mCallback.
                    Uri moduleUri = ModuleUri.performActionCiUri(actionButton.mActionUrl).forPerson(getUri()).from("medications")
                            .withId(medication.getLocalId()).build();
                    mCallback.onModuleActionAsked(moduleUri);

                }
            } else {
                CareDroidToast.showText(getActivity(), R.string.module_medication_edit_not_able_to_refill, CareDroidToast.Style.INFO);
            }
        }
    }

    @OnClick(R.id.module_medication_viewer_tab_refill_call_your_pharmacist)
    public void onCallPharmacy() {
        // The analytics event is tracked before the null checks, so every click is counted even
        // when no number can be dialled.
        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                        .featureUsed("Contact pharmacist")
                        .action("Clicked")
                        .customProperty("Source", "Med details")
                        .build());

        Medication medication =  getMedication();
        if (medication != null) {
            String phoneNumber = medication.getFilledByPhone();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Dials the filled-by phone read from the medication at click time, not the number
                // displayed at the last refresh.
                startActivity(IntentUtils.createDialerIntent(phoneNumber));
            }
        }
    }

    @Override
    public Medication getMedication () {
        // Always reads the callbacks' current medication, so the result can be null if the host
        // has none.
        return mViewerTabCallbacks.getMedication();
    }



}
