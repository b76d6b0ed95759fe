package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the calendar views: Julian days, minutes of day, ranges in words, today icon.
 */
public class Calendars {

    /** The time zone the calendar shows its events in. */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The Julian day of the given time, in the time's own zone. */
    public static int getJulianDay(Time time) {
        final long millis = time.toMillis(true);
        return Time.getJulianDay(millis, time.gmtoff);
    }

    /** Minutes since the start of the day of the given time. */
    public static int getMinutes(Time time) {
        return time.hour * 60 + time.minute;
    }

    /** Index of the lowest clear bit of the mask, 64 when every bit is set. */
    public static int findFirstZeroBit(long mask) {
        for (int i = 0; i < 64; i++) {
            if ((mask & (1L << i)) == 0) {
                return i;
            }
        }
        return 64;
    }

    /** The range in words, shown in the calendar's time zone; flags are DateUtils FORMAT_* flags. */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        final Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        final String tz = (flags & DateUtils.FORMAT_UTC) != 0 ? Time.TIMEZONE_UTC : getTimeZone();
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, tz).toString();
    }

    public static Drawable buildTodayIcon(Context context) {
        return buildTodayIcon(context, 0);
    }

    /** A small square icon holding today's day of month, drawn in the given colour (black when 0). */
    public static Drawable buildTodayIcon(Context context, int colorRes) {
        final float density = context.getResources().getDisplayMetrics().density;
        final int size = Math.max(1, Math.round(24 * density));
        final int color = colorRes != 0 ? ContextCompat.getColor(context, colorRes) : Color.BLACK;
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setColor(color);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * density);
        canvas.drawRect(2 * density, 4 * density, size - 2 * density, size - 2 * density, frame);
        final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(color);
        text.setTextSize(11 * density);
        text.setTextAlign(Paint.Align.CENTER);
        final String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        final Rect bounds = new Rect();
        text.getTextBounds(day, 0, day.length(), bounds);
        canvas.drawText(day, size / 2f, (size + 2 * density + bounds.height()) / 2f, text);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
