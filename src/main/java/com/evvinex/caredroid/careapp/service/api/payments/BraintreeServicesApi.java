/*
 * Talks to the payment backend about Braintree. get fetches a client token, and savePaymentMethod
 * sends a PaymentRequest to people/{id}/payment_methods/store_braintree_nonce. Each call builds an
 * HttpRequest, attaches a handler and runs it through the shared HttpExecutor, and results come
 * back through that handler. BraintreeHandler saves the token with AccountServiceHelper.
 * StoreNonceHandler saves the returned payment method for the matching local person or, on HTTP
 * 422, keeps the card verification error that savePaymentMethod returns.
 */
package com.evvinex.caredroid.careapp.service.api.payments;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.evvinex.caredroid.careapp.model.payment.PaymentRequest;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.api.contract.BraintreeServicesContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class BraintreeServicesApi implements GeneralApi<LinkedItems>
{
    private static final String TAG = BraintreeServicesApi.class.getCanonicalName();

    /**
     * The token is stored by the handler, so the returned LinkedItems is always a new, empty one.
     * syncParams and queryParams are never read.
     */
    @Override
    public LinkedItems get(final Context context,
                           Session session,
                           SyncParameters syncParams,
                           final Person person, final Map<String, String> queryParams) throws Exception
    {
        Log.v(TAG, "get()");

        final HttpRequest braintreeRequest = HttpRequest.Builder
                .newUri()
                .session(session)
                .method(HttpRequest.Method.GET)
                .segment("braintree_client_token")
                .build();

        final BraintreeHandler braintreeHandler = new BraintreeHandler();
        braintreeRequest.setHandler(braintreeHandler);
        HttpExecutor.getInstance().execute(braintreeRequest);

        return new LinkedItems();
    }

    /**
     * An inner, non-static class, so each instance is tied to the enclosing BraintreeServicesApi.
     * It parses the body with the cache Gson factory.
     */
    private class BraintreeHandler extends BaseJsonHandler
    {

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response, Content output)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            Log.v(TAG, "parse()");
            final Reader reader = response.getReader();
            try
            {
                final BraintreeServicesContract.ClientTokenResponse responseJson = GsonFactory.getCacheFactory().fromJson(reader, BraintreeServicesContract.ClientTokenResponse.class);
                // A null result or an empty token leaves the previously stored token untouched
                // rather than clearing it.
                if (responseJson != null && !TextUtils.isEmpty(responseJson.mToken))
                {
                    AccountServiceHelper.setBraintreeClientToken(context, responseJson.mToken);
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the body or saving the token is wrapped in a
                // HandlerException carrying the request.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Returns the CreditCardVerification that StoreNonceHandler captured from a 422 response, or
     * null otherwise, including when the nonce was stored.
     */
    public CreditCardVerification savePaymentMethod(final Context context,
                                                           final String personId,
                                                           Session session,
                                                           final PaymentRequest paymentRequest) throws Exception
    {
        Log.v(TAG, "savePaymentMethod()");

        final HttpRequest paymentRequestHttpRequest = HttpRequest.Builder
                .newUri()
                .session(session)
                .method(HttpRequest.Method.PUT)
                .segment("people")
                .id(personId)
                .segment("payment_methods")
                .segment("store_braintree_nonce")
                .build();

        // The body is written with PaymentRequest's own type adapter built on the cache Gson
        // factory. The unchecked cast relies on typeAdapter returning an adapter for
        // PaymentRequest.
        TypeAdapter<PaymentRequest> typeAdapter = (TypeAdapter<PaymentRequest>) PaymentRequest.typeAdapter(GsonFactory.getCacheFactory());
        paymentRequestHttpRequest.setContent(typeAdapter.toJson(paymentRequest));
        // StoreNonceHandler.parse reads this person id back from the request to find the local
        // person.
        paymentRequestHttpRequest.setPersonId(personId);

        final StoreNonceHandler handler = new StoreNonceHandler();
        paymentRequestHttpRequest.setHandler(handler);
        HttpExecutor.getInstance().execute(paymentRequestHttpRequest);

        return handler.mError;
    }

    /**
     * Handles both outcomes of storing a nonce: parse saves the returned payment method, and
     * handleError keeps a 422 verification error in mError.
     */
    private class StoreNonceHandler extends BaseJsonHandler
    {
        /**
         * Stays null unless handleError parsed a non-null object from a 422 body.
         */
        public CreditCardVerification mError;

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response, Content output)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            Log.v(TAG, "parse()");
            final Reader reader = response.getReader();
            try
            {
                TypeAdapter<PaymentMethod> typeAdapter = (TypeAdapter<PaymentMethod>) PaymentMethod.typeAdapter(GsonFactory.getCacheFactory());
                final PaymentMethod paymentMethod = typeAdapter.fromJson(reader);
                // The person is looked up by the request's server id. When no local row matches,
                // the parsed method is not saved and no error is raised.
                final Person person = OrmLiteUtils.queryPersonById(request.getPersonId());
                if (person != null)
                {
                    PaymentController.getInstance().savePaymentInfo(
                            person.getLocalId(),
                            paymentMethod);
                }
            }
            catch (Exception e)
            {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Only HTTP 422 is claimed. Its body is parsed into mError, and the error counts as
         * handled only when that yields a non-null object. Any other code, or a 422 body that
         * fails to parse, returns false.
         */
        @Override
        public boolean handleError(final HttpRequest request, final HttpResponse response)
        {
            final Reader reader = response.getReader();
            boolean isHandled = false;
            int httpCode = response.getHttpCode();
            if (httpCode == 422)
            {
                try
                {
                    mError = GsonFactory.getInternalTypeFactory().fromJson(reader, CreditCardVerification.class);
                    if (mError != null)
                    {
                        isHandled = true;
                    }
                }
                catch (Exception e)
                {
                    // A parse failure is logged rather than thrown, so isHandled stays false.
                    CareDroidBugReport.logException(TAG, "Failed to handle credit card invalid verification response", e);
                }
                finally
                {
                    IOUtils.closeQuietly(reader);
                }
            }
            return isHandled;
        }
    }

}
