/*
 * Moves the app's SQLite schema and stored data forward from an installed version to the current
 * one, then runs follow-up work. onUpgrade walks a chain of version checks, each adding columns,
 * creating ORMLite tables or rewriting rows before advancing a local version counter. Flags
 * remember tables just built from their current model classes so later column additions skip them,
 * while a set gathers follow-up task ids and two booleans gather sync requirements. A failing step
 * is reported, logged and rethrown as CareDroidException through a version-specific branch. Only
 * after the whole chain succeeds do the post-migration steps, sample truncation and entity version
 * reset run.
 */
package com.evvinex.caredroid.careapp.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.ktx.LoggableLoggerKt;
import com.evvinex.caredroid.ktx.WhenLoggableKt;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.model.Achievement;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.ConsentGrant;
import com.evvinex.caredroid.careapp.model.ConsentText;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.CustomerDetail;
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.InsuranceProviders;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.PharmacyOrder;
import com.evvinex.caredroid.careapp.model.RecommendedTracker;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Streak;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.evvinex.caredroid.careapp.service.api.placesapi.PlaceResult;
import com.evvinex.caredroid.careapp.service.api.placesapi.PlaceResultList;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

/**
 * Has only static members; onUpgrade drives the migration, and every other method is a helper that
 * onUpgrade, onUpgradeFinished or another helper calls, though all are public.
 */
public class ContentUpdater {

    /**
     * Used for the per-step success and failure lines and the final summary; progress lines use
     * the separate "CZDb" tag instead.
     */
    public static final String TAG = "ContentUpdater";
    /**
     * Monitor held for the whole version chain and its error handling in onUpgrade, so two
     * upgrades entering onUpgrade in one process run their steps one after the other; the
     * post-migration steps run after it is released.
     */
    public static final Object sUpdaterLock = new Object();

    /**
     * Thrown by step 65 when reconciliation repaired tables; handleUpdateException recognises this
     * type and rethrows it wrapped, without the bug report and analytics it sends for other
     * failures.
     */
    public static class DatabaseVersion66ReconciliationException extends Exception {
        public DatabaseVersion66ReconciliationException(String message) {
            super(message);
        }
    }

