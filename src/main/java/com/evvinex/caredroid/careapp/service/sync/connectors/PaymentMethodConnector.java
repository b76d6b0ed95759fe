/*
 * Fetches the payment information of the person passed as the sync extra. It posts no bus events:
 * a not-found response is ignored silently, while other CareDroidException failures are reported
 * as bugs.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.payments.PaymentMethodApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

public class PaymentMethodConnector extends BaseConnector {

    /**
     * API used by sync to fetch the person's payment methods.
     */
    public final PaymentMethodApi mPaymentMethodApi = new PaymentMethodApi();

    public PaymentMethodConnector() {
        super(false);
    }

    @Override
    public void sync(final Context context,
                     final Content content, final Session session, final SyncParameters parameters,
                     final Object extra, final SyncResult syncResult) throws Exception {
        // The extra is cast to Person, so callers must pass the person whose payment info is
        // wanted.
        final Person person = (Person) extra;

        try {
            mPaymentMethodApi.get(session, person);
        } catch (final CareDroidException ex) {
            // A not-found response is treated as having no payment info and is ignored. Exceptions
            // that are not CareDroidException are not caught and propagate.
            if (!(ex instanceof NotFoundException)) {
                CareDroidBugReport.report("Unexpected response when retrieving payment info", ex);
            }
        }

    }
}
