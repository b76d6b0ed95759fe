/*
 * Base for measurements that are lengths of time in seconds. It gives a compact form for display
 * and a localized form built from plural resources. Both show seconds only when the time is under
 * one minute; otherwise they show hours and/or minutes.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;

public abstract class DurationDataType extends DataType {

    @Override
    public String getFormattedValue(float value) {
        // Any fraction is dropped. For example, 3725 gives 62 minutes, that is 1 hour 2 minutes,
        // shown as "1h 2m" with the 5 seconds lost; 45 gives "45s" and 7200 gives "2h".
        final long totalSeconds = (long) value;
        final int totalMinutes = (int) (totalSeconds / 60);
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        final int seconds = (int) totalSeconds % 60;
        if ((hours == 0) && (minutes == 0)) {
            return seconds + "s";
        } else if (hours == 0) {
            return minutes + "m";
        } else if (minutes == 0) {
            return hours + "h";
        } else {
            return hours + "h " + minutes + "m";
        }
    }

    @Override
    public abstract Class<? extends DurationMeasurementFragment> getFragmentClass();

    /**
     * Same split as above, but each part is a plural resource, so the unit word agrees with its
     * count.
     */
    public static String formatSeconds(final Resources resources, final long seconds) {
        final int totalMinutes = (int) (seconds / 60);
        final int h = totalMinutes / 60;
        final int m = totalMinutes % 60;
        final int s = (int) seconds % 60;
        final String hours = resources.getQuantityString(R.plurals.module_tracking_measurement_time_h, h, h);
        final String min = resources.getQuantityString(R.plurals.module_tracking_measurement_time_m, m, m);
        final String sec = resources.getQuantityString(R.plurals.module_tracking_measurement_time_s, s, s);

        if ((h == 0) && (m == 0)) {
            return sec;
        } else if (h == 0) {
            return min;
        } else if (m == 0) {
            return hours;
        } else {
            return hours + " " + min;
        }
    }
}
