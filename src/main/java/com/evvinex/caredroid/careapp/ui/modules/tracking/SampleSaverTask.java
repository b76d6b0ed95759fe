/*
 * Saves one or more samples and their measurements as a RunnableExt task that may throw. A sample
 * that replaces the old sample of the same type is first merged with it, so stored row ids are
 * reused and measurements are flagged as new, changed or deleted; other samples are saved as they
 * are. Each sample is written, then each of its measurements, followed by an analytics event. When
 * the whole batch is done, content observers are notified and the callback gets the list of saved
 * types.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SampleSaverTask implements RunnableExt {

    /**
     * Runs after every sample is written and observers are notified. It receives each saved
     * sample's type in save order, duplicates included.
     */
    public interface PostSaveCallback {
        void onSampleSaveComplete(List<String> typeKeys) throws Exception;
    }

    public final Uri             mUri;
    public final List<Sample>    mNew;
    public final Sample          mOld;
    public final PostSaveCallback mCallback;

    public SampleSaverTask(final Uri uri, final Sample old, final List<Sample> new_, final PostSaveCallback callback) {
        mUri = uri;
        mOld = old;
        mNew = new_;
        mCallback = callback;
    }

    /**
     * Gives the new sample the stored local id so createOrUpdate overwrites that row. Only data
     * types declared by the new sample's tracker are compared. Example: stored weight=70 and
     * height=180, new weight=72 and no height. Weight keeps its row id and becomes dirty, while
     * height is carried onto the new sample and marked deleted.
     */
    private Sample diffSample(Sample dbSample, Sample newSample) throws Exception {
        newSample.setLocalId(dbSample.getLocalId());
        // A stored sample that is still new and has no server id has its measurements deleted from
        // the database and cleared before the comparison.
        if (dbSample.isNew() && TextUtils.isEmpty(dbSample.getId())) {
            Content.get().getBaseDao(Measurement.class).delete(dbSample.getMeasurements());
            dbSample.setMeasurements(Collections.<Measurement>emptyList());
        }
        Tracker tracker = newSample.getTracker();
        for (DataType dataType : tracker.getDataTypes()) {
            String dataTypeKey = dataType.getType();
            Measurement dbMeasurement = dbSample.getMeasurement(dataTypeKey);
            Measurement newMeasurement = newSample.getMeasurement(dataTypeKey);

            if (dbMeasurement != null && newMeasurement != null) {
                newMeasurement.setLocalId(dbMeasurement.getLocalId());
            }

            if (dbMeasurement == null) {
                if (newMeasurement != null) {
                    newMeasurement.setIsNew(true);
                }
            } else {
                if (newMeasurement == null) {
                    newSample.addMeasurement(dbMeasurement);
                    dbMeasurement.setIsNew(false);
                    dbMeasurement.setIsDirty(false);
                    dbMeasurement.setIsDeleted(true);
                } else {
                    newMeasurement.setIsNew(false);
                    newMeasurement.setIsDeleted(false);
                    // TextUtils.equals treats two nulls as equal, so a null value on both sides
                    // does not mark the measurement dirty.
                    if (!TextUtils.equals(dbMeasurement.getValue(), newMeasurement.getValue())) {
                        newMeasurement.setIsDirty(true);
                    }
                }
            }
        }
        return newSample;
    }

    @Override
    public void run() throws Exception {
        Content content = Content.get();
        SampleDao sampleDao = content.getSyncableDao(Sample.class, false);
        MeasurementDao measurementDao = content.getBaseDao(Measurement.class);

        List<String> samplTypes = new ArrayList<>();
        for (Sample sample : mNew) {
            // An edit requires the same type. A sample of a different type is saved as a separate
            // added item even when mOld is set.
            boolean edit = mOld != null && TextUtils.equals(mOld.getType(), sample.getType());
            String event = "Item added";
            if (edit) {
                event = "Item edited";
                sample = diffSample(mOld, sample);
            }

            sampleDao.createOrUpdate(sample);
            for (Measurement measurement : sample.getMeasurements()) {
                // The parent id is read after the sample is written, so a freshly inserted sample
                // already carries its local id here.
                measurement.setParentLocalId(sample.getLocalId());
                measurementDao.createOrUpdate(measurement);
            }

            String sampleType = sample.getType();
            samplTypes.add(sampleType);

            //Analytics
            JSONObject json = new JSONObject();
            Analytics.put(json, "Tracking Type", sampleType);
            Analytics.put(json, "Source", ModuleUri.getSource(mUri));
            Analytics.getInstance().trackModuleEvent(event, "Tracking", json);

            if (!edit) {
                Analytics.getInstance().trackTrackerExternal();
            }
        }

        // Observers are notified once for the whole batch, through the DAO requested with true
        // rather than the one used for writes.
        content.getSyncableDao(Sample.class, true).notifyContentChanges();
        if (mCallback != null) {
            mCallback.onSampleSaveComplete(samplTypes);
        }
    }

}
