/*
 * Stand-in for the Places and Geocode web services (outside services, not the real ones), served by the
 * server stand-in under /maps/api/place/{autocomplete,details,nearbysearch}/json and /maps/api/geocode/json,
 * where the app's places domain setting points. It holds a small list of places and answers from it and
 * from what it is asked: predictions whose address holds the typed text, the details of a place by its
 * id, places whose name or address holds a keyword, and the coordinates of the place that best matches
 * an address. A request without a key is denied, as the real services do.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Places {

    static final class Place {
        final String id, name, number, street, streetShort, city, state, stateShort, zip;
        final double lat, lng;

        Place(String id, String name, String number, String street, String streetShort, String city, String state,
              String stateShort, String zip, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.street = street;
            this.streetShort = streetShort;
            this.city = city;
            this.state = state;
            this.stateShort = stateShort;
            this.zip = zip;
            this.lat = lat;
            this.lng = lng;
        }

        String description() {
            return number + " " + street + ", " + city + ", " + stateShort + ", USA";
        }

        String formatted() {
            return number + " " + streetShort + ", " + city + ", " + stateShort + " " + zip + ", USA";
        }

        List<String> words() {
            return Places.words(String.join(" ", name == null ? "" : name, number, street, streetShort, city, state, stateShort, zip));
        }
    }

    final List<Place> places = Arrays.asList(
            new Place("pl-springfield-1600-main", null, "1600", "Main Street", "Main St", "Springfield", "Illinois", "IL", "62701", 39.7817, -89.6501),
            new Place("pl-springfield-1620-main", "Main Street Pharmacy", "1620", "Main Street", "Main St", "Springfield", "Illinois", "IL", "62701", 39.7820, -89.6505),
            new Place("pl-springfield-221-baker", null, "221", "Baker Avenue", "Baker Ave", "Springfield", "Illinois", "IL", "62704", 39.7710, -89.6800),
            new Place("pl-springfield-400-oak", "Oak Street Drugstore", "400", "Oak Street", "Oak St", "Springfield", "Illinois", "IL", "62702", 39.8012, -89.6437),
            new Place("pl-newyork-350-fifth", null, "350", "5th Avenue", "5th Ave", "New York", "New York", "NY", "10118", 40.7484, -73.9857),
            new Place("pl-sanfrancisco-1-market", null, "1", "Market Street", "Market St", "San Francisco", "California", "CA", "94105", 37.7946, -122.3950));

    Resp handle(Req req) {
        List<String> p = req.path;
        if (!"GET".equals(req.method) || p.size() < 4 || !"json".equals(p.get(p.size() - 1))) {
            throw new HttpError(404, "Not found");
        }
        String what = String.join("/", p.subList(2, p.size() - 1));
        if (req.q("key") == null || req.q("key").isEmpty()) {
            return answer("REQUEST_DENIED", null, null);
        }
        switch (what) {
            case "place/autocomplete": {
                String typed = lower(req.q("input"));
                JsonArray predictions = new JsonArray();
                for (Place place : places) {
                    if (!typed.isEmpty() && lower(place.description()).contains(typed)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("place_id", place.id);
                        o.addProperty("description", place.description());
                        predictions.add(o);
                    }
                }
                return answer(predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions);
            }
            case "place/details":
                for (Place place : places) {
                    if (place.id.equals(req.q("placeid"))) return answer("OK", "result", result(place));
                }
                return answer("NOT_FOUND", null, null);
            case "place/nearbysearch": {
                String keyword = lower(req.q("keyword"));
                JsonArray results = new JsonArray();
                for (Place place : places) {
                    if (place.name != null && !keyword.isEmpty() && lower(place.name + " " + place.description()).contains(keyword)) {
                        JsonObject o = result(place);
                        o.addProperty("vicinity", place.number + " " + place.streetShort + ", " + place.city);
                        results.add(o);
                    }
                }
                return answer(results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
            }
            case "geocode": {
                // The place sharing most words with the address, if it shares at least half of them.
                List<String> asked = words(req.q("address"));
                Place best = null;
                int bestShared = 0;
                for (Place place : places) {
                    List<String> own = place.words();
                    int shared = 0;
                    for (String word : asked) if (own.contains(word)) shared++;
                    if (shared > bestShared) {
                        best = place;
                        bestShared = shared;
                    }
                }
                JsonArray results = new JsonArray();
                if (best != null && bestShared * 2 >= asked.size()) results.add(result(best));
                return answer(results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
            }
            default:
                throw new HttpError(404, "Not found");
        }
    }

    private static Resp answer(String status, String key, com.google.gson.JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (key != null) o.add(key, value);
        return Resp.json(200, o);
    }

    private static JsonObject result(Place place) {
        JsonObject o = new JsonObject();
        o.addProperty("place_id", place.id);
        o.addProperty("name", place.name == null ? place.number + " " + place.street : place.name);
        o.addProperty("formatted_address", place.formatted());
        JsonArray parts = new JsonArray();
        parts.add(component(place.number, place.number, "street_number"));
        parts.add(component(place.street, place.streetShort, "route"));
        parts.add(component(place.city, place.city, "locality", "political"));
        parts.add(component(place.state, place.stateShort, "administrative_area_level_1", "political"));
        parts.add(component("United States", "US", "country", "political"));
        parts.add(component(place.zip, place.zip, "postal_code"));
        o.add("address_components", parts);
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.lat);
        location.addProperty("lng", place.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        o.add("geometry", geometry);
        return o;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        o.add("types", t);
        return o;
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.US);
    }

    private static List<String> words(String s) {
        List<String> words = new ArrayList<>();
        for (String w : lower(s).split("[^a-z0-9]+")) if (!w.isEmpty()) words.add(w);
        return words;
    }
}
