/*
 * Accepts a date and a list and ignores both.
 */
package app.ui.adherence;

import java.util.List;

import org.joda.time.LocalDate;

public final class DateListSink {
    public static void acceptDateList(LocalDate value, List list) { }
}
