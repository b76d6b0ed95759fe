/*
 * Recomputes the stored time of every Sample, using each sample's computeTime, and writes each one
 * back through the Sample DAO. Any exception is reported as a bug report and ends the pass.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;

import java.util.List;

public class TrackingUtils {

    public static final String TAG = TrackingUtils.class.getSimpleName();

    public static void updateTimeZone() {
        try {
            final SampleDao dao = (SampleDao) Content.get().getBaseDao(Sample.class);
            // Loads all samples into memory at once, then updates them one by one.
            final List<Sample> all = dao.queryForAll();
            if (all != null) {
                for (Sample sample : all) {
                    sample.computeTime();
                    dao.update(sample);
                }
            }
        } catch (Exception e) {
            // A failure part-way leaves the earlier samples updated and the rest unchanged. No
            // rollback occurs.
            CareDroidBugReport.report("Failed to update samples when the timezone changed", e);
        }
    }

}
