/*
 * Shows a yes/no prompt asking whether the selected person is eligible for Medicare, then stores
 * the answer and may start an offer action. onSegmentPeopleLoaded takes the person's Settings and
 * sets the title, and updateStatus calls attachSelf while no answer is stored and detachSelf once
 * one is. A Yes or No tap writes the answer into mSettings, logs analytics and stores the Settings
 * under MEDICARE_ELIGIBILITY_SAVER_ID. The matching StoreContentEvent reaches onContentStored,
 * which requests a sync. For a Yes answer, when mIsHumanaUser is false, it asks the module
 * callback to open a make-offer flow.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.squareup.otto.Subscribe;

public class MedicarePromptCard extends CardFragment {
    //-------------------------------------------------------------------------------
    //region Constants
    //-------------------------------------------------------------------------------
    public static final String TAG = MedicarePromptCard.class.getCanonicalName();
    /**
     * Loader id built from TAG and a fixed key. The store in updateMedicareSelfSelectedEligibility
     * uses it and onContentStored compares against it, so only this card's own save starts the
     * follow-up.
     */
    public static final long MEDICARE_ELIGIBILITY_SAVER_ID = Authorities.createLoaderId(TAG, "medicare.eligibility.saver.id");
    //endregion


    //-------------------------------------------------------------------------------
    //region Layout
    //-------------------------------------------------------------------------------
    @BindView(R.id.medicare_prompt_card_title)
    public TextView mTitleView;
    //endregion


    //-------------------------------------------------------------------------------
    //region Members
    //-------------------------------------------------------------------------------
    public boolean mIsHumanaUser;
    /**
     * Set from the person in onSegmentPeopleLoaded; while it is still null, taps and status checks
     * do nothing.
     */
    public Settings mSettings;
    //endregion


    //-------------------------------------------------------------------------------
    //region Instance
    //-------------------------------------------------------------------------------
    public static MedicarePromptCard newInstance(Uri aUri) {
        return setupInstance(new MedicarePromptCard(), aUri);
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region Private
    //-------------------------------------------------------------------------------
    private void updateMedicareSelfSelectedEligibility(final boolean aIsEligible) {
        // Without loaded Settings there is nothing to write, so the tap is ignored and no
        // analytics or store happens.
        if (mSettings != null) {
            mSettings.setMedicareSelfSelectedEligibility(aIsEligible);
            // The widget-tap event is logged only when the card sits in the dashboard; the survey
            // event below is logged in both hosts.
            if (getParentClazz() == DashboardFragment.class) {
                Analytics.builder()
                        .widgetTapped()
                        .dashboard()
                        .widgetType("Insurance")
                        .widgetState("Medicare survey")
                        .trackEvent();
            }
            // The source tag reflects the host: services_module under DashboardFragment,
            // insurance_module otherwise.
            Analytics.builder()
                    .event("Survey taken")
                    .name("Medicare eligible")
                    .answer(aIsEligible)
                    .source(getParentClazz() == DashboardFragment.class ? "services_module" : "insurance_module")
                    .trackEvent();
            // The whole Settings object is stored; onContentStored picks up the StoreContentEvent
            // with this id to continue.
            Content.get().edit().store(MEDICARE_ELIGIBILITY_SAVER_ID, Settings.class, mSettings);
        }
    }

    /**
     * Returns true only when a stored answer exists and it is Yes. Null Settings gives false with
     * no attach or detach. A null answer calls attachSelf and gives false. A stored answer calls
     * detachSelf and returns that answer, e.g. Boolean.FALSE after a No tap returns false.
     */
    private boolean updateStatus() {
        if (mSettings != null) {
            Boolean status = mSettings.getMedicareSelfSelectedEligibility();
            if (status != null) {
                detachSelf();
                return status;
            }
            attachSelf();
        }
        return false;
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region Callback
    //-------------------------------------------------------------------------------
    @Subscribe
    public void onContentStored(final StoreContentEvent aEvent) {
        // Events can arrive while the card has no view, so ensureView() gates all work.
        if (!ensureView()) {
            return;
        }
        // Failed stores and stores from other loaders are ignored, so the answer is acted on only
        // once it has been saved.
        if (aEvent.isSuccess() && aEvent.mLoaderId == MEDICARE_ELIGIBILITY_SAVER_ID) {
            // The sync is requested for the person id carried in this card's Uri.
            UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()));
            // updateStatus re-reads the answer that was just saved; only a Yes leads into the
            // branch below.
            if (updateStatus()) {
                // When mIsHumanaUser is false, a make-offer Uri is built with the host-dependent
                // source and handed to the callback as a perform-action request for this person;
                // otherwise the card calls detachSelf.
                if (!mIsHumanaUser) {
                    Uri leadUri = FlowResolver.generateMakeOfferCiUri("insurance_bor",
                            getParentClazz() == DashboardFragment.class ? "services_module" : "insurance_module",
                            "app_module",
                            "medicare_eligible");
                    mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(leadUri.toString()).forPerson(getUri()).build());
                } else {
                    detachSelf();
                }
            }
        }
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region Layout
    //-------------------------------------------------------------------------------
    @OnClick
    public void onMedicareEligibleNoClickAsked() {
        updateMedicareSelfSelectedEligibility(false);
    }

    @OnClick
    public void onMedicareEligibleYesClickAsked() {
        updateMedicareSelfSelectedEligibility(true);
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region Overrides
    //-------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    @Override
    public void onSegmentPeopleLoaded(final Person aSelectedPerson) {
        // Settings and the flag are cached for later taps and for onContentStored. The title names
        // the person unless they are the self-care beloved, in which case a fixed self-care string
        // is used.
        mSettings = aSelectedPerson.getSettings();
        mIsHumanaUser = aSelectedPerson.isHumanaUser();
        if (aSelectedPerson.isSelfCareBeloved()) {
            mTitleView.setText(R.string.medicare_insurance_prompt_card_title_selfcare);
        } else {
            mTitleView.setText(getString(R.string.medicare_insurance_prompt_card_title_someone_else, aSelectedPerson.getContact().getBestFitName()));
        }
        // Sets the starting visibility: an answer already stored on the person leads to
        // detachSelf, and no answer leads to attachSelf.
        updateStatus();
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region BaseCardFragment
    //-------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    @Override
    public int getCardLayout() {
        return R.layout.medicare_prompt_card;
    }

    //-------------------------------------------------------------------------------
    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
    //endregion
}
