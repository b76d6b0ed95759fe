/*
 * Runs a three-page insurance offer flow (marketing, Medicare card scan, form), gives each
 * insurance page this fragment as its callback, and reports page views and actions to Analytics
 * with fixed offer fields, UTM pairs and page-specific extras. A page calls
 * submitBrokerOfRecordRequest, which checks connectivity, locks navigation and shows progress,
 * then asks the pages in container order for a BrokerOfRecordRequest and enqueues the first
 * non-null one through ApiService, tagged with mApiServiceToken. The outcome arrives as an Otto
 * ApiServiceEvent and is handled only while mSubmitRequested is set and the token matches. Success
 * opens a completion dialog whose choices close the flow, optionally with a dialer result URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.model.ParcelableWrapper;
import com.evvinex.caredroid.careapp.service.api.BrokerOfRecordApi;
import com.evvinex.caredroid.careapp.service.apiservice.ApiService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InsuranceFlowFragment extends BaseFlowFragment implements InsuranceFlowCallback, InsuranceFlowCompletedDialogFragment.Listener {

    public static final String TAG = InsuranceFlowFragment.class.getCanonicalName();
    /**
     * Bundle key for mApiServiceToken, so a recreated fragment still matches events from a request
     * it enqueued before recreation.
     */
    public static final String KEY_API_SERVICE_TOKEN = Authorities.createStateConst(TAG, "api.service");

    /**
     * Identifies this fragment's API requests; onBrokerOfRecordSyncComplete compares it with the
     * event token to drop results meant for anyone else.
     */
    public long mApiServiceToken;
    /**
     * Set when a request is enqueued and cleared when its final event is handled, so one
     * completion is processed at most once and stray events are ignored.
     */
    public boolean mSubmitRequested;
    /**
     * Keeps createFlow from adding the pages a second time on this instance.
     */
    public boolean mFlowInitialized;

    public static InsuranceFlowFragment newInstance(@NonNull Uri uri) {
        InsuranceFlowFragment fragment = new InsuranceFlowFragment();
        setupInstance(fragment, uri);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh random id is always made first and acts as the default, so only a saved token
        // replaces it.
        mApiServiceToken = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        if (savedInstanceState != null) {
            mApiServiceToken = savedInstanceState.getLong(KEY_API_SERVICE_TOKEN, mApiServiceToken);
        }
    }

    //region (callbacks)

    @Override
    public boolean onBackButtonPressed() {
        // The current page gets the first chance to consume back; only if it declines is the exit
        // tracked and the flow closed. Returning true in both cases means back never passes beyond
        // this flow.
        if (!notifyBackButtonPressed()) {
            trackPageAction(getAnalyticsCurrentPageName(), "Exit");
            exitFlow();
        }
        return true;
    }

    @Override
    public void onAppBackgrounded() {
        super.onAppBackgrounded();
        trackPageAction(getAnalyticsCurrentPageName(), "Backgrounded");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_API_SERVICE_TOKEN, mApiServiceToken);
    }

    @Override
    public void onPageAdded(int position, BaseFragment fragment) {
        super.onPageAdded(position, fragment);
        // Only insurance pages receive the callback, so only they can submit, track actions or
        // create the flow.
        if (fragment instanceof BaseInsuranceFlowPageFragment) {
            ((BaseInsuranceFlowPageFragment) fragment).setInsuranceFlowCallback(this);
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        trackPageAction(getAnalyticsCurrentPageName(), "Next");
    }

    @Override
    public void onNotifyPageVisible(BaseFlowPageFragment fragment) {
        super.onNotifyPageVisible(fragment);
        if (fragment instanceof BaseInsuranceFlowPageFragment) {
            // Only track if page is insurance flow-related
            String analyticsPageName;
            analyticsPageName = ((BaseInsuranceFlowPageFragment) fragment).getAnalyticsPageName();
            trackPageViewed(analyticsPageName);
        }
    }

    //endregion

    //region (flow config)

    public void addPages() {
        addPage(R.id.page_flow_insurance_marketing, InsuranceFlowMarketingFragment.class);
        addPage(R.id.page_flow_insurance_scan, InsuranceFlowScanFragment.class);
        addPage(R.id.page_flow_insurance_form, InsuranceFlowFormFragment.class);
    }

    //endregion

    //region (InsuranceFlowCallback)

    @Override
    public void setFlowInitialized() {
        mFlowInitialized = true;
    }

    @Override
    public void createFlow() {
        // The flag is set before the pages are added, and the first page is then announced as
        // visible so its page view is tracked.
        if (!mFlowInitialized) {
            setFlowInitialized();

            addPages();
            notifyCurrentPageVisible();
        }
    }

    @Override
    public void submitBrokerOfRecordRequest() {
        // When offline, only a toast is shown: navigation stays unlocked and nothing is enqueued.
        if (!NetworkController.getInstance().isOnline()) {
            CareDroidToast.showText(getActivity(), R.string.module_insurance_flow_network_error, CareDroidToast.Style.ALERT);
        } else {
            // Navigation stays locked until a failure result unlocks it; after success it remains
            // locked while the completion dialog is up.
            lockNavigation(true);
            showProgressDialog(false, R.string.module_insurance_flow_submitting_request);

            onSaveBrokerOfRecordRequestAsked();
        }
    }

    @Override
    public void trackPageAction(@NonNull String pageName, @NonNull String pageAction) {
        trackPageAction(pageName, pageAction, new HashMap<String, Object>());
    }

    @Override
    public void trackPageAction(@NonNull String pageName, @NonNull String pageAction, @NonNull Map<String, Object> customProperties) {
        // Every event carries the same offer label, name and type; caller properties are applied
        // first, then UTM pairs from the ciuri argument, then extras from the current page.
        final Analytics.Properties properties = Analytics.Event.builder().offerInteration();
        properties.page(pageName).action(pageAction).insuranceOffer("Medicare analysis multi page").offerName(getOfferName()).offerType(getOfferType()).customProperties(customProperties);

        // The ciuri argument is placed by InsuranceFlowResolver.resolveCiUri; when the flow was
        // opened without it, no UTM properties are added.
        final Uri ciUri = (Uri) ModuleUri.getParcelableArguments(getUri(), "ciuri");
        if (ciUri != null) {
            final List<PairCompat<String, String>> utmProperties = ModuleCiUri.getUtmProperties(ciUri);
            if (utmProperties != null && !utmProperties.isEmpty()) {
                for (PairCompat<String, String> property : utmProperties) {
                    properties.customProperty(property.first, property.second);
                }
            }
        }
        collectAdditionalPageProperties(pageName, pageAction, properties);

        Analytics.getInstance().trackEvent(properties.build());
    }

    public void collectAdditionalPageProperties(@NonNull String pageName, @NonNull String pageAction, @NonNull Analytics.Properties properties) {
        // Uses whichever page is showing, not the page named by pageName, so extras come from the
        // visible page even for events such as the dialog's Done actions.
        BaseFragment currentPage = mContainer.getCurrentPageFragment();
        if (currentPage instanceof BaseInsuranceFlowPageFragment) {
            ((BaseInsuranceFlowPageFragment) currentPage).onCollectAdditionalPageProperties(pageName, pageAction, properties);
        }
    }

    @NonNull
    public String getOfferType() {
        return "Insurance";
    }

    @NonNull
    public String getOfferName() {
        return InsuranceFlowResolver.OFFER_NAME_INSURANCE;
    }

    //endregion

    //region (trackers)

    private void trackPageViewed(@NonNull String analyticsClickedPage) {
        // TextUtils.isEmpty is true for null as well as an empty string, so pages with no
        // analytics name produce no page-view event.
        if (!TextUtils.isEmpty(analyticsClickedPage)) {
            trackPageAction(analyticsClickedPage, "Page viewed");
        }
    }

    //endregion

    //region (navigation events)

    @Override
    public void exitFlow() {
        exitFlow(null);
    }

    @Override
    public void onCallLaterRequested() {
        // Done is the analytics name of the completion dialog, whose page view is tracked after a
        // successful submit.
        trackPageAction("Done", "Skip");
        exitFlow();
    }

    @Override
    public void onCallNowRequested() {
        trackPageAction("Done", "Call");

        String phoneNumber = getString(R.string.module_insurance_flow_phone_number);
        // The dialer intent is not started here; it travels inside the result URI handed to the
        // module callback together with the close action.
        exitFlow(ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(phoneNumber))
                .forPerson(getUri()).build());
    }

    //endregion

    //region (IModuleCallback)

    @Override
    public void exitFlow(@Nullable Uri resultUri) {
        // Every exit is reported as an edit-close-cancelled action on this module's URI, even
        // after a successful submit; resultUri is null for all exits except call now.
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(resultUri)
                .forPerson(getUri()).on(getUri()).build());
    }

    //endregion

    //region (flow implementation)

    private String getAnalyticsCurrentPageName() {
        String analyticsCurrentPage;

        // Stays null when there is no container or the current page is not an insurance page.
        analyticsCurrentPage = null;

        if (mContainer != null) {
            BaseFragment fragment = mContainer.getCurrentPageFragment();
            if (fragment instanceof BaseInsuranceFlowPageFragment) {
                analyticsCurrentPage = ((BaseInsuranceFlowPageFragment) fragment).getAnalyticsPageName();
            }
        }

        return analyticsCurrentPage;
    }

    private boolean notifyBackButtonPressed() {
        BaseFragment fragment = mContainer.getCurrentPageFragment();
        // With no current page, back counts as not consumed and the flow exits.
        return fragment != null && fragment.onBackButtonPressed();
    }

    //endregion

    //region (ApiService)

    public void onSaveBrokerOfRecordRequestAsked() {
        BrokerOfRecordRequest brokerOfRecordRequest = null;

        // The first non-null request wins and later pages are not asked; the marketing and scan
        // pages return null, so among the pages added here only the form page can supply it.
        if (ensureView()) {
            java.util.Collection<BaseFragmentContainer.ContainerEntry> containerEntries = mContainer.getContainerEntries();
            for (BaseFragmentContainer.ContainerEntry containerEntry : containerEntries) {
                BaseFragment fragment = containerEntry.getFragment();
                if (fragment instanceof BaseInsuranceFlowPageFragment) {
                    // Pages without a view are skipped and not asked to fill the request.
                    if (fragment.ensureView()) {
                        brokerOfRecordRequest = ((BaseInsuranceFlowPageFragment) fragment).fillInBrokerOfRecordRequest();
                        if (brokerOfRecordRequest != null) {
                            // Found the requested broker of record request, stop filling in models in other pages.
                            break;
                        }
                    }
                }
            }
        }

        if (brokerOfRecordRequest != null) {
            // Set before enqueueing so the completion event, whenever it arrives, is accepted.
            mSubmitRequested = true;
            ApiService.moduleApiPost().moduleApiClass(BrokerOfRecordApi.class)
                    .modelWrapper(ParcelableWrapper.create(brokerOfRecordRequest))
                    .token(mApiServiceToken)
                    .personLocalId(ModuleUri.getPersonId(getUri()))
                    .build()
                    .enqueue(requireContext());

        } else {
            // No page filled in the broker of record request.
            CareDroidBugReport.report(new IllegalStateException("Broker request is invalid"));
        }
    }

    @Subscribe
    public void onBrokerOfRecordSyncComplete(final ApiServiceEvent event) {
        // Intermediate syncing events, other tokens, and events that arrive while the view is gone
        // are ignored; in the last case mSubmitRequested stays set, so a later matching event can
        // still be handled.
        if (mSubmitRequested && ensureView() && event.mToken == mApiServiceToken && !event.mIsSyncing) {
            mSubmitRequested = false;
            hideProgressDialog();

            // A non-null mResult is the failure exception; null means the request succeeded.
            if (event.mResult != null) {
                onBrokerOfRecordSyncFailure(event.mResult);
            } else {
                onBrokerOfRecordSyncSuccessful();
            }
        }
    }

    private void onBrokerOfRecordSyncFailure(@NonNull CareDroidException exception) {
        HashMap<String, Object> contextProperties = new HashMap<String, Object>();
        // The exception message is sent as the Reason property of the Submit error event.
        contextProperties.put("Reason", exception.getMessage());
        trackPageAction(getAnalyticsCurrentPageName(), "Submit error", contextProperties);

        CareDroidBugReport.report("Failed to submit Broker of Record request", exception);
        CareDroidToast.showText(getActivity(), R.string.module_insurance_flow_try_again, CareDroidToast.Style.ALERT);
        // Unlocks navigation so the user can retry from the current page.
        lockNavigation(false);
    }

    public void onBrokerOfRecordSyncSuccessful() {
        trackPageAction(getAnalyticsCurrentPageName(), "Submit succeeded");
        Analytics.getInstance().trackInsuranceLeadExternal();

        // Show a dialog indicating that the submission process has completed
        InsuranceFlowCompletedDialogFragment dialogFragment = new InsuranceFlowCompletedDialogFragment();
        // The dialog reports the user's choice back to this fragment as its listener.
        dialogFragment.setListener(this);
        dialogFragment.show(getChildFragmentManager(), InsuranceFlowCompletedDialogFragment.TAG);

        trackPageAction("Done", "Page viewed");

        sync();
    }

    //endregion
}
