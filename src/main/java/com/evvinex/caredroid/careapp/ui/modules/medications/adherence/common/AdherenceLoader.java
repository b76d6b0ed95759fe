/*
 * Loads one person's adherence events, adherence data points and medications from the ORM DAOs
 * into three public lists. The query window is computed once in the constructor from the given
 * date, spanning the whole weeks that overlap that date's month. run() clears the lists and then
 * queries them in a fixed order: events first, because the data point query follows the ids that
 * those events link to. perform() runs the same work synchronously and returns the loader so
 * callers can read the lists.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import app.util.SharedHelpers;

public class AdherenceLoader implements RunnableExt {

    /**
     * The three lists are filled only by run(); because they are reused, callers see the result of
     * the most recent run.
     */
    public final List<AdherenceEvent>     mAdherenceEvents     = new ArrayList<AdherenceEvent>();
    public final List<AdherenceDataPoint> mAdherenceDataPoints = new ArrayList<AdherenceDataPoint>();
    public final List<Medication>         mMedications         = new ArrayList<Medication>();

    public final AdherenceEventDao     mAdherenceEventDao;
    public final AdherenceDataPointDao mAdherenceDataPointDao;
    public final MedicationDao         mMedicationsDao;
    public final Content  mContent;
    public final long     mPersonLocalId;
    /**
     * Not final, but the window strings are derived once in the constructor, so changing mDate
     * afterwards does not move the query range.
     */
    public       DateTime mDate;
    public final String   mFromTimestamp;
    public final String   mToTimestamp;

    public AdherenceLoader(Content content, Uri uri, DateTime date) {
        this(content, ModuleUri.getPersonId(uri), date);
    }

    public AdherenceLoader(Content content, long personId, DateTime date) {
        mContent = content;
        mPersonLocalId = personId;
        mDate = date;

        mAdherenceEventDao = (AdherenceEventDao)mContent.getBaseDao(AdherenceEvent.class);
        mAdherenceDataPointDao = (AdherenceDataPointDao)mContent.getBaseDao(AdherenceDataPoint.class);
        mMedicationsDao = (MedicationDao)mContent.getBaseDao(Medication.class);

        DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
        // Inclusive lower bound: local midnight of the first week date for the month's first day,
        // converted to UTC. For example, in a UTC+2 zone, local 00:00 becomes 22:00 of the
        // previous day.
        mFromTimestamp = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(mDate))
                .withTimeAtStartOfDay()
                .toDateTime(DateTimeZone.UTC)
                .toString(fmt);
        // Exclusive upper bound: the first week date for the month's last day plus one week, so
        // the whole final week is covered.
        mToTimestamp = DateUtils.getFirstDateOfWeek(DateUtils.getLastDayOfMonth(mDate))
                .withFieldAdded(DurationFieldType.weeks(), 1)
                .withTimeAtStartOfDay()
                .toDateTime(DateTimeZone.UTC)
                .toString(fmt);
    }
    
    private void retrieveAdherenceEvents() throws SQLException {
        // Filters on the person and on is_deleted through the shared helper, then on the half-open
        // timestamp range. These are string comparisons, so they only order correctly for stored
        // values written in the same fixed-width UTC format.
        List<AdherenceEvent> result = SharedHelpers.andBoolEq(false,
                mAdherenceEventDao.queryBuilder()
                        .where()
                        .eq("person_local_id", mPersonLocalId)
                        .and(),
                "is_deleted")
                .ge("time_stamp", mFromTimestamp)
                .and()
                .lt("time_stamp", mToTimestamp)
                .query();
        if (result != null) {
            mAdherenceEvents.addAll(result);
        }
    }
    
    private void retrieveAdherenceDataPoints() throws SQLException {

        // Retrieve 'linked' datapoints
        List<SelectArg> linkedDatapointsIds = new ArrayList<SelectArg>();
        // A copy of the event list is iterated, so the live list is never traversed while the loop
        // runs.
        for (AdherenceEvent event : new ArrayList<AdherenceEvent>(mAdherenceEvents)) {
            List<String> linkedEventsIds = event.getLinks().mAdherenceDataPoints;
            for (String adherenceDataPointId : linkedEventsIds) {
                // Null or empty link ids are skipped, so they never reach the IN clause.
                if (TextUtils.isEmpty(adherenceDataPointId)) {
                    continue;
                }
                linkedDatapointsIds.add(new SelectArg(adherenceDataPointId));
            }
        }
        
        if (!linkedDatapointsIds.isEmpty()) {
            // Slices of at most 999 ids, SQLite's default limit on bound variables
            ListProcessor.on(linkedDatapointsIds).slices(999, new ListProcessor.ForEachSlice<SelectArg>() {
                @Override
                public void apply(List<SelectArg> slice) {
                    try {
                        List<AdherenceDataPoint> result = mAdherenceDataPointDao.queryBuilder()
                                .orderBy("medication_name", true)
                                .where()
                                .eq("person_local_id", mPersonLocalId)
                                .and()
                                .eq("is_deleted", false)
                                .and()
                                .in("id", slice)
                                .query();
                        if (result != null) {
                            mAdherenceDataPoints.addAll(result);
                        }
                    } catch (SQLException e) {
                        // The checked SQLException is rethrown unchecked so it can leave the slice
                        // callback and abort the whole load.
                        throw new IllegalStateException("Failed to retrieve adherence datapoint slice", e);
                    }
                }
            });
        }

        // Retrieve other datapoints
        List<AdherenceDataPoint> result = SharedHelpers.andBoolEq(true,
                SharedHelpers.andBoolEq(false,
                        mAdherenceDataPointDao.queryBuilder()
                                .orderBy("medication_name", true)
                                .where()
                                .eq("person_local_id", mPersonLocalId)
                                .and(),
                        "is_deleted"),
                "is_new")
                .ge("time_stamp", mFromTimestamp)
                .and()
                .lt("time_stamp", mToTimestamp)
                .query();
        if (result != null) {
            mAdherenceDataPoints.addAll(result);
        }
    }

    private void retrieveMedications() throws SQLException {
        // Medications are not limited by date; every non-deleted medication for the person that
        // has a non-null id is loaded.
        List<Medication> result = mMedicationsDao.queryBuilder()
                .where()
                .eq("person_local_id", mPersonLocalId)
                .and()
                .eq("is_deleted", false)
                .and()
                .isNotNull("id")
                .query();
        if (result != null) {
            mMedications.addAll(result);
        }
    }

    /**
     * Blocks on the calling thread, and any exception from the queries propagates.
     */
    public AdherenceLoader perform() throws Exception {
        run();
        return this;
    }

    @Override
    public void run() throws Exception {
        // Clearing first makes a repeated run replace the earlier results rather than append to
        // them. If a query fails partway through, the lists are left partly filled.
        mAdherenceEvents.clear();
        mAdherenceDataPoints.clear();
        mMedications.clear();

        // Events must load before data points, since the linked ids are read from
        // mAdherenceEvents.
        retrieveAdherenceEvents();
        retrieveAdherenceDataPoints();
        retrieveMedications();
    }

}
