package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;

import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;

import java.io.File;

/**
 * This class is responsible of providing information about the current scan session. It also manages the list of
 * sessions.
 * 
 */
public class ScanSessionManager
{

    /**
     * Lock for the singleton and for the session state below. Calls such as startSession and
     * closeSession take this lock and then ScanSession.sLock, always in that order.
     */
    public static final Object sLock = new Object();
    public static ScanSessionManager sInstance;

    @SuppressWarnings ("unused")
    public static final String TAG = "com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager";

    public BaseScanCameraHost mCameraHost;
    public final Context mContext;

    public boolean mSessionInProgress;

    public ScanSession mSession;

    /**
     * Creates an instance of the scan session manager.
     * 
     * @param context
     *            The context.
     */
    public ScanSessionManager(final Context context){
        mContext = context;
    }

    /**
     * Gets the singleton of the scan session manager.
     * 
     * @param context
     *            The context.
     * @return The scan session manager.
     */
    public static ScanSessionManager get(final Context context){
        // Stores the application context, so the instance does not keep the calling activity
        // alive.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ScanSessionManager(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    /**
     * Closes current session.
     */
    public void closeSession(){
        // mSession must already be started, otherwise this throws NullPointerException, which the
        // catch below logs. If close fails, the session stays marked as in progress.
        synchronized (sLock) {
            try {
                mSession.close();
                mSessionInProgress = false;
            }
            catch (Exception e) {
                ScanLog.e("Failed to close the session.", e);
            }
        }
    }

    /**
     * Deletes the session's folder and everything in it. A folder that does not exist is ignored.
     */
    public void deleteSession(final String scanSessionId){
        synchronized (sLock) {
            ScanCache scanCache = ScanCache.get(mContext);
            File scanSessionDirectory = new File(scanCache.getScanSessionFolderPath(scanSessionId));
            if (scanSessionDirectory.exists()) {
                FileUtilsExt.deleteFiles(scanSessionDirectory, true);
            }
        }
    }

    /**
     * Gets the current camera host.
     * 
     * @return The current camera host.
     */
    public BaseScanCameraHost getCameraHost(){
        synchronized (sLock) {
            return mCameraHost;
        }
    }

    /**
     * Gets the context.
     * 
     * @return The context.
     */
    public Context getContext(){
        return mContext;
    }

    /**
     * Gets the current session.
     * 
     * @return The current session.
     */
    public ScanSession getSession(){
        // Read without the lock, so this may return a stale session while another thread is
        // starting one.
        return mSession;
    }

    /**
     * Checks if a session is currently in progress.
     * 
     * @return <code>true</code> if a session is in progress, <code>false</code> if no session is in progress.
     */
    public boolean isSessionInProgress(){
        synchronized (sLock) {
            return mSessionInProgress;
        }
    }

    /**
     * Loads a saved scan session.
     * 
     * @param session_id
     *            The session id to load
     * 
     * @throws Exception
     *             When an error occurs.
     */
    public ScanSession loadSession(final String session_id) throws Exception{
        // Loads a session without making it the current one. mSession and mSessionInProgress stay
        // unchanged.
        synchronized (sLock) {
            return ScanSession.load(this, session_id);
        }
    }

    /**
     * Sets the camera host.
     * 
     * @param cameraHost
     *            The camera host.
     */
    public void setCameraHost(final BaseScanCameraHost cameraHost){
        synchronized (sLock) {
            mCameraHost = cameraHost;
        }
    }

    /**
     * Starts a new scan session.
     * 
     * @param type
     *            The type of session.
     * @return The session's id.
     */
    public String startSession(ScanSession.Type type){
        // Replaces any current session without closing it, then marks the new one as in progress.
        synchronized (sLock) {
            mSession = ScanSession.create(this, type);
            mSessionInProgress = true;
            return mSession.getId();
        }
    }
}
