/*
 * Stand-in for the app's own server (not the real service): the GraphQL endpoint
 * POST /api/v1/chimera. It answers the two operations the app sends, ShipmentsQuery and the
 * StopFill mutation, from the pharmacy orders stored for the person (people/{pid}/pharmacy_orders).
 * An order becomes a shipment: upcoming until 5 days after it was placed, then in transit, then
 * delivered on its scheduled arrival (7 days after it was placed). As the real server does, it answers
 * one shipment a date for a person: the orders with one arrival date and status share one shipment
 * (the first order's), their items together, each item keeping its order's id for the StopFill.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer.Person;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;
import static stubserver.StubServer.when;

final class Chimera {

    private final StubServer server;

    Chimera(StubServer server) {
        this.server = server;
    }

    Resp handle(Req req) {
        JsonObject body = req.obj();
        String op = str(body, "operationName");
        String query = str(body, "query");
        JsonObject vars = obj(body, "variables");
        if (op == null && query != null) op = query.contains("stopFill") ? "StopFill" : query.contains("customerByPersonId") ? "ShipmentsQuery" : null;
        Person p = server.person(req.account, str(vars, "personId"));
        JsonObject data = new JsonObject();
        JsonObject out = new JsonObject();
        out.add("data", data);
        if ("ShipmentsQuery".equals(op)) {
            data.add("customerByPersonId", p == null ? JsonNull.INSTANCE : customer(p));
        } else if ("StopFill".equals(op)) {
            data.add("stopFill", p == null ? JsonNull.INSTANCE : stopFill(p, str(vars, "itemId")));
        } else {
            return Resp.json(400, error("Unknown operation " + op));
        }
        if (p == null) out.add("errors", error("Person not found").get("errors"));
        return Resp.json(200, out);
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonArray arr = new JsonArray();
        arr.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", arr);
        return o;
    }

    private static JsonObject typed(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", type);
        return o;
    }

    private JsonObject customer(Person p) {
        JsonObject c = typed("Customer");
        JsonArray failures = new JsonArray();
        for (JsonObject r : p.coll("stop_fill_requests").values()) {
            if ("FAILED".equals(str(r, "status"))) failures.add(r);
        }
        c.add("stopFillFailures", failures);
        JsonObject pharmacy = typed("Pharmacy");
        JsonArray upcoming = new JsonArray(), transit = new JsonArray(), delivered = new JsonArray();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Map<String, JsonArray> shipments = new HashMap<>(); // the items of the shipment of each status and arrival date
        for (JsonObject order : p.coll("pharmacy_orders").values()) {
            Instant placed = when(str(order, "created_at"));
            LocalDate day = placed == null ? today : placed.atZone(ZoneOffset.UTC).toLocalDate();
            LocalDate arrival = day.plusDays(7);
            JsonArray items = items(p, order, day);
            if (items.size() == 0) continue;
            if (today.isBefore(day.plusDays(5))) {
                if (shipments.containsKey("SCHEDULED " + arrival)) {
                    shipments.get("SCHEDULED " + arrival).addAll(items);
                    continue;
                }
                shipments.put("SCHEDULED " + arrival, items);
                JsonObject s = typed("UpcomingPharmacyShipment");
                s.addProperty("id", str(order, "id"));
                s.addProperty("earliestConsumptionDate", arrival.plusDays(1).toString());
                s.addProperty("scheduledArrivalDate", arrival.toString());
                s.add("items", items);
                s.add("shippingAddress", address(p));
                s.add("internalStatus", status("SCHEDULED", "Scheduled"));
                upcoming.add(s);
            } else {
                boolean done = !today.isBefore(arrival);
                JsonObject s = typed("PharmacyShipment");
                s.add("status", done ? status("DELIVERED", "Delivered") : status("IN_TRANSIT", "In transit"));
                s.addProperty("scheduledArrivalDate", arrival.toString());
                s.addProperty("earliestConsumptionDate", arrival.plusDays(1).toString());
                if (!done) s.addProperty("delayed", false);
                JsonArray shipped = new JsonArray();
                for (JsonElement e : items) {
                    JsonObject it = typed("PharmacyShipmentItem");
                    it.add("name", e.getAsJsonObject().getAsJsonObject("medication").get("displayName"));
                    it.addProperty("consumptionDate", arrival.plusDays(1).toString());
                    shipped.add(it);
                }
                String key = (done ? "DELIVERED " : "IN_TRANSIT ") + arrival;
                if (shipments.containsKey(key)) {
                    shipments.get(key).addAll(shipped);
                    continue;
                }
                shipments.put(key, shipped);
                s.add("items", shipped);
                JsonObject shipping = typed("Shipping");
                shipping.add("shippingAddress", address(p));
                JsonObject tracking = typed("Tracking");
                tracking.addProperty("actualArrivalDate", done ? arrival.toString() : null);
                tracking.addProperty("trackingUrl", server.url() + "/tracking/" + str(order, "id"));
                shipping.add("tracking", tracking);
                s.add("shipping", shipping);
                (done ? delivered : transit).add(s);
            }
        }
        pharmacy.add("inTransitShipments", transit);
        pharmacy.add("deliveredShipments", delivered);
        pharmacy.add("upcomingShipments", upcoming);
        JsonObject account = typed("PharmacyAccountStatus");
        boolean active = p.coll("pharmacy_orders").size() > 0;
        account.addProperty("statusCategoryCode", active ? "ACTIVE" : "NEW");
        account.addProperty("customerFacingStatusCode", active ? "ACTIVE" : "NEW");
        account.addProperty("customerFacingStatusText", active ? "Active" : "No orders yet");
        account.add("customerFacingStatusDescription", JsonNull.INSTANCE);
        pharmacy.add("accountStatus", account);
        c.add("pharmacy", pharmacy);
        return c;
    }

    /** One item per ordered medication whose fill has not been stopped. */
    private JsonArray items(Person p, JsonObject order, LocalDate placed) {
        JsonArray out = new JsonArray();
        JsonElement ids = order.get("requested_medication_ids");
        if (ids == null || !ids.isJsonArray()) return out;
        for (JsonElement mid : ids.getAsJsonArray()) {
            String itemId = str(order, "id") + "-" + mid.getAsString();
            if (p.coll("stop_fill_requests").containsKey(itemId)) continue;
            JsonObject med = p.coll("medications").get(mid.getAsString());
            JsonObject item = typed("UpcomingPharmacyShipmentItem");
            item.addProperty("id", itemId);
            JsonObject mutation = typed("ShipmentItemMutations");
            JsonArray available = new JsonArray();
            available.add("STOP_FILL");
            mutation.add("available", available);
            mutation.add("pending", new JsonArray());
            item.add("mutation", mutation);
            JsonObject m = typed("ShipmentMedication");
            m.addProperty("consumptionDate", placed.plusDays(8).toString());
            m.addProperty("deliveryDueDate", placed.plusDays(7).toString());
            m.addProperty("displayName", med == null ? "Medication " + mid.getAsString() : str(med, "name"));
            m.addProperty("dosage", med == null ? null : str(med, "dosage"));
            m.addProperty("fillType", "MANUAL");
            JsonObject st = typed("MedicationStatus");
            st.addProperty("customerFacingStatusDescription", "Scheduled to ship");
            st.add("customerFacingStatusReasonCode", JsonNull.INSTANCE);
            st.add("customerFacingStatusReasonDescription", JsonNull.INSTANCE);
            st.add("customerFacingStatusReasonText", JsonNull.INSTANCE);
            st.add("statusReasonPriority", JsonNull.INSTANCE);
            m.add("status", st);
            item.add("medication", m);
            out.add(item);
        }
        return out;
    }

    private static JsonObject status(String code, String text) {
        JsonObject s = typed("ShipmentStatus");
        s.addProperty("code", code);
        s.addProperty("text", text);
        return s;
    }

    private static JsonObject address(Person p) {
        JsonObject src = p.customerDetail == null ? null : obj(p.customerDetail, "shipping_address");
        JsonObject a = typed("ShippedAddress");
        a.addProperty("addressLine1", orEmpty(str(src, "address_line_1")));
        a.addProperty("addressLine2", str(src, "address_line_2"));
        a.addProperty("city", orEmpty(str(src, "city")));
        a.addProperty("state", orEmpty(str(src, "state")));
        a.addProperty("postalCode", orEmpty(str(src, "postal_code")));
        return a;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Stops the fill of one upcoming item: it leaves the shipment; an unknown item fails. */
    private JsonObject stopFill(Person p, String itemId) {
        JsonObject r = typed("MutationRequest");
        r.addProperty("requestId", server.nextId());
        r.addProperty("targetObjectId", itemId);
        r.addProperty("type", "STOP_FILL");
        boolean known = false;
        for (JsonObject order : p.coll("pharmacy_orders").values()) {
            JsonElement ids = order.get("requested_medication_ids");
            if (itemId == null || ids == null || !ids.isJsonArray()) continue;
            for (JsonElement mid : ids.getAsJsonArray()) known |= itemId.equals(str(order, "id") + "-" + mid.getAsString());
        }
        if (known && !p.coll("stop_fill_requests").containsKey(itemId)) {
            r.addProperty("status", "SUCCEEDED");
            r.add("requestErrors", JsonNull.INSTANCE);
            p.coll("stop_fill_requests").put(itemId, r);
        } else {
            r.addProperty("status", "FAILED");
            JsonArray errors = new JsonArray();
            errors.add(known ? "The fill of this item is already stopped" : "No upcoming item " + itemId);
            r.add("requestErrors", errors);
            p.coll("stop_fill_requests").put("failed-" + str(r, "requestId"), r);
        }
        JsonObject answer = typed("MutationRequest");
        answer.add("requestId", r.get("requestId"));
        answer.add("targetObjectId", r.get("targetObjectId"));
        answer.add("requestErrors", r.get("requestErrors"));
        return answer;
    }
}
