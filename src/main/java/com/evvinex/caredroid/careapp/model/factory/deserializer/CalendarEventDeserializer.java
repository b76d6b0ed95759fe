/*
 * Builds a CalendarEvent by hand rather than through Gson reflection. Each snake_case key is
 * copied into its setter with the GsonFactory string, boolean and integer helpers. The nested
 * links object is read as JSON text and parsed by CalendarEventLinks. The responsible_people array
 * is kept as raw JSON only when it has entries. Time metadata is computed once every field is set.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CalendarEventDeserializer implements JsonDeserializer<CalendarEvent> {

    @Override
    public CalendarEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String contentVersion = json.toString();
        final CalendarEvent calendarEvent = CalendarEvent.create();
        // The content version is the compact JSON of the whole incoming element, captured before
        // any field is read.
        calendarEvent.setContentVersion(contentVersion);
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, such
        // as an array or a primitive.
        final JsonObject jo = json.getAsJsonObject();
        calendarEvent.setId(GsonFactory.getStringFromObject(jo, "id"));
        calendarEvent.setStartsAt(GsonFactory.getStringFromObject(jo, "starts_at"));
        // The wire key "ends_at" feeds setEndAt, and "last_ends_at" further down feeds
        // setLastEndAt.
        calendarEvent.setEndAt(GsonFactory.getStringFromObject(jo, "ends_at"));
        calendarEvent.setAuthorId(GsonFactory.getStringFromObject(jo, "author_id"));
        // The wire key "beloved_id" is what fills the event's person id.
        calendarEvent.setPersonId(GsonFactory.getStringFromObject(jo, "beloved_id"));
        calendarEvent.setDescription(GsonFactory.getStringFromObject(jo, "description"));
        calendarEvent.setCreatedAt(GsonFactory.getStringFromObject(jo, "created_at"));
        calendarEvent.setUpdatedAt(GsonFactory.getStringFromObject(jo, "updated_at"));
        calendarEvent.setIsAssignmentRequired(GsonFactory.getBooleanFromObject(jo, "assignment_required"));
        calendarEvent.setIsCustomizedRecurringEvent(GsonFactory.getBooleanFromObject(jo, "is_customized_recurring_event"));
        calendarEvent.setLastEndAt(GsonFactory.getStringFromObject(jo, "last_ends_at"));
        calendarEvent.setLocation(GsonFactory.getStringFromObject(jo, "location"));
        calendarEvent.setOriginalStartsAt(GsonFactory.getStringFromObject(jo, "original_starts_at"));
        calendarEvent.setRRule(GsonFactory.getStringFromObject(jo, "rrule"));
        calendarEvent.setRecurringEventId(GsonFactory.getStringFromObject(jo, "recurring_event_id"));
        calendarEvent.setTitle(GsonFactory.getStringFromObject(jo, "title"));
        calendarEvent.setType(GsonFactory.getStringFromObject(jo, "type"));

        // Both reminder values are read as integers, unlike the string fields around them.
        calendarEvent.setReminder1(GsonFactory.getIntegerFromObject(jo, "reminder1"));

        calendarEvent.setReminder2(GsonFactory.getIntegerFromObject(jo, "reminder2"));

        calendarEvent.setPartner(GsonFactory.getStringFromObject(jo, "partner"));
        calendarEvent.setPrepopulatedContentTag(GsonFactory.getStringFromObject(jo, "prepopulated_content_tag"));
        // The links object is fetched as a JSON string and handed to
        // CalendarEventLinks.deserialize, which builds the typed links value.
        final String links = GsonFactory.getJsonFromObject(jo, "links");
        calendarEvent.setLinks(CalendarEventLinks.deserialize(links));
        final JsonArray responsiblePeople = GsonFactory.getJsonArrayFromObject(jo, "responsible_people");
        // An absent field and an empty array are treated alike. For example, "responsible_people":
        // [] leaves the field null instead of storing the text "[]".
        if (responsiblePeople != null && responsiblePeople.size() > 0) {
            // The same key is read again as JSON text, so the event stores the raw array string
            // rather than parsed objects.
            calendarEvent.setResponsiblePeople(GsonFactory.getJsonFromObject(jo, "responsible_people"));
        } else {
            calendarEvent.setResponsiblePeople(null);
        }

        // This call comes after every setter, so whatever it derives from the event's fields works
        // on the deserialized values.
        calendarEvent.computeTimeMetaDatas();

        return calendarEvent;
    }
}
