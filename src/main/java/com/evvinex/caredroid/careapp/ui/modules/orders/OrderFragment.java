/*
 * Runs the native order wizard, reading its settings from the module URI and picking its wizard
 * model, review screen, analytics values and toolbar title from those settings and the current
 * pages. Clicking Next or leaving the flow starts an asynchronous order save tagged with one of
 * two request ids. When the matching ContentOperationEvent arrives on the event bus,
 * onContentOperation either moves to the next page or closes the module. Several analytics and
 * review choices scan the wizard model's current page sequence, so they reflect whatever data the
 * pages hold when they are called.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewAddNewMedsFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewCompleteFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewSorryCharlieFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ModuleFragment(name = "native_order",
        action = "edit")
public class OrderFragment extends BaseOrderFragment {

    public static final String TAG = OrderFragment.class.getSimpleName();

    /**
     * Two separate ids let onContentOperation tell a save that should advance the wizard from one
     * that should close the module.
     */
    private static final long ORDER_SAVE_AND_GO_NEXT_ID = Authorities.createRequestId(TAG, "orderSaverNext");
    private static final long ORDER_SAVE_AND_CLOSE_ID = Authorities.createRequestId(TAG, "orderSaverClose");

    private String mOfferName;

    public interface Parameters {
        String ORDER = "order";
        String ALL_MEDS_ORDERED = "allMedsOrdered";
        String IS_NEW_PATIENT = "isNewPatient";
        String HAS_MEDICATIONS = "hasMedications";
        String USE_CONSOLIDATED_SCAN = "useConsolidatedScan";
        String MEDICATION_LOCAL_ID = "medicationLocalId";
        String CARD_COMPLETION = "cardCompletion";
        String OFFER_NAME = "offerName";
    }

    /**
     * Retaining the instance keeps this fragment and its cached fields across configuration
     * changes.
     */
    public static OrderFragment newInstance(Uri uri) {
        final OrderFragment fragment = new OrderFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These URI values are read once here and cached in fields for the rest of the fragment's
        // life.
        mOfferName = ModuleUri.getParameter(getUri(), Parameters.OFFER_NAME);
        mIsNewPatient = isNewPatient();
        mHasMedications = hasMedications();
    }

    /**
     * The URI flag for all medications being ordered picks the alternate model; when the flag is
     * absent it defaults to false and the regular model is used.
     */
    @Override
    protected AbstractWizardModel getWizardModel() {
        if (isAllMedsOrdered()) {
            return new OrderAllMedsOrderedWizardModel(getActivity(), getUri());
        } else {
            return new OrderWizardModel(getActivity(), getUri());
        }
    }

    private boolean isAllMedsOrdered() {
        return ModuleUri.getBooleanArgument(getUri(), Parameters.ALL_MEDS_ORDERED, false);
    }

    private boolean isNewPatient() {
        return ModuleUri.getBooleanArgument(getUri(), Parameters.IS_NEW_PATIENT, false);
    }

    private boolean hasMedications() {
        return ModuleUri.getBooleanArgument(getUri(), Parameters.HAS_MEDICATIONS, false);
    }

    private CardsCompletion getCardCompletion() {
        return ModuleUri.getParcelableArguments(getUri(), Parameters.CARD_COMPLETION);
    }

    /**
     * Maps the offer name to an analytics label: for example "offer_26_refill" gives "Pharmacy
     * refill", and a null or unknown name falls back to "Pharmacy".
     */
    @Override
    protected String getAnalyticsOfferType() {
        String offerType = "Pharmacy";
        if (TextUtils.equals(mOfferName, "offer_26")) {
            offerType = "Pharmacy packaging";
        } else if (TextUtils.equals(mOfferName, "offer_26_refill")) {
            offerType = "Pharmacy refill";
        }
        return offerType;
    }

    @Override
    protected String getAnalyticsOfferName() {
        return mOfferName;
    }

    @Override
    protected void onLeaveFlowClicked() {
        saveOrder(ORDER_SAVE_AND_CLOSE_ID, getAbandonedPage());
    }

    /**
     * Returns null when the visible page does not implement AbandonedPage, so the save and the
     * analytics value then carry no abandoned page.
     */
    protected String getAbandonedPage() {
        return getCurrentFragment() instanceof AbandonedPage ?
                ((AbandonedPage) getCurrentFragment()).getAbandonedPageValue() : null;
    }

    @Override
    protected void onNextButtonClicked() {
        saveOrder(ORDER_SAVE_AND_GO_NEXT_ID);
    }

    /**
     * Uses the same precedence as getReviewFragment, so the label always matches the chosen
     * screen: all medications ordered first, then successful validation, otherwise "Sorry
     * Charlie".
     */
    @Override
    protected String getReviewFragmentAnalyticsPageValue() {
        String pageValue = "Sorry Charlie";
        if (isAllMedsOrdered()) {
            pageValue = "No Orderable Medications";
        } else if (isValidationSucceeded()) {
            pageValue = "Done";
        }
        return pageValue;
    }

    @Override
    protected boolean shouldHideReviewPageBottomBar() {
        // A new review fragment is built only so its type can be checked; the bar is hidden only
        // for new patients who reached the completion screen.
        return mIsNewPatient && getReviewFragment() instanceof OrderReviewCompleteFragment;
    }

    @Override
    public Fragment getReviewFragment() {
        // Starts from the fallback screen and replaces it only when one of the two conditions
        // below holds.
        BaseFragment fragment = new OrderReviewSorryCharlieFragment();
        if (isAllMedsOrdered()) {
            fragment = OrderReviewAddNewMedsFragment.newInstance(getUri());
        } else if (isValidationSucceeded()) {
            fragment = OrderReviewCompleteFragment.newInstance(getUri());
        }
        return fragment;
    }

    @Override
    protected void getOfferInteractionAdditionalsProperties(String pageValue, String action, JSONObject properties) {
        boolean isDone = TextUtils.equals("Done", pageValue);
        boolean isSorryCharlie = TextUtils.equals("Sorry Charlie", pageValue);
        boolean isPatientInfo = TextUtils.equals("Patient info", pageValue);
        boolean isAbandonedPanel = TextUtils.equals(pageValue, "Abandoned offer panel");
        boolean isCancelOffer = TextUtils.equals(action, "Cancel offer");
        CardsCompletion cardCompletion = getCardCompletion();

        // The four branches cover every combination of the two scan flags; with no card-completion
        // argument in the URI, no card status is reported.
        if (cardCompletion != null) {
            if (cardCompletion.isInsuranceCardScanCompleted()
                    && cardCompletion.isDriverLicenseCardScanCompleted()) {
                Analytics.put(properties, "ID card status", "Insurance and drivers license");
            } else if (cardCompletion.isInsuranceCardScanCompleted()) {
                Analytics.put(properties, "ID card status", "Insurance and No drivers license");
            } else if (cardCompletion.isDriverLicenseCardScanCompleted()) {
                Analytics.put(properties, "ID card status", "No insurance and drivers license");
            } else {
                Analytics.put(properties, "ID card status", "No insurance and No drivers license");
            }
        }

        if (isDone || isSorryCharlie) {
            // The last page carrying each value wins.
            String state = "";
            int medCount = 0;
            // A page with a medications key but a null list leaves the earlier count unchanged,
            // and with no such page the count reported is 0.
            for (Page page : mWizardModel.getCurrentPageSequence()) {
                Bundle pageBundle = page.getData();
                if (pageBundle.containsKey(OrderPatientInfoPage.MEDICATIONS_KEY)) {
                    MedicationList medicationList = pageBundle
                            .getParcelable(OrderPatientInfoPage.MEDICATIONS_KEY);
                    if (medicationList != null) {
                        medCount = medicationList.size();
                    }
                }
                if (pageBundle.containsKey(OrderPatientInfoPage.STATE_KEY)) {
                    state = pageBundle.getString(OrderPatientInfoPage.STATE_KEY);
                }
            }
            Analytics.put(properties, "Patient med count", medCount);
            // An empty or missing state is left out of the properties instead of being sent blank.
            if (!TextUtils.isEmpty(state)) {
                Analytics.put(properties, "Patient state", state);
            }
        }

        if (isPatientInfo) {
            // Only the first patient-info page in the sequence is reported; the loop stops there.
            for (Page page : mWizardModel.getCurrentPageSequence()) {
                if (page instanceof OrderPatientInfoPage) {
                    OrderPatientInfoPage patientInfoPage = (OrderPatientInfoPage) page;
                    List<String> blankFields = patientInfoPage.getBlankFields();
                    Analytics.put(properties, "Blank fields", new JSONArray(blankFields));
                    break;
                }
            }
        }

        // Both the abandoned-panel page and the cancel action are needed before the abandoned page
        // and the error flag are added.
        if (isAbandonedPanel && isCancelOffer) {
            Analytics.put(properties, "Abandoned page", getAbandonedPage());
            Analytics.put(properties, "Submitted with error", isSubmittedWithError());
        }
    }

    @Override
    public int getPreviouslyOrderedMedsCount() {
        Order order = ModuleUri.getParcelableArguments(getUri(), OrderFragment.Parameters.ORDER);
        // Reports 0 when the URI has no order argument.
        return order != null ? order.getPreviouslyOrderedMedicationIds().size() : 0;
    }

    @Override
    public void onExitAsked(Uri uri) {
        UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{48});
        // Builds an edit-close-send action for the same person on the "native_order" module and
        // passes the given result URI; onContentOperation passes null here after a save-and-close.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().withModuleResultUri(uri).forPerson(getUri()).on("native_order").build());
    }

    @Subscribe
    public void onContentOperation(ContentOperationEvent event) {
        // The event is ignored unless ensureView() returns true, so a save that finishes after the
        // view is gone neither moves the wizard nor closes the module.
        if (ensureView()) {
            final long operationId = event.mLoaderId;
            if (operationId == ORDER_SAVE_AND_GO_NEXT_ID) {
                onPreMoveToNextPage();
            } else if (operationId == ORDER_SAVE_AND_CLOSE_ID) {
                onExitAsked(null);
            }
        }
    }

    private boolean isValidationSucceeded() {
        boolean isValidationSucceeded = false;
        // The result is an OR over all pages: one page whose validation value is
        // "validation_succeeded" makes it true, even if later pages hold other values.
        for (Page page : mWizardModel.getCurrentPageSequence()) {
            isValidationSucceeded = page.getData().containsKey(OrderPatientInfoPage.VALIDATION_KEY)
                    && TextUtils.equals("validation_succeeded",
                    page.getData().getString(OrderPatientInfoPage.VALIDATION_KEY)) || isValidationSucceeded;
        }
        return isValidationSucceeded;
    }

    @Override
    public void onPageChanged(Fragment oldFragment, Fragment newFragment) {
        super.onPageChanged(oldFragment, newFragment);
        // The title stays empty when the new page does not implement WizardPageListener or returns
        // a null or empty title.
        String toolBarTitle = "";
        if (newFragment instanceof WizardPageListener) {
            WizardPageListener pageListener = (WizardPageListener)newFragment;
            toolBarTitle = pageListener.getToolbarTitle();
            if (TextUtils.isEmpty(toolBarTitle)) toolBarTitle = "";
        }
        // Reaching either review screen triggers ScanSessionTransferService.a and a sync before
        // the title is set.
        if (newFragment instanceof OrderReviewCompleteFragment || newFragment instanceof OrderReviewSorryCharlieFragment) {
            ScanSessionTransferService.a(getActivity());
            sync();
        }

        mToolbar.setTitle(toolBarTitle);
    }

    private void saveOrder(long idTracking) {
        saveOrder(idTracking, null);
    }

    private void saveOrder(long idTracking, String abandonedPage) {
        final List<Page> pages = mWizardModel.getCurrentPageSequence();
        Content.get().edit();
        // A new save is skipped while an edit with the same request id is still running, so
        // repeated clicks do not start a second save for the same action.
        if (!Content.Edit.isRunning(idTracking)) {
            OrderSaver.saveOrder(idTracking, getUri(), pages, mOfferName, abandonedPage);
        }
    }

    public boolean isSubmittedWithError() {
        boolean hasSubmittedWithError = false;
        // Unlike isValidationSucceeded, the last patient-info page decides the result, and a page
        // without the key counts as false.
        for (Page page : getCurrentPageSequence()) {
            if (page instanceof OrderPatientInfoPage) {
                hasSubmittedWithError = page.getData()
                        .getBoolean(OrderPatientInfoPage.SUBMITTED_WITH_ERROR_KEY, false);
            }
        }
        return hasSubmittedWithError;
    }
}
