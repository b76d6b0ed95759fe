package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base;

import android.app.Activity;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.AddressVerificationResponse;
import com.evvinex.caredroid.careapp.service.api.AddressVerificationApi;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the delivery address pages: the typed address is checked against the server's USPS
 * verification, which either confirms it, proposes a corrected candidate, or fails.
 */
public abstract class BaseDeliveryAddressFragment extends BaseSelfServiceFlowPageFragment
        implements AddressVerificationResponse.Callback {

    public static final String TAG = BaseDeliveryAddressFragment.class.getCanonicalName();

    /**
     * The address USPS proposed for the typed one; null when there is none.
     */
    public PharmacyFlowAddress mUspsAddressCandidate;
    /**
     * Set once the address shown is the one USPS confirmed or proposed.
     */
    public boolean mUspsVerified;

    public abstract PharmacyFlowAddress buildPharmacyFlowAddress();

    public abstract boolean isFormComplete(PharmacyFlowAddress address);

    public abstract void refreshAddressView(PharmacyFlowAddress... addresses);

    public abstract void refreshUspsView(PharmacyFlowAddress address);

    /**
     * Sends the address to the server's verification; the answer comes back on the main thread as
     * {@link #onAddressVerified()}, {@link #onUspsAddressCandidateAvailable} or
     * {@link #onUspsAddressValidationFailed()}.
     */
    public void validateAddressWithUsps(final PharmacyFlowAddress address) {
        showProgressDialog(false, R.string.loading);
        new VerifyAddressTask(getActivity(), address).executeSerial();
    }

    @Override
    public void onUspsAddressCandidateAvailable(final AddressVerificationResponse.Candidate candidate) {
        if (!ensureView()) {
            return;
        }
        hideProgressDialog();
        mUspsVerified = false;
        mUspsAddressCandidate = PharmacyFlowAddress.builder()
                .addressLine1(candidate.getAddressLine1())
                .addressLine2(candidate.getAddressLine2())
                .city(candidate.getCity())
                .state(candidate.getState())
                .zipcode(candidate.getPostalCode())
                .build();
        refreshUspsView(mUspsAddressCandidate);
    }

    /**
     * Runs the verification with the session locked; a failed request counts as a failed
     * verification.
     */
    public class VerifyAddressTask extends AuthenticatedAsyncTask<Activity, Void, Void, AddressVerificationResponse> {

        private final PharmacyFlowAddress mAddress;

        public VerifyAddressTask(final Activity activity, final PharmacyFlowAddress address) {
            super(activity, null);
            mAddress = address;
        }

        @Override
        public AddressVerificationResponse run(final Void... params) {
            final Map<String, String> query = new HashMap<>();
            query.put(AddressVerificationResponse.ADDRESS_LINE_1, mAddress.getAddressLine1());
            query.put(AddressVerificationResponse.ADDRESS_LINE_2, mAddress.getAddressLine2());
            query.put(AddressVerificationResponse.CITY, mAddress.getCity());
            query.put(AddressVerificationResponse.STATE, mAddress.getState());
            query.put(AddressVerificationResponse.POSTAL_CODE, mAddress.getZipcode());
            try {
                return (AddressVerificationResponse) new AddressVerificationApi().get(getActivity(),
                        SessionController.getInstance().get(), null, null, query);
            } catch (Exception e) {
                CareDroidBugReport.logException(TAG, "Address verification failed", e);
                return null;
            }
        }

        @Override
        public void onSuccess(final AddressVerificationResponse response) {
            super.onSuccess(response);
            if (!ensureView()) {
                return;
            }
            if (response != null && response.isExactMatch(mAddress)) {
                onAddressVerified();
            } else if (response != null && response.isCandidateAvailable()) {
                onUspsAddressCandidateAvailable(response.getCandidates().get(0));
            } else {
                hideProgressDialog();
                onUspsAddressValidationFailed();
            }
        }
    }
}
