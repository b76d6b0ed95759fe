/*
 * Queues captured scan sessions in a local table and uploads them one at a time from a started
 * Android service. Callers send an enqueue or process intent. Enqueue writes a pending row and
 * then triggers processing, which picks the first row in pending, failed or cancelled state, loads
 * its session files and hands them to the upload task. The upload sends each image as a temporary
 * upload and records state changes in the row. For medication sessions it then posts the collected
 * UUIDs and deletes the local session; for insurance sessions it marks the matching plan dirty and
 * requests a partial sync. A finished upload chains to the next queued row, while an empty queue,
 * a failed upload, or a cancel or logout during a transfer stops the service; the static running
 * flag and the current transfer, builder and task fields carry state between these steps.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that uploads scans sessions to the server.
 */
public class ScanSessionTransferService extends Service implements SessionController.Callback {

    /**********************************************************************************************/
    /** CONSTANTS AND STATE                                                                      **/
    /**********************************************************************************************/

    protected static final String TAG = ScanSessionTransferService.class.getCanonicalName();
    /**
     * Both ids come from Authorities.createNotificationId with TAG and a distinct key; this one is
     * the request code of the PendingIntent that opens the app from the transfer notification.
     */
    protected static final int REQUEST_OPEN_NOTIFICATION = Authorities.createNotificationId(TAG, "transfer_open_notification");
    /**
     * Id of the foreground notification that the start and progress updates all reuse, so each
     * call replaces the shown notification instead of adding another.
     */
    protected static final int ONGOING_NOTIFICATION_ID = Authorities.createNotificationId(TAG, "transfer_ongoing_notification");

    /**
     * Static, so it outlives any one service instance; set true when a session is picked for
     * upload and false when the queue is empty, an upload fails or a cancel runs, and a cancel
     * only stops the service while it is true.
     */
    private static boolean sIsRunning = false;
    /**
     * Launcher icon decoded on first need and reused as the large notification icon for every
     * later transfer.
     */
    private static Bitmap sIconBitmap = null;
    /**
     * Session currently being handled, or null; onStartCommand compares against it to drop a
     * duplicate enqueue, and the start, progress, cancel and finish callbacks do nothing while it
     * is null.
     */
    private TransferInfo mCurrentSessionTransfer = null;
    /**
     * Builder created per transfer when a session is picked; start and progress updates mutate it
     * and rebuild the foreground notification from it.
     */
    private NotificationCompat.Builder mCurrentNotificationBuilder = null;
    /**
     * Running upload, or null; executeNextTransfer starts a new pass only when this is null or
     * finished, so it has to be cleared when an upload ends.
     */
    private EnhancedAsyncTask<TransferInfo, Integer, Boolean> mUploadTransfertTask;
    /**
     * Running queue scan, also checked by executeNextTransfer so that a second scan is not started
     * while one is unfinished.
     */
    private AsyncTask<Void, Void, TransferInfo> mProcessReadyTransfertTask;

    /**********************************************************************************************/
    /** PUBLIC                                                                                   **/
    /**********************************************************************************************/

    public static void enqueueScanSessionTransfer(final Context context,
                                                  final String scanSessionId,
                                                  final long personLocalId) {
        // Records the session in the queue for the given person; the service does the database
        // work in an async task and then starts a queue pass.
        ScanLog.v("enqueueScanSessionTransfer()");

        Intent intent = new Intent(context, ScanSessionTransferService.class);
        // The action selects the enqueue branch of onStartCommand and the two extras are read back
        // there; a missing person id arrives as 0.
        intent.setAction(ActionConst.ACTION_ENQUEUE_SESSION);
        intent.putExtra(IntentConst.EXTRA_SCAN_SESSION_ID, scanSessionId);
        intent.putExtra(IntentConst.EXTRA_SCAN_SESSION_PERSON_LOCAL_ID, personLocalId);
        ContextUtils.startService(context, intent);
    }

    /**
     * Starts a queue pass without adding anything, so rows left pending, failed or cancelled by an
     * earlier run get another attempt.
     */
    public static void processScanSessionsTransfer(final Context context) {
        ScanLog.v("processScanSessionsTransfer()");

        Intent intent = new Intent(context, ScanSessionTransferService.class);
        intent.setAction(ActionConst.ACTION_PROCESS_SESSIONS);
        ContextUtils.startService(context, intent);
    }

    /**********************************************************************************************/
    /** INTERFACE                                                                                **/
    /**********************************************************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    /**********************************************************************************************/
    /** OVERRIDES                                                                                **/
    /**********************************************************************************************/

    @Override
    public void onCreate() {
        ScanLog.v("onCreate()");
        super.onCreate();
        // Registering here lets the start of a logout cancel the running upload; onDestroy removes
        // the registration so the controller no longer calls a destroyed service.
        SessionController.getInstance().mSessionCallbacks.add(this);
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        SessionController.getInstance().mSessionCallbacks.remove(this);
    }

