package com.evvinex.caredroid.careapp.service.googleplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Address autocomplete: typing in a contact's address asks Places for predictions, the one picked is looked up in
 * place details and its parts fill the address fields. The Places web service is an outside server: this test
 * answers the app's requests to it with the answers it gives below.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobTest {

    private static final String PREDICTIONS = "{\"status\":\"OK\",\"predictions\":[{\"place_id\":\"p-1\",\"description\":\"1600 Main Street, Springfield, IL, USA\"}]}";
    private static final String DETAILS = "{\"status\":\"OK\",\"result\":{\"place_id\":\"p-1\",\"address_components\":["
            + "{\"long_name\":\"1600\",\"short_name\":\"1600\",\"types\":[\"street_number\"]},"
            + "{\"long_name\":\"Main Street\",\"short_name\":\"Main St\",\"types\":[\"route\"]},"
            + "{\"long_name\":\"Springfield\",\"short_name\":\"Springfield\",\"types\":[\"locality\",\"political\"]},"
            + "{\"long_name\":\"Illinois\",\"short_name\":\"IL\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
            + "{\"long_name\":\"62701\",\"short_name\":\"62701\",\"types\":[\"postal_code\"]}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> asked = new ArrayList<>();

    private static final String GEOCODE = "{\"status\":\"OK\",\"results\":[{\"place_id\":\"g-1\",\"formatted_address\":\"1600 Main St, Springfield, IL 62701, USA\","
            + "\"geometry\":{\"location\":{\"lat\":39.7817,\"lng\":-89.6501}}}]}";

    /** Answers the app's requests to the Places and Geocode web services with the answers above. */
    private void answerPlaces() {
        HttpExecutor.sInstance = new HttpExecutor(context) {
            @Override
            public LinkedItems execute(HttpRequest request) throws ServerException, ClientException {
                Request built = request.buildRequest();
                if (!"maps.googleapis.com".equals(built.url().host())) {
                    return super.execute(request);
                }
                asked.add(built.url().toString());
                String path = built.url().encodedPath();
                String body = path.contains("/geocode/") ? GEOCODE : path.contains("/details/") ? DETAILS : PREDICTIONS;
                Response answer = new Response.Builder().request(built).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
                request.getHandler().handleResponse(mContext, request, new HttpResponse(answer));
                return new LinkedItems();
            }
        };
    }

    @Test
    public void pickedPredictionFillsTheAddress() throws Exception {
        Person me = JobTestSupport.signUp();
        // The server's settings hand the app its Places key.
        AccountServiceHelper.setGoogleApiKey(context, "places-key");
        answerPlaces();

        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("contacts").build());
        AddressEditText address = edit.findViewById(R.id.address_info_address_line_1);
        address.requestFocus();
        address.setText("1600 Ma");
        for (int i = 0; i < 40 && address.getAdapter().getCount() == 0; i++) {
            JobTestSupport.settle();
        }
        assertTrue("no prediction offered", address.getAdapter().getCount() > 0);
        assertEquals("1600 Main Street, Springfield, IL, USA", address.getAdapter().getItem(0).getPrimaryText());
        assertTrue(asked.get(0), asked.get(0).contains("/place/autocomplete/json?") && asked.get(0).contains("input=1600%20Ma")
                && asked.get(0).contains("key=places-key"));

        // The user picks the prediction: its details are fetched by the app's service.
        address.onItemClick(null, null, 0, 0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !PlaceDetailsService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no details lookup started", service);
        Robolectric.buildIntentService(PlaceDetailsService.class, service).create().handleIntent();
        JobTestSupport.settle();

        assertTrue(asked.toString(), asked.get(1).contains("/place/details/json?") && asked.get(1).contains("placeid=p-1"));
        assertEquals("1600 Main Street", address.getText().toString());
        assertEquals("Springfield", ((TextView) edit.findViewById(R.id.address_info_city)).getText().toString());
        assertEquals("IL", ((TextView) edit.findViewById(R.id.address_info_state)).getText().toString());
        assertEquals("62701", ((TextView) edit.findViewById(R.id.address_info_zipcode)).getText().toString());
    }

    public static class Geocodes {
        final List<GeocodeEvent> mReceived = new ArrayList<>();

        @Subscribe
        public void onGeocode(GeocodeEvent event) {
            mReceived.add(event);
        }
    }

    @Test
    public void pharmacyAddressIsGeocoded() throws Exception {
        JobTestSupport.signUp();
        AccountServiceHelper.setGoogleApiKey(context, "places-key");
        answerPlaces();
        Geocodes geocodes = new Geocodes();
        EventProvider.BUS.register(geocodes);
        try {
            GeocodeService.fetchGeocode(context, PharmacyFlowAddress.builder().addressLine1("1600 Main St").city("Springfield")
                    .state("IL").zipcode("62701").build(), 7L);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (service != null && !GeocodeService.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertNotNull("no geocode lookup started", service);
            Robolectric.buildIntentService(GeocodeService.class, service).create().handleIntent();
            JobTestSupport.settle();
        } finally {
            EventProvider.BUS.unregister(geocodes);
        }
        assertTrue(asked.toString(), asked.get(0).contains("/geocode/json?") && asked.get(0).contains("address=1600%20Main%20St%20Springfield%20IL%2062701")
                && asked.get(0).contains("key=places-key"));
        GeocodeEvent found = geocodes.mReceived.get(geocodes.mReceived.size() - 1);
        assertEquals(7L, found.mToken);
        assertEquals(39.7817, found.mResult.getLatLng().latitude, 1e-6);
        assertEquals(-89.6501, found.mResult.getLatLng().longitude, 1e-6);
    }
}
