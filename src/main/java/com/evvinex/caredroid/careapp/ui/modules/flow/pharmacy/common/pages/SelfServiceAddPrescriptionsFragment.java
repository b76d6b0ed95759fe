/*
 * Lets the user enter medication names and dosages, collects them in a list adapter, and stores
 * each one through Content as it is added. restoreState reads a saved MedicationList under
 * KEY_PRESCRIPTIONS, and setupPrescriptions, run from onViewCreated, loads that list into a new
 * adapter. onSaveInstanceState writes the adapter's data back under the same key. Each valid add
 * fills in author, person, client reference id and creation time from the session and from the
 * person given to onCurrentPersonLoaded, stores the medication, and refreshes the flow UI so the
 * next button tracks whether the list is empty. onNextPageAsked moves on only when at least one
 * medication is listed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PrescriptionStaticListAdapter;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class SelfServiceAddPrescriptionsFragment extends BaseSelfServiceFlowPageFragment
    implements AbandonableFlowPage {

    public static final String TAG = SelfServiceAddPrescriptionsFragment.class.getCanonicalName();
    /**
     * Key for the medication list that onSaveInstanceState writes and restoreState reads back.
     */
    public static final String KEY_PRESCRIPTIONS = Authorities.createKeyConst(TAG, "newlyaddedmeds");

    @BindView(R.id.module_self_service_add_prescription_header_icon)
    public ImageView mHeaderIcon;

    @BindView(R.id.module_self_service_add_prescription_header_container)
    public FrameLayout mHeaderContainer;

    @BindView(R.id.module_self_service_add_prescription_title)
    public TextView mTitle;

    @BindView(R.id.module_self_service_add_prescription_name)
    public TextInputAutocompleteEditText mName;

    @BindView(R.id.module_self_service_add_prescription_name_container)
    public TextInputLayoutExt mNameContainer;

    @BindView(R.id.module_self_service_add_prescription_dosage)
    public TextInputEditText mDosage;

    @BindView(R.id.module_self_service_add_prescription_dosage_container)
    public TextInputLayoutExt mDosageContainer;

    @BindView(R.id.module_self_service_add_prescription_list)
    public StaticListView mPrescriptionList;

    @BindView(R.id.module_self_service_add_prescription_container)
    public LinearLayout mContainer;

    @BindView(R.id.module_self_service_add_prescription_scrollview)
    public ScrollView mScrollview;

    @BindView(R.id.module_self_service_add_prescription_list_title)
    public TextView mPrescriptionsTitle;

    @BindView(R.id.module_pharmacy_partner_branding_logo)
    public ImageView mPharmacyPartnerBrandingLogo;

    /**
     * Starts as an empty list so setupPrescriptions has data to give the adapter when there is no
     * saved state; restoreState replaces it.
     */
    public MedicationList mRestoredMedications = new MedicationList();

    /**
     * Set by onCurrentPersonLoaded; saveNewlyCreatedMed copies its id and local id onto every new
     * medication.
     */
    public Person mPerson;

    public PrescriptionStaticListAdapter mPrescriptionAdapter;

    /**
     * Guard so hideHeader removes the header container only once, however many focus changes
     * arrive.
     */
    public boolean mIsHeaderHidden;

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        mRestoredMedications = savedInstanceState.getParcelable(KEY_PRESCRIPTIONS);
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public void onCurrentPersonLoaded(@Nullable Person person) {
        mPerson = person;
    }

    @Override
    public String getAbandonedPageValue() {
        return "page-add-medication";
    }

    @Override
    public String getAnalyticsPageName() {
        return "Add medication";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_self_service_add_prescription;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPrescriptions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's data is wrapped in a new MedicationList so it can be stored as a
        // Parcelable under KEY_PRESCRIPTIONS.
        outState.putParcelable(KEY_PRESCRIPTIONS, new MedicationList(mPrescriptionAdapter.getData()));
    }

    public void setupPrescriptions() {
        // A new adapter is built each time the view is created, and its contents come from
        // mRestoredMedications.
        mPrescriptionAdapter = new PrescriptionStaticListAdapter(requireContext());
        mPrescriptionList.setAdapter(mPrescriptionAdapter);
        mPrescriptionAdapter.setData(mRestoredMedications);
        updatePrescriptionListTitle();
    }

    private void updatePrescriptionListTitle() {
        if (ensureView()) {
            // The list title is shown only when the adapter holds at least one medication, and
            // nothing changes when ensureView returns false.
            ViewUtils.toggleVisibility(!mPrescriptionAdapter.getData().isEmpty(), mPrescriptionsTitle);
        }
    }

    @OnEditorAction(R.id.module_self_service_add_prescription_dosage)
    public boolean onImeDoneClicked(int actionId) {
        // Only the Done action adds the entry. Returning true marks that event as handled; any
        // other action returns false and keeps its default editor handling.
        boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
        if (isDone) {
            onAddPrescriptionClicked();
        }

        return isDone;
    }

    @OnFocusChange({R.id.module_self_service_add_prescription_name, R.id.module_self_service_add_prescription_dosage})
    public void onPrescriptionFieldsFocusChanged() {
        // Runs whenever either field gains or loses focus, because the bound listeners ignore the
        // focus flag.
        hideHeader();
    }

    @OnClick(R.id.module_self_service_add_prescription_btn)
    public void onAddPrescriptionClicked() {
        String name = mNameContainer.getTrimmedText();
        String dosage = mDosageContainer.getTrimmedText();

        // Both trimmed values are needed. If either is missing, the empty fields are logged
        // through trackFormInvalidAction, the user sees a message, and nothing is added.
        if (!StringExt.isAllPresent(name, dosage)) {
            trackFormInvalidAction(getBlankFields(), null);
            showMessage(R.string.module_self_service_add_prescription_unable_to_add_another_prescription);
            return;
        }

        Medication med = Medication.createOrderFlowMed(name, dosage);
        mPrescriptionAdapter.addMedication(med);
        updatePrescriptionListTitle();

        // The fields are cleared so the next entry starts blank, then the keyboard is hidden and
        // focus dropped.
        mDosageContainer.clear();
        mNameContainer.clear();
        CareDroidToast.showText(getContext(), getString(R.string.module_self_service_add_prescription_succesfully_added_med, name), CareDroidToast.Style.INFO, 0);

        ViewUtils.changeKeyboardVisibilityFromWindow(getContext(), mName, false);
        mDosageContainer.clearFocus();

        saveNewlyCreatedMed(med);
        // Re-reads getFlowPageUiConfig, so the first added medication enables the next button.
        refreshFlowPageUi();
    }

    private void saveNewlyCreatedMed(Medication med) {
        med.setAuthorId(SessionController.getInstance().getPersonId());
        med.setPersonId(mPerson.getId());
        med.setPersonLocalId(mPerson.getLocalId());
        med.setClientRefId(UUID.randomUUID().toString());
        med.setCreatedAt(DateUtils.getTimeNowUTCStr());
        med.setActive(true);
        med.setIsNew(true);
        // The loader id is built from TAG and the medication name, so two medications with the
        // same name get the same id.
        Content.get().edit().store(Authorities.createLoaderId(TAG, med.getName()), Medication.class, med);

        Analytics.builder().itemAdded("Medication").source(mOrderFlowCallback.getOrderFlowParameters().getAnalyticsOfferName()).trackEvent();
        Analytics.getInstance().trackMedicationAddedExternal();
    }

    @Override
    public void onNextPageAsked() {
        // A fully typed entry that was not yet added is added first, so it is not lost when moving
        // on.
        if (!mNameContainer.isEmpty() && !mDosageContainer.isEmpty()) {
            onAddPrescriptionClicked();
        }

        // The XOR is true when exactly one field is filled. For example, a name with no dosage
        // clears both fields and drops the partial entry.
        if (mNameContainer.isEmpty() ^ mDosageContainer.isEmpty()) {
            mNameContainer.clear();
            mDosageContainer.clear();
        }

        if (hasPrescriptions()) {
            mFlowInteractionCallback.nextPage();
        } else {
            showMessage(R.string.module_self_service_add_prescription_invalid_field);
        }
    }

    @NonNull
    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Both settings come from hasPrescriptions: an empty list locks the right side and
        // disables the next button.
        return super.getFlowPageUiConfig().toBuilder()
                .lockRight(!hasPrescriptions())
                .nextButtonEnabled(hasPrescriptions())
                .build();
    }

    public boolean hasPrescriptions() {
        // The null check covers calls made before setupPrescriptions has created the adapter.
        return mPrescriptionAdapter != null && !mPrescriptionAdapter.getData().isEmpty();
    }

    private void hideHeader() {
        if (!mIsHeaderHidden) {
            ViewUtils.EditorAnimator.sInstance.removeEditorView(mHeaderContainer, false);
            mIsHeaderHidden = true;
        }
    }

    private void showMessage(@StringRes int message) {
        CareDroidToast.showText(getActivity(), message, CareDroidToast.Style.INFO);
    }

    @NonNull
    private List<String> getBlankFields() {
        // Collects the labels of empty fields for analytics; with both fields empty the result is
        // ["Name", "Dosage"].
        List<String> blankFields = new ArrayList<>();
        if (mNameContainer.isEmpty()) {
            blankFields.add("Name");
        }

        if (mDosageContainer.isEmpty()) {
            blankFields.add("Dosage");
        }

        return blankFields;
    }
}
