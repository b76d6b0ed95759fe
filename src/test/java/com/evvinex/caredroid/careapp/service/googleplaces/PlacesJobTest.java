package com.evvinex.caredroid.careapp.service.googleplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent;
import com.evvinex.caredroid.careapp.model.Person;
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

/**
 * Address autocomplete: typing in a contact's address asks Places for predictions, the one picked is looked up in
 * place details and its parts fill the address fields; an address is geocoded. The app reaches the Places and
 * Geocode stand-in through its places domain setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedPredictionFillsTheAddress() throws Exception {
        Person me = JobTestSupport.signUp();

        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("contacts").build());
        AddressEditText address = edit.findViewById(R.id.address_info_address_line_1);
        address.requestFocus();
        address.setText("1600 Ma");
        for (int i = 0; i < 40 && address.getAdapter().getCount() == 0; i++) {
            JobTestSupport.settle();
        }
        assertTrue("no prediction offered", address.getAdapter().getCount() > 0);
        assertEquals("1600 Main Street, Springfield, IL, USA", address.getAdapter().getItem(0).getPrimaryText());

        // The user picks the prediction: its details are fetched by the app's service.
        address.onItemClick(null, null, 0, 0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !PlaceDetailsService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no details lookup started", service);
        Robolectric.buildIntentService(PlaceDetailsService.class, service).create().handleIntent();
        JobTestSupport.settle();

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
        GeocodeEvent found = geocodes.mReceived.get(geocodes.mReceived.size() - 1);
        assertEquals(7L, found.mToken);
        assertEquals(39.7817, found.mResult.getLatLng().latitude, 1e-6);
        assertEquals(-89.6501, found.mResult.getLatLng().longitude, 1e-6);
    }

    /** A geocode that cannot reach the service ends with a failure told to the geocode listeners. */
    @Test
    public void geocodeThatFailsIsToldToItsListeners() throws Exception {
        JobTestSupport.signUp();
        SettingsController.getInstance().mPrefs.edit().putString(SettingsController.KEY_SETTINGS_PLACES_DOMAIN, "http://localhost:1").commit();
        Geocodes geocodes = new Geocodes();
        EventProvider.BUS.register(geocodes);
        try {
            GeocodeService.fetchGeocode(context, PharmacyFlowAddress.builder().addressLine1("1600 Main St").city("Springfield")
                    .state("IL").zipcode("62701").build(), 8L);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (service != null && !GeocodeService.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            Robolectric.buildIntentService(GeocodeService.class, service).create().handleIntent();
            JobTestSupport.settle();
        } finally {
            EventProvider.BUS.unregister(geocodes);
        }
        assertFalse("the geocode listeners were told nothing", geocodes.mReceived.isEmpty());
        GeocodeEvent last = geocodes.mReceived.get(geocodes.mReceived.size() - 1);
        assertEquals(8L, last.mToken);
        assertFalse("the geocode still shows as running", last.mIsSyncing);
        assertNull(last.mResult);
    }
}
