/*
 * Stand-in for the app's own server (not the real service): the person-scoped routes under
 * /api/v1/people/{pid}/... One generic handler serves the collections in the CONF table (GET the
 * whole list, POST creates with a server id, PUT /{id} updates, DELETE /{id} removes); the few
 * routes with their own shapes are written out below it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Account;
import stubserver.StubServer.HttpError;
import stubserver.StubServer.Person;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.envelope;
import static stubserver.StubServer.errorBody;
import static stubserver.StubServer.merge;
import static stubserver.StubServer.now;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;
import static stubserver.StubServer.when;

final class Collections {

    /** GET filters on the window given by start_query/end_query over {@code windowField}. */
    static final int WINDOW = 1;
    /** Every answer carries the person's full list (the app deletes stale rows after each call). */
    static final int FULL = 2;
    /** PUT without an id updates or creates each item of the batch. */
    static final int BATCH_PUT = 4;

    static final class Conf {
        final String key, windowField;
        final int flags;

        Conf(String key, String windowField, int flags) {
            this.key = key;
            this.windowField = windowField;
            this.flags = flags;
        }
    }

    /** path segment -> response key, window field, flags. */
    static final Map<String, Conf> CONF = new HashMap<>();

    static {
        CONF.put("todos", new Conf("todos", null, 0));
        CONF.put("notes", new Conf("notes", null, 0));
        CONF.put("contacts", new Conf("contacts", null, 0));
        CONF.put("journal_entries", new Conf("journal_entries", null, 0));
        CONF.put("uploads", new Conf("uploads", null, 0));
        CONF.put("inbox", new Conf("conversations", null, 0));
        CONF.put("medications", new Conf("medications", null, 0));
        CONF.put("medication_reminders", new Conf("medication_reminders", null, 0));
        CONF.put("calendar_events", new Conf("calendar_events", "starts_at", WINDOW));
        CONF.put("samples", new Conf("samples", "timestamp", WINDOW | BATCH_PUT));
        CONF.put("sample_reminders", new Conf("sample_reminders", null, 0));
        CONF.put("insurance_cards", new Conf("insurance_cards", null, 0));
        CONF.put("insurance_plans", new Conf("insurance_plans", null, FULL));
        CONF.put("medical_procedures", new Conf("medical_procedures", null, 0));
        CONF.put("tracker_settings", new Conf("tracker_settings", null, 0));
        CONF.put("pharmacy_orders", new Conf("pharmacy_orders", null, 0));
        CONF.put("adherence_data_points", new Conf("adherence_data_points", null, 0));
        CONF.put("achievements", new Conf("achievements", null, FULL)); // kept per person as they are posted
    }

    private final StubServer server;

    Collections(StubServer server) {
        this.server = server;
    }

    Resp handle(Req req, Account a) {
        Person p = server.person(a, req.seg(1));
        if (p == null) throw new HttpError(404, "Not found");
        String coll = req.seg(2) == null ? "" : req.seg(2);
        String id = req.seg(3), m = req.method;
        Resp special = special(req, a, p, coll, id, m);
        if (special != null) return special;
        Conf c = CONF.get(coll);
        if (c == null) throw new HttpError(404, "Not found");
        Map<String, JsonObject> items = p.coll(coll);
        if (req.path.size() > 4) return nested(req, a, p, coll, id);
        List<JsonObject> touched = new ArrayList<>();
        int status = 200;
        switch (m) {
            case "GET":
                if (id == null) return Resp.json(200, out(p, coll, c, list(req, items, c), req));
                touched.add(found(items, id));
                break;
            case "POST":
                for (JsonObject in : bodyItems(req, coll)) {
                    JsonObject old = in.has("id") ? items.get(str(in, "id")) : null;
                    if (coll.equals("tracker_settings")) old = byField(items, "type", str(in, "type"));
                    touched.add(old != null ? update(a, p, coll, old, in) : create(a, p, coll, in));
                }
                status = 201;
                break;
            case "PUT":
                if (id == null && (c.flags & BATCH_PUT) == 0) throw new HttpError(404, "Not found");
                if (id != null) {
                    touched.add(update(a, p, coll, found(items, id), bodyItems(req, coll).get(0)));
                } else {
                    for (JsonObject in : bodyItems(req, coll)) {
                        JsonObject old = in.has("id") ? items.get(str(in, "id")) : null;
                        touched.add(old != null ? update(a, p, coll, old, in) : create(a, p, coll, in));
                    }
                }
                break;
            case "DELETE":
                if (id == null) throw new HttpError(404, "Not found");
                remove(p, coll, found(items, id));
                if (coll.equals("medications")) return Resp.json(200, envelope("streaks", streaks(p)));
                break;
            default:
                throw new HttpError(404, "Not found");
        }
        return Resp.json(status, out(p, coll, c, (c.flags & FULL) != 0 ? new ArrayList<>(items.values()) : touched, req));
    }

    /** The app's condition list, read once by the first request that needs it. */
    private static volatile JsonArray conditions;

    /**
     * The trackers for the conditions that the person's dossier or a medication's purpose names (the
     * app's own condition list, res/raw/tracking_conditions.json), less those the person already records.
     */
    private static JsonArray recommendedTrackers(Person p) {
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject s : p.coll("samples").values()) seen.add(str(s, "type"));
        List<String[]> sources = new ArrayList<>(); // based_on, value, text that may name a condition
        sources.add(new String[]{"condition", null, str(p.dossier, "conditions")});
        for (JsonObject med : p.coll("medications").values()) sources.add(new String[]{"medication", str(med, "id"), str(med, "purpose")});
        if (conditions == null) try {
            conditions = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("src/main/res/raw/tracking_conditions.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (java.io.IOException e) {
            return out;
        }
        for (String[] src : sources) {
            if (src[2] == null) continue;
            for (JsonElement ce : conditions) {
                JsonObject c = ce.getAsJsonObject();
                String name = str(c, "name");
                if (str(c, "type").equals("default") || !src[2].toLowerCase().contains(name.toLowerCase())) continue;
                for (JsonElement t : c.getAsJsonArray("trackers")) {
                    if (!seen.add(t.getAsString())) continue;
                    JsonObject reason = new JsonObject();
                    reason.addProperty("based_on", src[0]);
                    reason.addProperty("value", src[1] == null ? name : src[1]);
                    JsonArray reasons = new JsonArray();
                    reasons.add(reason);
                    JsonObject rec = new JsonObject();
                    rec.addProperty("type", t.getAsString());
                    rec.add("reasons", reasons);
                    out.add(rec);
                }
            }
        }
        return out;
    }

    // ///////////////////////////////////////////
    // Generic store
    // ///////////////////////////////////////////

    /** The items of a request body: {"root":{...}}, {"root":[...]} or a flat object. Uploads are multipart. */
    private List<JsonObject> bodyItems(Req req, String coll) {
        List<JsonObject> out = new ArrayList<>();
        if (coll.equals("uploads") && req.header("Content-Type") != null && req.header("Content-Type").startsWith("multipart/")) {
            Map<String, Multipart.Part> parts = Multipart.parse(req);
            JsonObject item = new JsonObject();
            Multipart.Part body = parts.get("upload[body]");
            Multipart.Part file = parts.get("upload[upload]");
            item.addProperty("body", body == null ? null : body.text());
            if (file != null) {
                StubServer.Upload u = server.storeFile(file);
                item.addProperty("upload_file_name", u.name);
                item.addProperty("upload_file_type", u.type);
                item.addProperty("_file", u.id);
            }
            out.add(item);
            return out;
        }
        JsonElement body = req.json();
        if (body.isJsonObject() && body.getAsJsonObject().size() == 1) {
            JsonElement inner = body.getAsJsonObject().entrySet().iterator().next().getValue();
            if (inner.isJsonObject()) body = inner;
            else if (inner.isJsonArray()) body = inner;
        }
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        } else if (body.isJsonObject()) {
            out.add(body.getAsJsonObject());
        }
        if (out.isEmpty()) throw new HttpError(422, errorBody("errors", new String[]{"Nothing to save"}));
        return out;
    }

    private static JsonObject found(Map<String, JsonObject> items, String id) {
        JsonObject o = items.get(id);
        if (o == null) throw new HttpError(404, "Not found");
        return o;
    }

    private static JsonObject byField(Map<String, JsonObject> items, String field, String value) {
        for (JsonObject o : items.values()) if (value != null && value.equals(str(o, field))) return o;
        return null;
    }

    JsonObject create(Account a, Person p, String coll, JsonObject in) {
        JsonObject item = new JsonObject();
        item.addProperty("id", server.nextId());
        item.addProperty("person_id", p.id);
        item.addProperty("author_id", a.personId);
        item.addProperty("created_at", now());
        merge(item, in);
        if (str(item, "created_at") == null) item.addProperty("created_at", now());
        p.coll(coll).put(str(item, "id"), item);
        return afterWrite(a, p, coll, item, true);
    }

    JsonObject update(Account a, Person p, String coll, JsonObject item, JsonObject in) {
        String oldTimeStamp = str(item, "time_stamp");
        merge(item, in);
        item.addProperty("update_author_id", a.personId);
        if (coll.equals("adherence_data_points")) unlinkFromEvent(p, str(item, "id"), oldTimeStamp);
        return afterWrite(a, p, coll, item, false);
    }

    /** What the server derives from a stored item. */
    private JsonObject afterWrite(Account a, Person p, String coll, JsonObject item, boolean isNew) {
        item.addProperty("updated_at", now());
        String id = str(item, "id");
        switch (coll) {
            case "journal_entries":
                if (str(item, "type") == null) item.addProperty("type", "JournalEntry"); // the app picks the entry class by it
                item.addProperty("deletable", true);
                item.addProperty("is_authored_by_system", false);
                if (str(item, "time_stamp") == null) item.add("time_stamp", item.get("created_at"));
                String photo = fileUrl(str(item, "temporary_upload"));
                if (photo != null) {
                    item.addProperty("photo_inline_url", photo);
                    item.addProperty("photo_full_url", photo);
                }
                break;
            case "contacts":
                String called = str(item, "called_by");
                item.addProperty("best_name", called != null && !called.isEmpty() ? called : str(item, "name"));
                String avatar = fileUrl(str(item, "temporary_upload"));
                if (avatar != null) item.addProperty("avatar_medium", avatar);
                break;
            case "insurance_cards":
                for (String side : new String[]{"front", "back"}) {
                    String u = fileUrl(str(item, side + "_photo_temporary_upload"));
                    if (u != null) item.addProperty(side + "_photo_url", u);
                }
                break;
            case "todos":
                boolean done = item.has("completed") && !item.get("completed").isJsonNull() && item.get("completed").getAsBoolean();
                if (done && str(item, "completed_at") == null) {
                    item.addProperty("completed_at", now());
                    item.addProperty("completed_by_person_id", a.personId);
                } else if (!done) {
                    item.add("completed_at", null);
                }
                break;
            case "inbox":
                JsonObject first = obj(item, "links");
                if (first != null && first.has("message")) first = obj(first, "message"); // the app wraps its first message
                item.remove("links");
                if (isNew && first != null) message(a, p, id, first);
                countMessages(p, item);
                break;
            case "calendar_events":
                // the app sends an unset reminder as ""; the server's number column keeps it as null
                for (String r : new String[]{"reminder1", "reminder2"}) if ("".equals(str(item, r))) item.add(r, null);
                String mid = str(obj(item, "links"), "refill_reminder");
                JsonObject med = mid == null ? null : p.coll("medications").get(mid);
                if (med != null) links(med).addProperty("refill_reminder", id);
                break;
            case "adherence_data_points":
                JsonElement asNeeded = item.get("as_needed"); // the app sends it as 1 or 0, and reads a boolean
                if (asNeeded != null && asNeeded.isJsonPrimitive() && asNeeded.getAsJsonPrimitive().isNumber()) item.addProperty("as_needed", asNeeded.getAsInt() != 0);
                linkToEvent(a, p, item);
                break;
            case "pharmacy_orders":
                if (isNew) item.addProperty("status", "submitted");
                if (isNew) p.settings.addProperty("pharmacy_order_state", "receiving_order"); // the pharmacy's state of the person's order, shown on the home
                break;
            case "medications": // the reminders its links list (the app posts a reminder, then sends it there) are linked to it
                JsonElement sent = obj(item, "links") == null ? null : obj(item, "links").get("medication_reminders");
                for (JsonObject r : p.coll("medication_reminders").values()) {
                    if (sent != null && sent.isJsonArray() && sent.getAsJsonArray().contains(r.get("id")) && !medsOf(r).contains(item.get("id"))) medsOf(r).add(item.get("id"));
                }
                break;
            default:
                break;
        }
        return item;
    }

    private void remove(Person p, String coll, JsonObject item) {
        String id = str(item, "id");
        p.coll(coll).remove(id);
        switch (coll) {
            case "journal_entries":
                p.coll("comments").values().removeIf(c -> id.equals(str(c, "journal_entry_id")));
                break;
            case "inbox":
                p.coll("messages").values().removeIf(mm -> id.equals(str(mm, "conversation_id")));
                break;
            case "medications":
                for (Iterator<JsonObject> it = p.coll("medication_reminders").values().iterator(); it.hasNext(); ) {
                    JsonArray meds = medsOf(it.next());
                    meds.remove(new com.google.gson.JsonPrimitive(id));
                    if (meds.size() == 0) it.remove();
                }
                break;
            case "calendar_events":
                for (JsonObject med : p.coll("medications").values()) {
                    if (id.equals(str(links(med), "refill_reminder"))) links(med).add("refill_reminder", null);
                }
                break;
            case "adherence_data_points":
                unlinkFromEvent(p, id, str(item, "time_stamp"));
                break;
            default:
                break;
        }
    }

    private String fileUrl(String uuid) {
        return uuid != null && server.files.containsKey(uuid) ? server.url() + "/files/" + uuid : null;
    }

    /** GET list, filtered on the window / type and sorted as asked. */
    private static List<JsonObject> list(Req req, Map<String, JsonObject> items, Conf c) {
        List<JsonObject> out = new ArrayList<>();
        Instant start = when(req.q("start_query")), end = when(req.q("end_query"));
        if (end != null && req.q("end_query").length() <= 10) end = end.plus(1, ChronoUnit.DAYS);
        String type = req.q("type");
        for (JsonObject o : items.values()) {
            if ((c.flags & WINDOW) != 0) {
                Instant t = when(str(o, c.windowField));
                if (t != null && ((start != null && t.isBefore(start)) || (end != null && !t.isBefore(end)))) continue;
            }
            if (type != null && !type.equals(str(o, "type"))) continue;
            out.add(o);
        }
        if (req.q("order") != null) {
            Comparator<JsonObject> cmp = Comparator.comparing(o -> String.valueOf(when(str(o, c.windowField))));
            out.sort("desc".equals(req.q("order")) ? cmp.reversed() : cmp);
        }
        String limit = req.q("limit");
        if (limit != null && limit.matches("\\d+") && out.size() > Integer.parseInt(limit)) {
            out = new ArrayList<>(out.subList(0, Integer.parseInt(limit)));
        }
        return out;
    }

    /** The response envelope of a collection, with the related lists the app's handlers read. */
    private JsonObject out(Person p, String coll, Conf c, List<JsonObject> list, Req req) {
        JsonObject env = new JsonObject();
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) arr.add(coll.equals("medications") ? medication(p, o) : copy(o));
        env.add(c.key, arr);
        boolean get = req.method.equals("GET");
        switch (coll) {
            case "medications": {
                JsonArray reminders = new JsonArray(), events = new JsonArray();
                for (JsonObject r : p.coll("medication_reminders").values()) {
                    for (JsonObject med : list) if (medsOf(r).contains(med.get("id"))) {
                        reminders.add(copy(r));
                        break;
                    }
                }
                for (JsonObject med : list) {
                    JsonObject ev = p.coll("calendar_events").get(str(links(med), "refill_reminder"));
                    if (ev != null) events.add(copy(ev));
                }
                env.add("medication_reminders", reminders);
                env.add("calendar_events", events);
                break;
            }
            case "calendar_events": {
                JsonArray meds = new JsonArray();
                for (JsonObject ev : list) {
                    JsonObject med = p.coll("medications").get(str(obj(ev, "links"), "refill_reminder"));
                    if (med != null) meds.add(medication(p, med));
                }
                env.add("medications", meds);
                break;
            }
            case "journal_entries": {
                JsonArray comments = new JsonArray();
                for (JsonObject cm : p.coll("comments").values()) {
                    for (JsonObject j : list) if (j.get("id").equals(cm.get("journal_entry_id"))) comments.add(copy(cm));
                }
                env.add("comments", comments);
                break;
            }
            case "inbox": {
                JsonArray messages = new JsonArray();
                for (JsonObject mm : p.coll("messages").values()) {
                    for (JsonObject cv : list) if (cv.get("id").equals(mm.get("conversation_id"))) messages.add(copy(mm));
                }
                env.add("messages", messages);
                break;
            }
            case "adherence_data_points":
                if (!get) env.add("streaks", streaks(p));
                break;
            default:
                break;
        }
        return env;
    }

    /** A copy without the server's private keys (those starting with "_"). */
    static JsonObject copy(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.entrySet().removeIf(e -> e.getKey().startsWith("_"));
        return c;
    }

    // ///////////////////////////////////////////
    // Medications and reminders
    // ///////////////////////////////////////////

    private static JsonObject links(JsonObject item) {
        JsonObject l = obj(item, "links");
        if (l == null) {
            l = new JsonObject();
            item.add("links", l);
        }
        return l;
    }

    private static JsonArray medsOf(JsonObject reminder) {
        JsonObject l = links(reminder);
        JsonElement m = l.get("medications");
        if (m == null || !m.isJsonArray()) {
            JsonArray arr = new JsonArray();
            if (m != null && m.isJsonPrimitive()) arr.add(m);
            l.add("medications", arr);
            return arr;
        }
        return m.getAsJsonArray();
    }

    /** A medication as answered: links.medication_reminders lists the reminders linked to it now. */
    private JsonObject medication(Person p, JsonObject med) {
        JsonObject o = copy(med);
        JsonArray ids = new JsonArray();
        for (JsonObject r : p.coll("medication_reminders").values()) {
            if (medsOf(r).contains(med.get("id"))) ids.add(r.get("id"));
        }
        JsonObject l = links(o);
        l.add("medication_reminders", ids);
        if (!l.has("refill_reminder")) l.add("refill_reminder", null);
        for (String shown : new String[]{"show_med_reminders", "show_refill_reminder"}) if (!o.has(shown)) o.addProperty(shown, true); // its reminder sections show
        return o;
    }

    // ///////////////////////////////////////////
    // Adherence and streaks
    // ///////////////////////////////////////////

    private void linkToEvent(Account a, Person p, JsonObject dp) {
        String ts = str(dp, "time_stamp");
        if (ts == null) return;
        JsonObject event = byField(p.coll("adherence_events"), "time_stamp", ts);
        if (event == null) {
            event = new JsonObject();
            event.addProperty("id", server.nextId());
            event.addProperty("person_id", p.id);
            event.addProperty("author_id", a.personId);
            event.addProperty("time_stamp", ts);
            String tz = str(dp, "time_zone");
            event.addProperty("time_zone", tz != null ? tz : str(p.settings, "time_zone"));
            JsonObject l = new JsonObject();
            l.add("adherence_data_points", new JsonArray());
            event.add("links", l);
            p.coll("adherence_events").put(str(event, "id"), event);
        }
        JsonArray ids = obj(event, "links").getAsJsonArray("adherence_data_points");
        if (!ids.contains(dp.get("id"))) ids.add(dp.get("id"));
    }

    private void unlinkFromEvent(Person p, String dpId, String ts) {
        JsonObject event = byField(p.coll("adherence_events"), "time_stamp", ts);
        if (event == null) return;
        JsonArray ids = obj(event, "links").getAsJsonArray("adherence_data_points");
        ids.remove(new com.google.gson.JsonPrimitive(dpId));
        if (ids.size() == 0) p.coll("adherence_events").remove(str(event, "id"));
    }

    /** The doses that the reminders schedule on the days asked for: one unknown data point per medication and time, made once. */
    private void schedule(Account a, Person p, String from, String to) {
        if (from == null || to == null) return;
        for (JsonObject r : new ArrayList<>(p.coll("medication_reminders").values())) {
            String at = str(r, "remind_at"), tz = str(p.settings, "time_zone") != null ? str(p.settings, "time_zone") : str(a.settings, "time_zone");
            if (at == null) continue;
            ZoneId zone = tz == null ? ZoneOffset.UTC : ZoneId.of(tz);
            Instant starts = when(str(r, str(r, "starts_at") != null ? "starts_at" : "created_at")); // the app sends starts_at only for an interval above one: a reminder starts when made
            LocalDate first = starts == null ? null : starts.atZone(zone).toLocalDate();
            for (LocalDate d = LocalDate.parse(from); !d.isAfter(LocalDate.parse(to)); d = d.plusDays(1)) {
                if ((first != null && d.isBefore(first)) || !occurs(str(r, "rrule"), first, d)) continue;
                String ts = d.atTime(LocalTime.parse(at)).atZone(zone).toInstant().toString();
                for (JsonElement mid : medsOf(r)) {
                    JsonObject med = p.coll("medications").get(mid.getAsString());
                    if (med == null || (med.has("active") && !med.get("active").getAsBoolean())) continue;
                    boolean made = false;
                    for (JsonObject dp : p.coll("adherence_data_points").values()) {
                        made |= ts.equals(str(dp, "time_stamp")) && mid.getAsString().equals(str(obj(dp, "links"), "medication"));
                    }
                    if (made) continue;
                    JsonObject dp = new JsonObject(), l = new JsonObject();
                    dp.addProperty("time_stamp", ts);
                    dp.addProperty("status", "unknown");
                    dp.addProperty("as_needed", false);
                    dp.add("medication_name", med.get("name"));
                    dp.add("dosage", med.get("dosage"));
                    l.add("medication", mid);
                    dp.add("links", l);
                    create(a, p, "adherence_data_points", dp);
                }
            }
        }
    }

    /** Whether a reminder's rule (FREQ DAILY or WEEKLY, INTERVAL, BYDAY; none is daily) falls on day d. */
    private static boolean occurs(String rule, LocalDate first, LocalDate d) {
        Map<String, String> r = new HashMap<>();
        for (String part : (rule == null ? "" : rule.replace("RRULE:", "")).split(";")) {
            int i = part.indexOf('=');
            if (i > 0) r.put(part.substring(0, i), part.substring(i + 1));
        }
        if (r.containsKey("BYDAY") && !r.get("BYDAY").contains(d.getDayOfWeek().name().substring(0, 2))) return false;
        int interval = r.containsKey("INTERVAL") ? Integer.parseInt(r.get("INTERVAL")) : 1;
        long n = first == null ? 0 : "WEEKLY".equals(r.get("FREQ")) ? ChronoUnit.WEEKS.between(first, d) : ChronoUnit.DAYS.between(first, d);
        return n % interval == 0;
    }

    private Resp adherenceEvents(Req req, Account a, Person p) {
        schedule(a, p, req.q("start_query"), req.q("end_query"));
        Instant start = when(req.q("start_query")), end = when(req.q("end_query"));
        if (end != null) end = end.plus(1, ChronoUnit.DAYS);
        JsonArray events = new JsonArray(), points = new JsonArray();
        for (JsonObject ev : p.coll("adherence_events").values()) {
            Instant t = when(str(ev, "time_stamp"));
            if (t != null && ((start != null && t.isBefore(start)) || (end != null && !t.isBefore(end)))) continue;
            events.add(copy(ev));
            for (JsonElement id : obj(ev, "links").getAsJsonArray("adherence_data_points")) {
                JsonObject dp = p.coll("adherence_data_points").get(id.getAsString());
                if (dp != null) points.add(copy(dp));
            }
        }
        JsonObject env = envelope("adherence_events", events);
        env.add("adherence_data_points", points);
        return Resp.json(200, env);
    }

    /** Adherence streak: runs of consecutive days on which every recorded dose was taken. */
    JsonArray streaks(Person p) {
        TreeMap<LocalDate, Boolean> days = new TreeMap<>();
        for (JsonObject dp : p.coll("adherence_data_points").values()) {
            Instant t = when(str(dp, "time_stamp"));
            if (t == null || ("unknown".equals(str(dp, "status")) && t.isAfter(Instant.now()))) continue; // not due yet
            LocalDate d = t.atZone(ZoneOffset.UTC).toLocalDate();
            boolean taken = "taken".equals(str(dp, "status"));
            days.merge(d, taken, Boolean::logicalAnd);
        }
        List<Integer> runs = new ArrayList<>();
        List<LocalDate> ends = new ArrayList<>();
        LocalDate prev = null;
        boolean prevPerfect = false;
        for (Map.Entry<LocalDate, Boolean> e : days.entrySet()) {
            if (e.getValue() && prevPerfect && prev.plusDays(1).equals(e.getKey())) {
                runs.set(runs.size() - 1, runs.get(runs.size() - 1) + 1);
                ends.set(ends.size() - 1, e.getKey());
            } else if (e.getValue()) {
                runs.add(1);
                ends.add(e.getKey());
            }
            prev = e.getKey();
            prevPerfect = e.getValue();
        }
        // The current run is the latest one, until a new one starts; best is the record before it, and a run ends
        // (current_ends_at, previous_ended_at) when the day after its last day ends with that day's doses not all taken.
        int best = runs.size() < 2 ? 0 : java.util.Collections.max(runs.subList(0, runs.size() - 1));
        int current = runs.isEmpty() ? 0 : runs.get(runs.size() - 1);
        int prevIndex = runs.size() - 2;
        JsonObject s = new JsonObject();
        s.addProperty("person_id", p.id);
        s.addProperty("type", "adherence");
        s.addProperty("best", best);
        s.addProperty("current", current);
        s.addProperty("current_ends_at", runs.isEmpty() ? null : ends.get(ends.size() - 1).plusDays(2).atStartOfDay().minusSeconds(1).toInstant(ZoneOffset.UTC).toString());
        s.addProperty("current_ends_at_time_zone", "UTC");
        s.addProperty("previous", prevIndex >= 0 ? runs.get(prevIndex) : 0);
        s.addProperty("previous_ended_at", prevIndex >= 0 ? ends.get(prevIndex).plusDays(2).atStartOfDay().minusSeconds(1).toInstant(ZoneOffset.UTC).toString() : null);
        s.addProperty("previous_ended_at_time_zone", "UTC");
        JsonArray out = new JsonArray();
        out.add(s);
        return out;
    }

    // ///////////////////////////////////////////
    // Calendar: repeating events
    // ///////////////////////////////////////////

    /** A stored event that repeats: it has a rule and is no occurrence edited apart from its series. */
    private static boolean repeats(JsonObject ev) {
        return str(ev, "rrule") != null && !str(ev, "rrule").isEmpty() && str(ev, "recurring_event_id") == null && when(str(ev, "starts_at")) != null;
    }

    /**
     * The starts of a repeating event's occurrences before {@code to} (at most {@code most}), by the rule forms the
     * app's recurrence picker writes (FREQ DAILY, WEEKLY, MONTHLY or YEARLY; INTERVAL; BYDAY, ranked in a month as
     * 2MO or -1FR; BYMONTHDAY; COUNT; UNTIL; WKST), in the zone the event was made in. Those deleted or edited
     * alone are counted, and left to the caller.
     */
    private static List<Instant> starts(Person p, JsonObject ev, Instant to, int most) {
        Map<String, String> r = new HashMap<>();
        for (String part : str(ev, "rrule").replace("RRULE:", "").split(";")) {
            int i = part.indexOf('=');
            if (i > 0) r.put(part.substring(0, i), part.substring(i + 1));
        }
        String tz = str(obj(ev, "recurrence_rule"), "zone_at_creation");
        if (tz == null) tz = str(p.settings, "time_zone");
        ZoneId zone = tz == null ? ZoneOffset.UTC : ZoneId.of(tz);
        java.time.ZonedDateTime first = when(str(ev, "starts_at")).atZone(zone);
        LocalDate d0 = first.toLocalDate();
        int interval = r.containsKey("INTERVAL") ? Integer.parseInt(r.get("INTERVAL")) : 1;
        int count = r.containsKey("COUNT") ? Integer.parseInt(r.get("COUNT")) : Integer.MAX_VALUE;
        Instant until = r.containsKey("UNTIL") ? java.time.LocalDateTime.parse(r.get("UNTIL").replace("Z", ""),
                java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")).atZone(r.get("UNTIL").endsWith("Z") ? ZoneOffset.UTC : zone).toInstant() : null;
        java.time.DayOfWeek wkst = day(r.getOrDefault("WKST", "MO"));
        String freq = r.getOrDefault("FREQ", "DAILY");
        String byday = r.getOrDefault("BYDAY", freq.equals("WEEKLY") ? d0.getDayOfWeek().name().substring(0, 2) : null);
        List<Instant> out = new ArrayList<>();
        for (LocalDate d = d0; out.size() < Math.min(count, most); d = d.plusDays(1)) {
            Instant at = d.atTime(first.toLocalTime()).atZone(zone).toInstant();
            if ((to != null && !at.isBefore(to)) || (until != null && at.isAfter(until)) || d.isAfter(d0.plusYears(100))) break;
            long n;
            boolean on;
            switch (freq) {
                case "WEEKLY":
                    n = ChronoUnit.WEEKS.between(d0.with(java.time.temporal.TemporalAdjusters.previousOrSame(wkst)), d);
                    on = true;
                    break;
                case "MONTHLY":
                    n = ChronoUnit.MONTHS.between(d0.withDayOfMonth(1), d.withDayOfMonth(1));
                    on = r.containsKey("BYMONTHDAY") ? Integer.parseInt(r.get("BYMONTHDAY")) == d.getDayOfMonth()
                            || Integer.parseInt(r.get("BYMONTHDAY")) == d.getDayOfMonth() - d.lengthOfMonth() - 1 : byday != null || d.getDayOfMonth() == d0.getDayOfMonth();
                    break;
                case "YEARLY":
                    n = ChronoUnit.YEARS.between(d0.withDayOfYear(1), d.withDayOfYear(1));
                    on = d.getMonth() == d0.getMonth() && d.getDayOfMonth() == d0.getDayOfMonth();
                    break;
                default:
                    n = ChronoUnit.DAYS.between(d0, d);
                    on = true;
                    break;
            }
            if (!on || n % interval != 0 || (byday != null && !onDay(byday, d))) continue;
            out.add(at);
        }
        return out;
    }

    private static java.time.DayOfWeek day(String two) {
        for (java.time.DayOfWeek w : java.time.DayOfWeek.values()) if (w.name().startsWith(two)) return w;
        throw new IllegalArgumentException(two);
    }

    /** Whether day d is one of a BYDAY list (MO,WE or, in a month, 2MO / -1FR: its rank from the start or the end). */
    private static boolean onDay(String byday, LocalDate d) {
        for (String e : byday.split(",")) {
            String rank = e.substring(0, e.length() - 2);
            if (day(e.substring(e.length() - 2)) != d.getDayOfWeek()) continue;
            int k = rank.isEmpty() ? 0 : Integer.parseInt(rank.replace("+", ""));
            if (k == 0 || (k > 0 && (d.getDayOfMonth() - 1) / 7 + 1 == k) || (k < 0 && (d.lengthOfMonth() - d.getDayOfMonth()) / 7 + 1 == -k)) return true;
        }
        return false;
    }

    /** One occurrence of a repeating event: the first keeps the event's id, the others get "id-epochSecond". */
    private static JsonObject occurrence(Person p, JsonObject ev, Instant at) {
        JsonObject o = copy(ev);
        Instant start = when(str(ev, "starts_at")), end = when(str(ev, "ends_at"));
        List<Instant> first = starts(p, ev, null, 1);
        if (first.isEmpty() || !first.get(0).equals(at)) o.addProperty("id", str(ev, "id") + "-" + at.getEpochSecond());
        o.addProperty("starts_at", at.toString());
        if (end != null) o.addProperty("ends_at", at.plus(java.time.Duration.between(start, end)).toString());
        o.addProperty("original_starts_at", at.toString());
        o.add("recurring_event_id", ev.get("id"));
        o.addProperty("is_customized_recurring_event", false);
        o.addProperty("type", "RecurringEventInstance");
        return o;
    }

    private static boolean excluded(JsonObject ev, Instant at) {
        return ev.has("_exdates") && ev.getAsJsonArray("_exdates").contains(new com.google.gson.JsonPrimitive(at.getEpochSecond()));
    }

    private static void exclude(JsonObject ev, Instant at) {
        if (!ev.has("_exdates")) ev.add("_exdates", new JsonArray());
        ev.getAsJsonArray("_exdates").add(at.getEpochSecond());
    }

    /**
     * A repeating event answers as its occurrences in the range asked for. An occurrence is edited or deleted
     * alone, or with its whole series when the app adds update_all / delete_all (its recurrent_event_action); an
     * occurrence edited alone is kept apart from its series, customized. All else goes to the generic store.
     */
    private Resp calendarEvents(Req req, Account a, Person p, String id, String m) {
        Map<String, JsonObject> items = p.coll("calendar_events");
        Conf c = CONF.get("calendar_events");
        if (m.equals("GET") && id == null) {
            if (req.q("start_query") == null || req.q("end_query") == null) return null;
            Instant end = when(req.q("end_query")).plus(1, ChronoUnit.DAYS), start = when(req.q("start_query"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ev : list(req, items, c)) if (!repeats(ev)) list.add(ev);
            for (JsonObject ev : items.values()) {
                if (!repeats(ev)) continue;
                for (Instant at : starts(p, ev, end, Integer.MAX_VALUE)) if (!at.isBefore(start) && !excluded(ev, at)) list.add(occurrence(p, ev, at));
            }
            return Resp.json(200, out(p, "calendar_events", c, list, req));
        }
        if (m.equals("POST")) {
            List<JsonObject> made = new ArrayList<>();
            for (JsonObject in : bodyItems(req, "calendar_events")) {
                JsonObject ev = create(a, p, "calendar_events", in);
                List<Instant> first = repeats(ev) ? starts(p, ev, null, 1) : new ArrayList<>();
                made.add(first.isEmpty() ? ev : occurrence(p, ev, first.get(0)));
            }
            return Resp.json(201, out(p, "calendar_events", c, made, req));
        }
        if (id == null || req.path.size() > 4) return null;
        JsonObject series = items.get(id.replaceAll("-\\d+$", ""));
        Instant at = id.contains("-") ? Instant.ofEpochSecond(Long.parseLong(id.substring(id.indexOf('-') + 1))) : null;
        boolean all = "true".equals(req.q(m.equals("PUT") ? "update_all" : "delete_all"));
        if (series != null && !repeats(series) && all && items.get(str(series, "recurring_event_id")) != null) { // one edited apart, with all
            at = when(str(series, "original_starts_at"));
            series = items.get(str(series, "recurring_event_id"));
        } else if (series != null && repeats(series) && at == null) {
            List<Instant> first = starts(p, series, null, 1);
            at = first.isEmpty() ? null : first.get(0);
        }
        if (series == null || !repeats(series) || at == null) return null;
        List<JsonObject> touched = new ArrayList<>();
        switch (m) {
            case "GET":
                touched.add(occurrence(p, series, at));
                break;
            case "PUT":
                JsonObject in = bodyItems(req, "calendar_events").get(0);
                if (all) { // the series' times move as far as this occurrence's did
                    Instant s = when(str(in, "starts_at")), e = when(str(in, "ends_at"));
                    if (s != null) in.addProperty("starts_at", when(str(series, "starts_at")).plus(java.time.Duration.between(at, s)).toString());
                    if (s != null && e != null) in.addProperty("ends_at", when(str(in, "starts_at")).plus(java.time.Duration.between(s, e)).toString());
                    in.remove("is_customized_recurring_event");
                    update(a, p, "calendar_events", series, in);
                    at = s != null ? s : at;
                    touched.add(repeats(series) ? occurrence(p, series, at) : series);
                } else {
                    JsonObject one = occurrence(p, series, at);
                    merge(one, in);
                    one.addProperty("is_customized_recurring_event", true);
                    exclude(series, at);
                    touched.add(create(a, p, "calendar_events", one));
                }
                break;
            case "DELETE":
                if (all) {
                    JsonElement sid = series.get("id");
                    items.values().removeIf(ev -> sid.equals(ev.get("recurring_event_id")));
                    remove(p, "calendar_events", series);
                } else {
                    exclude(series, at);
                }
                break;
            default:
                return null;
        }
        return Resp.json(200, out(p, "calendar_events", c, touched, req));
    }

    // ///////////////////////////////////////////
    // Nested routes
    // ///////////////////////////////////////////

    private Resp nested(Req req, Account a, Person p, String coll, String id) {
        String sub = req.seg(4), subId = req.seg(5), m = req.method;
        JsonObject parent = found(p.coll(coll), id);
        if (coll.equals("journal_entries") && "comments".equals(sub)) {
            if (m.equals("POST") && subId == null) {
                JsonObject cm = new JsonObject();
                cm.addProperty("id", server.nextId());
                cm.addProperty("author_id", a.personId);
                cm.addProperty("journal_entry_id", id);
                cm.addProperty("deletable", true);
                cm.addProperty("created_at", now());
                merge(cm, bodyItems(req, "comments").get(0));
                p.coll("comments").put(str(cm, "id"), cm);
            } else if (m.equals("DELETE") && subId != null) {
                JsonObject cm = p.coll("comments").get(subId);
                if (cm == null || !id.equals(str(cm, "journal_entry_id"))) throw new HttpError(404, "Not found");
                p.coll("comments").remove(subId);
            } else {
                throw new HttpError(404, "Not found");
            }
            return Resp.json(m.equals("POST") ? 201 : 200, out(p, coll, CONF.get(coll), java.util.Collections.singletonList(parent), req));
        }
        if (coll.equals("inbox") && "messages".equals(sub) && m.equals("POST")) {
            JsonObject mm = message(a, p, id, bodyItems(req, "messages").get(0));
            countMessages(p, parent);
            return Resp.json(201, envelope("messages", copy(mm)));
        }
        if (coll.equals("medication_reminders") && "medications".equals(sub) && subId != null && m.equals("DELETE")) {
            JsonArray meds = medsOf(parent);
            if (!meds.remove(new com.google.gson.JsonPrimitive(subId))) throw new HttpError(404, "Not found");
            if (meds.size() == 0) p.coll(coll).remove(id);
            return Resp.json(200, envelope("medication_reminders", copy(parent)));
        }
        if (coll.equals("uploads") && "download".equals(sub) && m.equals("GET")) {
            String file = str(parent, "_file");
            if (file == null) throw new HttpError(404, "Not found");
            return Resp.json(200, errorBody("downloadable_url", server.url() + "/files/" + file));
        }
        throw new HttpError(404, "Not found");
    }

    private JsonObject message(Account a, Person p, String conversationId, JsonObject in) {
        JsonObject mm = new JsonObject();
        mm.addProperty("id", server.nextId());
        mm.addProperty("person_id", p.id);
        mm.addProperty("conversation_id", conversationId);
        mm.addProperty("from_id", a.personId);
        Person me = server.persons.get(a.personId);
        mm.addProperty("from_name", me == null ? a.email : str(me.contact, "best_name"));
        mm.addProperty("kind", "message");
        mm.addProperty("read", true);
        mm.addProperty("created_at", now());
        merge(mm, in);
        mm.addProperty("updated_at", now());
        mm.addProperty("sorting_timestamp", str(mm, "created_at"));
        p.coll("messages").put(str(mm, "id"), mm);
        return mm;
    }

    private static void countMessages(Person p, JsonObject conversation) {
        int count = 0, unread = 0;
        for (JsonObject mm : p.coll("messages").values()) {
            if (conversation.get("id").equals(mm.get("conversation_id"))) {
                count++;
                if (mm.has("read") && !mm.get("read").getAsBoolean()) unread++;
            }
        }
        conversation.addProperty("messages_count", count);
        conversation.addProperty("unread_messages_count", unread);
    }

    // ///////////////////////////////////////////
    // Routes with their own shapes
    // ///////////////////////////////////////////

    private Resp special(Req req, Account a, Person p, String coll, String id, String m) {
        JsonObject body;
        switch (coll) {
            case "profile":
                if (m.equals("PUT")) server.applyPersonAttributes(p, StubServer.unwrapOne(req.obj(), "person"));
                if (!m.equals("GET") && !m.equals("PUT")) return null;
                JsonObject env = server.belovedsEnvelope(a, java.util.Collections.singletonList(p), new ArrayList<>());
                JsonObject profile = new JsonObject();
                profile.add("people", env.get("beloveds"));
                profile.add("contacts", env.get("contacts"));
                profile.add("dossiers", env.get("dossiers"));
                profile.add("settings", env.get("settings"));
                return Resp.json(200, profile);
            case "self_care":
                if (!m.equals("PUT")) return null;
                String calledBy = str(req.obj(), "called_by");
                if (calledBy != null) p.contact.addProperty("called_by", calledBy);
                server.applyPersonAttributes(p, new JsonObject());
                if (p.id.equals(a.personId)) {
                    p.caresForSelf = true;
                    a.beloveds.add(p.id);
                }
                return Resp.json(200, server.belovedsEnvelope(a, java.util.Collections.singletonList(p), new ArrayList<>()));
            case "caregiver_settings":
                if (m.equals("PUT")) merge(p.caregiverSettings, StubServer.unwrapOne(req.obj(), "caregiver_settings"));
                return m.equals("GET") || m.equals("PUT") ? Resp.json(200, envelope("caregiver_settings", p.caregiverSettings)) : null;
            case "settings":
                if (m.equals("PUT") && id != null) {
                    if (!id.equals(str(p.settings, "id"))) throw new HttpError(404, "Not found");
                    merge(p.settings, StubServer.unwrapOne(req.obj(), "settings"));
                }
                return m.equals("GET") || m.equals("PUT") ? Resp.json(200, envelope("settings", p.settings)) : null;
            case "streaks":
                return m.equals("GET") ? Resp.json(200, envelope("streaks", streaks(p))) : null;
            case "recommended_trackers":
                return m.equals("GET") ? Resp.json(200, envelope("recommended_trackers", recommendedTrackers(p))) : null;
            case "adherence_events":
                return m.equals("GET") ? adherenceEvents(req, a, p) : null;
            case "calendar_events":
                return calendarEvents(req, a, p, id, m);
            case "medication_scans":
                return scans(req, p, id, m);
            case "insurance_providers":
                return personProviders(req, p, id, m);
            case "customer_details":
                if (!m.equals("POST") && !m.equals("PUT")) return null;
                if (p.customerDetail == null) {
                    p.customerDetail = new JsonObject();
                    p.customerDetail.addProperty("id", server.nextId());
                    p.customerDetail.addProperty("person_id", p.id);
                }
                merge(p.customerDetail, StubServer.unwrapOne(req.obj(), "customer_detail"));
                return Resp.json(200, envelope("customer_details", p.customerDetail));
            case "consent_grants":
                if (!m.equals("POST") || !"grant".equals(id)) return null;
                body = req.obj();
                if (str(body, "consent_text_id") == null) throw new HttpError(422, errorBody("errors", new String[]{"consent_text_id is required"}));
                body.addProperty("id", server.nextId());
                body.addProperty("person_id", p.id);
                body.addProperty("granted_at", now());
                p.coll("consent_grants").put(str(body, "id"), body);
                return Resp.json(201, body);
            case "invitations":
            case "self_care_invitations":
                if (!m.equals("POST")) return null;
                body = StubServer.unwrapOne(req.obj(), coll.equals("invitations") ? "invitation" : "self_care_invitation");
                String email = str(body, "email");
                if (email == null || !email.contains("@")) throw new HttpError(422, errorBody("errors", errorBody("email", new String[]{"is invalid"})));
                Account invitee = server.accounts.get(email.trim().toLowerCase());
                if (invitee != null) {
                    server.share(invitee, p.id);
                } else {
                    server.pendingInvitations.computeIfAbsent(email.trim().toLowerCase(), k -> new ArrayList<>()).add(p.id);
                }
                JsonObject inv = new JsonObject();
                inv.addProperty("id", server.nextId());
                inv.addProperty("email", email);
                inv.addProperty("message", invitee != null ? email + " can now help care for this person." : "Invitation sent to " + email + ".");
                return Resp.json(201, inv);
            case "payment_methods":
                return payment(req, p, id, m);
            case "pilot_eligibility":
                // eligible once the person's shipping details are on file
                return m.equals("GET") ? Resp.json(200, errorBody("eligible", p.customerDetail != null && obj(p.customerDetail, "shipping_address") != null)) : null;
            case "humana_transfer":
            case "insurance_bor_requests":
                if (!m.equals("POST")) return null;
                body = req.obj();
                body.addProperty("id", server.nextId());
                body.addProperty("created_at", now());
                p.coll(coll).put(str(body, "id"), body);
                return Resp.json(201, body);
            case "drugstore":
                return m.equals("GET") ? Resp.json(200, envelope("categories", drugstoreCatalogue(server.url()))) : null;
            case "services":
                return m.equals("GET") ? Resp.json(200, envelope("services", services(p))) : null;
            case "search_results":
                return m.equals("POST") ? search(p, StubServer.unwrapOne(req.obj(), "search_results")) : null;
            default:
                return null;
        }
    }

    /** The offers of the person's services list: the pharmacy, then each drugstore product. */
    private JsonArray services(Person p) {
        JsonArray out = new JsonArray();
        out.add(service(p, 0, "pharmacy_partner", "Pharmacy delivery", "evvinex://make_offer/pharmacy_partner"));
        for (JsonElement c : drugstoreCatalogue(server.url())) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("products")) {
                String ciurl = str(e.getAsJsonObject(), "ciurl_name");
                out.add(service(p, out.size(), ciurl, str(e.getAsJsonObject(), "name"), "evvinex://people/" + p.id + "/drugstore/" + ciurl));
            }
        }
        return out;
    }

    private JsonObject service(Person p, int order, String name, String title, String action) {
        JsonObject o = new JsonObject();
        o.addProperty("image_url", server.url() + "/files/" + name + ".png");
        o.addProperty("id", p.id + "-" + name);
        o.addProperty("person_id", p.id);
        o.addProperty("name", name);
        o.addProperty("layout", "card");
        o.addProperty("layout_order", order);
        o.addProperty("title", title);
        o.addProperty("action_text", "Learn more");
        o.addProperty("action_url", action);
        return o;
    }

    /** POST orders opens an order, GET orders/resume?beloved_id&offer_name gives the person's newest for the offer, PUT orders/{id} updates one. */
    Resp orders(Req req, Account a) {
        String id = req.seg(1), m = req.method;
        JsonObject in = StubServer.unwrapOne(req.obj(), "order");
        Person p = server.person(a, m.equals("GET") ? req.q("beloved_id") : str(in, "beloved_id") != null ? str(in, "beloved_id") : req.header("CZ-Person-Id"));
        if (p == null) throw new HttpError(404, "Not found");
        JsonObject order = null;
        if (m.equals("GET") && "resume".equals(id)) {
            for (JsonObject o : p.coll("orders").values()) if (String.valueOf(req.q("offer_name")).equals(str(o, "offer_name"))) order = o;
            return Resp.json(200, envelope("orders", order == null ? new JsonArray() : order(p, order)));
        } else if (m.equals("POST") && id == null) {
            order = new JsonObject();
            order.addProperty("id", server.nextId());
            order.addProperty("person_id", p.id);
            order.addProperty("created_at", now());
            p.coll("orders").put(str(order, "id"), order);
        } else if (m.equals("PUT") && id != null) {
            order = found(p.coll("orders"), id);
        } else {
            throw new HttpError(404, "Not found");
        }
        merge(order, in);
        order.addProperty("updated_at", now());
        return Resp.json(m.equals("POST") ? 201 : 200, envelope("orders", order(p, order)));
    }

    /** An order as answered, with the skus of the person's completed orders: the retail subscriptions they hold. */
    private static JsonObject order(Person p, JsonObject o) {
        JsonObject out = copy(o);
        JsonArray skus = new JsonArray();
        for (JsonObject x : p.coll("orders").values()) {
            String sku = str(x, "retail_subscription_sku");
            if (sku != null && "true".equals(str(obj(x, "registration"), "complete")) && !skus.contains(x.get("retail_subscription_sku"))) skus.add(sku);
        }
        out.add("current_retail_subscription_skus", skus);
        return out;
    }

    private Resp scans(Req req, Person p, String id, String m) {
        JsonObject s = obj(p.extra, "scan_session");
        if (m.equals("GET") && "status".equals(id)) {
            JsonObject st = new JsonObject();
            // active: the scanner is offered to the person (always, here); a persistent message: a batch is being read
            st.addProperty("active", true);
            st.add("dismissed_at", s == null ? null : s.get("dismissed_at"));
            JsonObject msg = null; // no message before a first scan
            if (s != null) {
                msg = new JsonObject();
                msg.add("temporary", null);
                msg.addProperty("persistent", "We are reading your medication labels.");
                msg.addProperty("updated_at", str(s, "created_at"));
            }
            st.add("message", msg);
            return Resp.json(200, st);
        }
        if (m.equals("POST") && id == null) {
            JsonObject in = req.obj();
            s = new JsonObject();
            s.addProperty("batch", server.nextId());
            // the lists are wrapped under their own key, as the app's session model reads (and sends) them
            JsonElement uuids = in.get("image_uuids");
            if (uuids != null && uuids.isJsonObject()) uuids = uuids.getAsJsonObject().get("image_uuids");
            JsonObject images = new JsonObject();
            images.add("image_uuids", uuids == null || uuids.isJsonNull() ? new JsonArray() : uuids);
            s.add("image_uuids", images);
            JsonObject uploaded = new JsonObject();
            uploaded.add("uploaded_scan_ids", new JsonArray());
            s.add("uploaded_scan_ids", uploaded);
            s.addProperty("active", true);
            s.add("dismissed_at", null);
            s.addProperty("created_at", now());
            p.extra.add("scan_session", s);
            return Resp.json(201, s);
        }
        return null;
    }

    private Resp personProviders(Req req, Person p, String code, String m) {
        Map<String, JsonObject> mine = p.coll("insurance_providers");
        if (m.equals("PUT") && code != null) {
            JsonObject pr = mine.get(code);
            for (JsonElement e : providerCatalogue()) if (pr == null && code.equals(str(e.getAsJsonObject(), "code"))) pr = e.getAsJsonObject();
            if (pr == null) throw new HttpError(404, "Not found");
            mine.put(code, pr);
            pr.remove("sort_order");
            merge(pr, req.obj());
            pr.addProperty("active", true);
        } else if (m.equals("DELETE") && code != null) {
            if (mine.remove(code) == null) throw new HttpError(404, "Not found");
        } else if (!m.equals("GET") || code != null) {
            return null;
        }
        return Resp.json(200, envelope("insurance_providers", GSON.toJsonTree(new ArrayList<>(mine.values()))));
    }

    private Resp payment(Req req, Person p, String what, String m) {
        if (m.equals("GET") && "default".equals(what)) {
            JsonObject pm = obj(p.extra, "payment_method");
            if (pm == null) throw new HttpError(404, "No payment method on file");
            return Resp.json(200, pm);
        }
        if (m.equals("PUT") && "store_braintree_nonce".equals(what)) {
            // Answered both flat and under "payment_methods" / "credit_card_verification": the app reads either form.
            JsonObject in = req.obj();
            String token = str(in, "token");
            if (token == null || token.isEmpty()) {
                JsonObject v = new JsonObject();
                v.addProperty("status", "processor_declined");
                v.addProperty("message", "Payment token is missing");
                JsonObject e = v.deepCopy();
                e.add("credit_card_verification", v);
                throw new HttpError(422, e);
            }
            JsonObject pm = new JsonObject();
            pm.addProperty("provider", str(in, "provider"));
            pm.addProperty("primary", true);
            for (String k : new String[]{"card_type", "last_4_digits", "expiration_month", "expiration_year", "postal_code"}) pm.addProperty(k, "");
            p.extra.add("payment_method", pm);
            JsonObject answer = pm.deepCopy();
            answer.add("payment_methods", envelope("x", pm).get("x"));
            return Resp.json(200, answer);
        }
        return null;
    }

    private static final String[][] SEARCHED = {
            {"notes", "title", "body"}, {"journal_entries", "body"}, {"todos", "description"},
            {"medications", "name", "purpose", "remarks"}, {"contacts", "name", "description"},
            {"calendar_events", "title", "description"}, {"medical_procedures", "name", "notes"}};

    private Resp search(Person p, JsonObject in) {
        String q = str(in, "query");
        JsonArray results = new JsonArray();
        if (q != null && !q.trim().isEmpty()) {
            String needle = q.trim().toLowerCase();
            for (String[] s : SEARCHED) {
                for (JsonObject o : p.coll(s[0]).values()) {
                    for (int i = 1; i < s.length; i++) {
                        String text = str(o, s[i]);
                        int at = text == null ? -1 : text.toLowerCase().indexOf(needle);
                        if (at < 0) continue;
                        JsonObject r = new JsonObject();
                        r.addProperty("ciurl", "evvinex://people/" + p.id + "/" + s[0] + "/" + str(o, "id"));
                        r.addProperty("excerpt_html", html(text.substring(0, at)) + "<b>" + html(text.substring(at, at + needle.length())) + "</b>" + html(text.substring(at + needle.length())));
                        r.addProperty("date_time", str(o, "updated_at"));
                        results.add(r);
                        break;
                    }
                }
            }
        }
        return Resp.json(200, envelope("search_results", results));
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Medication print pages under {domain}/people/{pid}/medications/{doc}: HTML built from the stored list, or a PDF of it for {doc}.pdf. */
    Resp printPreview(Req req, Account a, String pid, String doc) {
        Person p = server.person(a, pid);
        boolean pdf = doc.endsWith(".pdf");
        if (p == null || !doc.startsWith("print_")) throw new HttpError(404, "Not found");
        String name = String.valueOf(str(p.contact, "best_name"));
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(html(name))
                .append("</h1><table><tr><th>Medication</th><th>Dosage</th><th>Frequency</th><th>Purpose</th></tr>");
        List<String> lines = new ArrayList<>();
        lines.add(name);
        for (JsonObject med : p.coll("medications").values()) {
            sb.append("<tr><td>").append(html(String.valueOf(str(med, "name")))).append("</td><td>")
                    .append(html(String.valueOf(str(med, "dosage")))).append("</td><td>")
                    .append(html(String.valueOf(str(med, "frequency")))).append("</td><td>")
                    .append(html(String.valueOf(str(med, "purpose")))).append("</td></tr>");
            lines.add(str(med, "name") + "  " + str(med, "dosage") + "  " + str(med, "frequency") + "  " + str(med, "purpose"));
        }
        Resp r = new Resp();
        r.type = pdf ? "application/pdf" : "text/html; charset=utf-8";
        r.body = pdf ? pdf(lines) : sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** A one-page PDF showing the given lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ///////////////////////////////////////////
    // Small seeded catalogues
    // ///////////////////////////////////////////

    /** Seeded catalogue: a fresh server must list the insurers users pick from ("humana" is a code the app tests for). */
    static JsonArray providerCatalogue() {
        String[][] rows = {{"1", "Humana", "humana"}, {"2", "Aetna", "aetna"}, {"3", "Cigna", "cigna"},
                {"4", "UnitedHealthcare", "unitedhealthcare"}, {"5", "Other", "other"}};
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", rows[i][0]);
            o.addProperty("name", rows[i][1]);
            o.addProperty("code", rows[i][2]);
            o.addProperty("active", true);
            o.addProperty("sort_order", i);
            out.add(o);
        }
        return out;
    }

    /** Seeded catalogue: the drugstore's retail products, one per vitamin offer the app names. */
    static JsonArray drugstoreCatalogue(String url) {
        JsonArray products = new JsonArray();
        String[][] rows = {{"vitamins_core", "Core vitamin pack", "VIT-CORE-30", "$19.99"}, {"vitamins_diabetes", "Diabetes vitamin pack", "VIT-DIAB-30", "$24.99"}};
        for (String[] r : rows) {
            String image = url + "/files/" + r[0] + ".png";
            boolean facts = r[0].equals("vitamins_diabetes"); // one product comes with its drug facts page
            products.add(JsonParser.parseString(String.format("""
                    {"analytics_name": "%1$s", "ciurl_name": "%1$s", "image_url": "%3$s", "name": "%2$s", "sku": "%4$s",
                     "pages": {"marketing": {"carousel_aspect_ratio": 1.5, "carousel_banner_text": "Delivered monthly", "carousel_image_urls": ["%3$s"],
                                             "contents": [], "contents_title": null, "description": "A month of %2$s, delivered to your door.",
                                             "disclaimer": "Not intended to diagnose, treat, cure or prevent any disease.", "external_description_title": %6$s,
                                             "external_description_url": %7$s, "subtitle": "30 daily packs", "subtitle2": "Free shipping", "title": "%2$s"},
                               "summary": {"title": "%2$s", "subtitle": "30 daily packs", "image_url": "%3$s", "subtotal_text": "Monthly subscription",
                                           "subtotal_price": "%5$s", "promo": null, "total": "%5$s", "disclaimer": "Cancel at any time."}}}
                    """, r[0], r[1], image, r[2], r[3], facts ? "\"Drug facts\"" : null, facts ? "\"" + url + "/files/" + r[0] + "_facts.html\"" : null)));
        }
        JsonObject vitamins = new JsonObject();
        vitamins.addProperty("af_event_name", "vitamins");
        vitamins.addProperty("analytics_name", "Vitamins");
        vitamins.addProperty("banner_text", "New");
        vitamins.addProperty("name", "Vitamins");
        vitamins.add("products", products);
        JsonArray out = new JsonArray();
        out.add(vitamins);
        return out;
    }

    /** Seeded catalogue: the consent texts the pharmacy order flows look up by code. */
    static JsonArray consentTexts() {
        JsonArray out = new JsonArray();
        String[] codes = {"cz_pharmacy_order_flow", "sams_club_pharmacy_order_flow"};
        for (int i = 0; i < codes.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("code", codes[i]);
            o.add("texts", GSON.toJsonTree(new String[]{
                    "I agree that the pharmacy may fill and ship the medications I order.",
                    "I agree to be contacted about my order."}));
            out.add(o);
        }
        return out;
    }
}
