/*
 * Shows the user's home dashboard as a list of card fragments added through the inherited cards
 * wrapper, with the card set chosen by whether the onboarding wizard experiment is active. Cards
 * are added in onCreate, before any view exists, and the list view is attached to the wrapper
 * later, in onViewCreated. Module action requests reaching this fragment are passed on to the
 * parent fragment, or to ModuleCallback.Fallback.INSTANCE when there is no parent.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.ui.cards.AdherenceProgressCard;
import com.evvinex.caredroid.careapp.ui.cards.CardCreateMedsList;
import com.evvinex.caredroid.careapp.ui.cards.CardCreateTrackersList;
import com.evvinex.caredroid.careapp.ui.cards.CardRecentTrackers;
import com.evvinex.caredroid.careapp.ui.cards.CardScanComplete;
import com.evvinex.caredroid.careapp.ui.cards.CardScanStatus;
import com.evvinex.caredroid.careapp.ui.cards.CardScanUpload;
import com.evvinex.caredroid.careapp.ui.cards.CardServices;
import com.evvinex.caredroid.careapp.ui.cards.GetStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.KeepStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicareDOBPromptCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicareFreeAnalysisCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicarePromptCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanComplete;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanStatus;
import com.evvinex.caredroid.careapp.ui.cards.ProfileCompletionCard;
import com.evvinex.caredroid.careapp.ui.common.adapter.FakeAdapter;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabFragment;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

/**
 * Fragment that display the dashboard of the user
 */
public class DashboardFragment extends BaseHeaderTabFragment implements ModuleCallback {

    public static final String TAG = DashboardFragment.class.getCanonicalName();

    /**
     * Never null: it starts as the fallback and setCallback replaces null with it, so
     * onModuleActionAsked needs no null check.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;


    /**
     * Instance creation
     *
     * @param uri uri
     * @return instance
     */
    public static DashboardFragment newInstance(final Uri uri) {
        // The uri is handed to the inherited setupInstance, and each card created in addCards
        // receives getUri() from this fragment.
        return setupInstance(new DashboardFragment(), uri);
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = (null != callback) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent fragment is cast to ModuleCallback below: a parent of another type throws
        // ClassCastException, while a missing parent (null) selects the fallback. addCards runs
        // here, so the cards are registered with the wrapper before onViewCreated attaches the
        // list view.
        super.onCreate(savedInstanceState);

        // Create cards to show
        addCards();

        // Keep parent reference
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The steps below use mListView, so they must follow this call.
        super.onViewCreated(view, savedInstanceState);

        // Wrap list view with cards wrapper
        getCardsWrapper().attach(mListView);

        // Keep list view reference
        getCardsWrapper().setListViewContainer(mListView);

        // Keep a non null adapter
        mListView.setAdapter(new FakeAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_home_list_tab;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Forwards the uri unchanged to mCallback, which is the parent fragment or the fallback.
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * Scroll to a card
     *
     * @param cardTag the card tag
     */
    public void scrollToCard(final String cardTag) {
        // Returns early when ensureView reports false, leaving the list unscrolled.
        if (!ensureView()) {
            return;
        }
        // The card's position comes from the wrapper by tag; whatever getCardIndex returns for an
        // unknown tag goes straight to smoothScrollToPosition.
        final int cardIndex = getCardsWrapper().getCardIndex(cardTag);
        mListView.smoothScrollToPosition(cardIndex);
    }

    /**
     * Add cards in the view
     */
    public void addCards() {

        // One long animation duration, read from the activity, is shared by every animated card in
        // both branches.
        final long animTime = ViewUtils.getLongAnimTime(getActivity());

        // The flag is read when addCards runs, so the chosen card set reflects the experiment
        // state at that moment.
        if (OnboardingExperimentController.getInstance().isWizardExperiment()) {
            // Several header cards share a position here: three at 0 (meds list, adherence
            // progress, scan upload) and three at 1 (scan status, trackers list, recent trackers);
            // CardsWrapper decides their order among equals, so keep this add order when editing.
            getCardsWrapper().add(
                    CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(0).withFragment(CardCreateMedsList.newInstance(getUri())));
            getCardsWrapper().add(
                    CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(0).withFragment(AdherenceProgressCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(0).withFragment(CardScanUpload.newInstance(getUri())));
            getCardsWrapper()
                    .add(CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(1).withFragment(MedicationsCardScanStatus.newInstance(getUri())));
            getCardsWrapper().add(
                    CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(2).withFragment(MedicationsCardScanComplete.newInstance(getUri())));
            getCardsWrapper().add(
                    CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(1).withFragment(CardCreateTrackersList.newInstance(getUri())));
            getCardsWrapper().add(
                    CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(1).withFragment(CardRecentTrackers.newInstance(getUri())));
            // Footer cards in this branch occupy positions 1 to 4, and only the services card is
            // animated; the three Medicare cards use create() without an animation time.
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(1).withFragment(CardServices.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.create().inFooter().atPosition(2).withFragment(MedicarePromptCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.create().inFooter().atPosition(3).withFragment(MedicareFreeAnalysisCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.create().inFooter().atPosition(4).withFragment(MedicareDOBPromptCard.newInstance(getUri())));

        } else {
            // Without the experiment, GetStartedCard and KeepStartedCard share header position 0,
            // CardScanUpload sits at header position 3, and the footer holds positions 2 and 4
            // through 7.
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(0).withFragment(GetStartedCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(0).withFragment(KeepStartedCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(2).withFragment(ProfileCompletionCard.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inHeader().atPosition(3).withFragment(CardScanUpload.newInstance(getUri())));

            getCardsWrapper()
                    .add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(4).withFragment(MedicationsCardScanStatus.newInstance(getUri())));
            getCardsWrapper()
                    .add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(5).withFragment(MedicationsCardScanComplete.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(6).withFragment(CardScanStatus.newInstance(getUri())));
            getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(animTime).inFooter().atPosition(7).withFragment(CardScanComplete.newInstance(getUri())));
        }
    }

    /**
     * Returns null for every id; this dashboard's content is the card fragments added in addCards.
     */
    @Override
    public Loader getLoader(final int id, final Bundle args) {
        return null;
    }

    /**
     * No collection is built from a loader result; null is returned whatever the result holds.
     */
    @Override
    public List getCollectionFromResult(final LoaderResult result) {
        return null;
    }

    @Override
    protected int getContentType() {
        return 0;
    }
}
