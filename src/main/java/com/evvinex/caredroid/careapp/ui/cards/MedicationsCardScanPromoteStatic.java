/*
 * A variant of the add-medication prompt that only routes the button tap and never calls
 * attachSelf or detachSelf itself. getSegmentPeoplePostProcessor lazily creates a
 * CheckMedicationScannerActive for this card's Uri and returns it, and onSegmentPeopleLoaded
 * records the person. The tap then picks the scan action or the add form from the module settings
 * and that checker.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;

import app.util.SharedHelpers;

public class MedicationsCardScanPromoteStatic extends EmptyStateCardFragment {

    public static final String TAG = MedicationsCardScanPromoteStatic.class.getCanonicalName();

    /**
     * Medications module settings read in onCreate; null sends the tap to the form path.
     */
    public MedicationLocalSettings mSettings;
    public CheckMedicationScannerActive mCheckMedicationScannerActive;
    public Person mSelectedPerson;

    public static MedicationsCardScanPromoteStatic newInstance(final Uri aUri) {
        return setupInstance(new MedicationsCardScanPromoteStatic(), aUri);
    }


    //-------------------------------------------------------------------------------
    //region Layout
    //-------------------------------------------------------------------------------
    @OnClick
    public void addMedicationButtonClicked() {
        boolean dashboard = getParentFragment() instanceof DashboardFragment;
        // The analytics input action is fixed here, unlike the host-dependent value in
        // MedicationsCardScanPromote.
        String inputAction = "Med List Share";
        // Nothing happens until onSegmentPeopleLoaded has set a person.
        if (mSelectedPerson != null) {
            // The form path is taken when settings are missing, the camera is unavailable, or the
            // checker reports the scanner inactive. The checker is the instance that
            // getSegmentPeoplePostProcessor creates.
            if (mSettings == null || mSettings.isCameraNotAvailable() || !mCheckMedicationScannerActive.isMedicationsScannerActive()) {
                Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", inputAction, "Form");

                mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            } else {
                Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", inputAction, "Camera");

                mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            }
        }
    }
    //endregion


    //-------------------------------------------------------------------------------
    // region BaseEmptyStateCardFragment
    //-------------------------------------------------------------------------------
    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPeoplePostProcessor() {
        // Created once and then reused, so the checker consulted on click is the same object
        // returned here as the post processor.
        if (mCheckMedicationScannerActive == null) {
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(getUri());

        }
        return mCheckMedicationScannerActive;
    }
    //endregion


    // -------------------------------------------------------------------------------
    //region BaseCardFragment
    // -------------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mSettings = (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications");
    }

    //-------------------------------------------------------------------------------
    @Override
    public int getCardLayout() {
        return R.layout.medication_card_scan_promote_static;
    }
    //endregion

    // -------------------------------------------------------------------------------
    //region Overrides
    // -------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    @Override
    public void onSegmentPeopleLoaded(final Person aSelectedPerson) {
        // Only stores the person, which gates addMedicationButtonClicked.
        mSelectedPerson = aSelectedPerson;
    }
    //endregion

    //-------------------------------------------------------------------------------
    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
}
