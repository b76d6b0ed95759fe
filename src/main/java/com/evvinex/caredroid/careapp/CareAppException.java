/*
 * Application exception type that also holds the shared error handler for service and sync calls.
 * manageException logs the endpoint and method signature, then branches on the exception type.
 * Authorization-related CareDroidExceptions cancel the sync and notify the SessionController.
 * Handler failures and I/O or interruption errors bump counters in the optional SyncResult. Any
 * exception outside the CareDroidException hierarchy is passed to the bug reporter. toString
 * appends the cause when one is set.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.service.sync.SyncService;

import java.io.IOException;

public class CareAppException extends CareDroidException {

	// ------------------------------------------------------------------------------------------
	// ---> Constants
	// ------------------------------------------------------------------------------------------

	/** Serial ID. */
	public static final long serialVersionUID = -2115936510780579294L;

	// ------------------------------------------------------------------------------------------
	// ---> Constructors
	// ------------------------------------------------------------------------------------------

    public CareAppException(String message) {
        super(message);
    }

    public CareAppException(String message, Throwable throwable) {
        super(message, throwable);
    }

	// ------------------------------------------------------------------------------------------
	// ---> Static Methods
	// ------------------------------------------------------------------------------------------

	public static void manageException(final Context context, final String endpoint, final String methodSignature, final Exception e, final SyncResult syncResult) {
		// The endpoint string serves as the log tag and the method signature as the message.
		Log.e(endpoint, methodSignature);
		if (e instanceof CareDroidException) {
			CareDroidException careDroidException = (CareDroidException) e;
			// Unauthorized, forbidden and not-acceptable errors all stop the sync before going to
			// the session controller, but only the unauthorized case counts toward
			// numAuthExceptions.
			if (careDroidException instanceof UnauthorizedException) {
				SyncService.cancelSync(context);
				SessionController.getInstance().onUnauthorizedException(careDroidException);
				if (syncResult != null) {
					++syncResult.stats.numAuthExceptions;
				}
			} else if (careDroidException instanceof ForbiddenException) {
				SyncService.cancelSync(context);
				SessionController.getInstance().onForbiddenException(careDroidException);
			} else if (careDroidException instanceof NotAcceptableException) {
				SyncService.cancelSync(context);
				SessionController.getInstance().onNotAcceptableException(careDroidException);
			} else if (careDroidException instanceof HandlerException) {
				if (syncResult != null) {
					++syncResult.stats.numParseExceptions;
				}
			}
		} else {
			// Interruptions and I/O errors are both counted as I/O failures; other non-CareDroid
			// exceptions leave the stats unchanged.
			if (e instanceof InterruptedException) {
				if (syncResult != null) {
					++syncResult.stats.numIoExceptions;
				}
			} else if (e instanceof IOException) {
				if (syncResult != null) {
					++syncResult.stats.numIoExceptions;
				}
			}
            // This runs for every non-CareDroid exception, whichever counter branch above was
            // taken.
            CareDroidBugReport.report(methodSignature, e);
		}
	}

	/**
	 * A null exception means success, and any non-null value of any type means failure.
	 */
	public static boolean isSuccess(final CareDroidException e) {
		return e == null;
	}

	// ------------------------------------------------------------------------------------------
	// ---> Methods
	// ------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // For example, message "sync failed" with an IOException cause prints as "sync failed: "
        // followed by the cause's own toString.
        if (getCause() == null) {
            return getLocalizedMessage();
        } else {
            return getLocalizedMessage() + ": " + getCause();
        }
    }

}
