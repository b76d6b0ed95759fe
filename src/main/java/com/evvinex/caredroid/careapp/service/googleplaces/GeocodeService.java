/*
 * IntentService that geocodes a postal address for a caller identified by a token. fetchGeocode
 * copies the address fields and the token from a PharmacyFlowAddress into intent extras and starts
 * the service. onHandleIntent, on the service's worker thread, rebuilds a GeocodeRequest from
 * those extras plus the Google API key, calls PlacesApi.geocodeGet, and posts GeocodeEvents on the
 * shared event bus. Every event carries the token, so listeners match events by it.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent;
import com.evvinex.caredroid.careapp.model.google.GeocodeRequest;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

import java.util.List;

/**
 * Start the retrieval of a Geocode requests.
 */
public class GeocodeService extends IntentService {

    public static final String TAG = GeocodeService.class.getCanonicalName();

    public static final String KEY_ADDRESS_LINE_1 = Authorities.createExtraConst("addressLine1");
    public static final String KEY_CITY = Authorities.createExtraConst("city");
    public static final String KEY_STATE = Authorities.createExtraConst("state");
    public static final String KEY_ZIP = Authorities.createExtraConst("zip");
    public static final String KEY_TOKEN = Authorities.createExtraConst("token");

    public GeocodeService() {
        super(TAG);
    }

    /**
     * The address fields are copied exactly as the flow address returns them, including nulls.
     * Nothing is validated before the service starts.
     */
    public static void fetchGeocode(Context c, PharmacyFlowAddress flowAddress, long token) {

        String addressLine1 = flowAddress.getAddressLine1();
        String city = flowAddress.getCity();
        String state = flowAddress.getState();
        String zipcode = flowAddress.getZipcode();

        final Intent service = new Intent(c, GeocodeService.class);
        service.putExtra(KEY_ADDRESS_LINE_1, addressLine1);
        service.putExtra(KEY_CITY, city);
        service.putExtra(KEY_STATE, state);
        service.putExtra(KEY_ZIP, zipcode);
        service.putExtra(KEY_TOKEN, token);
        ContextUtils.startService(c, service);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        // A missing token extra reads as 0, so every event for such an intent carries token 0.
        long token = intent.getLongExtra(KEY_TOKEN, 0L);
        String apiKey = AccountServiceHelper.getGoogleApiKey(this);
        try {
            // Start, success and failure are all posted as GeocodeEvents for this token.
            EventProvider.BUS.post(GeocodeEvent.start(token));
            PlacesApi placesApi = new PlacesApi();
            List<InfoSuggestion> list = placesApi.geocodeGet(GeocodeRequest.builder()
                    .addressLine1(intent.getStringExtra(KEY_ADDRESS_LINE_1))
                    .city(intent.getStringExtra(KEY_CITY))
                    .state(intent.getStringExtra(KEY_STATE))
                    .zipcode(intent.getStringExtra(KEY_ZIP))
                    .key(apiKey)
                    .build()).getResults();

            // Only the first result is kept. An empty list finishes with a null result instead of
            // failing, so listeners of the finish event must handle null.
            InfoSuggestion result = list.isEmpty() ? null : list.get(0);
            EventProvider.BUS.post(GeocodeEvent.finish(token, result));
        } catch (Exception e) {
            Log.e(TAG, "Fatal exception processing Api", e);
            EventProvider.BUS.post(GeocodeEvent.failed(token, CareDroidException.convert(e)));
        }
        // Because the catch swallows failures, this stop call is reached after both the finish
        // event and the failed event.
        NotificationManagerExt.getInstance().stopForegroundIfNeeded(this);
    }
}
