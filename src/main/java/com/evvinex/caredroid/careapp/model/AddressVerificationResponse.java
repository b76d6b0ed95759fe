/*
 * Holds the result of an address check: a match flag and a list of suggested candidate addresses,
 * each read from JSON by the key names declared as constants. isExactMatch compares only the first
 * candidate against a pharmacy flow address. Callback lets a caller report one of three outcomes:
 * failure, an available candidate, or a verified address. Its FALLBACK implementation only logs.
 * Candidate is a plain data holder, and its toString lists every field for logging.
 */
package com.evvinex.caredroid.careapp.model;

import android.util.Log;

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressVerificationResponse {
    /**
     * JSON keys. The SerializedName annotations below refer to these constants, so each key is
     * written in one place.
     */
    public static final String ADDRESS_MATCH = "address_match";
    public static final String CANDIDATES = "candidates";
    public static final String ADDRESS_LINE_1 = "address_line_1";
    public static final String ADDRESS_LINE_2 = "address_line_2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String POSTAL_CODE = "postal_code";

    @SerializedName(ADDRESS_MATCH)
    public boolean mAddressMatch;

    @SerializedName(CANDIDATES)
    public List<Candidate> mCandidates;

    /**
     * Only the first candidate is checked. When hasItems reports no candidates, the result is
     * false and address is never consulted.
     */
    public boolean isExactMatch(final PharmacyFlowAddress address) {
        if (ListProcessor.hasItems(getCandidates())) {
            final Candidate firstCandidate = getCandidates()
                .get(0);
            return address.matchesAddress(firstCandidate.getAddressLine1(),
                firstCandidate.getCity(),
                firstCandidate.getPostalCode(),
                firstCandidate.getState());
        }
        return false;
    }

    /**
     * Listener for the outcome of an address validation, with one method for each of the three
     * outcomes.
     */
    public static interface Callback {
        /**
         * Log tag used by the FALLBACK warnings.
         */
        public static final String TAG = "com.evvinex.caredroid.careapp.model.AddressVerificationResponse.Callback";

        public void onUspsAddressValidationFailed();

        public void onUspsAddressCandidateAvailable(Candidate candidate);

        public void onAddressVerified();

        /**
         * Implementation that only logs a warning for each outcome. A caller can hold it instead
         * of null and call the methods without a null check.
         */
        public static final Callback FALLBACK = new Callback() {
            @Override
            public void onUspsAddressValidationFailed() {
                Log.w(TAG, "Fallback: onUspsAddressValidationFailed()");
            }

            @Override
            public void onUspsAddressCandidateAvailable(final Candidate candidate) {
                Log.w(TAG, "Fallback: onUspsAddressCandidateAvailable()");
            }

            @Override
            public void onAddressVerified() {
                Log.w(TAG, "Fallback: onAddressVerified()");
            }
        };
    }

    public List<Candidate> getCandidates() {
        return mCandidates;
    }

    public void setCandidates(final List<Candidate> candidates) {
        mCandidates = candidates;
    }

    public boolean isAddressMatch() {
        return mAddressMatch;
    }

    /**
     * Uses the same hasItems test that isExactMatch applies before it reads the first entry.
     */
    public boolean isCandidateAvailable() {
        return ListProcessor.hasItems(mCandidates);
    }

    /**
     * One suggested address, filled in by Gson from the snake_case keys declared above.
     */
    public static class Candidate {
        @SerializedName(ADDRESS_LINE_1)
        public String mAddressLine1;

        @SerializedName(ADDRESS_LINE_2)
        public String mAddressLine2;

        @SerializedName(CITY)
        public String mCity;

        @SerializedName(STATE)
        public String mState;

        @SerializedName(POSTAL_CODE)
        public String mPostalCode;

        public String getAddressLine1() {
            return mAddressLine1;
        }

        public String getAddressLine2() {
            return mAddressLine2;
        }

        public String getCity() {
            return mCity;
        }

        public String getState() {
            return mState;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        /**
         * Prints every field in declaration order for log output. A null field appears as the text
         * null.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Candidate{");
            sb.append("mAddressLine1='")
                .append(mAddressLine1)
                .append('\'');
            sb.append(", mAddressLine2='")
                .append(mAddressLine2)
                .append('\'');
            sb.append(", mCity='")
                .append(mCity)
                .append('\'');
            sb.append(", mState='")
                .append(mState)
                .append('\'');
            sb.append(", mPostalCode='")
                .append(mPostalCode)
                .append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
