/*
 * Turns a scanned card into a Braintree payment nonce, saves it on the server in a background
 * task, and reports each outcome as a BraintreePaymentEvent on the event bus.
 * processBraintreeCreditCard registers two listeners and starts tokenization. The nonce listener
 * then starts SavePaymentTask, which calls PaymentMethodApi while holding the SessionController
 * session lock, and its onSuccess maps the response to an event. Braintree errors are posted as
 * error events. The current Braintree client and person are shared state guarded by sLock.
 * Separately, a person's stored PaymentMethod is kept as a row in the local database, keyed by
 * person_local_id.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.evvinex.caredroid.careapp.model.payment.PaymentRequest;
import com.evvinex.caredroid.careapp.service.api.contract.PaymentMethodContract.Response;
import com.evvinex.caredroid.careapp.service.api.payments.PaymentMethodApi;
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import com.j256.ormlite.stmt.DeleteBuilder;

import io.card.payment.CreditCard;

import java.sql.SQLException;

/**
 * The payment controller tokenizes credit cards through Braintree and saves the resulting payment methods.
 *
 */
public class PaymentController {

    /*
    | CONSTANTS.
    |------------------------------------------------------------------
    */

    // Shared preferences
    private static final String PAYMENT_PREFS = CareDroidAuthorities.createPrefsConst("payment_method");

    /*
    | VARIABLES.
    |------------------------------------------------------------------
    */

    private static final Object sLock = new Object();

    public static PaymentController sInstance;

    private final Context mContext;

    /**
     * Shared by every SavePaymentTask this controller starts.
     */
    public final EnhancedAsyncTask.Tracker mTaskTracker;

    private SharedPreferences mPrefs;

    private static final String TAG = PaymentController.class.getSimpleName();

    private Braintree mBraintree;

    /**
     * Read by the nonce listener when the token arrives, so it is the person from the latest
     * processBraintreeCreditCard call.
     */
    private Person mPerson;

    /*
    | CONSTRUCTORS.
    |------------------------------------------------------------------
    */

    public PaymentController(Context context) {
        mContext = context;
        mTaskTracker = new EnhancedAsyncTask.Tracker();
    }

