/*
 * Keeps one static column-to-table projection for each content type and builds merged projections
 * from them on request. The static block fills each map once, when the class is initialized, by
 * calling add with a column name and the table that owns it. forTypes is the only reader: it picks
 * maps by ProjectionType and folds them with addAll into a new ProjectionMap. Because Java
 * initializes the class before any static method runs, forTypes always sees fully populated maps.
 * The maps are private and are written only in the static block here.
 */
package com.evvinex.caredroid.careapp.content;

import com.evvinex.caredroid.careapp.utils.ProjectionMap;

public class ContentProjection {

    /**
     * Selects which of the eleven static maps forTypes merges. Each constant has its own case in
     * the switch there, so a new constant without a matching case would leave projectionMap null
     * when it reaches addAll.
     */
    public static enum ProjectionType {
        PERSON, CONTACT, DOSSIER, HELPER, INVITATION, TODO, UPLOAD, CALENDAR_EVENT, NOTIFICATION, CAREGIVER_SETTINGS, SETTINGS
    }

    /**
     * Each field holds one content type's columns, each paired with a single table name. The
     * fields are not final, but they are assigned only here and filled only by the static block
     * below.
     */
    private static ProjectionMap contacts = new ProjectionMap();
    private static ProjectionMap calendarEvents = new ProjectionMap();
    private static ProjectionMap dossiers = new ProjectionMap();
    private static ProjectionMap helpers = new ProjectionMap();
    private static ProjectionMap invitations = new ProjectionMap();
    private static ProjectionMap notifications = new ProjectionMap();
    private static ProjectionMap settings = new ProjectionMap();
    private static ProjectionMap persons = new ProjectionMap();
    private static ProjectionMap todos = new ProjectionMap();
    private static ProjectionMap uploads = new ProjectionMap();
    private static ProjectionMap caregiverSettings = new ProjectionMap();