    /**
     * Dispatches one of three actions and returns at once; the real work runs in async tasks that
     * outlive this call.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ScanLog.v("onStartCommand()");
        // Called before the action is handled and balanced by the stopForeground(true) at the end
        // of this method; a picked transfer later re-enters foreground with its own notification.
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        String action = "";
        String sessionId = "";
        long personLocalId = 0;
        // When the system delivers no intent the defaults remain, none of the actions match them,
        // and nothing runs.
        if (intent != null) {
            action = intent.getAction();
            sessionId = intent.getStringExtra(IntentConst.EXTRA_SCAN_SESSION_ID);
            personLocalId = intent.getLongExtra(IntentConst.EXTRA_SCAN_SESSION_PERSON_LOCAL_ID, 0);
        }

        if (ActionConst.ACTION_ENQUEUE_SESSION.equals(action)) {
            try {
                Context context = getApplicationContext();
                // Loading the session here makes an unknown or unreadable session fail into the
                // catch below before anything is written to the queue table.
                ScanSession scanSession = ScanSessionManager.get(context).loadSession(sessionId);

                boolean execute = true;
                // Skips only when this exact session is the current transfer; a repeat request for
                // a session that is merely queued still runs the enqueue task, which reuses the
                // existing row rather than adding one.
                if (mCurrentSessionTransfer != null && TextUtils.equals(mCurrentSessionTransfer.mScanSession.getId(), scanSession.getId())) {
                    execute = false;
                }

                if (execute) {
                    // Enqueue tasks and queue scans are both submitted to
                    // AsyncTaskCompat.SERIAL_EXECUTOR, so the row is written before a scan started
                    // from this task's completion reads the table.
                    new EnqueueTransferTask(personLocalId).executeOnExecutor(AsyncTaskCompat.SERIAL_EXECUTOR, scanSession);
                }
            }
            catch (Exception exception) {
                CareDroidBugReport.report("Failed to start session transfert : " + sessionId, exception);
            }
        }
        else if (ActionConst.ACTION_PROCESS_SESSIONS.equals(action)) {
            // Does nothing while an upload or queue scan is running; a finished upload chains to
            // the next row anyway.
            executeNextTransfer();
        }
        else if (ActionConst.ACTION_CANCEL_SESSION.equals(action)) {
            try {
                cancelScanSessionTransfert();
            }
            catch (Exception exception) {
                CareDroidBugReport.report("Failed to cancel session transfert : " + sessionId, exception);
            }
        }

        // The async tasks started above have not finished yet, so this only drops the foreground
        // state taken at the start; the upload calls startForeground again when it begins.
        stopForeground(true);
        // Not sticky: if the process is killed the system does not restart the service by itself,
        // and rows left in the table wait for a later process request.
        return Service.START_NOT_STICKY;
    }

    /**********************************************************************************************/
    /** SESSIONS CALLBACKS                                                                       **/
    /**********************************************************************************************/

    @Override
    public void onSessionLoginStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFinished() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFailed(@NonNull CareDroidException cause) {
        // Nothing to do
    }

