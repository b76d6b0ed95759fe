package com.evvinex.caredroid.careapp.service.api.placesapi;

import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;

import java.util.ArrayList;

/**
 * Turns the older stored suggestions into places.
 */
public final class PlaceResultList {

    private PlaceResultList() {
    }

    /**
     * Null when there is nothing to convert, so the caller leaves the row as it is.
     */
    public static PlaceResult[] convert(final InfoSuggestion[] suggestions) {
        if (suggestions == null || suggestions.length == 0) {
            return null;
        }
        final PlaceResult[] places = new PlaceResult[suggestions.length];
        for (int i = 0; i < suggestions.length; i++) {
            final InfoSuggestion suggestion = suggestions[i];
            final PlaceResult place = new PlaceResult();
            place.mId = suggestion.getId();
            place.mName = suggestion.getName();
            place.mAddress = suggestion.getAddress();
            place.mPhone = suggestion.getPhone();
            place.mTypes = suggestion.getTypes() == null ? null : new ArrayList<>(suggestion.getTypes());
            final InfoSuggestion.Geometry geometry = suggestion.getGeometry();
            if (geometry != null && geometry.mLocation != null) {
                place.mLatitude = geometry.mLocation.get("lat");
                place.mLongitude = geometry.mLocation.get("lng");
            }
            places[i] = place;
        }
        return places;
    }
}
