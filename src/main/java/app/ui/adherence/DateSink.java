/*
 * Accepts a date-time value and discards it without effect.
 */
package app.ui.adherence;

import org.joda.time.DateTime;

public final class DateSink {
    public static void acceptDate(DateTime time) { }
}
