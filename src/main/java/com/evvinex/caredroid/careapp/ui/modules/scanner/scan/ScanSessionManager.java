/*
 * Keeps one process-wide manager for scan sessions: it creates or loads a ScanSession, tracks
 * whether one is in progress, holds the current camera host and deletes a session's cache folder.
 * Most of its state is read and written under one static lock, so calls from different threads run
 * one at a time. startSession must run before closeSession or getSession have a live session to
 * work on.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.utils.IOUtils;

import java.io.File;

public class ScanSessionManager {

    private static final Object lock = new Object();

    private static final String TAG = ScanSessionManager.class.getCanonicalName();

    private static ScanSessionManager sInstance = null;

    private ScanSession mSession;

    private final Context mContext;

    private BaseScanCameraHost mCameraHost;

    private boolean mSessionInProgress;

    private ScanSessionManager(Context context) {
        super();

        mContext = context;
    }

    /**
     * The first caller's application context is stored, not the passed one, so the singleton does
     * not hold an Activity; later calls ignore their context argument.
     */
    public static ScanSessionManager get(Context context) {
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new ScanSessionManager(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    public BaseScanCameraHost getCameraHost() {
        synchronized (lock) {
            return mCameraHost;
        }
    }

    public void setCameraHost(BaseScanCameraHost cameraHost) {
        synchronized (lock) {
            mCameraHost = cameraHost;
        }
    }

    public String startSession() {
        synchronized (lock) {
            // Each call replaces the mSession reference with a new session and returns the new
            // session's id.
            mSession = ScanSession.create(ScanSessionManager.this);

            mSessionInProgress = true;
            return mSession.getId();
        }
    }

    public void closeSession() {
        synchronized (lock) {
            // If close throws, the error is only logged and mSessionInProgress stays true.
            try {
                mSession.close();

                mSessionInProgress = false;
            } catch (Exception e) {
                ScanLog.e("Failed to close the session.", e);
            }
        }
    }

    public ScanSession loadSession(String sessionId) throws Exception {
        synchronized (lock) {
            return ScanSession.load(this, sessionId);
        }
    }

    public void deleteSession(String sessionId) {
        synchronized (lock) {
            ScanCache cache = ScanCache.get(mContext);

            // The folder is handed to IOUtils.delete only when it exists, so an unknown id does
            // nothing.
            File sessionFolder = new File(cache.getScanSessionFolderPath(sessionId));
            if (sessionFolder.exists()) {
                IOUtils.delete(sessionFolder, true);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public ScanSession getSession() {
        return mSession;
    }

    public boolean isSessionInProgress() {
        synchronized (lock) {
            return mSessionInProgress;
        }
    }

}
