/*
 * Sends log lines, attributes and exceptions to the Jalvibex crash reporter, and adds SQL details
 * as short-lived attributes. report(Exception) is the central path: the tag and trace overloads
 * log a line first and then delegate to it. Exceptions marked IgnorableBugReport are dropped
 * before anything is sent. SQL attributes are set just before logException and cleared right after
 * it, so they belong only to that one report.
 */
package com.evvinex.caredroid;

import com.evvinex.caredroid.ktx.LoggableLoggerKt;

import com.jalvibex.library.Jalvibex;
import com.evvinex.caredroid.careapp.content.WrappedSqlException;
import com.evvinex.caredroid.careapp.content.WrappedUpdateException;

import java.sql.SQLException;

public class CareDroidBugReport {

    /**
     * Implemented by exceptions for which no bug report should be generated
     */
    public interface IgnorableBugReport {
    };

    /**
     * Each attribute is also written to the "CZDb" log before it is attached to the Jalvibex report.
     */
    public static void addCrashExtraData(final String key, final String value) {
        LoggableLoggerKt.whenLoggable("CZDb", String.format("addCrashExtraData() %s -> %s", key, value));
        Jalvibex.setAttribute(key, value);
    }

    /**
     * Fills sql_message and sql_cause from whichever of the three exception kinds matches; any
     * other exception adds nothing. For a plain SQLException with no cause, the cause attribute
     * reads "No cause".
     */
    public static void addSqlCrashData(Exception e) {
        if (e instanceof WrappedSqlException) {
            WrappedSqlException wrappedSqlException = (WrappedSqlException) e;
            addCrashExtraData("sql_message", wrappedSqlException.getSqlExceptionMessage());
            addCrashExtraData("sql_cause", wrappedSqlException.getSqlExceptionCause());
        } else if (e instanceof SQLException) {
            SQLException s = (SQLException) e;
            addCrashExtraData("sql_message", s.getMessage());
            addCrashExtraData("sql_cause", s.getCause() != null ? s.getCause().toString() : "No cause");
        } else if (e instanceof WrappedUpdateException) {
            WrappedUpdateException wrappedSqlException = (WrappedUpdateException) e;
            addCrashExtraData("sql_message", wrappedSqlException.messageStr);
            addCrashExtraData("sql_cause", wrappedSqlException.causeStr);
        }
    }

    public static void log(String message) {
        Jalvibex.log(message);
    }

    /**
     * The line goes to the bug report only, under its tag.
     */
    public static void log(String tag, String message) {
        Jalvibex.log(tag + ": " + message);
    }

    /**
     * Joins the tag and message into one trace string and passes it to report(String, Exception).
     */
    public static void logException(String tag, String message, Exception e) {
        report(tag + ": " + message, e);
    }

    public static void setGcmRegistrationId(String registrationId) {
        addCrashExtraData("gcm_registration_id", registrationId);
    }

    /**
     * Same path as logException; both names end in report(String, Exception).
     */
    public static void report(String tag, String message, Exception e) {
        logException(tag, message, e);
    }

    /**
     * Ignorable exceptions are dropped here as well, so their trace line is never logged.
     */
    public static void report(String trace, Exception e) {
        if (e instanceof IgnorableBugReport)
            return;
        Jalvibex.log(trace);
        report(e);
    }

    public static void report(Exception e) {
        if (e instanceof IgnorableBugReport)
            return;
        // For SQL errors, the message is also recorded as a trace under "SQL" and logged before
        // the exception itself.
        if (e instanceof SQLException) {
            addSqlCrashData(e);

            final String message = e.getMessage();
            Jalvibex.trace("SQL", message);
            Jalvibex.log(message);
            Jalvibex.logException(e);

            // Clearing the attributes after logging keeps them from attaching to later, unrelated
            // reports.
            Jalvibex.clearAttribute("sql_message");
            Jalvibex.clearAttribute("sql_cause");
        } else if (e instanceof WrappedUpdateException) {
            WrappedUpdateException wrappedSqlException = (WrappedUpdateException) e;

            // A wrapped update failure gets the SQL attributes only when its underlying exception
            // is SQL. Otherwise its message is attached as a short-lived "Trace" attribute
            // instead.
            if (wrappedSqlException.originalException instanceof SQLException) {
                addSqlCrashData(wrappedSqlException);
                Jalvibex.log(wrappedSqlException.getMessage());
                Jalvibex.logException(e);

                Jalvibex.clearAttribute("sql_message");
                Jalvibex.clearAttribute("sql_cause");
            } else {
                final String trace = wrappedSqlException.getMessage();
                addCrashExtraData("Trace", trace);
                Jalvibex.log(wrappedSqlException.getMessage());
                Jalvibex.logException(e);

                Jalvibex.clearAttribute("Trace");
            }
        } else {
            Jalvibex.logException(e);
        }
    }
}
