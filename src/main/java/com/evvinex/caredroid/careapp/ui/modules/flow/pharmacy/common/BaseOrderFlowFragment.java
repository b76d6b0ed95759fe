/*
 * Runs an order flow: it reads the flow parameters, the session email and the UTM values from the
 * module URI, loads or creates the person's order for this offer, and shares that order with the
 * page fragments, which register with it as their OrderFlowCallback. Pages render the order when
 * shown and write their fields back when left. On submit, every page writes its fields, a
 * validation hook runs, and the order is marked complete and stored. The StoreContentEvent for
 * ORDER_SAVER_ID then either syncs and exits, or rolls the completion back so the user can retry.
 * Back presses go first to the page, then to an abandon dialog or straight out. Analytics events
 * carry the offer, patient status, partner, UTM and page properties.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.LocalOrderData;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility overrides to {@link com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment} for the order flow(s)
 */
public abstract class BaseOrderFlowFragment extends BaseFlowFragment implements OrderFlowCallback {

    public static final String TAG = BaseOrderFlowFragment.class.getCanonicalName();

    public static final String KEY_ANALYTICS_TOKEN = Authorities.createStateConst(TAG, "analyticsToken");
    /**
     * This loader id tags the order store, so onOrderStored can ignore StoreContentEvents started
     * by anyone else.
     */
    public static final long ORDER_SAVER_ID = Authorities.createLoaderId(TAG, "orderSaverId");

    /**
     * Parsed from the module URI in onCreate; it is null when the URI carries none, and
     * getOrderOfferName then falls back to getFlowModule.
     */
    public OrderFlowParameters mOrderFlowParameters;

    /**
     * A timestamp taken at the first onCreate and kept across recreation through the saved state.
     */
    public String mAnalyticToken;

    public String mEmail;
    /**
     * These UTM fields are filled from the "ciuri" argument in onCreate and stay null when it is
     * absent.
     */
    public String mUtmCampaign;
    public String mUtmMedium;
    public String mUtmSource;
    /**
     * Set after a failed validation or a failed store; the abandon dialog reports it as "Submitted
     * with error".
     */
    public boolean mSubmittedWithError;
    /**
     * The person's open order for this offer; pages read it and write their fields into it.
     */
    public Order mOrder;
    /**
     * Set while a submitted order is being stored, so only that store ends the flow.
     */
    public boolean mSubmitRequested;
    /**
     * The last page name sent as "Page viewed", so a page shown twice in a row is tracked only
     * once.
     */
    public String mLastAnalyticsPageTracked;

    /**
     * Convenience method for extracting the {@link OrderFlowParameters} from the provided {@link Uri}
     *
     * @param uri {@link Uri} to extract the parameters from
     * @return {@link OrderFlowParameters} found inside the {@link Uri} arguments or null
     */
    public static OrderFlowParameters getParameters(Uri uri) {
        // Reads the same argument key as BaseOrderFlowPageFragment.getParameters, so the flow and
        // its pages see the same parameters.
        return (OrderFlowParameters) ModuleUri.getParcelableArguments(uri, "OrderFlowParameters.Key");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri uri = getUri();
        mOrderFlowParameters = getParameters(uri);
        mEmail = SessionController.getInstance().getEmail();

        final Uri ciUri = (Uri) ModuleUri.getParcelableArguments(getUri(), "ciuri");

        if (ciUri != null) {
            final List<PairCompat<String, String>> utmProperties = ModuleCiUri.getUtmProperties(ciUri);

            // When a UTM key appears more than once, the later value wins; for example, two
            // utm_source entries leave the second one in mUtmSource.
            for(PairCompat<String, String> property: utmProperties) {
                if (TextUtils.equals("utm_campaign", property.first)) {
                    mUtmCampaign = property.second;
                } else if (TextUtils.equals("utm_medium", property.first)) {
                    mUtmMedium = property.second;
                } else if (TextUtils.equals("utm_source", property.first)) {
                    mUtmSource = property.second;
                }
            }
        }

        // A fresh timestamp is built each time, but it is used only on a first start or when the
        // saved state lacks the key, because it is the default for getString.
        final String newToken = DateUtils.getTimestampFromMillis(System.currentTimeMillis());
        if (savedInstanceState != null) {
            mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, newToken);
        } else {
            mAnalyticToken = newToken;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public OrderFlowParameters getOrderFlowParameters() {
        return mOrderFlowParameters;
    }

    @Override
    public LocalOrderData getLocalOrderData() {
        return new LocalOrderData();
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);

        // Only the first delivery loads the order; later deliveries keep the in-memory order and
        // the edits the pages have written into it.
        if (mOrder == null) {
            mOrder = loadOrder(person);
            // A complete order means the newest stored one for this offer was already submitted;
            // the subclass decides what to do through the hook.
            if (mOrder.mComplete) {
                onDuplicateOrderReceived();
            }
        }
    }

