/*
 * Fetches the service list for one person from the server and stores it locally. `get` builds a
 * GET request to people/{id}/services, attaches a `ServicesHandler` keyed by the person's local
 * id, and hands the request to `HttpExecutor`. The handler's `parse` reads the JSON response. It
 * tags each service with the current time and the owner, prefetches its image, and writes it
 * through `ContentProcessor.handle`. It also removes the service's id from a stale set taken for
 * that owner. On GET, whatever is left in that set is deleted, so the stored list mirrors the
 * response.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.controller.FirebaseRemoteConfigController;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.ServicesContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class ServicesApi extends BelovedsModuleApi<Service> {

    private static final String TAG = ServicesApi.class.getSimpleName();

    public static class ServicesHandler extends BaseJsonHandler {

        /**
         * Nests the handler name under the outer tag, giving "ServicesApi$ServicesHandler" in
         * logs.
         */
        private static final String TAG = ServicesApi.TAG + "$" + ServicesHandler.class.getSimpleName();

        /**
         * Delegates with a token of 0.
         */
        public ServicesHandler(long personLocalId) {
            this(personLocalId, 0);
        }

        public ServicesHandler(long personLocalId, long token) {
            super(personLocalId, token);
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {

            Log.v(TAG, "parse()");
            // Gated on the "CZSync" tag rather than this class's `TAG`, so the full request is
            // dumped only when that sync tag is set to DEBUG.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            Reader reader = response.getReader();
            try {
                final ServicesContract.Response root =
                        GsonFactory.getModelsFactoryDeserializer().fromJson(reader, ServicesContract.Response.class);

                // Taken before the loop writes anything, for `Service` rows whose person_local_id
                // equals the owner; each id seen in the response is removed below, so what remains
                // afterwards is absent from the response.
                final ContentProcessor.StaleRefs staleRefs =
                        ContentProcessor.getStaleRefs(content, Service.class, "person_local_id", getOwnerId());
                final ServiceDao dao = (ServiceDao) content.getBaseDao(Service.class);
                // `getServiceList` never returns null, so a response without the "services" key
                // just skips the loop, and on GET every stale ref for this owner is then deleted.
                final List<Service> services = root.getServiceList();
                for (Service service : services) {
                    // Overwrites any creation time from the server with the time of this parse, so
                    // all services in one response get nearly the same stamp.
                    service.mCreatedAt = DateUtils.getTimestampFromMillis(System.currentTimeMillis());
                    // Set before `handle` so the stored row is linked to the person by local id,
                    // matching the column filtered for stale refs above.
                    service.setPersonLocalId(getOwnerId());
                    if (!TextUtils.isEmpty(service.mImageUrl)) {
                        // `fetch()` only warms the Picasso cache; nothing is displayed, and
                        // services with an empty or null URL are skipped.
                        CareDroidPicasso.with(context).load(Uri.parse(service.mImageUrl)).fetch();
                    }
                    ContentProcessor.handle(dao, service);
                    staleRefs.remove(service.getId());
                }
                // Only a GET carries the full list, so only then are missing rows deleted; other
                // methods only write.
                if (request.getHttpMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Service.class, staleRefs);
                }

            } catch (JsonParseException jpe) {
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } finally {
                // Closes the reader on every path, including a parse failure, and always logs the
                // end.
                IOUtils.closeQuietly(reader);
                Log.v(TAG, "end parse");
            }
        }
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters request, Person object) throws Exception {
        Log.v(TAG, "get()");

        HttpRequest httpRequest = HttpRequest.Builder.newUri().session(session).method(HttpRequest.Method.GET)
          .segment("people").id(object.getId()).segment(ServicesContract.ENTITY_SERVICES).build();
        // The parameter is always sent, with "dashboard" for the wizard experiment and an empty
        // value otherwise.
        httpRequest.addQueryParameter("variant",
          OnboardingExperimentController.getInstance().isWizardExperiment() ?
            "dashboard" : "");

        String pharmacyBrandingOption = FirebaseRemoteConfigController.INSTANCE.getPharmacyBrandingOption();
        // Branding is added only when remote config returns a non-empty option.
        if (!TextUtils.isEmpty(pharmacyBrandingOption)) {
            httpRequest.addQueryParameter("pharmacy_partner_branding", pharmacyBrandingOption);
        }

        // The handler gets the local database id, while `setPersonId` below gets the server id
        // used in the URL.
        httpRequest.setHandler(new ServicesHandler(object.getLocalId()));
        httpRequest.setPersonId(object.getId());
        HttpExecutor.getInstance().execute(httpRequest);

        // Returns an empty `LinkedItems`; the fetched services reach the caller only through the
        // database written by the handler.
        return new LinkedItems();
    }
}
