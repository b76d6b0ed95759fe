/*
 * Medication screens use these helpers for four jobs: reading the per-person scanner status,
 * reacting to camera failures, and confirming medications added by a scan. The status is read from
 * the first Metadata row of type "medication_scans_status" and looked up by person. The camera
 * handler chooses a toast and decides whether to post the caller's close runnable. Confirmation
 * runs as an edit through Content, keyed by MEDICATION_CONFIRM_UPDATE_ID, and stamps the
 * medication with the current UTC time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.HashMap;
import java.util.List;

public class MedicationUtils {

    public static final String TAG = MedicationUtils.class.getSimpleName();

    public interface CameraFailedCallback {
        void onNotifyUserOfCameraFailure();
    }

    /**
     * Loader id built by Authorities.createLoaderId from this class name and a fixed key;
     * tapConfirmMedication passes it to perform so the confirm edit has a stable identity.
     */
    public static final int MEDICATION_CONFIRM_UPDATE_ID = Authorities.createLoaderId(MedicationUtils.class.getSimpleName(), "medicationConfirmUpdateId");

    /**
     * Returns null when no person exists for the id; otherwise delegates to the Person overload.
     */
    public static ScansSession.Status getScansSessionStatus(Content content, long personId) throws Exception {
        final Person currBeloved = OrmLiteUtils.queryPersonById(personId);
        return (currBeloved != null)
                ? getScansSessionStatus(content, currBeloved)
                : null;
    }

    public static ScansSession.Status getScansSessionStatus(Content content, Person currBeloved) throws Exception {
        final MetadataDao metadataDao = (MetadataDao) content.getBaseDao(Metadata.class);
        final QueryBuilder<Metadata, ?> qb = metadataDao.queryBuilder();
        // Only the first matching row is used; any further rows of this type are ignored.
        qb.where().eq("type", "medication_scans_status");
        final List<Metadata> metas = metadataDao.query(qb.prepare());
        if ((metas != null) && (metas.size() > 0)) {
            // The stored value holds the statuses of all persons as one serialized map, which is
            // read again on every call.
            final HashMap<String, ScansSession.Status> scansSessionStatusMap = ScansSession.BelovedsScanStatus.deserialize(metas.get(0).getValue());
            if (scansSessionStatusMap != null && currBeloved != null)
                return scansSessionStatusMap.get(currBeloved.getId());
        }
        // Null means "no status known": no metadata row, a map that failed to deserialize, or a
        // null person.
        return null;
    }

    /**
     * Fails open: the scanner counts as enabled when no status exists or when reading it throws.
     * Only a stored status with mActive false disables it.
     */
    public static boolean isMedicationScannerActivated(Content content, long curBelovedId) {
        boolean isScannerEnabled = true;
        try {
            final ScansSession.Status status = getScansSessionStatus(content, curBelovedId);
            if (status != null)
                isScannerEnabled = status.mActive;
        }
        catch (Exception e) {
            // The error is reported and swallowed, so callers never see the exception and get the
            // default true.
            CareDroidBugReport.report("Failed to retrieve med scanner status", e);
        }

        return isScannerEnabled;
    }


    /**
     * Returns early on a null event. Example: with CAMERA_PERMISSION_DENIED, the close runnable is
     * posted with a 0 ms delay. With CAMERA_BUSY it is posted after 1200 ms.
     */
    public static void manageCameraServiceEvent(Activity activity, CameraServiceEvent event,
                                                MedicationLocalSettings localSettings,
                                                Runnable closeWithDelay) {
        if (event == null) {
            return;
        }
        boolean closeActivity = true;
        long delay = 1200L;
        switch (event.mFailureType) {
            case CAMERA_BUSY:
                CareDroidToast.showText(activity, R.string.scan_camera_failed_busy, CareDroidToast.Style.ALERT);
                closeActivity = true;
                break;
            case CAMERA_PERMISSION_DENIED:
                closeActivity = true;
                delay = 0;
                CareDroidToast.showText(activity, R.string.permission_denied, CareDroidToast.Style.ALERT);
                break;
            // No toast here: the activity either takes over through CameraFailedCallback and stays
            // open, or it is closed without a message.
            case START_PREVIEW_FAILED:
                // Generic failure might or might not be able to recover.
                closeActivity = !(activity instanceof CameraFailedCallback);

                if (!closeActivity) {
                    // Let the activity handle the camera failure if possible.
                    ((CameraFailedCallback) activity).onNotifyUserOfCameraFailure();
                }
                break;
            case CAMERA_NOT_AVAILABLE:
                CareDroidToast.showText(activity, R.string.scan_camera_failed_not_available, CareDroidToast.Style.ALERT);
                closeActivity = true;
                // Marks the camera as unavailable in local settings so later code can read it. A
                // null settings object skips only this step.
                if (localSettings != null) {
                    localSettings.setCameraNotAvailable();
                }
                break;
            // Any other failure type shows the critical toast but keeps the activity open.
            default:
                CareDroidToast.showText(activity, R.string.scan_camera_failed_critical, CareDroidToast.Style.ALERT);
                closeActivity = false;
                break;
        }
        // Skips posting when the activity is already finishing, so the close runnable is not run
        // on an activity that is going away. new Handler() binds to the calling thread's Looper,
        // so this must run on a Looper thread such as the main thread.
        if (closeActivity && closeWithDelay != null && !activity.isFinishing()) {
            new Handler().postDelayed(closeWithDelay, delay);
        }
    }

    /**
     * The scan information is shown until a first medication has been added.
     */
    public static boolean needShowScanInformation(final MedicationLocalSettings settings, final String personId) {
        return settings.getNumMedsAdded() == 0;
    }

    /**
     * True only for a medication created by a scan that has no approval timestamp yet; an empty
     * string counts as not approved.
     */
    public static boolean needConfirmMedication(final Medication medication) {
        return medication.isMedicationScan()
                && TextUtils.isEmpty(medication.getScanApprovedAt());
    }

    /**
     * Does nothing for a medication that is already confirmed or was not scanned; otherwise queues
     * the write instead of saving inline.
     */
    public static void tapConfirmMedication(final Medication medication) {
        if (MedicationUtils.needConfirmMedication(medication)) {
            final RunnableExt runnable = new ConfirmMedicationRunnable(medication);
            final Content content = Content.get();
            content.edit().perform(MEDICATION_CONFIRM_UPDATE_ID, runnable, null);
        }
    }

    /**
     * Holds the medication instance and changes it in place when run, so the caller's object gets
     * the approval time too.
     */
    public static class ConfirmMedicationRunnable implements RunnableExt {
        public final Medication mMedication;
        public ConfirmMedicationRunnable(final Medication medication) {
            mMedication = medication;
        }

        @Override
        public void run() throws Exception {
            final Content content = Content.get();
            final MedicationDao dao = (MedicationDao) content.getSyncableDao(Medication.class, true);

            // The time is set before saving, so createOrUpdate stores the approval together with
            // the rest of the row.
            mMedication.setScanApprovedAt(DateUtils.getTimeNowUTCStr());
            dao.createOrUpdate(mMedication);

            // Runs only after the save returns, so a throwing save records no analytics event.
            Analytics.getInstance().trackFeature("Medication scans", "Scan Confirmed");
        }
    }
}
