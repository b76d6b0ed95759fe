/*
 * Attaches measurements to loaded samples by querying Measurement rows whose parent_local_id
 * matches the samples' local ids, then adding each row to its parent through a local-id map. One
 * variant uses the sample query itself as a subquery. The others pass explicit ids in slices of at
 * most 999 samples and can include deleted measurements. BindProcessor runs this binding as a
 * loader post-processing step.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.SharedHelpers;

public class SampleUtils {

    /**
     * Filters with an IN subquery built from sampleQueryBuilder, so no id list is bound as SQL
     * variables, and it always leaves out deleted measurements. Measurements whose parent is not
     * in samples are dropped by the map lookup.
     */
    public static List<Sample> bindMeasurements(final QueryBuilder<Sample, Long> sampleQueryBuilder, final List<Sample> samples)
            throws SQLException {
        // If two samples share a local id, the later one replaces the earlier in the map, and only
        // it receives measurements.
        Map<Long, Sample> map = new HashMap<>();
        for (Sample sample : samples) {
            map.put(sample.getLocalId(), sample);
        }

        QueryBuilder<Measurement, Long> queryBuilder = SharedHelpers.queryBuilderFor(Measurement.class);
        queryBuilder.where().in("parent_local_id", sampleQueryBuilder).and().eq("is_deleted", false);
        List<Measurement> measurements = queryBuilder.query();

        for (Measurement measurement : measurements) {
            Sample sample = map.get(measurement.getParentLocalId());
            if (sample != null) {
                sample.addMeasurement(measurement);
            }
        }
        return samples;
    }

    public static List<Sample> bindMeasurementsSafe(final List<Sample> samples, boolean deleted) throws SQLException {
        Map<Long, Sample> map = new HashMap<>();
        for (Sample sample : samples) {
            map.put(sample.getLocalId(), sample);
        }

        QueryBuilder<Measurement, Long> queryBuilder = SharedHelpers.queryBuilderFor(Measurement.class);
        Where<Measurement, Long> where = queryBuilder.where();
        // A single sample is matched with equality instead of a one-element IN list.
        if (map.size() == 1) {
            where.eq("parent_local_id", map.values().iterator().next().getLocalId());
        } else {
            where.in("parent_local_id", map.keySet());
        }
        // With deleted set to true, rows flagged is_deleted are returned as well.
        if (!deleted) {
            where.and().eq("is_deleted", false);
        }

        List<Measurement> measurements = queryBuilder.query();

        for (Measurement measurement : measurements) {
            Sample sample = map.get(measurement.getParentLocalId());
            if (sample != null) {
                sample.addMeasurement(measurement);
            }
        }
        return samples;
    }

    public static List<Sample> bindMeasurements(final List<Sample> samples) {
        return bindMeasurements(samples, false);
    }

    public static List<Sample> bindMeasurements(final List<Sample> samples, final boolean deleted) {
        // Bind in slices to stay below the SQL variable limit
        ListProcessor.on(samples).slices(999, new ListProcessor.ListSliceProcessor<Sample>() {
            @Override
            public void process(List<Sample> slice) {
                try {
                    bindMeasurementsSafe(slice, deleted);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        return samples;
    }

    public static void bindMeasurements(final Sample sample) throws SQLException {
        bindMeasurements(sample, false);
    }

    public static void bindMeasurements(final Sample sample, final boolean deleted) throws SQLException {
        bindMeasurementsSafe(Collections.singletonList(sample), deleted);
    }

    public static final class BindProcessor implements LoaderResult.PostLoaderProcessor<List<Sample>> {

        @Override
        public Object postQueryProcessor(LoaderResult<List<Sample>> loaderResult) {
            // Binds in place on the loaded list and returns null. One sample takes the
            // single-sample path, and any other size takes the sliced path.
            if (loaderResult != null && loaderResult.mRaw != null) {
                try {
                    if (loaderResult.mRaw.size() == 1) {
                        bindMeasurements(loaderResult.mRaw.get(0));
                    } else {
                        bindMeasurements(loaderResult.mRaw);
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }
    }
}