    /**
     * The offer the order is for: the flow's ciurl name (e.g. "vitamins_core").
     */
    public String getOrderOfferName() {
        return mOrderFlowParameters != null ? mOrderFlowParameters.getCiurlName() : getFlowModule();
    }

    /**
     * The newest order of the person for this offer, or a new one when there is none.
     */
    private Order loadOrder(Person person) {
        final String offerName = getOrderOfferName();
        try {
            final OrderDao orderDao = content().getSyncableDao(Order.class);
            // The query sorts by updated_at descending and takes the first row, which is the
            // newest non-deleted order of this person for this offer. Any exception is reported
            // and falls through to a fresh order.
            final Order order = orderDao.queryBuilder()
                    .orderBy("updated_at", false)
                    .where()
                    .eq(Order.PERSON_LOCAL_ID, person.getLocalId()).and()
                    .eq(Order.OFFER_NAME, offerName).and()
                    .eq("is_deleted", false)
                    .queryForFirst();
            if (order != null) {
                return order;
            }
        } catch (Exception e) {
            debugReport(e);
        }
        return Order.create(person.getLocalId(), person.getId(), offerName);
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public void updateOrderInfo(BaseOrderFlowPageFragment fragment) {
        // This does nothing until onSegmentPeopleLoaded has set the order, so page edits made
        // earlier are not kept.
        if (mOrder != null) {
            fragment.onSaveOrderAsked(mOrder);
        }
    }

    @Override
    public void markSubmittedWithError() {
        mSubmittedWithError = true;
    }

    @Override
    public void submitOrder() {
        // The flag blocks a second submit while a store is in flight; it is cleared only by
        // onOrderLoadSuccess or by a failed store.
        if (mOrder == null || mSubmitRequested) {
            return;
        }
        // Every page writes its fields, so the order holds the last edits of each page.
        for (final BaseFragmentContainer.ContainerEntry entry : mContainer.getContainerEntries()) {
            if (entry.getFragment() instanceof BaseOrderFlowPageFragment) {
                updateOrderInfo((BaseOrderFlowPageFragment) entry.getFragment());
            }
        }

        // An invalid order is neither completed nor stored; the user sees a retry toast and stays
        // on the page.
        if (!isOrderValidForSubmission()) {
            markSubmittedWithError();
            debugReport("Order submitted with missing fields");
            toastTryAgain();
            return;
        }

        // The hook runs after every page has written its fields, so it can fill or override them;
        // mComplete is set before the store, so the stored row is marked complete.
        onPreCompleteOrder();
        mOrder.mComplete = true;
        mSubmitRequested = true;
        showProgress(R.string.submitting);
        content().edit().store(ORDER_SAVER_ID, Order.class, mOrder);
    }

    @Subscribe
    public void onOrderStored(StoreContentEvent event) {
        // Events from other loaders, and events that arrive when no submit is pending, are
        // skipped.
        if (event.mLoaderId != ORDER_SAVER_ID || !mSubmitRequested) {
            return;
        }
        // A subclass that overrides onOrderLoadSuccess must clear mSubmitRequested, or every later
        // submitOrder call returns early.
        if (event.isSuccess()) {
            // The orders connector sends the completed order on this sync.
            sync();
            onTrackFlowCompletedExternal();
            onOrderLoadSuccess();
        } else {
            // The in-memory order goes back to open and the guard is lifted, so a later
            // submitOrder can try again.
            mSubmitRequested = false;
            mOrder.mComplete = false;
            hideProgressDialog();
            markSubmittedWithError();
            debugReport(event.mResult);
            toastTryAgain();
        }
    }

    /**
     * Checked before the order is completed; an invalid order stays open.
     */
    public boolean isOrderValidForSubmission() {
        // By default every order is accepted.
        return true;
    }

    /**
     * Last chance to fill fields no page holds, before the order is completed.
     */
    public void onPreCompleteOrder() {
    }

    /**
     * The order is stored complete and queued to be sent; the default closes the flow.
     */
    public void onOrderLoadSuccess() {
        // The guard means only the close that follows a submit exits the flow here.
        if (mSubmitRequested) {
            mSubmitRequested = false;
            hideProgressDialog();
            exitFlow();
        }
    }

    /**
     * The person's order for this offer was already complete when the flow loaded it.
     */
    public void onDuplicateOrderReceived() {
    }

    /**
     * Hook for flows reporting the completed order to outside trackers.
     */
    public void onTrackFlowCompletedExternal() {
    }

    /**
     * Proposes to the user to abandon the order
     */
    public void showAbandonFlowDialog() {
        // The dialog has three buttons: call us opens the dialer and exits, the neutral button
        // exits and reports the abandoned page, and the positive button only closes the dialog.
        final AlertDialog.Builder abandonFlowDialogBuilder = new AlertDialog.Builder(getActivity());
        abandonFlowDialogBuilder.setTitle(R.string.module_pharmacy_flow_abandon_dialog_title);
        abandonFlowDialogBuilder.setMessage(R.string.module_pharmacy_flow_abandon_dialog_message);
        abandonFlowDialogBuilder.setNegativeButton(R.string.module_pharmacy_flow_abandon_dialog_call_us, (dialog, which) -> {
            // Opens the dialer
            final Uri phoneNumberUri = Uri.parse(getString(R.string.module_pharmacy_flow_abandon_dialog_call_us_phone_str));
            final Intent callIntent = IntentUtils.createDialerIntent(phoneNumberUri);
            startActivity(callIntent);
            // The dialer is started before the flow closes, so the call screen opens over the app
            // as it leaves the module.
            exitFlow();

            trackOfferInteraction("Abandoned offer panel", "Call us");
        });
        abandonFlowDialogBuilder.setNeutralButton(R.string.no, (dialog, which) -> {
            exitFlow();

            // The abandon event records the page being left and whether a submit had already
            // failed.
            final Map<String, Object> props = new HashMap<>();
            props.put("Abandoned page", getAbandonedPageValue());
            props.put("Submitted with error", mSubmittedWithError);

            trackOfferInteraction("Abandoned offer panel", "Cancel offer", props);
        });
        // The positive button is tracked as "Continue offer": it only dismisses the dialog and
        // leaves the flow as it is.
        abandonFlowDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();

            trackOfferInteraction("Abandoned offer panel", "Continue offer");
        });
        abandonFlowDialogBuilder.show();

