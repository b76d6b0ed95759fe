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
        this.dataPoints.addAll(list);
    }

    @Override
    public final void execute() throws JSONException {
        AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) this.fragment.content().getSyncableDao(AdherenceDataPoint.class, false);
        boolean z = true;
        int i = 0;
        try {
            for (AdherenceDataPoint adherenceDataPoint : this.dataPoints) {
                if (adherenceDataPoint.isUnknown() && !this.fragment.isFutureDay()) {
                    adherenceDataPoint.mStatus = "skipped";
                    i++;
                    adherenceDataPointDao.update(adherenceDataPoint);
                } else if (this.fragment.mStoreIds.contains(adherenceDataPoint.getLocalId())) {
                    i++;
                    adherenceDataPointDao.update(adherenceDataPoint);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report(AdherenceEditFragment.TAG, "failed to update data points", e);
            z = false;
        }
        boolean z2 = i > 0;
        if (z2) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Count", i);
            Analytics.getInstance().trackModuleEvent("Item edited", "AdherenceEvent", jSONObject);
        }
        this.fragment.content().getSyncableDao(AdherenceEvent.class, false).notifyContentChanges();
        new Handler(Looper.getMainLooper()).post(new AdherenceEditFragment$StoreAdherenceDataPoints$1(this, z, z2));
    }
}
