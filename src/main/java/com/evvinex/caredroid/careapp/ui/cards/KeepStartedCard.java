package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.squareup.otto.Subscribe;

/**
 * Onboarding card that takes over from {@link GetStartedCard}: once the medication and insurance
 * scans are complete it stays while the onboarding is not, and leads to the profile to finish it.
 */
public class KeepStartedCard extends CardFragment {

    public static final String TAG = KeepStartedCard.class.getCanonicalName();

    private static final int ONBOARDING_LOADER_ID = Authorities.createLoaderId(TAG, "card.keepstarted.onboarding.loader");

    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;

    public static KeepStartedCard newInstance(final Uri uri) {
        return setupInstance(new KeepStartedCard(), uri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.keep_started_card;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        root.findViewById(R.id.keep_started_card_action).setOnClickListener(v -> onContinueClickAsked());
        return root;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        reloadOnboardingCompletion();
    }

    private void reloadOnboardingCompletion() {
        if (!Content.get().edit().isLoading(ONBOARDING_LOADER_ID)) {
            Content.get().edit().perform(ONBOARDING_LOADER_ID, mOnBoardingCompletionLoader);
        }
    }

    void onContinueClickAsked() {
        mCallback.onModuleActionAsked(ModuleUri.performActionView()
                .withParcelableArgument(OnboardingProfileView.KEY_PROFILE_COMPLETION, mOnBoardingCompletionLoader.getProfileCompletion())
                .modal()
                .forPerson(getUri())
                .on("onboarding_profile")
                .build()
        );
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(final MedicationsSyncEvent event) {
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)
                && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadOnboardingCompletion();
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(final CardsSyncEvent event) {
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)
                && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadOnboardingCompletion();
        }
    }

    @Subscribe
    public void onProfileSynced(final ProfilesSyncEvent event) {
        if (ensureView() && event != null && event.mProgress == 100) {
            reloadOnboardingCompletion();
        }
    }

    @Subscribe
    public void onContentRestored(final ContentOperationEvent event) {
        if (!ensureView() || event == null || !event.isSuccess() || event.mLoaderId != ONBOARDING_LOADER_ID) {
            return;
        }
        // Shown where GetStartedCard leaves off: both scans done, onboarding not yet complete.
        final boolean started = mOnBoardingCompletionLoader.mMedicationScanCompleted
                && mOnBoardingCompletionLoader.getCardsCompletion().mInsuranceCardScanCompleted;
        if (started && !mOnBoardingCompletionLoader.isOnboardingComplete()) {
            attachSelf();
        } else {
            detachSelf();
        }
    }
}
