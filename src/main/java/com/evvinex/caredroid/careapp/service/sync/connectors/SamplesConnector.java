/*
 * Synchronises a person's tracking samples and their measurements with SampleApi in batches. When
 * parameter argument 42 is unset, a fetch defaults to a query spanning 30 days either side of
 * today. Batch post and put bind measurements first and send server errors to handleException.
 * handleException writes a RestStatus onto each affected sample row and then, depending on the
 * HTTP method, updateDraft either marks the row as a draft, posts an entity-gone message or files
 * a bug report. Lifecycle callbacks post SampleSyncEvent for the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.SampleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import app.util.SharedHelpers;

public class SamplesConnector extends BelovedModuleConnector<Sample> {

    public SamplesConnector() {
        super(SamplesConnector.class.getName(), new SampleApi(), "person_local_id", false);
    }

    /**
     * Create a request for getting samples by the given dates.
     *
     * @return Composed from and to query arguments.
     */
    public static SamplesQuery getSamplesQuery(LocalDate dateFrom, LocalDate dateTo, String categoryValue) {
        // Passes -1 as the number of days, unchanged into the SamplesQuery.
        return getSamplesQuery(dateFrom, dateTo, categoryValue, -1);
    }

    @Override
    public void broadcastPostException(Context activity, Content content, Exception exception, Sample sample) throws Exception {
        // A single-sample post failure follows the same rules as a failed batch POST in
        // updateDraft.
        updateDraft(activity, exception, sample);
    }

    @Override
    public void broadcastPutException(Context activity, Content content, Exception exception, Sample sample) throws Exception {
        // Delegates to the three-argument overload, which turns an SQLException into an unchecked
        // exception.
        broadcastPutException(activity, exception, sample);
    }

    @Override
    public void deleteEntities(Context activity, Content content, Session session, SyncParameters parameters, Person person, List entities) throws Exception {

        // Measurements are bound onto the list before the base delete, matching the single-entity
        // path.
        SampleUtils.bindMeasurements(entities, true);
        super.deleteEntities(activity, content, session, parameters, person, entities);
    }

    @Override
    public void deleteEntity(Context activity, Content content, Person person, Sample sample) throws Exception {
        SampleUtils.bindMeasurements(sample, true);

        // The sample's Measurement rows are deleted through their own DAO before the base class
        // deletes the sample.
        content.getBaseDao(Measurement.class).delete(sample.getMeasurements());

        super.deleteEntity(activity, content, person, sample);
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person person) throws Exception {

        // Slot 42 carries a serialized SamplesQuery; a caller-supplied one is left untouched.
        final Object requestedDate = parameters.getArguments(42);
        if (requestedDate == null) {
            final TimeZone timeZoneUtc = TimeZone.getDefault();

            // For a current day D this spans start of day D-30 to start of day D+30, with no
            // category.
            SamplesQuery samplesQuery = getSamplesQuery(
                    new LocalDate(System.currentTimeMillis(), DateTimeZone.forTimeZone(timeZoneUtc)).minusDays(30),
                    new LocalDate(System.currentTimeMillis(), DateTimeZone.forTimeZone(timeZoneUtc)).plusDays(30),
                    null);

            // Writing the default back into the parameters lets the base fetch read it and keeps
            // it for later uses of the same parameters.
            parameters.setArguments(42, samplesQuery.serialize());
        }
        super.getEntity(context, content, session, parameters, person);
    }

    /**
     * Maps a batch ServerException onto the individual samples that were sent; method decides
     * whether POST or PUT follow-up handling runs.
     */
    public void handleException(Context context, Content content, ServerException exception, List<Sample> samples, HttpRequest.Method method) throws Exception {
        RestStatus baseRestStatus = exception.mRestStatus;

        List<String> dataRestStatuses = baseRestStatus.getErrors();
        int httpCode = baseRestStatus.getHttpCode();
        int internalErrorCode = baseRestStatus.getInternalErrorCode();

        //Without per-sample errors mark each sample with the base rest status,
        //otherwise parse the rest status of each sample.
        if (dataRestStatuses.isEmpty()) {
            for (Sample sample : samples) {
                updateRestStatus(sample, baseRestStatus);
                if (method == HttpRequest.Method.POST) {
                    updateDraft(context, exception, sample);
                } else if (method == HttpRequest.Method.PUT) {
                    broadcastPutException(context, exception, sample);
                }
            }
        } else {
            // Entry i of the error list is matched to samples.get(i), so the server's error order
            // must match the order of the samples sent.
            for (int i = 0; i < dataRestStatuses.size(); i++) {
                final String errorMessage = dataRestStatuses.get(i);
                // An empty entry means that sample had no error, and its row is left untouched.
                if (!TextUtils.isEmpty(errorMessage)) {
                    final Type errorParseType = new TypeToken<List<String>>() {
                    }.getType();
                    // Each non-empty entry is parsed as a JSON array of strings; a null parse
                    // result also skips the sample.
                    final List<String> errorResolved = GsonFactory.getCacheFactory().fromJson(errorMessage, errorParseType);
                    if (errorResolved != null) {
                        Sample sample = samples.get(i);

                        // A fresh status keeps the batch HTTP and internal codes but carries only
                        // this sample's errors. For example, with entries "" and "[\"bad\"]", only
                        // the second sample gets a status and draft handling.
                        RestStatus sampleRestStatus = RestStatus.create();
                        sampleRestStatus.setHttpCode(httpCode);
                        sampleRestStatus.setInternalErrorCode(internalErrorCode);

                        sampleRestStatus.addErrors(errorResolved);
                        updateRestStatus(sample, sampleRestStatus);
                        if (method == HttpRequest.Method.POST) {
                            updateDraft(context, exception, samples.get(i));
                        } else if (method == HttpRequest.Method.PUT) {
                            broadcastPutException(context, exception, samples.get(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailed(Person model, Exception e) {
        EventProvider.BUS.post(SampleSyncEvent.failed(model.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(model, SharedHelpers.newBuilderFrom("Error while loading samples for the id=")), e)));
    }

    @Override
    public void onFinish(Person model) {
        EventProvider.BUS.post(SampleSyncEvent.finish(model.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        EventProvider.BUS.post(SampleSyncEvent.start(model.getLocalId()));
    }

    @Override
    public void postEntities(Context context, Content content, Session session, SyncParameters parameters, Person person, List entities) throws Exception {

        // Binding runs before the empty check; an empty list returns without a network call.
        SampleUtils.bindMeasurements(entities, true);
        if (entities.isEmpty()) {
            return;
        }

        try {
            ((SampleApi) api).post(session, person, entities);
        } catch (ServerException exception) {
            // Only ServerException is caught here, and after per-sample handling it is logged
            // rather than rethrown. Any other exception propagates to the caller.
            handleException(context, content, exception, entities, HttpRequest.Method.POST);
            BaseModuleConnector.Companion.debugSyncException(exception);
        }
    }

    @Override
    public void putEntities(Context context, Content content, Session session, SyncParameters parameters, Person person, List entities) throws Exception {

        SampleUtils.bindMeasurements(entities, true);
        if (entities.isEmpty()) {
            return;
        }

        try {
            ((SampleApi) api).put(session, person, entities);
        } catch (ServerException exception) {
            // The same handling as the POST path applies, but with PUT selecting the put-failure
            // branch.
            handleException(context, content, exception, entities, HttpRequest.Method.PUT);
            BaseModuleConnector.Companion.debugSyncException(exception);
        }
    }

    /**
     * Update draft flag of the sample in case of exception
     *
     * @param activity  Activity context.
     * @param exception Accepted exception.
     * @param sample    Sample entity.
     * @throws SQLException
     */
    public final void updateDraft(Context activity, Exception exception, Sample sample) throws SQLException {
        // A not-found error changes no local data and only posts a localized entity-gone message
        // on the bus. Exceptions of types other than the three checked here are ignored.
        if (exception instanceof NotFoundException) {
            final String message = activity.getString(R.string.module_tracking_sync_modification_discards);
            SharedHelpers.postEntityGone(message, EventProvider.BUS);
        } else if (exception instanceof UnprocessableEntityException) {
            // The update writes only the is_draft column of the row matching the sample's local
            // id; other stored columns stay as they are.
            final UpdateBuilder<Sample, Long> update = getDao().updateBuilder();
            update.updateColumnValue("is_draft", true)
                    .where()
                    .eq(BaseColumns._ID, sample.getLocalId());
            getDao().update(update.prepare());
        } else if (exception instanceof UnknownServerException) {
            // The whole sample is serialized to JSON and attached to the bug report.
            final StringBuilder message = SharedHelpers.newBuilderFrom("Full Sample = ")
                    .append(GsonFactory.getCacheFactory().toJson(sample));
            CareDroidBugReport.report(message.toString(), exception);
        }
    }

    public final void updateRestStatus(Sample sample, RestStatus status) throws Exception {
        final UpdateBuilder<Sample, Long> builder = getDao().updateBuilder();
        // The update touches only rest_status on the row with this local id, so it does not need a
        // fully loaded sample.
        builder.updateColumnValue("rest_status", status)
                .where()
                .eq(BaseColumns._ID, sample.getLocalId());
        getDao().update(builder.prepare());
    }

    /**
     * A null start becomes epoch 0 and a null end becomes Integer.MAX_VALUE seconds, both
     * converted to timestamps.
     */
    public static SamplesQuery getSamplesQuery(LocalDate dateFrom, LocalDate dateTo, String categoryValue, int numberOfDays) {
        long fromTime = dateFrom == null ? 0 : dateFrom.toDateTimeAtStartOfDay().getMillis();
        // The 1000L keeps the multiplication in long: 2147483647 * 1000 = 2147483647000 ms, which
        // would overflow as an int.
        long toTime = dateTo == null ? Integer.MAX_VALUE * 1000L : dateTo.toDateTimeAtStartOfDay().getMillis();
        final String startParam = DateUtils.getTimestampFromMillis(fromTime);
        final String endParam = DateUtils.getTimestampFromMillis(toTime);

        // numberOfDays passes through unchanged; the three-argument overload supplies -1.
        return new SamplesQuery(startParam, endParam, categoryValue, numberOfDays);
    }

    public void broadcastPutException(Context activity, Exception exception, Sample sample) {
        try {
            updateDraft(activity, exception, sample);
        } catch (SQLException e) {
            // The unchecked exception wraps the sync exception that was passed in, not the
            // SQLException.
            throw new RuntimeException(exception);
        }
    }
}
