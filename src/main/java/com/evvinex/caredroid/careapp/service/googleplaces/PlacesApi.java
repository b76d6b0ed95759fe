/*
 * Client for the Google Places and Geocoding web APIs. Each public method builds a GET HttpRequest
 * on a base domain read from settings and adds query parameters, including the API key. It then
 * attaches a fresh PlacesHandler for the expected response type, runs the request through
 * HttpExecutor, and returns the object the handler deserialized. The requests skip ETag handling
 * and are marked as not needing the app's authorization.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.AutocompleteRequest;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResponse;
import com.evvinex.caredroid.careapp.model.google.GeocodeRequest;
import com.evvinex.caredroid.careapp.model.google.GeocodeResponse;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.NearbySearchRequest;
import com.evvinex.caredroid.careapp.model.google.NearbySearchResponse;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

public class PlacesApi {

    public AutocompleteResponse autocompleteGet(AutocompleteRequest request) throws ServerException, ClientException {
        final String input = request.getInput();
        final String apiKey = request.getKey();
        final int offset = request.getOffset();
        final String types = request.getTypes();
        final InfoSuggestion locationBias = request.getInfoSuggestion();

        // mResult is read right after execute, so this relies on execute having run the handler's
        // parse before it returns; otherwise the method returns null.
        final PlacesHandler<AutocompleteResponse> handler = new PlacesHandler<>(AutocompleteResponse.class);
        final HttpRequest httpRequest = PlacesApi.buildRequest("autocomplete");
        httpRequest.mQueryParams.put("key", apiKey);
        httpRequest.mQueryParams.put("input", input);
        final String offsetValue = String.valueOf(offset);
        // The offset is always sent, even when it is 0. The types parameter is added only when it
        // is non-empty.
        httpRequest.mQueryParams.put("offset", offsetValue);

        if (!TextUtils.isEmpty(types)) {
            httpRequest.mQueryParams.put("types", types);
        }

        if (locationBias != null && locationBias.getGeometry() != null) {
            final InfoSuggestion.Geometry geometry = locationBias.getGeometry();
            // Locale.US keeps the decimal separator a dot in any device locale. For example,
            // latitude 40.71284 and longitude -74.00602 give "40.713,-74.006". The widths 1 and 2
            // are minimums, so they never cut digits.
            String location = String.format(Locale.US, "%1.3f,%2.3f", geometry.getLatitude(), geometry.getLongitude());
            httpRequest.mQueryParams.put("location", location);
            // The radius is sent only together with a location and is fixed at 100000, which the
            // Places API reads as meters.
            String radius = Integer.toString(100000);
            httpRequest.mQueryParams.put("radius", radius);
        }
        httpRequest.setHandler(handler);

        HttpExecutor.getInstance().execute(httpRequest);
        return handler.mResult;
    }

    public PlacesDetailResult detailsGet(String placeId, String apiKey)
            throws ServerException, ClientException {
        final PlacesHandler<PlacesDetailResult> handler = new PlacesHandler<>(PlacesDetailResult.class);
        final HttpRequest request = PlacesApi.buildRequest("details");
        request.mQueryParams.put("key", apiKey);
        request.mQueryParams.put("placeid", placeId);
        request.setHandler(handler);

        HttpExecutor.getInstance().execute(request);
        return handler.mResult;
    }

    public GeocodeResponse geocodeGet(GeocodeRequest request) throws ServerException, ClientException {

        final String apiKey = request.getKey();
        final String addressText = request.getAddress();
        final PlacesHandler<GeocodeResponse> handler = new PlacesHandler<>(GeocodeResponse.class);
        // This request is built by hand instead of through buildRequest because its path starts at
        // /maps/api/geocode, not /maps/api/place. The domain setting, GET method, skipped ETag and
        // no-authorization flag match buildRequest.
        final HttpRequest.Builder builder = new HttpRequest.Builder(SettingsController.getInstance().mPrefs.getString(SettingsController.KEY_SETTINGS_PLACES_DOMAIN, "https://maps.googleapis.com") + "/maps/api/geocode");
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("json");
        builder.mSkipEtag = true;
        final HttpRequest requestElement = builder.build();
        requestElement.mIsAuthorizationRequired = false;
        requestElement.mQueryParams.put("key", apiKey);
        // Only the combined text from getAddress is sent. The separate address-line, city, state
        // and zip values are not added as their own parameters.
        requestElement.mQueryParams.put("address", addressText);
        requestElement.setHandler(handler);

        HttpExecutor.getInstance().execute(requestElement);
        return handler.mResult;
    }

    public NearbySearchResponse nearbySearchGet(NearbySearchRequest request) throws ServerException, ClientException {
        final String apiKey = request.getKey();
        final String keyword = request.getKeyword();
        final InfoSuggestion locationBias = request.getInfoSuggestion();

        final PlacesHandler<NearbySearchResponse> handler = new PlacesHandler<>(NearbySearchResponse.class);
        final HttpRequest httpRequest = PlacesApi.buildRequest("nearbysearch");
        httpRequest.mQueryParams.put("key", apiKey);
        httpRequest.mQueryParams.put("keyword", keyword);
        // This uses the same location bias as autocompleteGet. Location and the 100000 radius are
        // sent only when the suggestion has a geometry; otherwise the keyword search runs without
        // them.
        if (locationBias != null && locationBias.getGeometry() != null) {
            final InfoSuggestion.Geometry geometry = locationBias.getGeometry();
            String location = String.format(Locale.US, "%1.3f,%2.3f", geometry.getLatitude(), geometry.getLongitude());
            httpRequest.mQueryParams.put("location", location);
            String radius = Integer.toString(100000);
            httpRequest.mQueryParams.put("radius", radius);
        }
        httpRequest.setHandler(handler);

        HttpExecutor.getInstance().execute(httpRequest);
        return handler.mResult;
    }

    /**
     * This is a non-static inner class, so each instance holds its creating PlacesApi. One handler
     * serves one request and keeps the parsed object in mResult.
     */
    public class PlacesHandler<T> extends BaseJsonHandler {
        public final Class<T> mClass;
        public T mResult;

        public PlacesHandler(Class<T> clazz) {
            mClass = clazz;
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
            // The whole response reader is deserialized into mClass with
            // GsonFactory.getCacheFactory(). The Content argument is not used, so nothing is
            // stored.
            mResult = GsonFactory.getCacheFactory().fromJson(response.mReader, mClass);
        }
    }

    /**
     * The settings value for KEY_SETTINGS_PLACES_DOMAIN replaces only the part before
     * /maps/api/place, and it defaults to the Google host. The element and then "json" are
     * appended to that base.
     */
    public static HttpRequest buildRequest(String element) {
        final HttpRequest.Builder builder = new HttpRequest.Builder(SettingsController.getInstance().mPrefs.getString(SettingsController.KEY_SETTINGS_PLACES_DOMAIN, "https://maps.googleapis.com") + "/maps/api/place");
        builder.mMethod = HttpRequest.Method.GET;
        builder.append(element);
        builder.append("json");
        builder.mSkipEtag = true;
        final HttpRequest requestElement = builder.build();
        requestElement.mIsAuthorizationRequired = false;
        return requestElement;
    }
}
