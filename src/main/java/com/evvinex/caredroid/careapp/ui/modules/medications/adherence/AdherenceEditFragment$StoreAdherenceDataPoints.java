/*
 * Saves the adapter's adherence data points when the viewer closes and reports the result back on
 * the main looper. Points whose status is still unknown are marked skipped unless the event's day
 * lies in the future. Other points are written only if the user changed them, as recorded in the
 * fragment's mStoreIds. A nonzero count goes to analytics, listeners of adherence events are
 * notified, and a result runnable decides how the viewer closes.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.os.Handler;
import android.os.Looper;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AdherenceEditFragment$StoreAdherenceDataPoints implements RunnableExt {
    final AdherenceEditFragment fragment;
    private final ArrayList<AdherenceDataPoint> dataPoints;

    public AdherenceEditFragment$StoreAdherenceDataPoints(AdherenceEditFragment adherenceEditFragment, List list) {
        this.fragment = adherenceEditFragment;
        this.dataPoints = new ArrayList<>();
        // Only the list is copied; the data point objects are shared with the adapter, so setting
        // mStatus below changes them there too.
        this.dataPoints.addAll(list);
    }

    @Override
    public final void execute() throws JSONException {
        AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) this.fragment.content().getSyncableDao(AdherenceDataPoint.class, false);
        boolean success = true;
        int updatedCount = 0;
        try {
            // Any exception ends the whole loop: points written before it stay written, and
            // success becomes false.
            for (AdherenceDataPoint adherenceDataPoint : this.dataPoints) {
                if (adherenceDataPoint.isUnknown() && !this.fragment.isFutureDay()) {
                    adherenceDataPoint.mStatus = "skipped";
                    // The counter rises before update is called, so a point whose update throws is
                    // still counted.
                    updatedCount++;
                    adherenceDataPointDao.update(adherenceDataPoint);
                } else if (this.fragment.mStoreIds.contains(adherenceDataPoint.getLocalId())) {
                    updatedCount++;
                    adherenceDataPointDao.update(adherenceDataPoint);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report(AdherenceEditFragment.TAG, "failed to update data points", e);
            success = false;
        }
        boolean changed = updatedCount > 0;
        if (changed) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Count", updatedCount);
            Analytics.getInstance().trackModuleEvent("Item edited", "AdherenceEvent", jSONObject);
        }
        // This notification happens even when nothing changed or saving failed.
        this.fragment.content().getSyncableDao(AdherenceEvent.class, false).notifyContentChanges();
        // Posting to the main looper keeps the dialog and callback work on the UI thread,
        // whichever thread runs execute.
        new Handler(Looper.getMainLooper()).post(new AdherenceEditFragment$StoreAdherenceDataPoints$1(this, success, changed));
    }
}