    /**
     * Starts at oldVersion and tests each step in ascending order, so one call runs every step
     * from the installed version to the last one; for example oldVersion 80 runs the steps for 80,
     * 81, 82 and 83. newVersion appears only in log and error messages and does not stop the
     * chain. The task ids and sync flags gathered on the way reach
     * ContentUpdaterKt.handlePostMigrationSteps, which together with onUpgradeFinished runs only
     * when no step threw, because every path through the catch rethrows.
     */
    @SuppressWarnings("unchecked")
    public static void onUpgrade(Context context, SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) throws CareDroidException {
        // Set only by step 73 and passed on, unchanged once true, after the lock is released.
        boolean requiresPartialSync = false;
        // Set by steps 35, 59 and 80; any one of them is enough for a full sync to be requested
        // after the migration.
        boolean requiresFullSync = false;
        // Ids of the fix-up tasks run after the migration
        final HashSet<Integer> fixupTasks = new HashSet<>();

        // The lock covers both the steps and the catch, so a failure is reported and rethrown
        // before another upgrade can take the lock; the exception releases the monitor as it
        // leaves the block.
        synchronized (sUpdaterLock) {
            if (Log.isLoggable("CZDb", Log.DEBUG)) {
                Log.d("CZDb", "Start database update process...");
            }

            // Each step block compares against this counter and then advances it, so the blocks
            // must stay in ascending order: a block placed above its predecessor would never see
            // its number. After an exception it still names the step that failed.
            int currentVersion = oldVersion;
            // These flags are set when a step builds a table from its current model class. Such a
            // table already has every column the class declares, and SQLite rejects adding a
            // column whose name already exists, so later steps that add columns to that table test
            // the matching flag and skip the ALTER TABLE. This flag guards the notifications
            // columns of steps 31, 63 and 74.
            boolean updateNotificationTable = false;
            // Set when step 12 creates settings; steps 17 through 82 test it before every settings
            // column they add.
            boolean updateSettingsTable = false;
            boolean createPhysicalCalendarTable = false;
            boolean v2Triggered = false;
            boolean updateAdherenceDataPointsTable = false;
            boolean createScansTable = false;
            boolean createCardsTable = false;
            boolean createSamplesTable = false;
            boolean createUploadsTable = false;
            boolean createCaregiverTable = false;
            boolean createInsurancePlansTable = false;
            boolean createInsuranceProviderTable = false;
            // Marks that step 78 queued tasks 44, 2 and 50, so step 80 queues them only for
            // installs that began at 79 or 80.
            boolean v79Triggered = false;

            try {
                if (currentVersion == 1) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Todo.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                    v2Triggered = true;
                }

                // Runs for installs starting at 1 or 2 alike, since step 1 leaves the counter at
                // 2.
                if (currentVersion == 2) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Note.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }


                // Skipped when step 1 ran, because the table already has both columns; the counter
                // then stays at 3 for the next block.
                if ((currentVersion == 3) && !v2Triggered) {
                    sqliteDatabase.execSQL("ALTER TABLE todos ADD COLUMN needs_volunteer SMALLINT DEFAULT 0;");
                    sqliteDatabase.execSQL("ALTER TABLE todos ADD COLUMN assignment_required SMALLINT DEFAULT 0;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Accepts 3 as well as 4 so the path that skipped the ALTERs still reaches version
                // 5; assigning 5 directly covers both starting points.
                if ((currentVersion == 3) || (currentVersion == 4)) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Upload.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    currentVersion = 5;
                    // Lets step 51 skip the uploads columns when the table was built here.
                    createUploadsTable = true;
                }

                if (currentVersion == 5) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Metadata.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // The two literal statements give existing rows 0 through DEFAULT 0; the counter
                // then jumps from 6 to 8.
                if (currentVersion == 6) {
                    sqliteDatabase.execSQL("ALTER TABLE persons ADD COLUMN own_guestbook SMALLINT DEFAULT 0;");
                    sqliteDatabase.execSQL("ALTER TABLE dossiers ADD COLUMN gender VARCHAR;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    currentVersion = 8;
                }

                // Drops and recreates notifications, which discards all of its rows, and sets
                // updateNotificationTable.
                if (currentVersion == 8) {
                    EvviNexDatabaseHelper.getInstance(context).dropTable(Notification.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(Notification.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    updateNotificationTable = true;
                    ++currentVersion;
                }

                // Both tables get their current columns, so steps 13, 16, 31 and 51 skip
                // calendar_events and caregiver_settings columns when this step ran.
                if (currentVersion == 9) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(CalendarEvent.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(CareGiverSettings.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    createPhysicalCalendarTable = true;
                    createCaregiverTable = true;
                    ++currentVersion;
                }

                // contacts is never created in this chain, so its column additions carry no flag
                // check.
                if (currentVersion == 10) {
                    sqliteDatabase.execSQL("ALTER TABLE contacts ADD COLUMN synthetic SMALLINT DEFAULT 0;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                if (currentVersion == 11) {
                    sqliteDatabase.execSQL("ALTER TABLE persons ADD COLUMN module_settings TEXT;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Creates settings and, in the same step, adds cohort to persons.
                if (currentVersion == 12) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Settings.class);
                    sqliteDatabase.execSQL("ALTER TABLE persons ADD COLUMN cohort VARCHAR;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    updateSettingsTable = true;
                    ++currentVersion;
                }

                // persons gets ics_url in every case; the calendar and caregiver columns are added
                // only to tables that existed before this run.
                if (currentVersion == 13) {
                    sqliteDatabase.execSQL("ALTER TABLE persons ADD COLUMN ics_url VARCHAR;");
                    if (!createPhysicalCalendarTable) {
                        sqliteDatabase.execSQL("ALTER TABLE calendar_events ADD COLUMN reminder1 INTEGER;");
                        sqliteDatabase.execSQL("ALTER TABLE calendar_events ADD COLUMN reminder2 INTEGER;");
                        sqliteDatabase.execSQL("ALTER TABLE caregiver_settings ADD COLUMN receive_email_calendar_reminders SMALLINT DEFAULT 0;");
                        sqliteDatabase.execSQL("ALTER TABLE caregiver_settings ADD COLUMN receive_push_notification_calendar_reminders SMALLINT DEFAULT 0;");
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Six journal columns for video data; journals has no creation step here, so none
                // is guarded.
                if (currentVersion == 14) {
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN video_local_path VARCHAR;");
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN video_streaming_url VARCHAR;");
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN temporary_upload VARCHAR;");
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN video_uuid VARCHAR;");
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN is_video_pending_upload SMALLINT DEFAULT 0;");
                    sqliteDatabase.execSQL("ALTER TABLE journals ADD COLUMN is_video_processed SMALLINT DEFAULT 0;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Steps holding only a log call still advance the counter so the chain can reach
                // the later steps.
                if (currentVersion == 15) {
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Adds relationship only when caregiver_settings predates this run.
                if (currentVersion == 16) {
                    if (!createCaregiverTable) {
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("caregiver_settings", "relationship"));
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // medications is never created in this chain, so its columns are always added; the
                // settings columns are skipped when step 12 built that table.
                if (currentVersion == 17) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(LocalNotification.class);

                    sqliteDatabase.execSQL(buildAddVarCharColumnQuery("medications", "medication_reminders"));
                    sqliteDatabase.execSQL(buildAddVarCharColumnQuery("medications", "is_reminders_link_changed"));

                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("settings", "time_zone_city"));
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("settings", "person_id"));
                        // Produces "ALTER TABLE settings ADD COLUMN person_local_id LONG;",
                        // passing the type name straight through.
                        sqliteDatabase.execSQL(buildAddColumnQuery("settings", "person_local_id", "LONG"));
                    }

                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Sets createScansTable, which steps 24 and 26 test before adding medication_scans
                // columns.
                if (currentVersion == 18) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(ScansSession.class);
                    sqliteDatabase.execSQL(buildAddVarCharColumnQuery("medications", "scan_approved_at"));
                    sqliteDatabase.execSQL(buildAddVarCharColumnQuery("medications", "scan_approved_by_id"));
                    sqliteDatabase.execSQL(buildAddVarCharColumnQuery("medications", "scan_batch"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "is_med_scan"));
                    logDatabaseUpdate(currentVersion, newVersion);
                    createScansTable = true;
                    ++currentVersion;
                }

                if (currentVersion == 19) {
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                if (currentVersion == 20) {
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Removes every metadata row whose type is calendar_query, through the ORMLite DAO
                // obtained from the database helper.
                if (currentVersion == 21) {
                    OrmLiteSqliteOpenHelper databaseHelper = EvviNexDatabaseHelper.getInstance(context);
                    Dao<Metadata, Long> metadataDao = databaseHelper.getDao(Metadata.class);
                    DeleteBuilder<Metadata, Long> deleteBuilder = metadataDao.deleteBuilder();
                    deleteBuilder.where().eq("type", "calendar_query");
                    deleteBuilder.delete();
                    metadataDao.delete(deleteBuilder.prepare());
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Skipped when settings was created at step 12, because periodic_background_sync
                // is then already a column.
                if (currentVersion == 22) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("settings", "periodic_background_sync"));
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // persons gains modules with no guard, as persons is never created in the chain.
                if (currentVersion == 23) {
                    sqliteDatabase.execSQL("ALTER TABLE persons ADD COLUMN modules TEXT;");
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                if (currentVersion == 24) {
                    if (!createScansTable) {
                        sqliteDatabase.execSQL("ALTER TABLE medication_scans ADD COLUMN uploaded_scan_ids TEXT;");
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Builds the adherence tables; steps 26, 29 and 50 test
                // updateAdherenceDataPointsTable before adding adherence_data_points columns.
                if (currentVersion == 25) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(AdherenceEvent.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(AdherenceDataPoint.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    updateAdherenceDataPointsTable = true;
                    ++currentVersion;
                }

                // Card builds insurance_cards, and steps 28, 41 and 58 test createCardsTable
                // before adding its columns; persons, medications and contacts get their columns
                // here without any check.
                if (currentVersion == 26) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Card.class);
                    if (!createScansTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medication_scans", "type"));
                    }
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("persons", "can_delete"));
                    if (!updateAdherenceDataPointsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("adherence_data_points", "time_stamp"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("adherence_data_points", "quantity"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("adherence_data_points", "unit"));
                    }
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "dosage_quantity"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "dosage_unit"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "info_suggestion"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("contacts", "is_immutable"));
                    logDatabaseUpdate(currentVersion, newVersion);
                    createCardsTable = true;
                    ++currentVersion;
                }

                // Unschedules every alert, adds the reminders list column and then deletes every
                // medication row; tasks 2 and 50 are queued for the post-migration steps.
                if (currentVersion == 27) {
                    AlertManager.get().unscheduleAndUnregisterAll();

                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "medication_reminders_list"));

                    // The DAO comes from Content rather than the helper; a delete prepared with no
                    // where clause removes every medications row.
                    MedicationDao dao = (MedicationDao) Content.get().getBaseDao(Medication.class);
                    DeleteBuilder<Medication, Long> deleteBuilder = dao.deleteBuilder();
                    dao.delete(deleteBuilder.prepare());

                    fixupTasks.add(2);
                    fixupTasks.add(50);

                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Adds created_at only to an insurance_cards table that existed before this run.
                if (currentVersion == 28) {
                    if (!createCardsTable) {
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("insurance_cards", "created_at"));
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                if (currentVersion == 29) {
                    if (!updateAdherenceDataPointsTable) {
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("adherence_data_points", "frequency"));
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Both settings columns share the settings flag, so they are added together or not
                // at all.
                if (currentVersion == 30) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "topics"));
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("settings", "highest_news_feed_seq_read"));
                    }
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Calendar, medication and notification columns come first, then the samples,
                // measurements and sample reminder tables; createSamplesTable is tested by steps
                // 62, 78 and 80.
                if (currentVersion == 31) {
                    if (!createPhysicalCalendarTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("calendar_events", "links"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("calendar_events", "foreign_link_id"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("calendar_events", "is_refill_reminders_link_changed"));
                    }
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "local_links"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "is_refill_reminder_link_changed"));
                    if (!updateNotificationTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("notifications", "push_html"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("notifications", "push_text"));
                    }
                    EvviNexDatabaseHelper.getInstance(context).createTable(Sample.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(Measurement.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(SampleReminder.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    createSamplesTable = true;
                    ++currentVersion;
                }

                // A SMALLINT added through the helper has no default, so existing medications get
                // NULL in locked_by_pharmacy.
                if (currentVersion == 32) {
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "locked_by_pharmacy"));
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Creates the inbox message and conversation tables with no later column guard.
                if (currentVersion == 33) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(InboxMessage.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(InboxConversation.class);
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Removes metadata rows of type driver_license_barcode, then adds is_patient to
                // persons.
                if (currentVersion == 34) {
                    MetadataDao metadataDao = (MetadataDao) Content.get().getBaseDao(Metadata.class);
                    DeleteBuilder<Metadata, Long> deleteBuilder = metadataDao.deleteBuilder();
                    deleteBuilder.where().eq("type", "driver_license_barcode");
                    deleteBuilder.delete();

                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("persons", "is_patient"));
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Adds nothing to the schema; it only sets the full-sync request.
                if (currentVersion == 35) {
                    logDatabaseUpdate(currentVersion, newVersion);
                    requiresFullSync = true;
                    ++currentVersion;
                }

                if (currentVersion == 36) {
                    logDatabaseUpdate(currentVersion, newVersion);
                    ++currentVersion;
                }

                // Adds place_suggestions, then for each synthetic contact with info_suggestion set
                // converts the stored suggestions with PlaceResultList.convert, writes the result
                // into the new column and clears info_suggestion. A contact whose conversion gives
                // null keeps its old value.
                if (currentVersion == 37) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "place_suggestions"));
                    OrmLiteSqliteOpenHelper databaseHelper = EvviNexDatabaseHelper.getInstance(context);
                    ContactDao dao = databaseHelper.getDao(Contact.class);
                    UpdateBuilder<Contact, Long> updateBuilder = dao.updateBuilder();
                    List<Contact> contacts = databaseHelper.getDao(Contact.class).queryBuilder()
                            .where().isNotNull("info_suggestion")
                            .and().eq("synthetic", true).query();

                    for (Contact contact : contacts) {
                        PlaceResult[] placeResults = PlaceResultList.convert(contact.getSuggestions());
                        if (placeResults == null) continue;

                        updateBuilder.updateColumnValue("info_suggestion", null);
                        updateBuilder.updateColumnValue("place_suggestions", placeResults);
                        updateBuilder.where().eq("_id", contact.getLocalId());
                        updateBuilder.update();
                    }

                    // From this step on the logged range is written as literal numbers rather than
                    // taken from the counter.
                    logDatabaseUpdate(37, 38);
                    Log.d(TAG, "Success to update database from " + oldVersion + " to " + newVersion);

                    ++currentVersion;
                }

                if (currentVersion == 38) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "show_refill_button"));
                    // Task 2 is queued by several steps; fixupTasks is a HashSet, so an id queued
                    // more than once is handed on once.
                    fixupTasks.add(2);
                    fixupTasks.add(45);
                    fixupTasks.add(51);
                    logDatabaseUpdate(38, 39);
                    ++currentVersion;
                }

                if (currentVersion == 39) {
                    checkMissingColumn(sqliteDatabase, "medications", "show_refill_button");
                    logDatabaseUpdate(39, 40);
                    ++currentVersion;
                }

                if (currentVersion == 40) {
                    logDatabaseUpdate(40, 41);
                    ++currentVersion;
                }

                // Besides the card column, reloads the stored options into OptionsController; that
                // call reports its own exceptions instead of throwing them, so it cannot stop the
                // chain.
                if (currentVersion == 41) {
                    if (!createCardsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_cards", "card_data"));
                    }
                    updateOptionsController();
                    logDatabaseUpdate(41, 42);
                    ++currentVersion;
                }

                if (currentVersion == 42) {
                    logDatabaseUpdate(42, 43);
                    ++currentVersion;
                }

                if (currentVersion == 43) {
                    logDatabaseUpdate(43, 44);
                    ++currentVersion;
                }

                if (currentVersion == 44) {
                    logDatabaseUpdate(44, 45);
                    ++currentVersion;
                }

                if (currentVersion == 45) {
                    logDatabaseUpdate(45, 46);
                    ++currentVersion;
                }

                if (currentVersion == 46) {
                    logDatabaseUpdate(46, 47);
                    ++currentVersion;
                }

                if (currentVersion == 47) {
                    logDatabaseUpdate(47, 48);
                    ++currentVersion;
                }

                // Adds eight medication columns, then clears the preferences file named for HTTP
                // ETag caching; an exception during the clear is discarded and the step continues.
                if (currentVersion == 48) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "status_label"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "show_med_reminders_prompt"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "show_refill_reminder_prompt"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "show_med_reminders"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "show_refill_reminder"));
                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "auto_refill"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "brand_name"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "inactivation_reason"));

                    // Clear etag cache silently.
                    clearOldEtagCacheSilently(context);

                    logDatabaseUpdate(48, 49);
                    ++currentVersion;
                }

                if (currentVersion == 49) {
                    logDatabaseUpdate(49, 50);
                    ++currentVersion;
                }

                // previous_status is skipped when step 25 built adherence_data_points.
                if (currentVersion == 50) {
                    if (!updateAdherenceDataPointsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("adherence_data_points", "previous_status"));
                    }

                    logDatabaseUpdate(50, 51);
                    ++currentVersion;
                }

