package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formatting helpers for spans, boolean strings, reminder times and dates.
 */
public class Formatter {

    //============================================================
    // Inner classes
    //============================================================

    public static class TimeComparator implements Comparator<Map.Entry<? extends Reminder, State>> {
        /**
         * Orders entries by the reminder's remind-at time, compared as "HH:mm" strings through
         * compareRemindAt.
         */
        @Override
        public int compare(Map.Entry<? extends Reminder, State> lhs, Map.Entry<? extends Reminder, State> rhs) {
            return compareRemindAt(lhs.getKey().getRemindAt(), rhs.getKey().getRemindAt());
        }
    }

    /**
     * Orders "HH:mm" strings by time of day; unparseable input follows compareRemindAt's fallback.
     */
    public static class TimeComparatorString implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return compareRemindAt(lhs, rhs);
        }
    }

    //============================================================
    // Constants
    //============================================================

    public static final String TAG = Formatter.class.getSimpleName();

    /**
     * Black doubles as the "no color" marker: passing it to applyBoldSpan adds bold only, never a
     * ForegroundColorSpan.
     */
    public static final int DEFAULT_SPAN_COLOR = Color.BLACK;

    //============================================================
    // Fields
    //============================================================

    public static final DateTimeFormatter TIME_24H_FORMAT = DateTimeFormat.forPattern("HH:mm");

    //============================================================
    // Applying spans
    //============================================================

    public static SpannableStringBuilder applyBoldSpan(String match, String textToBold) {
        return applyBoldSpan(match, textToBold, DEFAULT_SPAN_COLOR);
    }

    /**
     * Bolds every case-insensitive occurrence of match in textToBold, overlapping ones included,
     * since the search resumes one character after each hit: "aa" in "aaa" bolds 0-2 and 1-3. An
     * empty or null match returns the text unstyled.
     */
    public static SpannableStringBuilder applyBoldSpan(String match, String textToBold, int color) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(textToBold);
        if (!TextUtils.isEmpty(match)) {
            int nextIndex = 0;
            int occurrenceStart;
            int occurrenceEnd;
            boolean continueMatching = true;
            while (continueMatching) {
                // Both strings are lowercased on each pass so the search ignores case; indexes are
                // then applied to the original text, which assumes lowercasing keeps the length
                // unchanged.
                occurrenceStart = textToBold.toLowerCase().indexOf(match.toLowerCase(), nextIndex);
                nextIndex = occurrenceStart + 1;
                occurrenceEnd = occurrenceStart + match.length();
                // The end check guards against a lowercased text whose length differs from the
                // original; a miss (start -1) or an overrun ends the loop.
                if (occurrenceStart >= 0 && occurrenceEnd <= spannable.length()) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), occurrenceStart, occurrenceEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Color spans are skipped for the default color so plain bold text keeps the
                    // surrounding text color.
                    if (color != DEFAULT_SPAN_COLOR) {
                        spannable.setSpan(new ForegroundColorSpan(color), occurrenceStart, occurrenceEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    continueMatching = false;
                }
            }
        }
        return spannable;
    }

    //============================================================
    // Reminder UTILITIES
    //============================================================

    public static String boolValueToString(Context context, String value) {
        // Maps "true"/"false" to the localized boolean strings; any other value, null included,
        // gives null.
        String result = null;
        if (Boolean.TRUE.toString().equals(value)) {
            result = context.getResources().getString(R.string.boolean_true);
        } else if (Boolean.FALSE.toString().equals(value)) {
            result = context.getResources().getString(R.string.boolean_false);
        }
        return result;
    }

    /**
     * Inverse of boolValueToString: localized boolean text back to "true"/"false", or null when it
     * matches neither.
     */
    public static String stringToBoolStringValue(Context context, String value) {
        String result = null;
        if (context.getResources().getString(R.string.boolean_true).equals(value)) {
            result = Boolean.TRUE.toString();
        } else if (context.getResources().getString(R.string.boolean_false).equals(value)) {
            result = Boolean.FALSE.toString();
        }
        return result;
    }

    /**
     * Compares two "HH:mm" times of day. If either fails to parse, the result is -1 whatever the
     * order of the arguments, so the comparison is not symmetric for bad input.
     */
    public static int compareRemindAt(String string, String otherString) {
        int result;
        try {
            DateTime dateTime = TIME_24H_FORMAT.parseDateTime(string);
            DateTime dateTimeOther = TIME_24H_FORMAT.parseDateTime(otherString);
            result = dateTime.compareTo(dateTimeOther);
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    //============================================================
    // DATE FORMATTING and CONVERTING
    //============================================================

    public static final class CZFormatter {

        //============================================================
        // Constants
        //============================================================

        public static final String DATE_FORMAT = "yyyy-MM-dd";
        /**
         * Server timestamps in UTC with a literal 'Z'; parsed with the UTC zone so the Z suffix is
         * honoured.
         */
        public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        public static final String TIMEZONE_UTC = "UTC";
        public static final String SIMPLE_TIME_FORMAT = "HH:mm";

        public static final String TAG = CZFormatter.class.getSimpleName();

        //============================================================
        // Fields
        //============================================================

        public static CZFormatter sInstance = null;
        /**
         * Lock for getInstance only; createInstance synchronizes on the class, a different
         * monitor.
         */
        public static Object sLock = new Object();

        /**
         * These format objects are shared and mutable: most methods reset their time zone before
         * use, so callers on several threads can interfere with each other.
         */
        public final DateFormat mOutputDateFormat;
        public final DateFormat mOutputTimeFormat;
        public final DateFormat mOutputMedDateFormat;
        public final SimpleDateFormat mInputDateFormat;
        public final SimpleDateFormat mInputDateTimeFormat;
        public final SimpleDateFormat mInputSimpleTimeFormat;

        //============================================================
        // Constructor
        //============================================================

        public CZFormatter(Context context) {
            // Output formats follow the device locale and 12/24-hour setting at construction time;
            // later changes to those settings are not picked up by this instance.
            mOutputDateFormat = android.text.format.DateFormat.getDateFormat(context);
            mOutputTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            mOutputMedDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            // Input formats use the default locale for their fixed numeric patterns.
            mInputDateFormat = new SimpleDateFormat(DATE_FORMAT);
            mInputDateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            mInputSimpleTimeFormat = new SimpleDateFormat(SIMPLE_TIME_FORMAT);
        }

        //============================================================
        // Accessible from the formatter
        //============================================================

        /**
         * Create the instance of the CZFormatter
         *
         * @param context the context to use in order to instantiate the formatter
         */
        public static synchronized void createInstance(Context context) {
            // Only the first call creates the instance; later contexts are ignored. The
            // application context is kept so no Activity is retained.
            if (sInstance == null) {
                sInstance = new CZFormatter(context.getApplicationContext());
            }
        }

        /**
         * Gets the instance of the CZFormatter
         *
         * @return the CZFormatter instance
         * @throws IllegalStateException when the formatter was not instantiated through {@link #createInstance(Context)}
         */
        public static CZFormatter getInstance() {
            // Callers must have called createInstance first, otherwise this throws.
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    throw new IllegalStateException("CZFormatter instance was not properly instantiated");
                }
            }
        }

        //============================================================
        // Parsing
        //============================================================

        /**
         * Takes a string representing a date in the format 'yyyy-MM-dd' and returns a Date object.
         * Time (hour, min etc) will be set to 0
         *
         * @param date string representing the date
         * @return the date object of null in case of invalid format
         */
        public Date parse(String date) {
            return parse(mInputDateFormat, false, date);
        }

        /**
         * Takes a string representing a date in the format 'yyyy-MM-dd' and returns a Date object
         * The date object will be UTC converted
         *
         * @param date string representing the date
         * @return the date object of null in case of invalid format
         */
        public Date parseUtc(String date) {
            return parse(mInputDateFormat, true, date);
        }

        /**
         * Helper to parse a date of the given format (UTC converted or not)
         *
         * @param dateFormat DateFormat to use for parse
         * @param utc        flag to indicate if we need to UTC convert the date
         * @param date       string representing the date
         * @return the date object of null in case of invalid format
         */
        public Date parse(DateFormat dateFormat, boolean utc, String date) {
            // Null input returns null without reporting; a parse failure is reported and also
            // returns null.
            Date parsedDate = null;
            if (date != null) {
                if (utc) {
                    // The zone is set on the passed format itself, so it stays in effect for later
                    // users of that format until reset.
                    dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
                } else {
                    dateFormat.setTimeZone(TimeZone.getDefault());
                }
                try {
                    parsedDate = dateFormat.parse(date);
                } catch (Exception e) {
                    String pattern = "unknown";
                    if (dateFormat instanceof SimpleDateFormat) {
                        pattern = ((SimpleDateFormat) dateFormat).toPattern();
                    }
                    CareDroidBugReport.report(date + " not recognized for pattern " + pattern, e);
                }
            }
            return parsedDate;
        }

        //============================================================
        // Formatting
        //============================================================

        /**
         * Formats a date object to a human readable date string
         *
         * @param date date to apply conversion on
         * @return a date formatted with the locale's short date format or null in case of date missing
         */
        public String formatDate(Calendar date) {
            String formattedDate = null;
            if (date != null) {
                // A date shown in the device's zone with the locale's short date format.
                Date dateObj = date.getTime();
                if (dateObj != null) {
                    mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                    formattedDate = mOutputDateFormat.format(dateObj);
                }
            }

            return formattedDate;
        }

        /**
         * Takes a date string in input and format it to the locale's short date format
         *
         * @param date string representing the date
         * @return the formated date or null in case of invalid format
         */
        public String formatDate(String date) {
            String formattedDate = null;
            // The date string is read as local midnight and shown in the same zone, so the
            // calendar day does not shift.
            Date dateObj = parse(mInputDateFormat, false, date);
            if (dateObj != null) {
                mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = mOutputDateFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * Formats a date object to the server date format yyyy-MM-dd
         *
         * @param date date to apply conversion on
         * @return a formatted date in the format yyyy-MM-dd or null in case of date missing
         */
        public String formatDateForServer(Calendar date) {
            String formattedDate = null;
            // A null calendar throws here, unlike formatDate(Calendar), which returns null.
            Date dateObj = date.getTime();
            if (dateObj != null) {
                // Written in the local zone so the server string keeps the calendar day the user
                // sees.
                mInputDateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = mInputDateFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * Formats a date and time having the format yyyy-MM-dd'T'HH:mm:ss'Z' into a human readable format (medium date and time)
         *
         * @param dateTime string representing the date and time
         * @return the formatted date and time or null is a wrong format is given
         */
        public String formatDateTime(String dateTime) {
            String formattedDate = null;
            // Server timestamps are read as UTC and shown in the device zone, e.g.
            // "2020-01-01T23:30:00Z" gives Jan 2 in UTC+1.
            Date dateObj = parse(mInputDateTimeFormat, true, dateTime);
            if (dateObj != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                // Only the medium date format gets the default zone here; the time part uses
                // whatever zone mOutputTimeFormat last received.
                formattedDate = mOutputMedDateFormat.format(dateObj) + ", " + mOutputTimeFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * Formats a date having the format yyyy-MM-dd into the locale's medium date format
         *
         * @param date string representing the date
         * @return the formatted date or null is a wrong format is given
         */
        public String formatDateToFullDate(String date) {
            String formattedDate = null;
            Date dateObj = parse(mInputDateFormat, false, date);
            if (dateObj != null) {
                // The zone is reset on mOutputDateFormat while mOutputMedDateFormat does the
                // formatting, so the latter keeps the zone it last received.
                mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = mOutputMedDateFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * Formats a date having the format yyyy-MM-dd into the locale's medium date format
         *
         * @param date string representing the date
         * @return the formatted date or null is a wrong format is given
         */
        public String formatDateToMedDate(String date) {
            String formattedDate = null;
            Date dateObj = parse(mInputDateFormat, false, date);
            if (dateObj != null) {
                mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = mOutputMedDateFormat.format(dateObj);
            }

            return formattedDate;
        }

        public String formatMedDate(String dateAndTime) {
            // The UTC timestamp is parsed and then shown in the device zone.
            return formatMedDate(parse(mInputDateTimeFormat, true, dateAndTime));
        }

        public String formatMedDate(Date date) {
            return formatMedDate(date, TimeZone.getDefault());
        }

        public String formatMedDate(Date date, TimeZone tz) {
            String formattedDate = null;
            if (date != null) {
                // The zone stays set on the shared medium format after this call.
                mOutputMedDateFormat.setTimeZone(tz);
                formattedDate = mOutputMedDateFormat.format(date);
            }

            return formattedDate;
        }

        /**
         * Formats a date having the format yyyy-MM-dd into the locale's medium date format
         *
         * @param date string representing the date
         * @return the formatted date or null is a wrong format is given
         */
        public String formatMonthDayYearDate(String date) {
            String formattedDate = null;
            Date dateObj = parse(mInputDateFormat, false, date);
            if (dateObj != null) {
                // Local parse and local display keep the calendar day unchanged.
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = mOutputMedDateFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * Extract the time from a date in format yyyy-MM-dd'T'HH:mm:ss'Z' into a human readable format (e.g. HH:mm)
         *
         * @param date string representing the date and time
         * @return the formatted time or null is the given date is in a wrong format
         */
        public String formatTime(String date) {
            // The server UTC timestamp is shown as a time of day in the device zone.
            return formatTime(date, TimeZone.getDefault());
        }

        /**
         * This formats a 24 hour time into the locale's time format or null on fail
         *
         * @param time  24 hour time in the format; HH:mm (e.g. 13:00)
         * @return string representing the time
         */
        public String formatTimeFrom24H(final String time) {
            String formattedTime = null;
            try {
                // The parsed "HH:mm" falls on the epoch day in the local zone and is formatted
                // back in that zone, so only the time of day matters.
                mInputSimpleTimeFormat.setTimeZone(TimeZone.getDefault());
                Date inputTimeObj = mInputSimpleTimeFormat.parse(time);
                if (inputTimeObj != null) {
                    mOutputTimeFormat.setTimeZone(TimeZone.getDefault());
                    formattedTime = mOutputTimeFormat.format(inputTimeObj);
                }
            } catch (Exception e) {
                // Failures, including null input, yield null after printing the stack trace.
                e.printStackTrace();
            }

            return formattedTime;
        }

        /**
         * Parses a 24 hour time into a Date or null on fail
         *
         * @param time  24 hour time in the format; HH:mm (e.g. 13:00)
         * @return date representing the time
         */
        public Date getTimeFrom24H(final String time) {
            // The result is the given time on the epoch day in the local zone; callers should use
            // only its time of day.
            Date timeObj = null;
            try {
                mInputSimpleTimeFormat.setTimeZone(TimeZone.getDefault());
                timeObj = mInputSimpleTimeFormat.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return timeObj;
        }

        /**
         * Extract the time from a date in format yyyy-MM-dd'T'HH:mm:ss'Z' into a human readable format (e.g. HH:mm)
         *
         * @param date string representing the date and time
         * @return the formatted time or null is the given date is in a wrong format
         */
        public String formatTime(String date, TimeZone tz) {
            String formattedDate = null;

            // Parsed as UTC, then shown in tz.
            Date dateObj = parse(mInputDateTimeFormat, true, date);
            if (dateObj != null) {
                mOutputTimeFormat.setTimeZone(tz);
                formattedDate = mOutputTimeFormat.format(dateObj);
            }

            return formattedDate;
        }

        /**
         * @return the formatter used by the Formatter in order to parse
         */
        public SimpleDateFormat getInputDateFormat() {
            // Zone reset to local on each access, undoing any UTC set by parse.
            mInputDateFormat.setTimeZone(TimeZone.getDefault());
            return mInputDateFormat;
        }

        /**
         * @return the formatter used by the Formatter in order to parse
         */
        public SimpleDateFormat getInputDateTimeFormat() {
            mInputDateTimeFormat.setTimeZone(TimeZone.getDefault());
            return mInputDateTimeFormat;
        }

        /**
         * @return the formatter used by the Formatter in order to parse
         */
        public SimpleDateFormat getInputSimpleTimeFormat() {
            // Returned without a zone reset; it holds whatever zone it last received.
            return mInputSimpleTimeFormat;
        }

        /**
         * @return the formatter used by the Fromatter in order to format
         */
        public DateFormat getOutputDateFormat() {
            mOutputDateFormat.setTimeZone(TimeZone.getDefault());
            return mOutputDateFormat;
        }

    }
}