    public static PaymentController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call " + PaymentController.class.getSimpleName()
                        + ".createInstance() first");
            }

            // The preferences file is opened lazily on the first getInstance call, not in the
            // constructor.
            if (sInstance.mPrefs == null) {
                sInstance.mPrefs = sInstance.mContext.getSharedPreferences(PAYMENT_PREFS, Context.MODE_PRIVATE);
            }

            return sInstance;
        }
    }

    /*
    | BRAINTREE.
    |------------------------------------------------------------------
    */

    public void processBraintreeCreditCard(String authorization, Person person, CreditCard card) {
        synchronized (sLock) {
            // Detaches the listeners from any earlier client before a new one is obtained, so they
            // are not left registered there as well.
            cleanup();
            mPerson = person;

            mBraintree = Braintree.getInstance(mContext, authorization);
            mBraintree.addListener(mBraintreeErrorListener);
            mBraintree.addListener(mStoreNonceListener);

            // The card.io expiry month and year are ints and are passed to the builder as strings.
            final CardBuilder builder = new CardBuilder()
                    .cardNumber(card.cardNumber)
                    .cvv(card.cvv)
                    .expirationMonth(String.valueOf(card.expiryMonth))
                    .expirationYear(String.valueOf(card.expiryYear))
                    .postalCode(card.postalCode);

            // Tokenization completes asynchronously; the outcome arrives only through the two
            // registered listeners.
            mBraintree.tokenize(builder);
        }
    }

    private Braintree.PaymentMethodNonceListener mStoreNonceListener = new Braintree.PaymentMethodNonceListener() {

        @Override
        public void onPaymentMethodNonce(String token) {
            // Runs the save with the token and the current person, using the Braintree provider
            // name for the server request.
            new SavePaymentTask(token, mPerson, mTaskTracker, PaymentProvider.Braintree.INSTANCE).executeParallel();
        }
    };

    private Braintree.ErrorListener mBraintreeErrorListener = new Braintree.ErrorListener() {
        @Override
        public void onRecoverableError(ErrorWithResponse errorWithResponse) {
            // Recoverable errors are only posted; unrecoverable ones at onUnrecoverableError are
            // also logged.
            EventProvider.BUS.post(BraintreePaymentEvent.error(errorWithResponse.getMessage()));
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            Log.e(TAG, throwable.toString());
            EventProvider.BUS.post(BraintreePaymentEvent.error(throwable.getMessage()));
        }
    };

    public void cleanup() {
        synchronized (sLock) {
            if (mBraintree != null) {
                mBraintree.removeListener(mBraintreeErrorListener);
                mBraintree.removeListener(mStoreNonceListener);
                mBraintree = null;
            }
        }
    }

    /*
    | TASKS.
    |------------------------------------------------------------------
    */

    public static class SavePaymentTask extends EnhancedAsyncTask<Void, Void, Response> {

        private final String mToken;
        private final Person mPerson;
        private final PaymentProvider mPaymentProvider;

        public SavePaymentTask(String token, Person person, EnhancedAsyncTask.Tracker tracker, PaymentProvider paymentProvider) {
            super(tracker);
            mToken = token;
            mPerson = person;
            mPaymentProvider = paymentProvider;
        }

        @Override
        protected Response doInBackground(Void... params) {
            final String body = String.format("Payment save request: %s", mPaymentProvider.getServerProviderName());
            final PaymentRequest request = new PaymentRequest(mPaymentProvider.getServerProviderName(), mToken, true);

            Response response = null;
            boolean locked = false;
            try {
                final PaymentMethodApi apiService = new PaymentMethodApi();
                try {
                    // The assignment records whether the lock was taken. If it was not, no request
                    // is sent, the response stays null, and onSuccess posts wtf.
                    if (locked = SessionController.getInstance().lockSession(PaymentController.class.getSimpleName())) {
                        final Session session = SessionController.getInstance().get();
                        response = apiService.savePaymentMethod(mPerson, session, request);
                    }
                } catch (Exception e) {
                    // Any failure is reported and leaves the response null, which onSuccess also
                    // turns into wtf.
                    CareDroidBugReport.report("Failed to save payment method and handle error", e);
                }
            } finally {
                // Unlock runs when the lock was taken, even when the request failed.
                if (locked) {
                    SessionController.getInstance().unlockSession();
                }
            }

            return response;
        }

        @Override
        protected void onSuccess(Response data) {
            super.onSuccess(data);

            // The checks run in order: a null response gives wtf, a default payment method gives
            // success, a card verification gives verificationError, and anything else gives wtf. A
            // response carrying both a default method and a verification counts as success.
            if (data == null) {
                EventProvider.BUS.post(BraintreePaymentEvent.wtf());
            } else if (data.getDefaultPaymentMethod() != null) {
                EventProvider.BUS.post(BraintreePaymentEvent.success(mToken, data.getDefaultPaymentMethod()));
            } else if (data.getCreditCardVerification() != null) {
                EventProvider.BUS.post(BraintreePaymentEvent.verificationError(data.getCreditCardVerification()));
            } else {
                EventProvider.BUS.post(BraintreePaymentEvent.wtf());
            }
        }
    }

    /*
    | PAYMENT INFO.
    |------------------------------------------------------------------
    */

    /**
     * Stores the person's payment method in place of any earlier one; null leaves none stored.
     */
    public void savePaymentInfo(long personLocalId, PaymentMethod paymentMethod) throws SQLException {
        synchronized (sLock) {
            final BaseDao<PaymentMethod> dao = Content.get().getBaseDao(PaymentMethod.class);
            // All of the person's rows are deleted before the insert, so this method leaves at
            // most one row per person.
            final DeleteBuilder<PaymentMethod, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("person_local_id", personLocalId);
            deleteBuilder.delete();
            if (paymentMethod != null) {
                paymentMethod.setPersonLocalId(personLocalId);
                dao.create(paymentMethod);
            }
        }
    }

    /**
     * @return the person's stored payment method, or null when there is none
     */
    public PaymentMethod getPaymentInfo(long personLocalId) {
        synchronized (sLock) {
            try {
                final BaseDao<PaymentMethod> dao = Content.get().getBaseDao(PaymentMethod.class);
                // queryForFirst returns null when there is no matching row. SQL errors are
                // reported and also give null.
                return dao.queryBuilder().where().eq("person_local_id", personLocalId).queryForFirst();
            } catch (SQLException e) {
                CareDroidBugReport.report("Failed to read the payment method", e);
                return null;
            }
        }
    }

    public void clearPaymentInfo() {
        synchronized (sLock) {
            // Empties the whole payment preferences file; the database rows are left alone.
            mPrefs.edit().clear().apply();
        }
    }

    /**
     * Drops the person's stored payment method.
     */
    public void clearPaymentInfo(long personLocalId) {
        try {
            // Passing null runs only the delete. SQL errors are reported here instead of being
            // thrown.
            savePaymentInfo(personLocalId, null);
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to clear the payment method", e);
        }
    }


}
