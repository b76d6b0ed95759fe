/*
 * Runs an onboarding card that tracks whether the selected person has done a medication scan and
 * an insurance card scan, and detaches itself once both are done. reloadOnboardingCompletion runs
 * the completion loader through the content editor. It runs when the segment people load, when
 * contacts or dossiers change, when a relevant sync succeeds, and on scan session transfers. The
 * loader's success event then recolors the two step icons and attaches or detaches the card. Taps
 * on the three rows ask the module callback for medication add or scan, the insurance module, or a
 * pharmacy offer flow.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class GetStartedCard extends CardFragment implements ContentObserver {

    public static final String TAG = GetStartedCard.class.getCanonicalName();

    /**
     * Static, so every instance shares this id; onContentRestored matches completion events
     * against it.
     */
    private static final int ONBOARDING_LOADER_ID = Authorities.createLoaderId(TAG, "card.getstarted.onboarding.loader");
    /**
     * Per-instance ids, so each card registers its own contact and dossier observers and
     * onContentChanged can recognise its own notifications.
     */
    private int mContactLoaderId;
    private int mDossierLoaderId;

    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;

    private Person mSelectedPerson = null;
    private MedicationLocalSettings mSettings;

    @BindView(R.id.get_started_card_meds_scan_root)
    View mMedsScanRoot;
    @BindView(R.id.get_started_card_meds_scan_img)
    RoundImageView mMedsScanImg;
    @BindView(R.id.get_started_card_meds_scan_txt_title)
    SpannableTextView mMedsScanTitle;

    @BindView(R.id.get_started_card_insurance_card_root)
    View mInsuranceCardRoot;
    @BindView(R.id.get_started_card_insurance_card_img)
    RoundImageView mInsuranceCardImg;
    @BindView(R.id.get_started_card_insurance_card_txt_title)
    SpannableTextView mInsuranceCardTitle;

    @BindView(R.id.get_started_card_pharmacy_promote_root)
    View mPharmacyPromoteRoot;

    private CheckMedicationScannerActive mCheckMedicationScannerActive;

    public static GetStartedCard newInstance(Uri intent) {
        return setupInstance(new GetStartedCard(), intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The random UUID key yields new ids on every creation, including after recreation.
        mContactLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mDossierLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());

        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.get());

        // Cast to the medications module's settings; onMedsScanClickAsked tolerates a null value.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public int getCardLayout() {
        return R.layout.get_started_card;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with these ids here and unregistered with the same ids in onDestroyView.
        Content.get().getSyncableDao(Contact.class).registerContentObserver(mContactLoaderId, this);
        Content.get().getSyncableDao(Dossier.class).registerContentObserver(mDossierLoaderId, this);
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        mSelectedPerson = person;
        // Setting the person here is what lets onMedsScanClickAsked act.
        reloadOnboardingCompletion();
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPeoplePostProcessor() {
        // Created on first request and then reused; onMedsScanClickAsked reads this same object to
        // choose between scan and form.
        if (mCheckMedicationScannerActive == null) {
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(getUri());
        }
        return mCheckMedicationScannerActive;
    }

    private void reloadOnboardingCompletion() {
        // While a run with this id is still loading, new requests are skipped, so bursts of sync
        // or content events fold into the run in progress.
        if (!Content.get().edit().isLoading(ONBOARDING_LOADER_ID)) {
            Content.get().edit().perform(ONBOARDING_LOADER_ID, mOnBoardingCompletionLoader);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        final boolean displayPharmacyPromotion = true;
        mPharmacyPromoteRoot.setVisibility(displayPharmacyPromotion ? View.VISIBLE : View.GONE);

        return root;
    }

    //region -- Meds --
    @OnClick
    void onMedsScanClickAsked() {
        // Does nothing until onSegmentPeopleLoaded has set a person.
        if (mSelectedPerson != null) {
            // Opens the manual add form when settings are missing, the camera is unavailable, or
            // the scanner check reports the scanner inactive; otherwise opens the camera scan.
            // Each branch logs which entry was used.
            if (mSettings == null || mSettings.isCameraNotAvailable() || !mCheckMedicationScannerActive.isMedicationsScannerActive()) {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", "Inbox", "Form");
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
            } else {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", "Inbox", "Camera");
                mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
            }
        }
    }
    //endregion

    //region ** Insurances **
    @OnClick
    void onCardsScanClickAsked() {
        // Opens the insurance module's view action for the current person.
        mCallback.onModuleActionAsked(ModuleUri.performActionView().forPerson(getUri()).on("insurance").build());
    }
    //endregion

    //region ** Pharmacy **
    @OnClick
    void onPharmacyPromoteClickAsked() {
        // Builds a make-offer flow URI from fixed source labels and passes it through
        // performActionCiUri for the current person.
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri("self_service", "onboarding", "app_module", "onboarding_tip_card").toString()).forPerson(getUri()).build());
    }
    //endregion

    //region ** Events **
    @Subscribe
    public void onSyncScansSessionStatusChanged(ScansSessionSyncEvent event) {
        // Drops the event without a view, before 100 percent, on failure, or when its local id is
        // not the URI's person; only then is completion reloaded.
        if (!ensureView()) {
            return;
        }
        if (event.mProgress != 100) {
            return;
        }
        if (!CareDroidException.isSuccess(event.mResult)) {
            return;
        }
        if (event.mLocalId != ModuleUri.getPersonId(getUri())) {
            return;
        }
        reloadOnboardingCompletion();
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(MedicationsSyncEvent event) {
        // Same filtering as the scans session handler, for medication syncs.
        if (!ensureView()) {
            return;
        }
        if (event.mProgress != 100) {
            return;
        }
        if (!CareDroidException.isSuccess(event.mResult)) {
            return;
        }
        if (event.mLocalId != ModuleUri.getPersonId(getUri())) {
            return;
        }
        reloadOnboardingCompletion();
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(CardsSyncEvent event) {
        // Same filtering again, for insurance card syncs.
        if (!ensureView()) {
            return;
        }
        if (event.mProgress != 100) {
            return;
        }
        if (!CareDroidException.isSuccess(event.mResult)) {
            return;
        }
        if (event.mLocalId != ModuleUri.getPersonId(getUri())) {
            return;
        }
        reloadOnboardingCompletion();
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        if (!ensureView()) {
            return;
        }
        // Only medication and insurance card scan sessions lead to a reload here.
        if (event.mScanSession.getType() == ScanSession.Type.MEDICATION_SCAN && (event.mState != 2 || event.mState != 4)) {
            reloadOnboardingCompletion();
        }

        if (event.mScanSession.getType() == ScanSession.Type.INSURANCE_CARD_SCAN && (event.mState != 2 || event.mState != 4)) {
            reloadOnboardingCompletion();
        }
    }
    //endregion

    @Override
    public void onDestroyView() {
        // Reads the loader's last results before the view goes away; the completion event is sent
        // only when medication scan, insurance scan and profile are all complete, and again on
        // each view destruction while that holds.
        if (mOnBoardingCompletionLoader.mMedicationScanCompleted && mOnBoardingCompletionLoader.getCardsCompletion().mInsuranceCardScanCompleted && mOnBoardingCompletionLoader.mProfileCompleted) {
            Analytics.getInstance().trackOnboarding("Onboarding Completed", 34500);
        }
        super.onDestroyView();

        Content.get().getSyncableDao(Contact.class).unregisterContentObserver(mContactLoaderId);
        Content.get().getSyncableDao(Dossier.class).unregisterContentObserver(mDossierLoaderId);
    }

    @Override
    public void onContentChanged(long loaderId) {
        // Only the two ids this instance registered cause a reload.
        boolean shouldReload = loaderId == mContactLoaderId || loaderId == mDossierLoaderId;
        if (shouldReload) {
            reloadOnboardingCompletion();
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        if (!ensureView()) {
            return;
        }
        // A null event, a failed run or another loader's event is dropped, so only this card's
        // completion run updates the UI.
        if (event == null || !event.isSuccess() || event.mLoaderId != ONBOARDING_LOADER_ID) {
            return;
        }
        updateMedicationScanState(mOnBoardingCompletionLoader.mMedicationScanCompleted);
        updateInsuranceScanState(mOnBoardingCompletionLoader.getCardsCompletion().mInsuranceCardScanCompleted);
        // Both scans done detaches the card, otherwise it attaches, so the profile flag plays no
        // part in visibility.
        if (mOnBoardingCompletionLoader.mMedicationScanCompleted && mOnBoardingCompletionLoader.getCardsCompletion().mInsuranceCardScanCompleted) {
            detachSelf();
        } else {
            attachSelf();
        }
    }

    private void updateMedicationScanState(boolean state) {
        // When the view is gone or the fragment is not attached, neither the icon nor the
        // analytics event is updated.
        if (getView() == null || !isAttached() || !isAdded()) {
            return;
        }
        mMedsScanImg.toggleColor(state);
        // Tracked each time a successful completion result arrives while the step is done, not
        // only once.
        if(state) {
            Analytics.getInstance().trackOnboarding("Medications Scan Completed", 34500);
        }
    }

    private void updateInsuranceScanState(boolean state) {
        if (getView() == null || !isAttached() || !isAdded()) {
            return;
        }
        mInsuranceCardImg.toggleColor(state);
        if(state) {
            Analytics.getInstance().trackOnboarding("Insurance Cards Scan Completed", 34500);
        }
    }
}
