/*
 * Checks, after a person query, whether the medication scanner is enabled for one person and
 * caches the answer. postQueryProcessor first lets the base class produce the Person, then calls
 * run. run asks MedicationUtils, using the shared Content instance and the stored local id.
 * Callers read the cached flag through isMedicationsScannerActive once the query has been
 * processed.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.util.List;

public class CheckMedicationScannerActive extends PersonPostProcessor implements RunnableExt {
    public final static String TAG = "com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive";

    public final long mPersonLocalId;

    public boolean mMedicationScannerActivate;

    public CheckMedicationScannerActive(Uri personUri) {
        this(ModuleUri.getPersonId(personUri));
    }

    public CheckMedicationScannerActive(long personLocalId) {
        mPersonLocalId = personLocalId;
        // Defaults to active, so the flag reads true before the check has run.
        mMedicationScannerActivate = true;
    }

    public boolean isMedicationsScannerActive() {
        return mMedicationScannerActivate;
    }

    @Override
    public void run() throws Exception {
        final Content content = Content.get();
        mMedicationScannerActivate = MedicationUtils.isMedicationScannerActivated(content, mPersonLocalId);
    }

    @Override
    public Person postQueryProcessor(LoaderResult<List<Person>> result) {
        final Person postedQuery = super.postQueryProcessor(result);
        try {
            // A failure is reported rather than thrown, so the Person still reaches the caller.
            // The flag then keeps its previous value, because the assignment in run is never
            // reached.
            run();
        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to check med scanner active", exception);
        }
        return postedQuery;
    }
}
