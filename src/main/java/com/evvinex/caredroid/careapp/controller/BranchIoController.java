/*
 * Keeps one process-wide listener for session and database events. Of all the callbacks it
 * receives, only a finished logout does anything: it logs the user out of Branch. createInstance
 * must run before getInstance, which throws IllegalStateException until an instance exists. The
 * init and destroy hooks are empty.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Application;

import com.evvinex.caredroid.CareDroidException;

import io.branch.referral.Branch;

/**
 * Controller for Branch.io.
 */
public class BranchIoController implements SessionController.Callback {
    // region Constants
    private final static String TAG = BranchIoController.class.getSimpleName();
    // endregion

    // region Fields
    private static final Object lock = new Object();
    private static BranchIoController instance;
    private Object lock2;
    // endregion

    // region Constructor
    private BranchIoController() {
        this.lock2 = new Object();
    }
    // endregion

    // region Singleton
    public static synchronized BranchIoController createInstance(final Application pApplication) {
        // Lazily creates the single instance. Later calls return the same object, so calling this
        // more than once does not replace it.
        if (null == BranchIoController.instance) {
            BranchIoController.instance = new BranchIoController();
        }
        return BranchIoController.instance;
    }

    /**
     * Throws instead of returning null, so a caller that skips createInstance fails at the call
     * site.
     */
    public static BranchIoController getInstance() {
        synchronized (BranchIoController.lock) {
            if (null == BranchIoController.instance) {
                throw new IllegalStateException("Branch.io controller instance invalid");
            }
            return BranchIoController.instance;
        }
    }
    // endregion

    // region Impl: Lifecycle
    public static void init() {
    }

    public static void destroy() {
    }

    @Override
    public void onSessionLoginStarted() {
        // Intentionally blank.
    }

    @Override
    public void onSessionLoginFinished() {
        // Intentionally blank.
    }

    @Override
    public void onSessionLoginFailed(final CareDroidException pException) {
        // Intentionally blank.
    }

    @Override
    public void onSessionLogoutStarted() {
        // Intentionally blank.
    }

    @Override
    public void onSessionLogoutFinished() {
        // Ends the Branch user session only once the app's own logout has finished, not when it
        // starts or fails.
        Branch.getInstance().logout();
    }

    @Override
    public void onSessionLogoutFailed(final CareDroidException pException) {
        // Intentionally blank.
    }

    @Override
    public void onSessionInvalidated(CareDroidException pException) {
        // Intentionally blank.
    }

    @Override
    public void onDatabaseUpgradeFailed(final CareDroidException pException) {
        // Intentionally blank.
    }
    // endregion

    public static String getLinkData() {
        return null;
    }
}