    static {
        // Calendar events have the widest column set. It holds scheduling fields in several forms
        // (start_time, start_millis and start_day, with their end counterparts), recurrence data
        // such as rrule and recurring_event_id, and two reminder slots.
        calendarEvents.add("_id", "calendar_events");
        calendarEvents.add("id", "calendar_events");
        calendarEvents.add("author_id", "calendar_events");
        calendarEvents.add("beloved_id", "calendar_events");
        calendarEvents.add("person_local_id", "calendar_events");
        calendarEvents.add("description", "calendar_events");
        calendarEvents.add("created_at", "calendar_events");
        calendarEvents.add("updated_at", "calendar_events");
        calendarEvents.add("start_time", "calendar_events");
        calendarEvents.add("end_time", "calendar_events");
        calendarEvents.add("start_millis", "calendar_events");
        calendarEvents.add("end_millis", "calendar_events");
        calendarEvents.add("start_day", "calendar_events");
        calendarEvents.add("end_day", "calendar_events");
        calendarEvents.add("assignment_required", "calendar_events");
        calendarEvents.add("is_customized_recurring_event", "calendar_events");
        calendarEvents.add("last_ends_at", "calendar_events");
        calendarEvents.add("location", "calendar_events");
        calendarEvents.add("original_starts_at", "calendar_events");
        calendarEvents.add("rrule", "calendar_events");
        calendarEvents.add("recurring_event_id", "calendar_events");
        calendarEvents.add("responsible_people", "calendar_events");
        calendarEvents.add("title", "calendar_events");
        calendarEvents.add("type", "calendar_events");
        calendarEvents.add("reminder1", "calendar_events");
        calendarEvents.add("reminder2", "calendar_events");
        // From is_new through rest_processing runs the block of sync-state columns that every map
        // except helpers repeats. Each map pairs these columns with its own table, so the same
        // column name appears with different tables across the maps.
        calendarEvents.add("is_new", "calendar_events");
        calendarEvents.add("is_dirty", "calendar_events");
        calendarEvents.add("is_editing", "calendar_events");
        calendarEvents.add("is_draft", "calendar_events");
        calendarEvents.add("is_deleted", "calendar_events");
        calendarEvents.add("version", "calendar_events");
        calendarEvents.add("dirty_fields", "calendar_events");
        calendarEvents.add("rest_status", "calendar_events");
        calendarEvents.add("rest_processing", "calendar_events");
        calendarEvents.add("links", "calendar_events");
        calendarEvents.add("partner", "calendar_events");
        calendarEvents.add("prepopulated_content_tag", "calendar_events");

        // Contacts register address, phone and email columns. Here partner and
        // prepopulated_content_tag come before the sync-state columns, whereas calendar events
        // list them after.
        contacts.add("_id", "contacts");
        contacts.add("id", "contacts");
        contacts.add("contact_for_person_id", "contacts");
        contacts.add("is_contact_for_person", "contacts");
        contacts.add("is_caregiver", "contacts");
        contacts.add("created_at", "contacts");
        contacts.add("updated_at", "contacts");
        contacts.add("name", "contacts");
        contacts.add("phone_number_cell", "contacts");
        contacts.add("phone_number_home", "contacts");
        contacts.add("phone_number_work", "contacts");
        contacts.add("phone_number_fax", "contacts");
        contacts.add("email_address_home", "contacts");
        contacts.add("email_address_work", "contacts");
        contacts.add("street_address", "contacts");
        contacts.add("street_address2", "contacts");
        contacts.add("city", "contacts");
        contacts.add("state", "contacts");
        contacts.add("postal_code", "contacts");
        contacts.add("best_name", "contacts");
        contacts.add("called_by", "contacts");
        contacts.add("company_name", "contacts");
        contacts.add("description", "contacts");
        contacts.add("remarks", "contacts");
        contacts.add("website", "contacts");
        contacts.add("avatar_medium", "contacts");
        contacts.add("synthetic", "contacts");
        contacts.add("partner", "contacts");
        contacts.add("prepopulated_content_tag", "contacts");
        contacts.add("is_new", "contacts");
        contacts.add("is_dirty", "contacts");
        contacts.add("is_editing", "contacts");
        contacts.add("is_draft", "contacts");
        contacts.add("is_deleted", "contacts");
        contacts.add("version", "contacts");
        contacts.add("dirty_fields", "contacts");
        contacts.add("rest_status", "contacts");
        contacts.add("rest_processing", "contacts");

        dossiers.add("_id", "dossiers");
        dossiers.add("id", "dossiers");
        dossiers.add("person_local_id", "dossiers");
        dossiers.add("person_id", "dossiers");
        dossiers.add("created_at", "dossiers");
        dossiers.add("updated_at", "dossiers");
        dossiers.add("blood_type", "dossiers");
        dossiers.add("born_on", "dossiers");
        dossiers.add("conditions", "dossiers");
        dossiers.add("allergies", "dossiers");
        dossiers.add("faith", "dossiers");
        dossiers.add("gender", "dossiers");
        dossiers.add("is_new", "dossiers");
        dossiers.add("is_dirty", "dossiers");
        dossiers.add("is_editing", "dossiers");
        dossiers.add("is_draft", "dossiers");
        dossiers.add("is_deleted", "dossiers");
        dossiers.add("version", "dossiers");
        dossiers.add("dirty_fields", "dossiers");
        dossiers.add("rest_status", "dossiers");
        dossiers.add("rest_processing", "dossiers");

        // Helpers is the smallest map: four columns and none of the sync-state columns, so a
        // projection for HELPER alone offers only identifier columns.
        helpers.add("_id", "helpers");
        helpers.add("id", "helpers");
        helpers.add("person_local_id", "helpers");
        helpers.add("person_id", "helpers");

        // Invitations register _id but no id column. Their data sits in content, alongside
        // invitation_type and timestamp.
        invitations.add("_id", "invitations");
        invitations.add("person_local_id", "invitations");
        invitations.add("invitation_type", "invitations");
        invitations.add("timestamp", "invitations");
        invitations.add("content", "invitations");
        invitations.add("is_new", "invitations");
        invitations.add("is_dirty", "invitations");
        invitations.add("is_editing", "invitations");
        invitations.add("is_draft", "invitations");
        invitations.add("is_deleted", "invitations");
        invitations.add("version", "invitations");
        invitations.add("dirty_fields", "invitations");
        invitations.add("rest_status", "invitations");
        invitations.add("rest_processing", "invitations");

        // Notifications carry a seq column next to notified and confirmed. Settings registers
        // highest_notification_seq_read, but nothing in this class relates the two.
        notifications.add("_id", "notifications");
        notifications.add("id", "notifications");
        notifications.add("avatar_person_id", "notifications");
        notifications.add("created_at", "notifications");
        notifications.add("html", "notifications");
        notifications.add("item_path", "notifications");
        notifications.add("seq", "notifications");
        notifications.add("notified", "notifications");
        notifications.add("confirmed", "notifications");
        notifications.add("is_new", "notifications");
        notifications.add("is_dirty", "notifications");
        notifications.add("is_editing", "notifications");
        notifications.add("is_draft", "notifications");
        notifications.add("is_deleted", "notifications");
        notifications.add("version", "notifications");
        notifications.add("dirty_fields", "notifications");
        notifications.add("rest_status", "notifications");
        notifications.add("rest_processing", "notifications");

        // Persons register cohort, which settings also registers, and partner, which contacts and
        // calendar events also register. When these types are merged, such a name is supplied once
        // per chosen type, each time with a different table.
        persons.add("_id", "persons");
        persons.add("id", "persons");
        persons.add("is_beloved", "persons");
        persons.add("can_delete", "persons");
        persons.add("module_settings", "persons");
        persons.add("cohort", "persons");
        persons.add("is_patient", "persons");
        persons.add("partner", "persons");
        persons.add("is_new", "persons");
        persons.add("is_dirty", "persons");
        persons.add("is_editing", "persons");
        persons.add("is_draft", "persons");
        persons.add("is_deleted", "persons");
        persons.add("version", "persons");
        persons.add("dirty_fields", "persons");
        persons.add("rest_status", "persons");
        persons.add("rest_processing", "persons");

        todos.add("_id", "todos");
        todos.add("id", "todos");
        todos.add("author_id", "todos");
        todos.add("person_id", "todos");
        todos.add("person_local_id", "todos");
        todos.add("completed_by_person_id", "todos");
        todos.add("responsible_person_id", "todos");
        todos.add("needs_volunteer", "todos");
        todos.add("assignment_required", "todos");
        todos.add("update_author_id", "todos");
        todos.add("completed", "todos");
        todos.add("completed_at", "todos");
        todos.add("description", "todos");
        todos.add("is_authored_by_system", "todos");
        todos.add("created_at", "todos");
        todos.add("updated_at", "todos");
        todos.add("is_new", "todos");
        todos.add("is_dirty", "todos");
        todos.add("is_editing", "todos");
        todos.add("is_draft", "todos");
        todos.add("is_deleted", "todos");
        todos.add("version", "todos");
        todos.add("dirty_fields", "todos");
        todos.add("rest_status", "todos");
        todos.add("rest_processing", "todos");

        // Uploads list upload_file_name and upload_local_file_path together with locked and
        // access_list, ahead of the shared sync-state columns.
        uploads.add("_id", "uploads");
        uploads.add("id", "uploads");
        uploads.add("author_id", "uploads");
        uploads.add("person_id", "uploads");
        uploads.add("person_local_id", "uploads");
        uploads.add("body", "uploads");
        uploads.add("upload_file_name", "uploads");
        uploads.add("upload_local_file_path", "uploads");
        uploads.add("upload_file_type", "uploads");
        uploads.add("locked", "uploads");
        uploads.add("is_authored_by_system", "uploads");
        uploads.add("update_author_id", "uploads");
        uploads.add("created_at", "uploads");
        uploads.add("updated_at", "uploads");
        uploads.add("access_list", "uploads");
        uploads.add("is_new", "uploads");
        uploads.add("is_dirty", "uploads");
        uploads.add("is_editing", "uploads");
        uploads.add("is_draft", "uploads");
        uploads.add("is_deleted", "uploads");
        uploads.add("version", "uploads");
        uploads.add("dirty_fields", "uploads");
        uploads.add("rest_status", "uploads");
        uploads.add("rest_processing", "uploads");

        // This map's table name is caregiver_settings, written with an underscore unlike the field
        // name. SETTINGS resolves to the separate settings table registered below.
        caregiverSettings.add("_id", "caregiver_settings");
        caregiverSettings.add("id", "caregiver_settings");
        caregiverSettings.add("person_id", "caregiver_settings");
        caregiverSettings.add("person_local_id", "caregiver_settings");
        caregiverSettings.add("color", "caregiver_settings");
        caregiverSettings.add("receive_caregiver_summary_emails", "caregiver_settings");
        caregiverSettings.add("receive_email_calendar_reminders", "caregiver_settings");
        caregiverSettings.add("receive_push_notification_calendar_reminders", "caregiver_settings");
        caregiverSettings.add("relationship", "caregiver_settings");
        caregiverSettings.add("is_new", "caregiver_settings");
        caregiverSettings.add("is_dirty", "caregiver_settings");
        caregiverSettings.add("is_editing", "caregiver_settings");
        caregiverSettings.add("is_draft", "caregiver_settings");
        caregiverSettings.add("is_deleted", "caregiver_settings");
        caregiverSettings.add("version", "caregiver_settings");
        caregiverSettings.add("dirty_fields", "caregiver_settings");
        caregiverSettings.add("rest_status", "caregiver_settings");
        caregiverSettings.add("rest_processing", "caregiver_settings");

        // The entries from is_new to rest_processing below are registered with settings as their
        // table, like the rest of this map. Any change to them alters which table those columns
        // resolve to wherever this map is used.
        settings.add("_id", "settings");
        settings.add("id", "settings");
        settings.add("person_id", "settings");
        settings.add("person_local_id", "settings");
        settings.add("cohort", "settings");
        settings.add("email", "settings");
        settings.add("exclude_body_from_journal_notifications_for_all", "settings");
        settings.add("highest_notification_seq_read", "settings");
        settings.add("ics_all_url", "settings");
        settings.add("include_body_in_journal_notifications", "settings");
        settings.add("receive_account_summary_notifications", "settings");
        settings.add("receive_assignment_notifications", "settings");
        settings.add("receive_journal_entry_notifications", "settings");
        settings.add("receive_journal_comment_notifications", "settings");
        settings.add("time_zone", "settings");
        settings.add("time_zone_city", "settings");
        settings.add("tracking_code", "settings");
        settings.add("is_new", "settings");
        settings.add("is_dirty", "settings");
        settings.add("is_editing", "settings");
        settings.add("is_draft", "settings");
        settings.add("is_deleted", "settings");
        settings.add("version", "settings");
        settings.add("dirty_fields", "settings");
        settings.add("rest_status", "settings");
        settings.add("rest_processing", "settings");
    }


