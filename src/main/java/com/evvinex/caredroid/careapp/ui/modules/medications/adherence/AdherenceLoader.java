/*
 * Loads, for one person and a date range around a given month, the adherence events, the data
 * points those events link to plus locally new ones, and the person's medications. The queries use
 * DAOs from Content. The constructor fixes the person id from the Uri and computes the range. run
 * clears the three public result lists and refills them in a set order; the data point step reads
 * the loaded events, so events must come first. Callers read the public lists after run returns,
 * and a SQLException from any query propagates out of run.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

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
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.format.ISODateTimeFormat;

public class AdherenceLoader implements RunnableExt {

	/***********************************************
	 * Members
	 ***********************************************/

	private final Content mContent;
	private final Uri mUri;
	public final List<AdherenceEvent> mAdherenceEvents = new ArrayList<AdherenceEvent>();
	public final List<AdherenceDataPoint> mAdherenceDataPoints = new ArrayList<AdherenceDataPoint>();
	public final List<Medication> mMedications = new ArrayList<Medication>();

	/**
	 * Taken from the Uri once and used as the person filter in every query.
	 */
	private final long mPersonLocalId;

    /**
     * Public and mutable, but the range is computed in the constructor, so changing it later does
     * not move the range.
     */
    public DateTime mDate;

    private final DateTime mFromDate;
    private final DateTime mToDate;

    private final AdherenceEventDao mAdherenceEventDao;
	private final AdherenceDataPointDao mAdherenceDataPointDao;
	private final MedicationDao mMedicationsDao;

    private final String mFromTimestamp;
    private final String mToTimestamp;

	/***********************************************
	 * Constructors
	 ***********************************************/

	public AdherenceLoader(Content _content, Uri _uri, DateTime _dateTime) {
		mContent = _content;
		mUri = _uri;
		mPersonLocalId = ModuleUri.getPersonId(mUri);

        mDate = _dateTime;

        mAdherenceEventDao = (AdherenceEventDao) mContent.getBaseDao(AdherenceEvent.class);
		mAdherenceDataPointDao = (AdherenceDataPointDao) mContent.getBaseDao(AdherenceDataPoint.class);
		mMedicationsDao = (MedicationDao) mContent.getBaseDao(Medication.class);

        // The lower bound is getFirstDateOfWeek of the month's first day. The upper bound is
        // getFirstDateOfWeek of the month's last day plus one week, and the queries use it as an
        // exclusive bound.
        mFromDate = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(mDate));
        mToDate = DateUtils.getFirstDateOfWeek(DateUtils.getLastDayOfMonth(mDate)).withFieldAdded(DurationFieldType.weeks(), 1);
        // Both bounds are start-of-day ISO strings without milliseconds; the queries compare
        // time_stamp against these strings, so ordering depends on stored values sharing that
        // format.
        mFromTimestamp = mFromDate.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
        mToTimestamp = mToDate.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
    }

	/***********************************************
	 * Overrides
	 ***********************************************/

	@Override
	public void run() throws Exception {
		// Clearing first means a repeated run replaces the results instead of appending
		// duplicates.
		mAdherenceEvents.clear();
		mAdherenceDataPoints.clear();
		mMedications.clear();

		// Order matters: retrieveAdherenceDataPoints collects ids from the events loaded by the
		// previous step.
		retrieveAdherenceEvents();
		retrieveAdherenceDataPoints();
		retrieveMedications();
	}

	/***********************************************
	 * Processing
	 ***********************************************/

	private void retrieveAdherenceEvents() throws SQLException {
		// Only non-deleted events whose time_stamp is at or after the lower bound and before the
		// upper bound are returned.
		List<AdherenceEvent> values = mAdherenceEventDao.queryBuilder().where()
		        .eq("person_local_id", mPersonLocalId).and().eq("is_deleted", false).and()
                .ge("time_stamp", mFromTimestamp).and().lt("time_stamp", mToTimestamp).query();
		if (values != null) {
			mAdherenceEvents.addAll(values);
		}
	}

	private void retrieveAdherenceDataPoints() throws SQLException {
		List<String> adherenceIds = new ArrayList<String>();

        List<AdherenceEvent> adherenceEvents = new ArrayList<AdherenceEvent>();
		adherenceEvents.addAll(mAdherenceEvents);
		for (AdherenceEvent event : adherenceEvents) {
            // Gathers the data point ids linked from each event, skipping null or empty entries.
            for (String adherenceDataPointId : event.getLinks().mAdherenceDataPoints) {
                if (!TextUtils.isEmpty(adherenceDataPointId)) {
                    adherenceIds.add(adherenceDataPointId);
                }
            }
        }

		// Linked points for this person, non-deleted and sorted by medication_name; these form the
		// first part of the result list.
		List<AdherenceDataPoint> values = mAdherenceDataPointDao.queryBuilder().orderBy("medication_name", true).where()
		        .eq("person_local_id", mPersonLocalId)
                .and().eq("is_deleted", false).and().in("id", adherenceIds).query();
		if (values != null) {
			mAdherenceDataPoints.addAll(values);
		}

		// Adds points flagged is_new within the same range after the linked ones, with no
		// de-duplication, so a point matching both queries appears twice.
		List<AdherenceDataPoint> localUntaggedValues = mAdherenceDataPointDao.queryBuilder().orderBy("medication_name", true).where()
		        .eq("person_local_id", mPersonLocalId).and().eq("is_deleted", false).and()
                .eq("is_new", true)
                .and().ge("time_stamp", mFromTimestamp).and().lt("time_stamp", mToTimestamp) // Filter by date
                .query();
		if (localUntaggedValues != null) {
			mAdherenceDataPoints.addAll(localUntaggedValues);
		}
	}

	/**
	 * Medications are not filtered by date: every non-deleted medication of the person with a
	 * non-null id is returned.
	 */
	private void retrieveMedications() throws SQLException {
		List<Medication> medications = mMedicationsDao.queryBuilder().where()
		        .eq("person_local_id", mPersonLocalId)
                .and().eq("is_deleted", false).and().isNotNull("id").query();
		if (medications != null) {
			mMedications.addAll(medications);
		}
	}
}