    @Override
    public void onSessionInvalidated(@NonNull CareDroidException cause) {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutStarted() {
        // Interrupts the running upload through its tracker and stops the service while a transfer
        // is marked running; if the task reports cancellation, its onCancelled sets the row to
        // state 5, which keeps it eligible for a later pass.
        cancelScanSessionTransfert();
    }

    @Override
    public void onSessionLogoutFinished() {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutFailed(@NonNull CareDroidException cause) {
        // Nothing to do
    }

    @Override
    public void onDatabaseUpgradeFailed(@NonNull CareDroidException cause) {
        // Nothing to do
    }

    /**********************************************************************************************/
    /** LOGIC                                                                                    **/
    /**********************************************************************************************/

    private void executeNextTransfer() {
        ScanLog.v("executeNextTransfer()");
        // A queue scan starts only when no upload is active and no earlier scan is unfinished;
        // while an upload runs a process request is ignored, and onScanSessionTransferFinished
        // restarts the chain afterwards.
        if (mUploadTransfertTask == null ||
                mUploadTransfertTask.getStatus() == AsyncTaskCompat.Status.FINISHED) {
            if (mProcessReadyTransfertTask == null ||
                    mProcessReadyTransfertTask.getStatus() == AsyncTask.Status.FINISHED) {
                // The handle is kept so the inner condition above can see this scan still running.
                mProcessReadyTransfertTask = new ProcessReadyTransferTask()
                        .executeOnExecutor(AsyncTaskCompat.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Stops the current transfer and, if one was running, the service itself; it is reached from
     * the cancel action and from the start of a logout.
     */
    private void cancelScanSessionTransfert() {
        ScanLog.v("cancelScanSessionTransfert()");

        if (mCurrentSessionTransfer != null) {
            // Interrupts the upload through the tracker it shares with UploadTransferTask; while
            // the field stays null afterwards, the start, progress, cancelled and finished
            // callbacks from that task skip their notification and event work.
            mCurrentSessionTransfer.mTaskTracker.cancellAllInterrupt();
            mCurrentSessionTransfer = null;
        }

        // The service is stopped only while a transfer is marked running.
        if (sIsRunning) {
            sIsRunning = false;
            stopSelf();
        }
    }

    /**********************************************************************************************/
    /** NOTIFICATIONS                                                                            **/
    /**********************************************************************************************/

    private void onScanSessionTransferStarted(ScanSession scanSession) {
        // Called from the upload task's doInBackground once the session lock is held and the queue
        // row exists; it moves the service to foreground with the first transfer notification.
        ScanLog.v("scanSessionTransferStarted()");

        if (mCurrentSessionTransfer != null) {
            NotificationCompat.Builder builder = mCurrentNotificationBuilder;
            // The ticker text doubles as the content text.
            builder.setContentTitle(getNotificationTitle(scanSession));
            builder.setTicker(getNotificationTicker(scanSession));
            builder.setContentText(getNotificationTicker(scanSession));
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            // Determinate bar of 100 at 0 as a start value; the first progress update replaces the
            // maximum with the scan count, so a session of 3 scans shows 1 of 3 after its first
            // upload.
            builder.setProgress(100, 0, false);
            // Same id as the progress updates, so this notification is replaced rather than
            // stacked.
            startForeground(ONGOING_NOTIFICATION_ID, builder.build());
            EventProvider.BUS.post(ScanSessionTransferEvent.started(scanSession));
        }
    }

    /**
     * Posts only while a transfer is current, so after cancelScanSessionTransfert has cleared the
     * field no cancelled event goes out.
     */
    private void onScanSessionTransferCancelled(ScanSession scanSession) {
        ScanLog.v("scanSessionTransfertCancelled()");

        if (mCurrentSessionTransfer != null) {
            EventProvider.BUS.post(ScanSessionTransferEvent.cancelled(scanSession));
        }
    }

    /**
     * Posted without the current-transfer check the start, progress and finish callbacks use.
     */
    private void onScanSessionTransferFailed(ScanSession scanSession) {
        ScanLog.v("scanSessionTransfertFailed()");
        EventProvider.BUS.post(ScanSessionTransferEvent.failed(scanSession));
    }

    /**
     * Reached from the upload task's success path; it ends the foreground notification, announces
     * the result and asks for the next queued row.
     */
    private void onScanSessionTransferFinished(ScanSession scanSession) {
        ScanLog.v("scanSessionTransferFinished()");

        if (mCurrentSessionTransfer != null) {
            // Leaves foreground and removes the ongoing notification before the next pass may pick
            // another session.
            stopForeground(true);
            EventProvider.BUS.post(ScanSessionTransferEvent.finished(scanSession));
        }

        // Cleared before executeNextTransfer so its gate sees no upload regardless of the status
        // the finishing task reports; this is what chains uploads one after another.
        mUploadTransfertTask = null;
        executeNextTransfer();
    }

    /**
     * Called by both upload loops after each scan they send; step is the number of scans sent in
     * this pass.
     */
    private void onScanSessionTransferProgress(ScanSession session, ScanInfo item, int step) {
        ScanLog.v("scanSessionTransferProgress()");
        if (mCurrentSessionTransfer != null) {
            NotificationCompat.Builder builder = mCurrentNotificationBuilder;
            builder.setContentTitle(getNotificationTitle(session));
            builder.setContentText(getNotificationTicker(session));
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            // The maximum is every scan in the session while step counts only scans sent now, so a
            // resumed medication session with 2 of 5 already sent ends at 3 of 5.
            builder.setProgress(session.getScanInfoList().size(), step, false);
            startForeground(ONGOING_NOTIFICATION_ID, builder.build());
            EventProvider.BUS.post(ScanSessionTransferEvent.progress(session, item, step));
        }
    }

    /**
     * Per-scan failure event, posted before the row is set to state 4 and the error is rethrown to
     * end the upload.
     */
    private void onScanInfoTransferFailed(ScanSession session, ScanInfo item) {
        ScanLog.v("scanSessionTransfertFailed()");
        EventProvider.BUS.post(ScanSessionTransferEvent.failed(session, item));
    }

    /**********************************************************************************************/
    /** INTERNAL                                                                                 **/
    /**********************************************************************************************/

    /**
     * Enqueue task that enqueue a scan session to the transfer queue if there is no other which exists with the same id.
     */
    protected class EnqueueTransferTask extends AsyncTask<ScanSession, Void, TransferInfo> {

        /**
         * Person row id stored when a new queue row is created; an existing row keeps the id it
         * already has.
         */
        private final long mPersonLocalId;

        public EnqueueTransferTask(final long personLocalId) {
            mPersonLocalId = personLocalId;
        }

        /**
         * Finds or creates the queue row for the session, marks it pending and returns a transfer
         * marker, or null after a reported failure.
         */
        @Override
        protected TransferInfo doInBackground(final ScanSession... params) {
            TransferInfo transferInfo = null;

            try {
                // Each background task migrates the scan cache first, so scan files are where the
                // loaders expect them before any is read.
                migrateScanCacheDirectory();

                ScanSession scanSession = params[0];
                final String clientSessionId = scanSession.getId();

                final ScansSessionDao scansSessionBaseDao =
                        Content.get().getBaseDao(ScansSession.class);
                scansSessionBaseDao.setContributeToLoaderChanges(true);
                QueryBuilder<ScansSession, Long> queryBuilder = scansSessionBaseDao.queryBuilder();
                queryBuilder.where()
                        .eq("scan_session_id", clientSessionId);
                // Looks the row up by client session id; an existing row is reused, so enqueueing
                // the same session twice keeps a single row.
                ScansSession localScansSession = scansSessionBaseDao.queryForFirst(queryBuilder.prepare());
                if (localScansSession == null) {
                    // 0: medication scan, 1: insurance card scan
                    int scanSessionType = 0;
                    // Any type other than insurance card, null included, is stored as a medication
                    // scan.
                    if (scanSession.getType() == ScanSession.Type.INSURANCE_CARD_SCAN) {
                        scanSessionType = 1;
                    }
                    localScansSession = ScansSession.create(clientSessionId, scanSessionType, mPersonLocalId);
                }

                // After this write the row is reset to pending, even if an earlier pass had left
                // it failed or cancelled.
                scansSessionBaseDao.createOrUpdate(localScansSession);

                // State 0: pending
                updateScansSessionState(clientSessionId, 0);

                // The returned object only signals success to onPostExecute; the transfer actually
                // uploaded is rebuilt from the table by the queue scan.
                transferInfo = new TransferInfo(scanSession, mPersonLocalId);
            } catch (Exception exception) {
                CareDroidBugReport.report("Failed to execute enqueue transfert task", exception);
            }

            return transferInfo;
        }

        @Override
        protected void onPostExecute(final TransferInfo transferInfo) {
            // A null result means the row write failed and was reported, and no queue pass is
            // started.
            if (transferInfo != null) {
                executeNextTransfer();
            }
        }
    }

    /**
     * Task that check the queue and return a session to process if one haven't been
     * processed or is not completed.
     * If one is found, it start processing it in the UploadTransferTask.
     */
    private class ProcessReadyTransferTask extends AsyncTask<Void, Void, TransferInfo> {

        /**********************************************************************************************/
        /** ASYNC TASK                                                                               **/
        /**********************************************************************************************/

        @Override
        protected TransferInfo doInBackground(Void... params) {
            TransferInfo transferInfo = null;
            ScansSession sessionScan = getScansSession();

            // Loops until a session loads or the query returns null. Only state 7 removes a row
            // from the query; any other exception ends this pass without a session.
            boolean retry = true;
            while (retry) {
                retry = false;

                if (sessionScan != null) {
                    try {
                        migrateScanCacheDirectory();

                        Context context = getApplicationContext();
                        ScanSessionManager instance = ScanSessionManager.get(context);
                        // Rebuilds the session from its stored files; missing files throw
                        // ScanSessionFileNotFoundException, handled below by retiring the row.
                        ScanSession scanSession = instance.loadSession(sessionScan.mScanSessionId);
                        transferInfo = new TransferInfo(scanSession, sessionScan.mPersonLocalId);
                    } catch (ScanSessionFileNotFoundException exception) {
                        String clientSessionId = exception.getScanSessionId();
                        CareDroidBugReport.report("Critical Failure during process ready transfert task", exception);
                        // State 7: session file not found
                        updateScansSessionState(clientSessionId, 7);

                        // Fetches the next candidate after retiring the broken row: with rows A,
                        // whose files are gone, and B queued, A moves to state 7 and B is loaded
                        // on the next loop.
                        sessionScan = getScansSession();
                        retry = true;
                    } catch (Exception exception) {
                        // Any other error leaves transferInfo null and ends the loop, so
                        // onPostExecute stops the service while the row keeps its state for a
                        // later pass.
                        CareDroidBugReport.report("Failed to execute process ready transfert task", exception);
                    }
                }
            }

            return transferInfo;
        }

        /**
         * Runs with the scan result: a session starts its upload with a fresh notification, no
         * session stops the service.
         */
        @Override
        protected void onPostExecute(TransferInfo transferInfo) {
            if (transferInfo != null) {
                // The flag and current transfer are set before the upload starts, so the
                // notification callbacks from the upload find the transfer current.
                sIsRunning = true;
                mCurrentSessionTransfer = transferInfo;

                Context context = ScanSessionTransferService.this;
                // A new builder per transfer, kept in mCurrentNotificationBuilder for the start
                // and progress updates.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                        "channel_medication_scan_status");

                Intent intent = IntentUtils.createOpenAppIntent(context, MainShellActivity.class);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
                // code, so the notification opens the app with this fresh intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_OPEN_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                if (sIconBitmap == null) {
                    sIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }

                builder.setSmallIcon(R.drawable.ic_notification_icon);
                builder.setLargeIcon(sIconBitmap);
                builder.setAutoCancel(false);
                builder.setContentIntent(pendingIntent);
                mCurrentNotificationBuilder = builder;

                // When offline, uploadSession only posts a no-network event: the service stays
                // marked running with this transfer current and the row keeps its state, so a
                // later process request picks it again.
                uploadSession(mCurrentSessionTransfer);

                EventProvider.BUS.post(ScanSessionTransferEvent.ready(transferInfo.mScanSession));
            } else {
                // No candidate row or a load failure: the running flag is cleared and the service
                // stops.
                sIsRunning = false;
                stopSelf();
            }
        }

        /**********************************************************************************************/
        /** INTERNAL                                                                                 **/
        /**********************************************************************************************/

        private ScansSession getScansSession() {
            // Returns the first row in state 0, 5 or 4 in whatever order the database yields,
            // since the query sets none; a database error is reported and yields null, which ends
            // the pass.
            ScansSession sessionScan = null;

            try {
                final ScansSessionDao scansSessionBaseDao = Content.get().getBaseDao(ScansSession.class);
                final QueryBuilder<ScansSession, Long> queryBuilder = scansSessionBaseDao.queryBuilder();
                // States 0: pending, 5: cancelled, 4: upload failed
                queryBuilder.where()
                        .eq("state", 0).or()
                        .eq("state", 5).or()
                        .eq("state", 4);
                final PreparedQuery<ScansSession> preparedQuery = queryBuilder.prepare();
                sessionScan = scansSessionBaseDao.queryForFirst(preparedQuery);
            } catch (final Exception exception) {
                CareDroidBugReport.report("Failed to get scans session during process ready transfert task", exception);
            }

            return sessionScan;
        }
    }

    /**
     * Task that does upload a scan session to the server.
     */
    private class UploadTransferTask extends EnhancedAsyncTask<TransferInfo, Integer, Boolean> {

        /**
         * Set from the parameters at the start of doInBackground and read by onCancelled and
         * onSuccess.
         */
        private TransferInfo mTransferInfo;

        /**
         * The tracker comes from the TransferInfo, the same object cancelScanSessionTransfert
         * interrupts.
         */
        public UploadTransferTask(final Tracker taskInterruptTracker) {
            super(taskInterruptTracker);
        }

        /**********************************************************************************************/
        /** EVENT TASK                                                                               **/
        /**********************************************************************************************/

        @Override
        protected Boolean doInBackground(final TransferInfo... params) {
            // The result stays false unless every step below completes without an exception.
            boolean result = false;
            boolean locked = false;
            mTransferInfo = params[0];

            try {
                migrateScanCacheDirectory();

                ScanSession scanSession = mTransferInfo.mScanSession;
                // The session lock is released in the finally block only when it was taken here.
                if (!(locked = SessionController.getInstance().lockSession("ScanSessionTransfer"))) {
                    throw new Exception("Session is invalid to upload the scan session");
                }

                // Server session used by every API call in this upload.
                Session session = SessionController.getInstance().get();
                final String clientSessionId = scanSession.getId();
                // The row written by the enqueue task must exist; without it the upload aborts
                // before any state or notification change.
                final ScansSession localScansSession = getScansSessionFromSessionId(clientSessionId);
                if (localScansSession == null) {
                    throw new Exception("Local scans session is invalid");
                }

                // The foreground notification and started event come only after the lock and row
                // checks have passed.
                onScanSessionTransferStarted(scanSession);
                // State 1: upload started
                updateScansSessionState(clientSessionId, 1);

                final ArrayList<ScanInfo> scanInfoList = scanSession.getScanInfoList();

                ScanSession.Type scanSessionType = scanSession.getType();
                // A null type is uploaded as a medication scan, matching how the enqueue task
                // stores it.
                if (scanSessionType == null || scanSessionType == ScanSession.Type.MEDICATION_SCAN) {
                    uploadMedicationScans(session, scanSession, localScansSession, scanInfoList);

                    // Cleanup if all ok
                    final ScanSessionManager instance = ScanSessionManager.get(getApplicationContext());
                    // Local session files are deleted only after all scans and the medication API
                    // calls succeeded; an exception above skips this and keeps the files for a
                    // retry.
                    instance.deleteSession(clientSessionId);
                } else if (scanSessionType == ScanSession.Type.INSURANCE_CARD_SCAN) {
                    // Insurance card session files are not deleted by this path.
                    uploadIDCardScans(session, scanSession, scanInfoList);
                } else {
                    throw new IllegalStateException("Failed to resolve scan session type.");
                }

                // State 3: upload finished
                updateScansSessionState(clientSessionId, 3);
                result = true;
            } catch (Exception exception) {
                // Errors become a false result; the per-scan failure paths have already written
                // state 4, while a failed lock or missing row leaves the state as it was.
                CareDroidBugReport.report("Failed to upload the session", exception);
            } finally {
                if (locked) {
                    // Unlocks only when lockSession succeeded in this call, so a failed lock
                    // attempt does not release a lock it never took.
                    SessionController.getInstance().unlockSession();
                }
            }

            return result;
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Posts the cancelled event, if the transfer is still current, and writes state 5,
            // which the queue scan treats as eligible, so an interrupted upload is retried on a
            // later pass.
            onScanSessionTransferCancelled(mTransferInfo.mScanSession);
            // State 5: cancelled
            updateScansSessionState(mTransferInfo.mScanSession.getId(), 5);
        }

        @Override
        protected void onSuccess(final Boolean result) {
            // A false result posts a failed event, leaves foreground and stops the service; the
            // queue resumes on the next process request.
            if (!result) {
                onScanSessionTransferFailed(mTransferInfo.mScanSession);
                stopForeground(true);
                // Clearing both fields reopens the executeNextTransfer gate and stops the
                // duplicate-enqueue check from matching this session.
                mUploadTransfertTask = null;
                mCurrentSessionTransfer = null;
                sIsRunning = false;
                stopSelf();
            } else {
                // Success chains to the next queued row through onScanSessionTransferFinished.
                onScanSessionTransferFinished(mTransferInfo.mScanSession);
            }
        }

        /**********************************************************************************************/
        /** INTERNAL                                                                                 **/
        /**********************************************************************************************/

        private void uploadMedicationScans(final Session session,
                                           final ScanSession scanSessionMedsScan,
                                           final ScansSession scansSession,
                                           final ArrayList<ScanInfo> scanInfoList) throws Exception {
            // Sends each medication scan not yet recorded on the row, then posts the row to the
            // medication scan API and refreshes the person's scans; recorded scan ids make the
            // loop resumable after a failure.
            final String clientSessionId = scanSessionMedsScan.getId();
            int currentStep = 0;
            for (ScanInfo scanInfo : scanInfoList) {
                final String scanFilename = scanInfo.getScanId();
                // These lists persist which scan ids were already sent and the server UUIDs they
                // received, and are read from the row on every iteration.
                final List<String> imageUuids = scansSession.getImageUuids().get();
                final List<String> uploadedScanIds = scansSession.getUploadedScanIds().get();

                try {
                    // Scans recorded as uploaded are skipped, so a retry after state 4 only sends
                    // the rest.
                    if (!uploadedScanIds.contains(scanFilename)) {
                        // A null uuid lets the upload keep whatever UUID it is given, and the
                        // returned UUID is collected for the medication post.
                        String imageUuid = uploadScan(session, scanInfo, null);
                        if (!TextUtils.isEmpty(imageUuid)) {
                            imageUuids.add(imageUuid);
                            uploadedScanIds.add(scanFilename);
                        }

                        // Counts only scans sent in this pass.
                        currentStep++;
                        onScanSessionTransferProgress(scanSessionMedsScan, scanInfo, currentStep);
                        // State 2: upload in progress
                        updateScansSessionState(clientSessionId, 2);
                    }
                } catch (Exception exception) {
                    // Saves the lists gathered so far together with state 4, so the next pass
                    // resumes after the last sent scan, then rethrows to fail the whole upload.
                    onScanInfoTransferFailed(mTransferInfo.mScanSession, scanInfo);
                    // State 4: upload failed
                    updateScansSessionAfterUpload(clientSessionId, 4, uploadedScanIds, imageUuids);
                    throw exception;
                }
            }

            // The post needs the person's server id; a person without one gets no medication post,
            // yet the upload still ends as finished.
            Person person = OrmLiteUtils.queryPersonById(mTransferInfo.mPersonLocalId);
            if (person != null && !TextUtils.isEmpty(person.getId())) {
                MedicationScanApi medicationScanApi = new MedicationScanApi();
                Context applicationContext = getApplicationContext();
                SyncParameters params = SyncParameters.NO_PARAMS;
                // Posts the row with its collected UUIDs, then fetches the person's medication
                // scans with a new API instance and no sync parameters.
                medicationScanApi.post(session, person, scansSession);

                medicationScanApi = new MedicationScanApi();
                medicationScanApi.get(applicationContext, session, params, person);
            }
        }

        /**
         * Sends every scan of an insurance card session on each attempt, with no resume record,
         * then flags the linked plan dirty and requests a partial sync for the person.
         */
        private void uploadIDCardScans(final Session session,
                                       final ScanSession scanSessionIdCard,
                                       final ArrayList<ScanInfo> scanInfoList) throws Exception {
            final String clientSessionId = scanSessionIdCard.getId();
            int currentStep = 0;
            for (ScanInfo scanInfo : scanInfoList) {
                final String scanFilename = scanInfo.getScanId();

                try {
                    // The scan id is passed as the UUID, so each upload is keyed by its scan id
                    // and the returned UUID is not kept.
                    uploadScan(session, scanInfo, scanFilename);

                    currentStep++;
                    onScanSessionTransferProgress(scanSessionIdCard, scanInfo, currentStep);
                    // State 2: upload in progress
                    updateScansSessionState(clientSessionId, 2);
                } catch (Exception exception) {
                    // Unlike the medication path, state 4 is saved with null lists.
                    onScanInfoTransferFailed(mTransferInfo.mScanSession, scanInfo);
                    // State 4: upload failed
                    updateScansSessionAfterUpload(clientSessionId, 4, null, null);
                    throw exception;
                }
            }

            // Mark the associated plan dirty
            InsurancePlanDao insurancePlanBaseDao = Content.get().getSyncableDao(InsurancePlan.class, true);
            // Finds the plan that references this client session id and flags it dirty so the sync
            // below sends it; when no plan matches, this step is skipped.
            InsurancePlan insurancePlan = insurancePlanBaseDao.queryBuilder().where()
                    .eq("client_session_id", scanSessionIdCard.getId())
                    .queryForFirst();
            if (insurancePlan != null) {
                insurancePlan.setIsDirty(true);
                insurancePlanBaseDao.update(insurancePlan);
            }

            // Requests a partial sync for the person, passing 60 as given.
            SyncService.syncPartialForPerson(getApplicationContext(), mTransferInfo.mPersonLocalId, 60);
        }

        /**
         * Sends one scan image as a temporary upload and returns its non-empty UUID, or throws.
         */
        private String uploadScan(final Session session,
                                  final ScanInfo scanInfo,
                                  final String uuid) throws Exception {
            // Every scan, whatever the session type, is sent as a LABEL_PHOTO upload of type
            // image/jpeg.
            TempUploadFile tempUploadFile = TempUploadFile.create(TempUploadFile.Kind.LABEL_PHOTO, "image/jpeg");
            // Only a non-empty uuid is set; otherwise the value from TempUploadFile.create is
            // kept.
            if (!TextUtils.isEmpty(uuid)) {
                tempUploadFile.setUuid(uuid);
            }
            ScanCache cache = ScanCache.get(getApplicationContext());
            tempUploadFile = TempUploadApi.post(getApplicationContext(), session, tempUploadFile, cache.getImageFile(scanInfo));
            String resultUuid = "";
            // A null response or missing UUID becomes an exception, which the calling loop turns
            // into state 4.
            if (tempUploadFile == null || TextUtils.isEmpty(tempUploadFile.getUuid())) {
                throw new CareDroidException("Failed to upload scan. File does not contain UUID");
            }
            resultUuid = tempUploadFile.getUuid();
            return resultUuid;
        }
    }

    /**
     * One transfer: the loaded session, the person row id and a tracker that ties the upload task
     * to cancellation.
     */
    protected static class TransferInfo {
        private ScanSession mScanSession;
        private long mPersonLocalId;
        private EnhancedAsyncTask.Tracker mTaskTracker;

        public TransferInfo(final ScanSession scanSession, final long personLocalId) {
            mPersonLocalId = personLocalId;
            mScanSession = scanSession;
            // Each transfer gets its own tracker instance, the one cancelScanSessionTransfert
            // later interrupts.
            mTaskTracker = new EnhancedAsyncTask.Tracker();
        }
    }

    /**
     * Only MEDICATION_SCAN gets the medication strings; any other type, null included, gets the
     * insurance strings.
     */
    private String getNotificationTitle(final ScanSession scanSession) {
        if (scanSession.getType() == ScanSession.Type.MEDICATION_SCAN) {
            return getString(R.string.meds_scan_upload_title);
        } else {
            return getString(R.string.insurance_scan_upload_title);
        }
    }

    /**
     * Same rule as the title: only MEDICATION_SCAN gets the medication ticker.
     */
    private String getNotificationTicker(final ScanSession scanSession) {
        if (scanSession.getType() == ScanSession.Type.MEDICATION_SCAN) {
            return getString(R.string.meds_scan_upload_ticker);
        } else {
            return getString(R.string.insurance_scan_upload_ticker);
        }
    }

    /**
     * Returns the first row with the given client session id, or null; database errors propagate
     * to the caller.
     */
    protected static ScansSession getScansSessionFromSessionId(final String clientSessionId) throws Exception {
        final ScansSessionDao scansSessionBaseDao = Content.get().getBaseDao(ScansSession.class);
        final QueryBuilder<ScansSession, Long> queryBuilder = scansSessionBaseDao.queryBuilder();
        queryBuilder.where()
                .eq("scan_session_id", clientSessionId);
        final PreparedQuery<ScansSession> preparedQuery = queryBuilder.prepare();
        return scansSessionBaseDao.queryForFirst(preparedQuery);
    }

    /**
     * Writes the state and both lists, passing null lists to the setters as they come; errors are
     * reported, not thrown, so the failing upload path still rethrows its own exception.
     */
    private static boolean updateScansSessionAfterUpload(final String clientSessionId, final int state,
                                                         final List<String> uploadedScanIds, final List<String> imageUuids) {
        boolean result = true;

        try {
            final ScansSessionDao scansSessionDao = Content.get().getBaseDao(ScansSession.class);
            final ScansSession scansSession = ScanSessionTransferService.getScansSessionFromSessionId(clientSessionId);
            if (scansSession != null) {
                scansSession.mState = state;
                scansSession.setUploadedScanIds(uploadedScanIds);
                scansSession.setImageUuids(imageUuids);
                scansSessionDao.update(scansSession);
            }
        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to update scan state and uploaded scan ids", exception);
        }

        return result;
    }

    /**
     * Changes only the state; a missing row is ignored and errors are reported, not thrown, so
     * upload steps continue even if a state write fails.
     */
    private static boolean updateScansSessionState(final String clientSessionId, final int state) {
        boolean result = true;

        try {
            final ScansSessionDao scansSessionDao = Content.get().getBaseDao(ScansSession.class);
            final ScansSession scansSession = ScanSessionTransferService.getScansSessionFromSessionId(clientSessionId);
            if (scansSession != null) {
                scansSession.mState = state;
                scansSessionDao.update(scansSession);
            }
        } catch (Exception exception) {
            CareDroidBugReport.report("Failed to update scan state", exception);
        }

        return result;
    }

    /**
     * Starts an upload only when online and stores the running task so the executeNextTransfer
     * gate sees it.
     */
    private void uploadSession(TransferInfo mTransferInfo) {
        ScanLog.v("uploadSession()");
        if (NetworkController.getInstance().isOnline()) {
            mUploadTransfertTask = new UploadTransferTask(mTransferInfo.mTaskTracker)
                    .executeSerial(mTransferInfo);
        } else {
            // Offline, no task is created and nothing clears the current transfer or running flag.
            EventProvider.BUS.post(ScanSessionTransferEvent.noNetwork(mTransferInfo.mScanSession));
        }
    }

    /**
     * Migrates the scan cache directory.
     */
    private void migrateScanCacheDirectory() {
        // Called at the start of every background task before any session file is loaded or read.
        ScanCache scanCache = ScanCache.get(getApplicationContext());
        scanCache.migrateScanCacheDirectory();
    }

    /**********************************************************************************************/
    /** CONSTANT                                                                                 **/
    /**********************************************************************************************/

    private class ActionConst {

        /**
         * Action strings that onStartCommand compares against to pick a branch.
         */
        private static final String ACTION_PROCESS_SESSIONS =
                "com.evvinex.caredroid.careapp.medications.intent.scan_transfert.action.scan_session.process";
        private static final String ACTION_CANCEL_SESSION =
                "com.evvinex.caredroid.careapp.medications.intent.scan_transfert.action.scan_session.cancel";
        private static final String ACTION_ENQUEUE_SESSION =
                "com.evvinex.caredroid.careapp.medications.intent.scan_transfert.action.scan_session.enqueue";
    }

    /**
     * Extra keys written by enqueueScanSessionTransfer and read in the enqueue branch of
     * onStartCommand.
     */
    private class IntentConst {

        private static final String EXTRA_SCAN_SESSION_ID =
                "com.evvinex.caredroid.careapp.medications.intent.scan_transfert.extras.scan_session.id";
        private static final String EXTRA_SCAN_SESSION_PERSON_LOCAL_ID =
                "com.evvinex.caredroid.careapp.medications.intent.scan_transfert.extras.scan_session.person_local_id";
    }
}