    // Merges the column projections of all given content types into one map.
    public static ProjectionMap forTypes(ProjectionType... types) {
        // A fresh map is built on each call, so the static maps are only read and are never
        // themselves returned. With no arguments the loop does not run, and this map is returned
        // with nothing added from here.
        ProjectionMap map = new ProjectionMap();
        // Types are merged in argument order. If a column name such as _id or version occurs in
        // more than one chosen map, the table it ends up with depends on how addAll treats a key
        // that is already present. Passing the same type twice calls addAll twice with the same
        // map. A null varargs array makes this for-each throw NullPointerException.
        for (ProjectionType type : types) {
            // Initialized to null so the compiler accepts the switch without a default branch. All
            // eleven constants assign it, so it is non-null by the time it reaches addAll.
            ProjectionMap projectionMap = null;
            switch (type) {
                case CONTACT:
                    projectionMap = contacts;
                    break;
                case DOSSIER:
                    projectionMap = dossiers;
                    break;
                case HELPER:
                    projectionMap = helpers;
                    break;
                case INVITATION:
                    projectionMap = invitations;
                    break;
                case PERSON:
                    projectionMap = persons;
                    break;
                case TODO:
                    projectionMap = todos;
                    break;
                case UPLOAD:
                    projectionMap = uploads;
                    break;
                case CALENDAR_EVENT:
                    projectionMap = calendarEvents;
                    break;
                case NOTIFICATION:
                    projectionMap = notifications;
                    break;
                case CAREGIVER_SETTINGS:
                    projectionMap = caregiverSettings;
                    break;
                case SETTINGS:
                    projectionMap = settings;
                    break;
            }
            // Runs once per argument, after the switch has chosen the map, and folds that type's
            // columns into the result.
            map.addAll(projectionMap);
        }
        // Example: forTypes(HELPER) merges only the helpers map, whose four columns _id, id,
        // person_local_id and person_id the static block paired with the helpers table.
        return map;
    }
}
