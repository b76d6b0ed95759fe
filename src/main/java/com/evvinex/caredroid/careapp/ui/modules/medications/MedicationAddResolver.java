/*
 * Turns the medications add URI into a concrete action URI for one person. The result is either a
 * scan-medication action or a plain add action, chosen from the module settings and a scanner
 * check run for that person. Nothing is done before or after resolution.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;

public class MedicationAddResolver extends ModuleResolver {

    /**
     * Matches people/<any>/medications/all/add. The second segment is a wildcard, so one pattern
     * covers every person.
     */
    public static final Uri MEDICATION_ADD_URI =
            ModuleCiUri.newBuilder().segment("people").segment("*").segment(Config.CIURI_MEDICATIONS).segment("all")
                    .segment("add").build();

    public MedicationAddResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity baseActivity, Uri ciuri) {
        // Returns false for every URI without touching the activity.
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciuri) throws Exception {
        // Get uri parts
        ciuri = getCiUri(ciuri);

        // Get person
        BaseCachedModel person = getPerson(ciuri);

        // A URI whose person cannot be found stops resolution with a CiuriResolverException
        // instead of producing an action URI without a person id.
        if (person == null) {
            // Person should exist !
            throw new CiuriResolverException("Person missing for ciuri: " + ciuri);
        }

        // Get settings
        MedicationLocalSettings settings = (MedicationLocalSettings) mConfig.getModuleSettings();
        long personId = person.getLocalId();

        // Check whether the medications scanner is active
        final CheckMedicationScannerActive checkMedicationScannerActive = new CheckMedicationScannerActive(personId);
        // The check is run for this person before its flag is read below.
        checkMedicationScannerActive.run();

        // Scanning is chosen only when settings exist, the camera is not marked unavailable and
        // the check reports the scanner active. For example, null settings or
        // isCameraNotAvailable() returning true yields the plain add action, whatever the scanner
        // check says.
        boolean addMedicationsScanner = settings != null && !settings.isCameraNotAvailable() && checkMedicationScannerActive.isMedicationsScannerActive();

        return addMedicationsScanner ?
                ModuleUri.performActionScanMedication().forPerson(personId).on(Config.CIURI_MEDICATIONS).build() :
                ModuleUri.performActionAdd().forPerson(personId).on(Config.CIURI_MEDICATIONS).build();
    }

    @Override
    public void postResolveCiUri(BaseActivity baseActivity, Uri ciuri, Uri newCiuri, Result result) {
        // Nothing to do
    }
}
