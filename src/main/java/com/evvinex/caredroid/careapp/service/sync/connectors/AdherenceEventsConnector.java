/*
 * Download-only connector for one person's adherence events: postEntity and putEntity do nothing.
 * getEntity makes sure a date range is present before delegating to the base download. Without an
 * explicit range it asks for three weeks around today, computed in the person's own time zone.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceEventsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;

import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class AdherenceEventsConnector extends BelovedModuleConnector<AdherenceEvent> {

	public AdherenceEventsConnector() {
		super(AdherenceEventsConnector.class.getName(),
				new AdherenceEventsApi(), "person_local_id", true);
	}

	@Override
	public void onStart(Person context) {
	}

	@Override
	public void onFinish(Person context) {
	}

	@Override
	public void onFailed(Person context, Exception e) {
	}

	@Override
	public void broadcastPostException(Context applicationContext, Content content, Exception ex, AdherenceEvent entity)
			throws Exception {
	}

	@Override
	public void broadcastPutException(Context applicationContext, Content content, Exception ex, AdherenceEvent entity)
			throws Exception {
	}

	@Override
	public void getEntity(Context applicationContext, Content content, Session session, SyncParameters sp, Person person)
			throws Exception {
		// When slot 50 is empty, a default range is built and written back into the shared
		// SyncParameters, so it stays set for any later user of the same object. Both ends are
		// serialized as year-month-day strings.
		if (sp.getArguments(50) == null) {
			TimeZone timeZone = SettingsUtils.getPersonTimeZone(person.getLocalId());
			LocalDate start = getDefaultStartQueryTime(timeZone);
			LocalDate end = getDefaultEndQueryTime(timeZone);
			DateRangeQuery range = DateRangeQuery.create(start.toString(DateUtils.Y_M_D_FORMAT),
					end.toString(DateUtils.Y_M_D_FORMAT));
			sp.setArguments(50, range.serialize());
		}
		super.getEntity(applicationContext, content, session, sp, person);
	}

	@Override
	public void postEntity(Context applicationContext, Content content, Session session, SyncParameters sp,
			Person context, AdherenceEvent element) throws Exception {

	}

	@Override
	public void putEntity(Context applicationContext, Content content, Session session, SyncParameters sp,
			Person context, AdherenceEvent element) throws Exception {

	}

	public static LocalDate getDefaultStartQueryTime(TimeZone timeZone) {
		// The window starts one week before the first date of the current week, as DateUtils
		// computes it in that zone. With week start W, the window runs from W minus 7 days to W
		// plus 14 days, spanning last week, this week and next week.
		return DateUtils.getFirstDateOfWeek(System.currentTimeMillis(), timeZone).withFieldAdded(DurationFieldType.weeks(), -1)
				.toLocalDate();
	}

	public static LocalDate getDefaultEndQueryTime(TimeZone timeZone) {
		// The window ends two weeks after the current week's first date, which gives three weeks
		// in total counted from the start value.
		return DateUtils.getFirstDateOfWeek(System.currentTimeMillis(), timeZone).withFieldAdded(DurationFieldType.weeks(), 2)
				.toLocalDate();
	}

}