                // persons and contacts always get the new columns; uploads is skipped when the 3/4
                // step created it, and calendar_events when step 9 did.
                if (currentVersion == 51) {
                    // Person recipe
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("persons", "partner"));

                    // Contact recipe
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "partner"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "prepopulated_content_tag"));

                    // Upload recipe
                    if (!createUploadsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("uploads", "partner"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("uploads", "prepopulated_content_tag"));
                    }

                    if (!createPhysicalCalendarTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("calendar_events", "partner"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("calendar_events", "prepopulated_content_tag"));
                    }

                    logDatabaseUpdate(51, 52);
                    ++currentVersion;
                }

                if (currentVersion == 52) {
                    logDatabaseUpdate(52, 53);
                    ++currentVersion;
                }

                // Adds refill_initiated_at; existing medications hold NULL in it.
                if (currentVersion == 53) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "refill_initiated_at"));

                    logDatabaseUpdate(53, 54);
                    ++currentVersion;
                }

                // The five address columns must exist before convertOldAddressToAddressLine1 runs,
                // since it writes street_address; any exception it throws is handled as a 54 -> 55
                // failure.
                if (currentVersion == 54) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "street_address"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "street_address2"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "city"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "state"));
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "postal_code"));

                    convertOldAddressToAddressLine1();

                    logDatabaseUpdate(54, 55);
                    ++currentVersion;
                }

                // Adds details_button and queues task 2 for after the migration.
                if (currentVersion == 55) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "details_button"));

                    fixupTasks.add(2);

                    logDatabaseUpdate(55, 56);
                    ++currentVersion;
                }

                // Deactivates medications flagged active but not really active; only when at least
                // one row changed are tasks 2 and 50 queued and the analytics trace sent.
                if (currentVersion == 56) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "footnote_html"));

                    if (updateActiveMedsWithPastEndsOnDate()) {
                        fixupTasks.add(2);
                        fixupTasks.add(50);

                        //Log inactivation of medications
                        Analytics.builder().trace().name("Ended medications inactivated").trackEvent();
                    }

                    logDatabaseUpdate(56, 57);
                    ++currentVersion;
                }

                if (currentVersion == 57) {
                    sqliteDatabase.execSQL(buildAddTextColumnQuery("medications", "client_ref_id"));

                    logDatabaseUpdate(57, 58);
                    ++currentVersion;
                }

                // description goes into insurance_cards only when the table predates this run.
                if (currentVersion == 58) {
                    if (!createCardsTable) {
                        sqliteDatabase.execSQL(buildAddVarCharColumnQuery("insurance_cards", "description"));
                    }

                    logDatabaseUpdate(58, 59);
                    ++currentVersion;
                }

                // Schema unchanged; requests a full sync after the migration.
                if (currentVersion == 59) {
                    logDatabaseUpdate(59, 60);

                    requiresFullSync = true;

                    ++currentVersion;
                }

                if (currentVersion == 60) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("settings", "consented_to_rx_discount_card"));
                    }

                    logDatabaseUpdate(60, 61);
                    ++currentVersion;
                }

                // The category column must exist before Contact.updateCategoryForPharmacyContacts
                // fills it, so the order of these two calls matters.
                if (currentVersion == 61) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("settings", "is_ineligible_for_rx_discount_flow"));
                    }

                    sqliteDatabase.execSQL(buildAddTextColumnQuery("contacts", "category"));
                    Contact.updateCategoryForPharmacyContacts();

                    logDatabaseUpdate(61, 62);
                    ++currentVersion;
                }

                // notes is added to samples only when step 31 did not create the table in this
                // run.
                if (currentVersion == 62) {
                    if (!createSamplesTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("samples", "notes"));
                    }

                    logDatabaseUpdate(62, 63);
                    ++currentVersion;
                }

                // received_push is guarded by the notifications flag from step 8.
                if (currentVersion == 63) {
                    if (!updateNotificationTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("notifications", "received_push"));
                    }

                    logDatabaseUpdate(63, 64);
                    ++currentVersion;
                }

                if (currentVersion == 64) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "pharmacy_partner"));
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("settings", "medicare_self_selected_eligibility"));
                    }

                    logDatabaseUpdate(64, 65);
                    ++currentVersion;
                }

                // Checks every table through reconcileDatabase. If reconciliation happened the
                // chain stops with DatabaseVersion66ReconciliationException, so no later step,
                // post-migration step or entity reset runs in this call; otherwise the counter is
                // set to 66 and the chain goes on.
                if (currentVersion == 65) {
                    LoggableLoggerKt.whenLoggable("CZDb", "ContentUpdate v66: Checking all database tables for consistency.");
                    if (reconcileDatabase(context)) {
                        LoggableLoggerKt.whenLoggable("CZDb", "ContentUpdater caught faulty tables, aborting update.");
                        throw new DatabaseVersion66ReconciliationException("Reconciliation performed, required to re-sync");
                    } else {
                        LoggableLoggerKt.whenLoggable("CZDb", "Database looks good, no faults found. Continuing migrations if any are left.");
                    }

                    logDatabaseUpdate(currentVersion, newVersion);

                    currentVersion = 66;
                }

                // Queues task 11, which steps 68 and 72 queue as well; the set keeps a single
                // entry.
                if (currentVersion == 66) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("settings", "humana_transfer_eligible"));
                    }

                    logDatabaseUpdate(66, 67);
                    fixupTasks.add(11);

                    ++currentVersion;
                }

                if (currentVersion == 67) {
                    logDatabaseUpdate(67, 68);
                    ++currentVersion;
                }

                if (currentVersion == 68) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "community_api_key"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "community_username"));
                    }

                    logDatabaseUpdate(68, 69);
                    fixupTasks.add(11);

                    ++currentVersion;
                }

                // pharmacy_order_state is skipped for a settings table created at step 12; task 29
                // is queued either way.
                if (currentVersion == 69) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "pharmacy_order_state"));
                    }

                    logDatabaseUpdate(69, 70);
                    fixupTasks.add(29);

                    ++currentVersion;
                }

                // Builds three insurance tables and sets the two flags that steps 72 and 77 test
                // before adding insurance_plans or insurance_providers columns.
                if (currentVersion == 70) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(InsurancePlan.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(BelovedsInsuranceProviders.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(InsuranceProviders.class);

                    logDatabaseUpdate(70, 71);
                    fixupTasks.add(60);
                    fixupTasks.add(62);
                    fixupTasks.add(61);

                    createInsurancePlansTable = true;
                    createInsuranceProviderTable = true;

                    ++currentVersion;
                }

                // Creates the fulfillment pharmacy and recommended tracker tables, adds links to
                // persons and queues task 63.
                if (currentVersion == 71) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(FulfillmentPharmacy.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(RecommendedTracker.class);

                    sqliteDatabase.execSQL(buildAddTextColumnQuery("persons", "links"));

                    logDatabaseUpdate(71, 72);
                    fixupTasks.add(63);

                    ++currentVersion;
                }

                // Creates four tables, adds orderable to medications, queues eight task ids and
                // finally drops orders if it is present; DROP TABLE IF EXISTS does not fail when
                // the table is absent.
                if (currentVersion == 72) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(CustomerDetail.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(PharmacyOrder.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(ConsentText.class);
                    EvviNexDatabaseHelper.getInstance(context).createTable(ConsentGrant.class);

                    sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("medications", "orderable"));

                    if (!createInsurancePlansTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "created_at"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "updated_at"));
                    }

                    if (!createInsuranceProviderTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_providers", "sort_order"));
                    }

                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "strip_meds_if_possible"));
                    }

                    fixupTasks.add(0);
                    fixupTasks.add(2);
                    fixupTasks.add(11);
                    fixupTasks.add(61);
                    fixupTasks.add(62);
                    fixupTasks.add(60);
                    fixupTasks.add(66);
                    fixupTasks.add(64);

                    sqliteDatabase.execSQL("DROP TABLE IF EXISTS orders");

                    logDatabaseUpdate(72, 73);
                    ++currentVersion;
                }

                // Schema unchanged; requests only a partial sync.
                if (currentVersion == 73) {
                    logDatabaseUpdate(73, 74);

                    requiresPartialSync = true;

                    ++currentVersion;
                }

                // show_in_list is added unless step 8 rebuilt notifications; task 12 is queued
                // either way.
                if (currentVersion == 74) {
                    if (!updateNotificationTable) {
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("notifications", "show_in_list"));
                    }

                    fixupTasks.add(12);

                    logDatabaseUpdate(74, 75);
                    ++currentVersion;
                }

                // Creates streaks storage from Streak and queues tasks 50 and 68.
                if (currentVersion == 75) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Streak.class);

                    fixupTasks.add(50);
                    fixupTasks.add(68);

                    logDatabaseUpdate(75, 76);
                    ++currentVersion;
                }

                // Creates the payment method table, then clears stored payment info through
                // PaymentController.
                if (currentVersion == 76) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(PaymentMethod.class);
                    PaymentController.getInstance().clearPaymentInfo();

                    logDatabaseUpdate(76, 77);
                    ++currentVersion;
                }

                // Twelve insurance_plans columns, all skipped when step 70 created the table in
                // this run.
                if (currentVersion == 77) {
                    if (!createInsurancePlansTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "insurance_provider_name"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "medicare_id"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "effective_on"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "phone_number"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "type"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "description"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "card_photo"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "client_session_id"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "front_photo_temporary_upload"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("insurance_plans", "back_photo_temporary_upload"));
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("insurance_plans", "medicare_part_a"));
                        sqliteDatabase.execSQL(buildAddSmallIntColumnQuery("insurance_plans", "medicare_part_b"));
                    }

                    logDatabaseUpdate(77, 78);
                    ++currentVersion;
                }

                // starts_at is skipped when step 31 created sample_reminders; tasks 44, 2 and 50
                // are queued and v79Triggered records that.
                if (currentVersion == 78) {
                    if (!createSamplesTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("sample_reminders", "starts_at"));
                    }

                    fixupTasks.add(44);
                    fixupTasks.add(2);
                    fixupTasks.add(50);

                    logDatabaseUpdate(78, 79);
                    v79Triggered = true;
                    ++currentVersion;
                }

                if (currentVersion == 79) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(Achievement.class);

                    logDatabaseUpdate(79, 80);
                    ++currentVersion;
                }

                // For installs starting at 79 or 80 step 78 did not run, so its three task ids are
                // queued here; earlier installs already have them.
                if (currentVersion == 80) {
                    if (!v79Triggered) {
                        fixupTasks.add(44);
                        fixupTasks.add(2);
                        fixupTasks.add(50);
                    }
                    if (!createSamplesTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("sample_reminders", "created_at"));
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("sample_reminders", "updated_at"));
                    }
                    logDatabaseUpdate(80, 81);
                    requiresFullSync = true;
                    ++currentVersion;
                }

                // Creates the medical procedure table; no later step adds columns to it.
                if (currentVersion == 81) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(MedicalProcedure.class);

                    logDatabaseUpdate(81, 82);
                    ++currentVersion;
                }

                // error_alert is added only to a settings table that predates this run.
                if (currentVersion == 82) {
                    if (!updateSettingsTable) {
                        sqliteDatabase.execSQL(buildAddTextColumnQuery("settings", "error_alert"));
                    }
                    logDatabaseUpdate(82, 83);
                    ++currentVersion;
                }

                // Last step of the chain; it logs 83 -> 84 but leaves the counter at 83, which
                // nothing reads after success, and a failure inside it is reported as 83 ->
                // newVersion.
                if (currentVersion == 83) {
                    EvviNexDatabaseHelper.getInstance(context).createTable(TrackerSettings.class);

                    fixupTasks.add(71);
                    logDatabaseUpdate(83, 84);
                }

            } catch (Exception exception) {
                // currentVersion still holds the step that failed. The 3/4 -> 5 and 6 -> 8 steps
                // fail directly; the 65 step and the steps from 68 on report up to the target version.
                if (currentVersion == 4 || (currentVersion == 3 && v2Triggered)) {
                    // Both this branch and the 6 -> 8 branch report the step by name, log it and
                    // rethrow directly without handleUpdateException, so no analytics event or
                    // reconciliation pass happens for them.
                    CareDroidBugReport.report("Failed to update from 3/4 -> 5", exception);
                    logDatabaseUpdate(currentVersion, newVersion, exception);
                    throw new CareDroidException(exception);
                } else if (currentVersion == 6) {
                    CareDroidBugReport.report("Failed to update from 6 -> 8", exception);
                    logDatabaseUpdate(currentVersion, newVersion, exception);
                    throw new CareDroidException(exception);
                } else if (currentVersion == 65 || currentVersion >= 68) {
                    // A failure in step 65 carries the reconciliation exception, which
                    // handleUpdateException rethrows without a bug report.
                    handleUpdateException(context, currentVersion, newVersion, exception);
                } else {
                    // Every other step is reported as a one-version hop; a failure at 39, for
                    // example, becomes 39 -> 40.
                    handleUpdateException(context, currentVersion, currentVersion + 1, exception);
                }
            }
        }

        // Reached only when no step threw; it runs outside the lock and receives the deduplicated
        // task ids and both sync flags.
        ContentUpdaterKt.handlePostMigrationSteps(context, fixupTasks, requiresFullSync, requiresPartialSync);
        // Runs after the post-migration steps, so sample truncation and the entity version reset
        // come last.
        onUpgradeFinished(context);

        Log.d(TAG, "Successfully updated database from " + oldVersion + " to " + newVersion);
    }

    /**
     * Truncates the samples and measurements, then resets the entity versions.
     */
    public static void onUpgradeFinished(Context context) throws CareDroidException {
        // Each phase has its own try, so a failure escaping truncation is reported and converted
        // before the version reset is attempted, and the reset is then skipped.
        try {
            if (Log.isLoggable("CZDb", Log.DEBUG)) {
                Log.d("CZDb", "Force truncate of samples and measurements");
            }
            truncateSamplesAndMeasurements(context);
        } catch (Exception exception) {
            CareDroidBugReport.report("truncateSamplesAndMeasurements failed", exception);
            throw CareDroidException.convert(exception);
        }

        try {
            if (Log.isLoggable("CZDb", Log.DEBUG)) {
                Log.d("CZDb", "Force entity version reset");
            }
            forceEntitiesVersionUpdate(context);
        } catch (Exception exception) {
            CareDroidBugReport.report("forceEntitiesVersionUpdate failed", exception);
            throw CareDroidException.convert(exception);
        }
    }

    /**
     * Delegates to DatabaseReconciliation and returns its result; true means faulty tables were
     * found and handled, which also sends a debug analytics event. Step 65 aborts the chain on
     * true, while handleUpdateException calls this after an SQLException and ignores the result.
     */
    public static boolean reconcileDatabase(Context context) {
        WhenLoggableKt.whenLoggable("CZDb", "CZDb", "reconcileDatabase()");

        boolean reconciled = DatabaseReconciliation.reconcileDatabaseIfNecessary(context);

        if (reconciled) {
            WhenLoggableKt.whenLoggable("CZDb", "CZDb", "Found faulty tables, subsequent sync required to fill database again.");

            Analytics.builder()
                    .debug()
                    .name("Database reconciliation")
                    .trackEvent();
        }

        return reconciled;
    }

    /**
     * Sends a debug-level analytics event carrying the exception; handleUpdateException calls it
     * for SQLException and generic failures, but not for the reconciliation abort.
     */
    public static void trackDatabaseUpgradeFailure(Exception exception) {
        Analytics.builder()
                .debug()
                .name("Database upgrade failed")
                .exception(exception)
                .trackEvent();
    }

    /**
     * Keeps the 3000 most recent synced samples and deletes the measurements
     * whose sample no longer exists.
     */
    public static void truncateSamplesAndMeasurements(Context context) {
        try {
            final OrmLiteSqliteOpenHelper databaseHelper = EvviNexDatabaseHelper.getInstance(context);
            final QueryBuilder samplesIdsQueryBuilder = databaseHelper.getDao(Sample.class).queryBuilder();

            // Selects ids of fully synced samples only: not dirty, new, being edited or deleted.
            // Samples with pending local work are never selected, so they survive and do not count
            // toward the 3000 kept.
            samplesIdsQueryBuilder
                    .selectColumns("_id")
                    .where()
                    .eq("is_dirty", false)
                    .and()
                    .eq("is_new", false)
                    .and()
                    .eq("is_editing", false)
                    .and()
                    .eq("is_deleted", false);
            // Newest first by millis, so skipping 3000 rows leaves the oldest; with 3500 clean
            // samples the 500 oldest ids are selected and with 3000 or fewer none are.
            samplesIdsQueryBuilder.orderBy("millis", false);
            samplesIdsQueryBuilder.offset(Long.valueOf(3000L));
            // SQLite accepts OFFSET only after a LIMIT, so an effectively unbounded limit is given
            // alongside it.
            samplesIdsQueryBuilder.limit(Long.valueOf(Integer.MAX_VALUE));

            final DeleteBuilder deleteSamplesBuilder = databaseHelper.getDao(Sample.class).deleteBuilder();
            // The id query is passed as a subquery, so the delete runs as one statement without
            // loading the ids.
            deleteSamplesBuilder.where().in("_id", samplesIdsQueryBuilder);

            final int deleteSamplesCount = deleteSamplesBuilder.delete();
            // reset clears the where clause, order, offset and limit, so the rebuilt query selects
            // the id of every remaining sample, clean or not.
            samplesIdsQueryBuilder.reset();

            samplesIdsQueryBuilder.selectColumns("_id");
            final DeleteBuilder deleteMeasurementsBuilder = databaseHelper.getDao(Measurement.class).deleteBuilder();
            // Removes measurements whose parent_local_id matches no remaining sample, including
            // those of the samples just deleted. With no samples left the subquery is empty and
            // NOT IN is true for every row, so all measurements go.
            deleteMeasurementsBuilder.where().notIn("parent_local_id", samplesIdsQueryBuilder);

            final int deleteMeasurementsCount = deleteMeasurementsBuilder.delete();

            if (Log.isLoggable("CZDb", Log.DEBUG)) {
                Log.d("CZDb", "Deleted " + deleteSamplesCount + " samples and " + deleteMeasurementsCount + " measurements");
            }
        } catch (Exception exception) {
            // Failures are reported but not rethrown, so onUpgradeFinished goes on to the version
            // reset.
            CareDroidBugReport.report("Failed to truncate samples + measurements tables.", exception);
        }
    }

    /**
     * Updates medications that are still marked as active
     * but are no longer really active.
     */
    public static boolean updateActiveMedsWithPastEndsOnDate() {
        boolean successfullyUpdated = false;
        try {
            MedicationDao dao = (MedicationDao) Content.get().getSyncableDao(Medication.class, false);
            //Loading active meds which aren't really active
            List<Medication> activeMeds = dao.queryBuilder().where().eq("active", true).and().eq("is_really_active", false).query();

            // The flag turns true after the first successful update, so if a later update throws,
            // the failure is reported and the method still returns true for the rows already
            // changed.
            if (activeMeds != null && !activeMeds.isEmpty()) {
                for (Medication med : activeMeds) {
                    //Make it inactive
                    med.setActive(false);
                    dao.update(med);
                    successfullyUpdated = true;
                }
            }
        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to update medications", exception);
        }
        return successfullyUpdated;
    }

    /**
     * Reads the first metadata row of type options and, when its value is non-empty, parses it as
     * JSON with the cache Gson instance into Options and hands it to OptionsController. A missing
     * row or empty value leaves the controller untouched; database and parse exceptions are
     * reported and swallowed.
     */
    public static void updateOptionsController() {
        try {
            Content content = Content.get();
            MetadataDao dao = (MetadataDao) content.getBaseDao(Metadata.class);
            Metadata metadata = dao.queryBuilder().where().eq("type", "options").queryForFirst();
            if (metadata != null && !TextUtils.isEmpty(metadata.getValue())) {
                Options options = GsonFactory.getCacheFactory().fromJson(metadata.getValue(), Options.class);
                OptionsController.getInstance().update(options);
            }
        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to set options", exception);
        }
    }

    /**
     * commit writes the cleared preferences synchronously before the migration step goes on; the
     * two annotations silence lint advice about commit and apply. Every exception, including a
     * NullPointerException from a null context, is discarded.
     */
    @SuppressLint("CommitPrefEdits")
    @SuppressWarnings("ApplySharedPref")
    public static void clearOldEtagCacheSilently(final Context context) {
        try {
            final SharedPreferences etagCache = context.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.http_etag_cache", Context.MODE_PRIVATE);
            etagCache.edit().clear().commit();
        } catch (Exception exception) {
            // Failures are intentionally silent.
        }
    }

    /**
     * Moves each non-deleted contact's address value into street_address and clears address.
     * Exceptions are not caught here; onUpgrade turns them into a 54 -> 55 failure.
     */
    public static void convertOldAddressToAddressLine1() throws Exception {
        ContactDao dao = (ContactDao) Content.get().getBaseDao(Contact.class);

        List<Contact> contacts = dao.queryBuilder().where().eq("is_deleted", false).and()
                .isNotNull("address").query();
        UpdateBuilder<Contact, Long> updateBuilder = dao.updateBuilder();

        if ((contacts != null) && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                // A non-null but empty address is left in place, because the query only excluded
                // NULL.
                if (TextUtils.isEmpty(contact.getAddress())) continue;

                DirtyFields dirtyFields = contact.getDirtyFields();

                // True only when the contact has unsent local changes that include address; then
                // that dirty-field entry is renamed to street_address so the pending change
                // follows the value into its new column.
                boolean addressUpdate = contact.isDirty() && (dirtyFields != null) && dirtyFields.isDirty("address");

                if (addressUpdate) {
                    dirtyFields.remove("address");
                    dirtyFields.add("street_address");
                    // dirty_fields joins the same update as the address columns, and only when the
                    // entry was renamed.
                    updateBuilder.updateColumnValue("dirty_fields", dirtyFields);
                }

                updateBuilder.updateColumnValue("address", null);
                updateBuilder.updateColumnValue("street_address", contact.getAddress());
                updateBuilder.where().eq("_id", contact.getLocalId());
                updateBuilder.update();
                // reset after each contact clears the column values and where clause, so the next
                // contact's update does not carry this contact's dirty_fields value or id.
                updateBuilder.reset();
            }
        }
    }

    /**
     * Clears the version of every clean entity so that it is fetched again.
     */
    public static void forceEntitiesVersionUpdate(Context context) {
        // Each model class is updated in its own try, so a class whose table lacks one of these
        // columns is reported and the loop moves on to the next class.
        for (Class modelClass : EvviNexDatabaseHelperKt.EVVINEX_MODELS) {

            try {
                final OrmLiteSqliteOpenHelper databaseHelper = EvviNexDatabaseHelper.getInstance(context);
                final Dao dao = databaseHelper.getDao(modelClass);
                final UpdateBuilder updateBuilder = dao.updateBuilder();

                // Only clean rows lose their version; rows with local changes, new rows, rows
                // being edited and deleted rows keep theirs.
                updateBuilder
                        .updateColumnValue("version", null)
                        .where()
                        .eq("is_dirty", false)
                        .and()
                        .eq("is_new", false)
                        .and()
                        .eq("is_editing", false)
                        .and()
                        .eq("is_deleted", false);

                dao.update(updateBuilder.prepare());
            } catch (Exception exception) {
                CareDroidBugReport.report("Failed to update the entity version.", exception);
            }
        }
    }

    /**
     * Always ends by throwing CareDroidException; the branches differ only in what they record
     * first. ORMLite DAO calls fail with the checked java.sql.SQLException, which gets an
     * analytics event and a reconciliation pass. SQLiteDatabase.execSQL throws
     * android.database.SQLException, an unchecked type unrelated to it, so a failed ALTER TABLE
     * takes the last branch with a WrappedUpdateException bug report, a Jalvibex debug line and an
     * analytics event.
     */
    public static void handleUpdateException(Context context, int oldVersion, int newVersion, Exception exception) throws CareDroidException {
        LoggableLoggerKt.whenLoggable("CZDb", String.format("handleUpdateException() %d -> %d", oldVersion, newVersion));
        if (exception instanceof SQLException) {
            trackDatabaseUpgradeFailure(exception);
            reconcileDatabase(context);
            throw new CareDroidException(exception);
        } else if (exception instanceof DatabaseVersion66ReconciliationException) {
            throw new CareDroidException(exception);
        } else {
            WrappedUpdateException wrappedException = new WrappedUpdateException(oldVersion, newVersion, exception);
            trackDatabaseUpgradeFailure(exception);
            // Joins the message and the cause with a newline; either may print as null.
            Jalvibex.log(exception.getMessage() + "\n" + exception.getCause(), JalvibexLogLevel.Debug);
            CareDroidBugReport.report(wrappedException);
            logDatabaseUpdate(oldVersion, newVersion, exception);
            throw new CareDroidException(exception);
        }
    }

    /**
     * Prints nothing, not even the error line, unless the CZDb tag is loggable at DEBUG. The
     * varargs make the exception optional: with none, or a null first element, a success line is
     * logged, so logDatabaseUpdate(48, 49) prints success for 48 -> 49.
     */
    public static void logDatabaseUpdate(int oldVersion, int newVersion, Exception... error) {
        if (Log.isLoggable("CZDb", Log.DEBUG)) {
            final String databaseTag = "CZDb";
            final String updateBlock = "Update database from " + oldVersion + " -> " + newVersion;

            Log.d(databaseTag, updateBlock);

            if ((error != null) && (error.length > 0) && (error[0] != null)) {
                Log.e(TAG, "  => Failed to update from " + oldVersion + " -> " + newVersion, error[0]);
            } else {
                Log.d(TAG, "  => Success to update from " + oldVersion + " -> " + newVersion);
            }
        }
    }

    /**
     * buildAddTextColumnQuery("medications", "brand_name") yields "ALTER TABLE medications ADD
     * COLUMN brand_name TEXT;".
     */
    public static String buildAddTextColumnQuery(String tableColumnName, String columnName) {
        return buildAddColumnQuery(tableColumnName, columnName, "TEXT");
    }

    public static String buildAddVarCharColumnQuery(String tableColumnName, String columnName) {
        return buildAddColumnQuery(tableColumnName, columnName, "VARCHAR");
    }

    /**
     * Unlike the hand-written SMALLINT statements with DEFAULT 0, columns added this way leave
     * existing rows NULL.
     */
    public static String buildAddSmallIntColumnQuery(String tableColumnName, String columnName) {
        return buildAddColumnQuery(tableColumnName, columnName, "SMALLINT");
    }

    /**
     * Names are formatted in verbatim, without quoting, and every caller passes fixed identifiers;
     * no DEFAULT clause is appended.
     */
    public static String buildAddColumnQuery(String tableName, String columnName, String type) {
        return String.format("ALTER TABLE %s ADD COLUMN %s %s;", tableName, columnName, type);
    }

    public static void checkMissingColumn(SQLiteDatabase sqliteDatabase, String tableName, String columnName) throws Exception {
        Cursor cursor = null;
        boolean missingColumn = false;
        try {
            // The table name sits in double quotes inside the statement text; the selection-args
            // array is empty.
            String sql = "PRAGMA table_info(\"" + tableName + "\")";
            cursor = sqliteDatabase.rawQuery(sql, new String[0]);

            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String currentColumnName = cursor.getString(cursor.getColumnIndex("name"));
                // Stops on the first exact match, leaving the cursor on that row so isAfterLast is
                // false.
                if (TextUtils.equals(currentColumnName, columnName)) break;
                cursor.moveToNext();
            }

            // Reaching the end means the column was not found
            missingColumn = cursor.isAfterLast();

            // isAfterLast is true only when the loop walked past the last row without a match.
            if (missingColumn) {
                throw new CareDroidException("User was missing column " + columnName + " in " + tableName + ". Triggering sign out.");
            }

        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to handle missing column " + columnName + " in table " + tableName, exception);
            throw new CareDroidException(exception);
        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
