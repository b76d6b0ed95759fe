/*
 * IntentService that fetches Places details for one place id. fetchPlaceDetails puts the id and a
 * caller token into intent extras and starts the service. onHandleIntent calls
 * PlacesApi.detailsGet with the Google API key and posts PlaceDetailsEvents on the shared event
 * bus: a start event, then either a finish or a failed event, each carrying the token.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

/**
 * Start the retrieval of a PlacesDetails requests.
 */
public class PlaceDetailsService extends IntentService {

    public static final String TAG = PlaceDetailsService.class.getCanonicalName();

    public static final String KEY_PLACE_ID = Authorities.createExtraConst("placeId");
    public static final String KEY_TOKEN = Authorities.createExtraConst("token");

    public PlaceDetailsService() {
        super(TAG);
    }

    public static void fetchPlaceDetails(Context c, String placeId, long token) {
        // A null or empty place id starts nothing. No event of any kind is posted, so a caller
        // waiting on the token never hears back.
        if (!TextUtils.isEmpty(placeId)) {
            final Intent service = new Intent(c, PlaceDetailsService.class);
            service.putExtra(KEY_PLACE_ID, placeId);
            service.putExtra(KEY_TOKEN, token);
            ContextUtils.startService(c, service);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        long token = intent.getLongExtra(KEY_TOKEN, 0L);
        String placeId = intent.getStringExtra(KEY_PLACE_ID);
        String apiKey = AccountServiceHelper.getGoogleApiKey(this);
        try {
            EventProvider.BUS.post(PlaceDetailsEvent.start(token));
            PlacesApi placesApi = new PlacesApi();
            PlacesDetailResult placesDetailResult = placesApi.detailsGet(placeId, apiKey);
            // The details result is posted as detailsGet returns it, which is null if the handler
            // never parsed a body.
            EventProvider.BUS.post(PlaceDetailsEvent.finish(token, placesDetailResult));
        } catch (Exception e) {
            // Every exception in the request ends as a failed event, and the stop call below still
            // runs afterwards.
            Log.e(TAG, "Fatal exception processing Api", e);
            EventProvider.BUS.post(PlaceDetailsEvent.failed(token, CareDroidException.convert(e)));
        }
        NotificationManagerExt.getInstance().stopForegroundIfNeeded(this);
    }
}
