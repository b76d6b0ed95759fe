/*
 * Shows the person's profile completion percentage and six icons marking which profile items are
 * filled in, and removes itself once the profile is fully complete. A single
 * OnBoardingCompletionLoader computes the completion through Content. It reruns when the segment
 * person loads, when contact or dossier data changes, or when a profile sync reaches 100 percent.
 * Its success event drives updateProfileState, which redraws the card and then attaches or
 * detaches it. Tapping an incomplete card opens the onboarding profile screen as a modal.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class ProfileCompletionCard extends CardFragment implements ContentObserver {

    public static final String TAG = ProfileCompletionCard.class.getCanonicalName();

    /**
     * All instances share this fixed id. The isLoading check and the event filter both use it, so
     * overlapping reload requests fold into the run already in progress.
     */
    private static final int PROFILE_COMPLETION_LOADER = Authorities.createLoaderId(TAG, "card.profilecompletion.onboarding.loader");

    //region Views
    @BindView(R.id.profile_completion_card_desc)
    /* package */ SpannableTextView mProfileDesc;

    @BindView(R.id.profile_completion_card_gender_img)
    /* package */ RoundImageView mGender;

    @BindView(R.id.profile_completion_card_fullname_img)
    /* package */ RoundImageView mFullName;

    @BindView(R.id.profile_completion_card_your_address_img)
    /* package */ RoundImageView mYourAddress;

    @BindView(R.id.profile_completion_card_your_date_of_birth_img)
    /* package */ RoundImageView mYourDateOfBirth;

    @BindView(R.id.profile_completion_card_allergies_img)
    /* package */ RoundImageView mAllergies;

    @BindView(R.id.profile_completion_card_conditions_img)
    /* package */ RoundImageView mConditions;
    //endregion

    //region Private members fields
    private int mContactLoaderId;
    /**
     * These ids act as observer keys, not loader runs. Each one is registered with a DAO and
     * compared in onContentChanged to tell which registration fired.
     */
    private int mDossierLoaderId;

    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;
    //endregion

    public static ProfileCompletionCard newInstance(Uri uri) {
        return setupInstance(new ProfileCompletionCard(), uri);
    }

    //region CardFragment methods
    @Override
    public int getCardLayout() {
        return R.layout.profile_completion_card;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
    //endregion

    //region Fragment life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Random UUIDs give each instance its own observer keys instead of a shared constant.
        mContactLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mDossierLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.get());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both registrations are undone in onDestroyView, using the same keys.
        Content.get().getSyncableDao(Contact.class).registerContentObserver(mContactLoaderId, this);
        Content.get().getSyncableDao(Dossier.class).registerContentObserver(mDossierLoaderId, this);
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        reloadProfileCompletion();
    }

    private void reloadProfileCompletion() {
        // Returns early while a run is in progress, so a burst of triggers starts at most one run
        // at a time, and that run's event then updates the view.
        if (Content.get().edit().isLoading(PROFILE_COMPLETION_LOADER)) {
            return;
        }

        Content.get().edit().perform(PROFILE_COMPLETION_LOADER, mOnBoardingCompletionLoader);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Content.get().getSyncableDao(Contact.class).unregisterContentObserver(mContactLoaderId);
        Content.get().getSyncableDao(Dossier.class).unregisterContentObserver(mDossierLoaderId);
    }

    @OnClick
    public void onProfileCompletionCardClickAsked(View view) {
        // Nothing happens when the profile is fully complete. Otherwise the current
        // ProfileCompletion is passed as an argument to the modal onboarding_profile view for this
        // card's person.
        if (!mOnBoardingCompletionLoader.getProfileCompletion().isReallyCompleted()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionView()
                    .withParcelableArgument(OnboardingProfileView.KEY_PROFILE_COMPLETION, mOnBoardingCompletionLoader.getProfileCompletion())
                    .modal()
                    .forPerson(getUri())
                    .on("onboarding_profile")
                    .build()
            );
        }
    }

    @Override
    public void onContentChanged(long loadedIdentifier) {
        // Only the two keys registered by this instance trigger a reload.
        if (loadedIdentifier == mContactLoaderId || loadedIdentifier == mDossierLoaderId) reloadProfileCompletion();
    }

    @Subscribe
    public void onProfileSynced(ProfilesSyncEvent event) {
        // Only progress 100 triggers a reload; intermediate sync progress is ignored, as are
        // events that arrive after the view is gone.
        if (ensureView() && event != null && event.mProgress == 100) {
            reloadProfileCompletion();
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Failed runs and events from other loaders leave the card as it is.
        if (!ensureView() || event == null || !event.isSuccess() || event.mLoaderId != PROFILE_COMPLETION_LOADER) {
            return;
        }

        ProfileCompletion profileCompletion = mOnBoardingCompletionLoader.getProfileCompletion();
        updateProfileState(profileCompletion);
    }
    //endregion

    private void updateProfileState(ProfileCompletion profileCompletion) {
        if (!ensureView()) {
            return;
        }

        final boolean isCompletedEnough = profileCompletion.isCompletedEnough();
        // The same text is inserted into the description and passed to colorify. For example, a
        // rounded value of 67 gives "67%", which is then highlighted in black within the sentence.
        final String percent = String.valueOf(profileCompletion.getRoundedPercentage()) + "%";
        final String desc = getString(R.string.profile_completion_card_desc, percent);
        mProfileDesc.setText(desc);
        mProfileDesc.colorify(Color.BLACK, true, percent);

        // Each icon reflects one ProfileCompletion key: gender, name, address_fields, born_on,
        // allergies and conditions.
        mGender.toggleColor(profileCompletion.isCompleted("gender"));
        mFullName.toggleColor(profileCompletion.isCompleted("name"));
        mYourAddress.toggleColor(profileCompletion.isCompleted("address_fields"));
        mYourDateOfBirth.toggleColor(profileCompletion.isCompleted("born_on"));
        mAllergies.toggleColor(profileCompletion.isCompleted("allergies"));
        mConditions.toggleColor(profileCompletion.isCompleted("conditions"));

        // This runs on every update while the profile is completed enough, not just once, so
        // repeated reloads send the event again.
        if(isCompletedEnough) {
            Analytics.getInstance().trackOnboarding("Profile completed", 34500);
        }

        // Only a fully complete profile detaches the card. Anything less keeps it attached, even
        // when isCompletedEnough is true.
        if (profileCompletion.isReallyCompleted()) {
            detachSelf();
            return;
        }

        attachSelf();
    }
}
