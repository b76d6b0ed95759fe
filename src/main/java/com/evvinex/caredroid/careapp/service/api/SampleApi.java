/*
 * Synchronizes a person's samples and their measurements with the server under
 * people/{id}/samples: a filtered GET, a POST or PUT of a list, and a DELETE of one sample. Before
 * reading a reply, SamplesHandler builds two maps of stale references. One covers samples, keyed
 * by server id or by "type@timestamp", taken from the sent samples or from local rows in the
 * queried range. The other covers those samples' measurements, keyed by "type@parentLocalId".
 * handleSamples stores each incoming sample and its measurements and drops their keys from the
 * maps. After a GET, the remaining entries are deleted, along with every measurement whose parent
 * sample is gone.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SampleApi extends BelovedsModuleApi
{

	/**
	 * The filter comes from the sync parameters' arguments. type is sent only when non-empty and
	 * limit only when it is not -1. start_query, end_query and order are always put into the query
	 * parameters.
	 */
	@Override
	public LinkedItems get(Context context, Session session, SyncParameters parameters, Person person) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("samples");
		final HttpRequest request = builder.build();
		final SamplesQuery query = SamplesQuery.deserialize(parameters.getArguments(42));
		if (!TextUtils.isEmpty(query.getType()))
		{
			request.mQueryParams.put("type", query.getType());
		}
		if (query.getLimit() != -1)
		{
			request.mQueryParams.put("limit", String.valueOf(query.getLimit()));
		}
		request.mQueryParams.put("start_query", query.getStartQuery());
		request.mQueryParams.put("end_query", query.getEndQuery());
		request.mQueryParams.put("order", query.getOrder());
		// No back references are given, so getStaleSamples falls back to local rows within the
		// requested type and time range.
		request.setHandler(new SamplesHandler(person.getLocalId()));
		request.mPersonId = person.getId();
		return HttpExecutor.getInstance().execute(request);
	}

	/**
	 * Any model other than a Person fails the cast with a ClassCastException.
	 */
	@Override
	public LinkedItems get(Context context, Session session, SyncParameters parameters, BaseModel model) throws Exception
	{
		return get(context, session, parameters, (Person) model);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters parameters, Person person, BaseModel model) throws Exception
	{
		delete(session, person, (Sample) model);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters parameters, BaseModel parent, BaseModel model) throws Exception
	{
		delete(session, (Person) parent, (Sample) model);
	}

	/**
	 * An empty list sends no request at all. Otherwise the posted samples become the handler's
	 * back references, so reply rows are matched to those local records by "type@timestamp".
	 */
	public void post(Session session, Person person, List<Sample> samples) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.POST;
		builder.append("people");
		builder.append(person.getId());
		builder.append("samples");
		final HttpRequest request = builder.build();
		if (!samples.isEmpty())
		{
			request.setHandler(new SamplesHandler(person.getLocalId(), samples));
			request.mContent = Sample.serializeForPost(samples);
			request.mPersonId = person.getId();
			HttpExecutor.getInstance().execute(request);
		}
	}

	/**
	 * Same as post apart from the PUT method. The sent list again serves as back references and
	 * decides the stale keys.
	 */
	public void put(Session session, Person person, List<Sample> samples) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.PUT;
		builder.append("people");
		builder.append(person.getId());
		builder.append("samples");
		final HttpRequest request = builder.build();
		if (!samples.isEmpty())
		{
			request.setHandler(new SamplesHandler(person.getLocalId(), samples));
			request.mContent = Sample.serializeForPost(samples);
			request.mPersonId = person.getId();
			HttpExecutor.getInstance().execute(request);
		}
	}

	/**
	 * No handler is set, so nothing is parsed or cached from the reply. The path ends with the
	 * sample's server id.
	 */
	public void delete(Session session, Person person, Sample model) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.DELETE;
		builder.append("people");
		builder.append(person.getId());
		builder.append("samples");
		builder.append(model.getId());
		final HttpRequest request = builder.build();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	public static class SamplesHandler extends BaseJsonHandler
	{

		/**
		 * Back references of sent objects
		 */
		public final List<Sample> mBackReferences;

		public SamplesHandler(long personId)
		{
			this(personId, new ArrayList<Sample>());
		}

		/**
		 * Stores a read-only view of the given list, so the caller's list still backs it.
		 */
		public SamplesHandler(long personId, List<Sample> backReferences)
		{
			super(personId);
			mBackReferences = Collections.unmodifiableList(backReferences);
		}

		/**
		 * Returns a map from sample key to local id. With back references, each key is
		 * "type@timestamp", for example type "weight" with timestamp T gives "weight@T". Without
		 * them, the map comes from the owner's local rows whose millis fall between start and end,
		 * narrowed by type when one was requested.
		 */
		public static StaleRefs getStaleSamples(HttpRequest request, Content content, long mOwnerId, List<Sample> backReferences) throws SQLException
		{
			final StaleRefs samplesMap;
			if (!backReferences.isEmpty())
			{
				// use backReferences
				samplesMap = new StaleRefs();
				for (Sample sample : backReferences)
				{
					samplesMap.put(sample.getType() + "@" + sample.getTimestamp(), sample.getLocalId());
				}
			}
			else
			{
				// use local entries and query params
				final List<Pair<String, Object>> pairs = new ArrayList<Pair<String, Object>>();
				final String type = request.mQueryParams.get("type");
				final String startQuery = request.mQueryParams.get("start_query");
				final String endQuery = request.mQueryParams.get("end_query");
				long start = 0L;
				// With no end_query the upper bound stays at Long.MAX_VALUE, so the range has no
				// upper limit.
				long end = Long.MAX_VALUE;
				if (!TextUtils.isEmpty(startQuery))
				{
					// Each bound is parsed from the query's timestamp string into epoch
					// milliseconds.
					start = DateUtils.getDateTimeFromTimestamp(startQuery).getMillis();
				}
				if (!TextUtils.isEmpty(endQuery))
				{
					end = DateUtils.getDateTimeFromTimestamp(endQuery).getMillis();
				}
				if (!TextUtils.isEmpty(type))
				{
					pairs.add(Pair.create("type", (Object) type));
				}
				// These extra equality filters are empty when no type was requested, so then every
				// type in the range counts.
				final Pair[] arr = pairs.toArray(new Pair[pairs.size()]);
				samplesMap = ContentProcessor.getStaleRefsWithinRange(content, Sample.class, "person_local_id", mOwnerId, "millis", start,
						"millis", end, arr);
			}
			return samplesMap;
		}

		/**
		 * Returns a map from "type@parentLocalId" to a measurement's local id. It reads
		 * samplesMap's values, so it must run before handleSamples removes entries from that map,
		 * as parse ensures. With back references, it uses the in-memory measurements; otherwise it
		 * runs one query per local sample id.
		 */
		public final StaleRefs getStaleMeasurements(Content content, List<Sample> backReferences, StaleRefs samplesMap) throws SQLException
		{
			final StaleRefs measurementsMap;
			measurementsMap = new StaleRefs();
			if (!backReferences.isEmpty())
			{
				for (Sample sample : backReferences)
				{
					final List<Measurement> measurements = sample.getMeasurements();
					for (Measurement measurement : measurements)
					{
						measurementsMap.put(measurement.getType() + "@" + measurement.getParentLocalId(), measurement.getLocalId());
					}
				}
			}
			else
			{
				final MeasurementDao dao = (MeasurementDao) content.getBaseDao(Measurement.class);
				final QueryBuilder<Measurement, Long> queryBuilder = dao.queryBuilder();
				for (Long localId : samplesMap.values())
				{
					// Clears the previous sample's where clause so that conditions don't pile up
					// across loop iterations.
					queryBuilder.reset();
					final Where<Measurement, Long> where = queryBuilder.where();
					where.eq("parent_local_id", localId);
					List<Measurement> measurements = queryBuilder.query();
					for (Measurement measurement : measurements)
					{
						measurementsMap.put(measurement.getType() + "@" + measurement.getParentLocalId(), measurement.getLocalId());
					}
				}
			}
			return measurementsMap;
		}

		/**
		 * Expects the reader at the "samples" array. It mutates both maps, so whatever is left in
		 * them afterwards is what the purge deletes.
		 */
		public final void handleSamples(Content content, JsonReader reader, Gson gson, StaleRefs samplesMap, StaleRefs measurementsMap) throws IOException, SQLException
		{
			final SampleDao dao = (SampleDao) content.getBaseDao(Sample.class);

			final MeasurementDao measurementDao = (MeasurementDao) content.getBaseDao(Measurement.class);

			reader.beginArray();
			while (reader.hasNext())
			{
				final Sample sample = gson.fromJson(reader, Sample.class);
				sample.setPersonLocalId(mOwnerId);
				long localId = 0L;
				// Both the server id and "type@timestamp" are tried, and a later hit overwrites an
				// earlier one, so the timestamp key wins when both match. For example, with map
				// {"weight@T": 17}, an unknown id and type weight at T give localId 17; if neither
				// key matches, it stays 0.
				for (String key : Arrays.asList(sample.getId(), sample.getType() + "@" + sample.getTimestamp()))
				{
					if (samplesMap.containsKey(key))
					{
						localId = samplesMap.get(key);
					}
				}
				// The returned reference becomes the parent of this sample's measurements below.
				final Reference reference = ContentProcessor.handle(dao, sample, localId);

				// remove samples
				samplesMap.remove(sample.getId());
				samplesMap.remove(sample.getType() + "@" + sample.getTimestamp());

				// handle measurements
				final List<Measurement> measurements = sample.getMeasurements();
				for (Measurement measurement : measurements)
				{
					// Each measurement takes the sample's type and parent reference, and its
					// server id is cleared. Local matching therefore relies only on parent and
					// type.
					measurement.setTrackerType(sample.getType());
					measurement.setParentLocalId(reference);
					measurement.setId(null);

					// Looks for a stored measurement with the same parent sample and type. If one
					// is found, its local id makes createOrUpdate update that row instead of
					// inserting a second one.
					final Measurement exists = measurementDao.queryBuilder().where().eq("parent_local_id", sample.getLocalId()).and()
							.eq("type", measurement.getType()).queryForFirst();
					if (exists != null)
					{
						measurement.setLocalId(exists.getLocalId());
					}
					measurementDao.createOrUpdate(measurement);
					// remove stale measurements to prevent purge
					measurementsMap.remove(measurement.getType() + "@" + measurement.getParentLocalId());
				}
			}
			reader.endArray();
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException, RemoteException, SQLException,
				OperationApplicationException
		{
			final JsonReader reader = new JsonReader(response.mReader);
			try
			{
				// collect existing references
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// The measurement map is derived from the sample map before parsing starts to
				// remove entries from it.
				final StaleRefs samplesMap = getStaleSamples(request, content, mOwnerId, mBackReferences);
				final StaleRefs measurementsMap = getStaleMeasurements(content, mBackReferences, samplesMap);

				reader.beginObject();
				while (reader.hasNext())
				{
					final String root = reader.nextName();
					if (root.equals("samples"))
					{
						handleSamples(content, reader, gson, samplesMap, measurementsMap);
					}
					else
					{
						reader.skipValue();
					}
				}
				reader.endObject();
				// purge
				if (request.mHttpMethod == HttpRequest.Method.GET)
				{
					ContentProcessor.deleteStaleRefs(content, Sample.class, samplesMap);
					ContentProcessor.deleteStaleRefs(content, Measurement.class, measurementsMap);

					// clean all measurements which have no sample with a single query
					final QueryBuilder localIdsQueryBuilder = content.getBaseDao(Sample.class).queryBuilder();
					localIdsQueryBuilder.selectColumns("_id");
					final DeleteBuilder builder = content.getBaseDao(Measurement.class).deleteBuilder();
					builder.where().notIn("parent_local_id", localIdsQueryBuilder);
					builder.delete();
				}
			}
			catch (Exception e)
			{
				// Any failure is reported and then swallowed, so parse returns normally and the
				// caller sees no error.
				CareDroidBugReport.report("Failed to parse to cache", e);
			}
			finally
			{
				// Unlike closeQuietly, close can throw an IOException out of the finally block.
				reader.close();
			}
		}
	}
}
