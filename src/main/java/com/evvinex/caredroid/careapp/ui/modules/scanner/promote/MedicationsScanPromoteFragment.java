/*
 * Shows a screen that offers medication scanning for one person and routes the user onward. The
 * person arrives through the post processor callback. A tap checks the camera permission and
 * either requests it or calls startScanner. startScanner picks the camera scanner or the manual
 * add form. Every way out goes through exitAsked, which hands the parent callback a cancelled
 * close action whose result URI points at the home tips view.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import app.util.SharedHelpers;

public class MedicationsScanPromoteFragment extends BaseFragment {

    public static final String TAG = MedicationsScanPromoteFragment.class.getCanonicalName();

    /**
     * May be null if the "medications" settings lookup returns null; startScanner then uses the
     * form path.
     */
    public MedicationLocalSettings mSettings;
    /**
     * Null until onSegmentPeopleLoaded runs; startScanner does nothing while it is null, so taps
     * made before loading are dropped.
     */
    public Person mSelectedPerson = null;
    /**
     * Created lazily in getSegmentPeoplePostProcessor and asked by startScanner whether scanning
     * is active.
     */
    public CheckMedicationScannerActive mCheckMedicationScannerActive;
    /**
     * Starts as the fallback instance, so calls never go to a null callback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Closes this module as a cancelled edit and passes moduleResultUri as the place to go next.
     */
    private void exitAsked(Uri moduleResultUri) {
        mCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(moduleResultUri)
                        .forPerson(getUri())
                        .on("medications_scan_promote")
                        .build());
    }

    /**
     * Builds a home "view=tips" URI; a null bubble gives a plain view action, while
     * "showNotification" is passed as the view action's argument.
     */
    private Uri getHomeModuleUri(String bubbleToShow) {
        return (bubbleToShow == null ? ModuleUri.performActionView() : ModuleUri.performActionView(bubbleToShow))
                .withParameter("view", "tips")
                .forPerson(getUri())
                .on("home")
                .build();
    }

    public static MedicationsScanPromoteFragment newInstance(Uri uri) {
        return setupInstance(new MedicationsScanPromoteFragment(), uri);
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medications_scan_promote_fragment;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Goes home without a bubble; returning true marks the back press as handled.
        exitAsked(getHomeModuleUri(null));
        return true;
    }

    @Override
    public PersonPostProcessor getSegmentPeoplePostProcessor() {
        // Reuses one instance, so the object the framework fills is the same one startScanner
        // reads.
        if (mCheckMedicationScannerActive == null) {
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(getUri());
        }
        return mCheckMedicationScannerActive;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        mSelectedPerson = person;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent falls back through setCallback; a parent that is not a ModuleCallback
        // throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());
        mSettings = (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, the one onScanMedicationsClickAsked uses, is handled.
        if (requestCode != 0) {
            return;
        }
        // An empty result array, as when the request is interrupted, is ignored; a denial also
        // does nothing, so the user stays on this screen.
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // NOOP
            }
        }
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @OnClick(R.id.module_medications_scan_promote_action)
    public void onScanMedicationsClickAsked(View view) {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
        // If hasMarshmallow() is false or the camera permission is already granted, the scanner
        // starts at once.
        if (PlatformUtils.hasMarshmallow() && hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {android.Manifest.permission.CAMERA}, 0);
        } else {
            startScanner();
        }
    }

    private void startScanner() {
        if (mSelectedPerson == null) {
            return;
        }
        // The camera path needs all three: settings present, camera not marked unavailable, and
        // the scanner active; any miss sends the user to the manual form.
        if (mSettings != null && !mSettings.isCameraNotAvailable() && mCheckMedicationScannerActive.isMedicationsScannerActive()) {
            Analytics.getInstance().trackItemInitialized("Medication", "Start scanning", "CIURL", "Camera");
            // Typing instead leads home with the "showNotification" bubble; cancelling or exiting
            // the scanner leads home with none.
            exitAsked(
                    ModuleUri.performActionScanMedication()
                            .withParcelableArgument(MedicationScanFragment.KEY_PARAMETERS, MedicationScanFragment.Parameters.Builder.newBuilder()
                                    .withTypeInsteadModuleResultUri(getHomeModuleUri("showNotification"))
                                    .withCancelModuleResultUri(getHomeModuleUri(null))
                                    .withExitModuleResultUri(getHomeModuleUri(null))
                                    .build())
                            .forPerson(getUri())
                            .on("medications")
                            .build());
        } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Start scanning", "CIURL", "Form");
            // After the form is saved, the overridden result URI brings the user home with the
            // "showNotification" bubble.
            exitAsked(
                    ModuleUri.performActionAdd()
                            .withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, MedicationEditFragment.Parameters.Builder.newBuilder()
                                    .withOverridenModuleResultUri(getHomeModuleUri("showNotification"))
                                    .build())
                            .forPerson(getUri())
                            .on("medications")
                            .build());
        }
    }

    @OnClick(R.id.module_medications_scan_promote_action_no_thanks)
    public void onScanMedicationsNoThanksClickAsked() {
        // Same exit as the back button.
        exitAsked(getHomeModuleUri(null));
    }
}
