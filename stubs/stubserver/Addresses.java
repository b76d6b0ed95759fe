/*
 * The server stand-in's address verification (GET api/v1/verify_address), in place of the postal service check the
 * real server makes. It answers from the query it is given: the address in the postal service's normal form (capitals,
 * no punctuation, street suffix, directions, unit and state abbreviated, a 5-digit or ZIP+4 code) as the one candidate,
 * and address_match when the query was already in that form (capitals aside, as the app compares them). An address with
 * no street or no ZIP code has no candidate.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;

final class Addresses {

    private static final Map<String, String> SUFFIXES = map("ALLEY", "ALY", "AVENUE", "AVE", "BOULEVARD", "BLVD", "CIRCLE", "CIR",
            "COURT", "CT", "COVE", "CV", "CROSSING", "XING", "DRIVE", "DR", "EXPRESSWAY", "EXPY", "FREEWAY", "FWY", "HIGHWAY", "HWY",
            "LANE", "LN", "PARKWAY", "PKWY", "PLACE", "PL", "PLAZA", "PLZ", "POINT", "PT", "ROAD", "RD", "ROUTE", "RTE", "SQUARE", "SQ",
            "STREET", "ST", "TERRACE", "TER", "TRAIL", "TRL", "TURNPIKE", "TPKE");
    private static final Map<String, String> DIRECTIONS = map("NORTH", "N", "SOUTH", "S", "EAST", "E", "WEST", "W",
            "NORTHEAST", "NE", "NORTHWEST", "NW", "SOUTHEAST", "SE", "SOUTHWEST", "SW");
    private static final Map<String, String> UNITS = map("APARTMENT", "APT", "SUITE", "STE", "BUILDING", "BLDG", "FLOOR", "FL",
            "ROOM", "RM", "UNIT", "UNIT", "DEPARTMENT", "DEPT", "#", "#");
    private static final Map<String, String> STATES = map("ALABAMA", "AL", "ALASKA", "AK", "ARIZONA", "AZ", "ARKANSAS", "AR",
            "CALIFORNIA", "CA", "COLORADO", "CO", "CONNECTICUT", "CT", "DELAWARE", "DE", "DISTRICT OF COLUMBIA", "DC", "FLORIDA", "FL",
            "GEORGIA", "GA", "HAWAII", "HI", "IDAHO", "ID", "ILLINOIS", "IL", "INDIANA", "IN", "IOWA", "IA", "KANSAS", "KS",
            "KENTUCKY", "KY", "LOUISIANA", "LA", "MAINE", "ME", "MARYLAND", "MD", "MASSACHUSETTS", "MA", "MICHIGAN", "MI",
            "MINNESOTA", "MN", "MISSISSIPPI", "MS", "MISSOURI", "MO", "MONTANA", "MT", "NEBRASKA", "NE", "NEVADA", "NV",
            "NEW HAMPSHIRE", "NH", "NEW JERSEY", "NJ", "NEW MEXICO", "NM", "NEW YORK", "NY", "NORTH CAROLINA", "NC",
            "NORTH DAKOTA", "ND", "OHIO", "OH", "OKLAHOMA", "OK", "OREGON", "OR", "PENNSYLVANIA", "PA", "PUERTO RICO", "PR",
            "RHODE ISLAND", "RI", "SOUTH CAROLINA", "SC", "SOUTH DAKOTA", "SD", "TENNESSEE", "TN", "TEXAS", "TX", "UTAH", "UT",
            "VERMONT", "VT", "VIRGINIA", "VA", "WASHINGTON", "WA", "WEST VIRGINIA", "WV", "WISCONSIN", "WI", "WYOMING", "WY");

    private static Map<String, String> map(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    private Addresses() {
    }

    /** {address_match, candidates:[{address_line_1, address_line_2, city, state, postal_code}]} for the query's address. */
    static JsonObject verify(Req req) {
        String line1 = words(req.q("address_line_1")), line2 = words(req.q("address_line_2"));
        String city = plain(req.q("city")), state = plain(req.q("state")), zip = plain(req.q("postal_code")).replace(" ", "");
        state = STATES.getOrDefault(state, state);
        JsonObject answer = new JsonObject();
        JsonArray candidates = new JsonArray();
        if (line1.matches(".*[A-Z].*") && zip.matches("\\d{5}(-?\\d{4})?")) {
            if (zip.length() == 9) zip = zip.substring(0, 5) + "-" + zip.substring(5);
            JsonObject c = new JsonObject();
            c.addProperty("address_line_1", line1);
            c.addProperty("address_line_2", line2.isEmpty() ? null : line2);
            c.addProperty("city", city);
            c.addProperty("state", state);
            c.addProperty("postal_code", zip);
            candidates.add(c);
        }
        answer.addProperty("address_match", candidates.size() == 1 && line1.equalsIgnoreCase(req.q("address_line_1"))
                && line2.equalsIgnoreCase(req.q("address_line_2") == null ? "" : req.q("address_line_2"))
                && city.equalsIgnoreCase(req.q("city")) && state.equalsIgnoreCase(req.q("state")) && zip.equals(req.q("postal_code")));
        answer.add("candidates", candidates);
        return answer;
    }

    /** Capitals, no punctuation, single spaces. */
    private static String plain(String s) {
        return s == null ? "" : s.toUpperCase(Locale.US).replaceAll("[.,]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * A street line in normal form: the street's last word (its suffix) abbreviated, and a direction before or after the
     * street's name, and a unit word (apartment, suite, ...).
     */
    private static String words(String s) {
        String[] t = plain(s).split(" ");
        int end = 0;
        while (end < t.length && !UNITS.containsKey(t[end])) end++;
        int i = end - 1;
        if (i >= 2 && DIRECTIONS.containsKey(t[i])) t[i] = DIRECTIONS.get(t[i--]);
        if (i >= 2 && SUFFIXES.containsKey(t[i])) t[i] = SUFFIXES.get(t[i--]);
        if (i >= 2 && DIRECTIONS.containsKey(t[1])) t[1] = DIRECTIONS.get(t[1]);
        if (end < t.length) t[end] = UNITS.get(t[end]);
        return String.join(" ", t).trim();
    }
}
