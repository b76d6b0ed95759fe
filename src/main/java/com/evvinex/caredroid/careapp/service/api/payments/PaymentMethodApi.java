/*
 * Reads and stores a person's payment methods. get asks people/{id}/payment_methods/default for
 * the default method, and savePaymentMethod PUTs a PaymentRequest to the store_braintree_nonce
 * endpoint. Both give their handler the person's local id. Each handler parses the body with
 * PaymentMethod's type adapter and saves it through PaymentController under that id. get returns
 * the parsed method, while savePaymentMethod returns a PaymentMethodContract.Response holding
 * either the saved method or, after a 422, the card verification error.
 */
package com.evvinex.caredroid.careapp.service.api.payments;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.evvinex.caredroid.careapp.model.payment.PaymentRequest;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.api.contract.PaymentMethodContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class PaymentMethodApi implements GeneralApi<PaymentMethod>
{
    public static final String TAG = PaymentMethodApi.class.getCanonicalName();

    /**
     * Loads and stores the person's default payment method; the context, sync parameters and
     * query parameters are not used.
     */
    public PaymentMethod get(final Session session, final Person person) throws Exception
    {
        return get(null, session, null, person, null);
    }

    /**
     * Stores a payment method (a provider token) for the person. The response holds the method
     * the server saved, which is also stored locally, or the card verification error the server
     * answered with a 422.
     */
    public PaymentMethodContract.Response savePaymentMethod(final Person person, final Session session, final PaymentRequest paymentRequest) throws Exception
    {
        Log.v(TAG, String.format("savePaymentMethod() - Person: %s", person.getId()));

        final HttpRequest request = HttpRequest.Builder
                .newUri()
                .session(session)
                .method(HttpRequest.Method.PUT)
                .segment("people")
                .id(person.getId())
                .segment("payment_methods")
                .segment("store_braintree_nonce")
                .build();

        TypeAdapter<PaymentRequest> typeAdapter = (TypeAdapter<PaymentRequest>) PaymentRequest.typeAdapter(GsonFactory.getCacheFactory());
        // The body and person id are assigned to the request's fields directly. The JSON comes
        // from PaymentRequest's own type adapter built on the cache Gson factory.
        request.mContent = typeAdapter.toJson(paymentRequest);
        request.mPersonId = person.getId();

        // The handler's mResponse is final and created with the handler, so the value returned is
        // never null. Callers inspect its payment methods and verification instead.
        final SavePaymentMethodHandler handler = new SavePaymentMethodHandler(person.getLocalId());
        request.setHandler(handler);
        HttpExecutor.getInstance().execute(request);

        return handler.mResponse;
    }

    /**
     * Returns the method the handler parsed, or null if parse never assigned it. context,
     * syncParams and queryParams are not read, which is why the two-argument get can pass nulls.
     */
    @Override
    public PaymentMethod get(final Context context, Session session, SyncParameters syncParams, final Person person, final Map<String, String> queryParams) throws Exception
    {
        Log.v(TAG, String.format("get() - Person: %s", person.getId()));

        final HttpRequest paymentRequest = HttpRequest.Builder
                .newUri()
                .session(session)
                .method(HttpRequest.Method.GET)
                .segment("people")
                .id(person.getId())
                .segment("payment_methods")
                .segment("default")
                .build();

        final PaymentMethodHandler paymentMethodHandler = new PaymentMethodHandler(person.getLocalId());
        paymentRequest.setHandler(paymentMethodHandler);
        paymentRequest.setPersonId(person.getId());
        HttpExecutor.getInstance().execute(paymentRequest);

        return paymentMethodHandler.mResponse;
    }

    /**
     * Parses the default payment method. It passes the adapter's result straight to
     * PaymentController under the stored local id and keeps it for get to return.
     */
    private static class PaymentMethodHandler extends BaseJsonHandler
    {
        /**
         * Local id of the person the method is saved under, fixed at construction.
         */
        final private long mPersonLocalId;

        /**
         * get reads this after execute; it is null until parse assigns it.
         */
        PaymentMethod mResponse;

        public PaymentMethodHandler(final long personLocalId)
        {
            mPersonLocalId = personLocalId;
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content output)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            Log.v(TAG, "parse()");
            final Reader reader = response.getReader();
            try
            {
                TypeAdapter<PaymentMethod> typeAdapter = (TypeAdapter<PaymentMethod>) PaymentMethod.typeAdapter(GsonFactory.getCacheFactory());
                mResponse = typeAdapter.fromJson(reader);

                PaymentController.getInstance().savePaymentInfo(mPersonLocalId, mResponse);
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
    }

    /**
     * Reads the saved payment method, or on a 422 the card verification error, into a response.
     */
    private static class SavePaymentMethodHandler extends BaseJsonHandler
    {
        final private long mPersonLocalId;

        /**
         * Created up front, so parse and handleError fill the same object that savePaymentMethod
         * returns.
         */
        final PaymentMethodContract.Response mResponse = new PaymentMethodContract.Response();

        SavePaymentMethodHandler(final long personLocalId)
        {
            mPersonLocalId = personLocalId;
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content output)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            final Reader reader = response.mReader;
            try
            {
                TypeAdapter<PaymentMethod> typeAdapter = (TypeAdapter<PaymentMethod>) PaymentMethod.typeAdapter(GsonFactory.getCacheFactory());
                final PaymentMethod paymentMethod = typeAdapter.fromJson(reader);
                // Only a non-null method is added to the response and saved. A body the adapter
                // reads as null therefore adds nothing.
                if (paymentMethod != null)
                {
                    mResponse.getPaymentMethods().add(paymentMethod);
                    PaymentController.getInstance().savePaymentInfo(mPersonLocalId, paymentMethod);
                }
            }
            catch (Exception e)
            {
                // Any failure, including one from PaymentController, is wrapped in a
                // HandlerException carrying the request.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }

        @Override
        public boolean handleError(final HttpRequest request, final HttpResponse response)
        {
            // Any code other than 422 is declined without reading the body.
            if (response.mHttpCode != 422)
            {
                return false;
            }
            try
            {
                mResponse.setCreditCardVerification(GsonFactory.getInternalTypeFactory().fromJson(response.mReader, CreditCardVerification.class));
            }
            catch (Exception e)
            {
                // On a parse failure the setter is never called, so the result below reflects
                // whatever verification the response already held.
                Log.e(TAG, "Failed to parse the card verification", e);
            }
            finally
            {
                IOUtils.closeQuietly(response.mReader);
            }
            // The 422 counts as handled only when a verification object ended up on the response.
            return mResponse.getCreditCardVerification() != null;
        }
    }
}