        // "Page viewed" for the panel is tracked as soon as it shows, before the user picks any
        // button.
        trackOfferInteraction("Abandoned offer panel", "Page viewed");
    }

    /**
     * @return the abandoned page value of the current page, or null if it is not an {@link AbandonableFlowPage}
     */
    public String getAbandonedPageValue() {
        final BaseFragment currentPage = mContainer.getCurrentPageFragment();
        // The current page sets the abandoned-page value; any other page yields null.
        if (currentPage != null && currentPage instanceof AbandonableFlowPage) {
            final AbandonableFlowPage abandonablePage = (AbandonableFlowPage) currentPage;

            return abandonablePage.getAbandonedPageValue();
        }
        return null;
    }

    @Override
    public void createFlow() {
        initializeFlow();
    }

    @Override
    public void exitFlow() {
        exitFlow(null);
    }

    /**
     * @param result Will be passed as the module result uri
     */
    @Override
    public void exitFlow(Uri result) {

        // Sync when leaving the flow
        UiUtils.sync(requireContext().getApplicationContext(), ModuleUri.getPersonId(getUri()), true);

        // The exit is reported as a cancelled edit on the flow module, with an optional result
        // URI; the person's sync is started before it.
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(result)
                .forPerson(getUri())
                .on(getFlowModule())
                .build());
    }

    public abstract String getFlowModule();

    @Override
    public void onNotifyPageVisible(BaseFlowPageFragment pageFragment) {
        super.onNotifyPageVisible(pageFragment);

        if (pageFragment instanceof BaseOrderFlowPageFragment) {
            final String pageName = ((BaseOrderFlowPageFragment) pageFragment).getAnalyticsPageName();
            // Only initialized pages are tracked, and trackPageViewed removes repeats.
            if (pageFragment.pageInitialized()) {
                trackPageViewed(pageName);
            }
        }
    }

    @Override
    public void onPageAdded(int position, BaseFragment pageFragment) {
        super.onPageAdded(position, pageFragment);

        // Each added order page gets this flow as its callback, replacing the one it found in
        // onAttach.
        if (pageFragment instanceof BaseOrderFlowPageFragment) {
            ((BaseOrderFlowPageFragment) pageFragment).setOrderFlowCallback(this);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // The page hears the key first, but its answer is ignored; the flow always handles the
        // press and returns true.
        notifyBackButtonPressed();
        handleBackButtonPress();
        return true;
    }

    @Override
    public boolean onToolbarBackPressed() {
        notifyToolbarBackPressed();
        handleBackButtonPress();
        return true;
    }

    /**
     * Asks for confirmation when leaving an {@link AbandonableFlowPage}, otherwise exits the flow
     */
    public void handleBackButtonPress() {
        // An abandonable page opens the dialog, and any other page exits at once, so back never
        // steps to the previous page from here.
        if (mContainer.getCurrentPageFragment() instanceof AbandonableFlowPage) {
            showAbandonFlowDialog();
        } else {
            exitFlow();
        }
    }

    @Override
    public void onAppBackgrounded() {
        super.onAppBackgrounded();
        // The page name is null when the current page is not an order page.
        trackOfferInteraction(getAnalyticsCurrentPageName(), "Backgrounded");
    }

    @Override
    public boolean hasPreviousPage() {
        // Whether a previous page exists depends on the container, not on the visible page index
        // alone.
        return !mContainer.isReallyFirstPage();
    }

    @Override
    public void trackOfferInteraction(String page, String action) {
        trackOfferInteraction(page, action, null);
    }

    @Override
    public void trackOfferInteraction(String page, String action, Map<String, Object> properties) {
        final long patientId = ModuleUri.getPersonId(getUri());
        final Analytics.Properties builder = Analytics.Event.builder().offerInteration();

        // The offer status depends only on isNewPatient: true gives "New patient lead", false
        // gives "Existing patient lead".
        builder.page(page)
                .action(action)
                .offerType(getAnalyticsOfferType())
                .offerName(mOrderFlowParameters.getAnalyticsOfferName())
                .offerStatus(mOrderFlowParameters.isNewPatient() ? "New patient lead" : "Existing patient lead")
                .customProperties(properties);

        // Here getLocalOrderData builds a new LocalOrderData on each call, so the partner is added
        // only when the one from that call reports one.
        if (getLocalOrderData().getPharmacy().getAnalyticsPartner() != null) {
            builder.partner(getLocalOrderData().getPharmacy().getAnalyticsPartner());
        }

        // The UTM pairs are added as custom properties after the caller's properties.
        final Uri ciUri = (Uri) ModuleUri.getParcelableArguments(getUri(), "ciuri");
        if (ciUri != null) {
            final List<PairCompat<String, String>> utmProperties = ModuleCiUri.getUtmProperties(ciUri);
            if (utmProperties != null && !utmProperties.isEmpty()) {
                for (final PairCompat<String, String> utm : utmProperties) {
                    builder.customProperty(utm.first, utm.second);
                }
            }
        }

        // The current page has the last chance to add properties before the event is sent.
        trackOfferInteractionAdditionalPropertiesAsked(page, action, builder);

        Analytics.getInstance().trackEvent(builder.build());
    }

    public abstract String getAnalyticsOfferType();

    public void trackOfferInteractionAdditionalPropertiesAsked(String page, String action, Analytics.Properties builder) {
        final BaseFragment fragment = mContainer.getCurrentPageFragment();
        if (fragment instanceof BaseOrderFlowPageFragment) {
            ((BaseOrderFlowPageFragment) fragment).onTrackOfferInteractionAsked(page, action, builder);
        }
    }

    private void trackPageViewed(String page) {
        // For the sequence "Address", "Address", "Payment", "Address", three events are sent; the
        // repeated second "Address" is dropped, and empty names are never tracked.
        if (!(TextUtils.isEmpty(page)) && !TextUtils.equals(mLastAnalyticsPageTracked, page)) {
            mLastAnalyticsPageTracked = page;

            trackOfferInteraction(page, "Page viewed");
        }
    }

    /**
     * Report a custom debug exception
     *
     * @param message Custom debug message
     */
    private void debugReport(String message) {
        // The message is wrapped in an Exception so it can go through the same bug report path.
        final Exception exception = new Exception(message);
        debugReport(exception);
    }

    /**
     * Receiver function called by pages though {@link BaseOrderFlowPageFragment#requestReconfiguration}
     */
    @Override
    public void requestFlowReconfiguration(ReconfigurationReason reasons) {
        // No-op
    }

    /**
     * This returns null when there is no container yet or when the current page is not an order
     * page.
     */
    private String getAnalyticsCurrentPageName() {
        if (mContainer != null) {
            final BaseFragment baseFragment = mContainer.getCurrentPageFragment();
            if (baseFragment instanceof BaseOrderFlowPageFragment) {
                return ((BaseOrderFlowPageFragment) baseFragment).getAnalyticsPageName();
            }
        }
        return null;
    }

    public void trackPageViewSkipped(String pageName) {
        // Skipped pages are tracked directly, without the repeat check used for "Page viewed".
        trackOfferInteraction(pageName, "Page skipped");
    }

    /**
     * Report a custom debug exception
     *
     * @param exception Custom thrown exception
     */
    private void debugReport(Exception exception) {
        CareDroidBugReport.report(exception);
    }

    public abstract void onAddPagesRequested();

    private void initializeFlow() {
        // Pages are added before the visibility notice, so the first page exists when it is told
        // it is visible.
        onAddPagesRequested();
        notifyCurrentPageVisible();
    }

    /**
     * Passes the hardware back key click to the current page
     */
    private void notifyBackButtonPressed() {
        // The press is forwarded only when a current page exists.
        final BaseFragment baseFragment = mContainer.getCurrentPageFragment();
        if (baseFragment != null) {
            baseFragment.onBackButtonPressed();
        }
    }

    /**
     * Passes the toolbar back click to the current page
     */
    private void notifyToolbarBackPressed() {
        final BaseFragment baseFragment = mContainer.getCurrentPageFragment();
        if (baseFragment != null) {
            baseFragment.onToolbarBackPressed();
        }
    }

    private void showProgress(int progressMessageRes) {
        // The dialog stays up until onOrderStored or onOrderLoadSuccess hides it.
        showProgressDialog(false, progressMessageRes);
    }

    private void toastTryAgain() {
        // Used for both a failed validation and a failed store.
        toastCustomMessage(R.string.module_pharmacy_flow_try_again);
    }

    private void toastCustomMessage(int messageRes) {
        CareDroidToast.showText(getActivity(), messageRes, CareDroidToast.Style.ALERT);
    }

    private void toastCustomMessage(String message) {
        CareDroidToast.showText(getActivity(), message, CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT);
    }

}
