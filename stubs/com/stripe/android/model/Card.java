// Stand-in for the Stripe Android SDK's Card model (payment provider, not served). The checks are
// real: Luhn and length for the number, a future month for the expiry, 3 digits (4 for American
// Express) for the CVC.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;
    private final String mAddressZip;

    private Card(Builder builder) {
        mNumber = builder.mNumber == null ? null : builder.mNumber.replaceAll("[\\s-]", "");
        mExpMonth = builder.mExpMonth;
        mExpYear = builder.mExpYear;
        mCvc = builder.mCvc == null || builder.mCvc.trim().isEmpty() ? null : builder.mCvc.trim();
        mAddressZip = builder.mAddressZip;
    }

    public String getCvc() {
        return mCvc;
    }

    public boolean validateNumber() {
        if (mNumber == null || !mNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = mNumber.length() - 1; i >= 0; i--) {
            int digit = mNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** Valid through the last day of the expiry month; two-digit years are taken as 20xx. */
    public boolean validateExpiryDate(Calendar now) {
        if (mExpMonth == null || mExpYear == null || mExpMonth < 1 || mExpMonth > 12) {
            return false;
        }
        int year = mExpYear < 100 ? 2000 + mExpYear : mExpYear;
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        return year > nowYear || (year == nowYear && mExpMonth >= nowMonth);
    }

    public boolean validateCVC() {
        if (mCvc == null) {
            return false;
        }
        boolean amex = mNumber != null && (mNumber.startsWith("34") || mNumber.startsWith("37"));
        return mCvc.matches(amex ? "\\d{4}" : "\\d{3}");
    }

    public static class Builder {
        private final String mNumber;
        private final Integer mExpMonth;
        private final Integer mExpYear;
        private final String mCvc;
        private String mAddressZip;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            mNumber = number;
            mExpMonth = expMonth;
            mExpYear = expYear;
            mCvc = cvc;
        }

        public Builder addressZip(String addressZip) {
            mAddressZip = addressZip;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
