/*
 * Supplies a fixed list of reminder offsets to a spinner, pairing each offset with the string
 * resource that labels it. The list is static and filled once in the static initializer, so every
 * adapter instance and the static lookup helpers share it, and spinner positions are indexes into
 * it. getView renders the closed spinner and getDropDownView the open list; both go through
 * createViewFromResource, which writes the label into android.R.id.text1. fromValue and
 * fromStringResId map stored values and labels back to entries, and getNone and getDefault pick
 * entries by fixed index.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class ReminderChoicesAdapter extends BaseAdapter {

    /**
     * first holds the offset, null for no reminder; second holds the label's string resource id.
     */
    public static final class ReminderChoice extends PairCompat<Integer /* Value */, Integer /* StringResId */> {

        public ReminderChoice(Integer value, Integer stringResId) {
            super(value, stringResId);
        }

        public Integer getValue() {
            return first;
        }

        public Integer getStringResId() {
            return second;
        }
    }

    public static final String TAG = ReminderChoicesAdapter.class.getSimpleName();

    /**
     * Order matters because the index constants and spinner positions refer to positions in this
     * list.
     */
    public static final List<ReminderChoice> sReminderChoices = new LinkedList<ReminderChoice>();
    /**
     * Index of the entry with a null value, meaning no reminder.
     */
    public static final int REMINDER_CHOICE_NONE_INDEX = 0;
    /**
     * Points at the sixth entry added, the 60 * 60 = 3600 one.
     */
    public static final int REMINDER_CHOICE_DEFAULT_INDEX = 5;

    static {
        // Offsets are in seconds, for example 60 * 5 = 300 for five minutes and 60 * 60 * 24 =
        // 86400 for one day; the first entry has no value.
        sReminderChoices.add(new ReminderChoice(null, R.string.module_calendar_reminder_choice_none));
        sReminderChoices.add(new ReminderChoice(0, R.string.module_calendar_reminder_choice_at_time_of_event));
        sReminderChoices.add(new ReminderChoice(60 * 5, R.string.module_calendar_reminder_choice_5_minutes_before));
        sReminderChoices.add(new ReminderChoice(60 * 15, R.string.module_calendar_reminder_choice_15_minutes_before));
        sReminderChoices.add(new ReminderChoice(60 * 30, R.string.module_calendar_reminder_choice_30_minutes_before));
        sReminderChoices.add(new ReminderChoice(60 * 60, R.string.module_calendar_reminder_choice_1_hour_before));
        sReminderChoices.add(new ReminderChoice(60 * 120, R.string.module_calendar_reminder_choice_2_hours_before));
        sReminderChoices.add(new ReminderChoice(60 * 60 * 24, R.string.module_calendar_reminder_choice_1_day_before));
        sReminderChoices.add(new ReminderChoice(60 * 60 * 24 * 2, R.string.module_calendar_reminder_choice_2_days_before));
        sReminderChoices.add(new ReminderChoice(60 * 60 * 24 * 5, R.string.module_calendar_reminder_choice_5_days_before));
        sReminderChoices.add(new ReminderChoice(60 * 60 * 24 * 7, R.string.module_calendar_reminder_choice_1_week_before));
        sReminderChoices.add(new ReminderChoice(60 * 60 * 24 * 10, R.string.module_calendar_reminder_choice_10_days_before));
    }

    public final LayoutInflater mInflater;

    public final Context mContext;

    public ReminderChoicesAdapter(Context context) {
        super();
        mContext = context;
        mInflater = CareDroidTheme.from(mContext);
    }

    @Override
    public int getCount() {
        return sReminderChoices.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.list_item_highlight_spinner_dropdown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public ReminderChoice getItem(int position) {
        return sReminderChoices.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    /**
     * Returns the first entry with that label id, or null when none matches; the argument must be
     * non-null because compareTo is called on it.
     */
    public static ReminderChoice fromStringResId(Integer stringResId) {
        ReminderChoice result = null;
        for (ReminderChoice reminderChoice : sReminderChoices) {
            if (stringResId.compareTo(reminderChoice.getStringResId()) == 0) {
                result = reminderChoice;
                break;
            }
        }
        return result;
    }

    /**
     * NOTE : Not optimized, in O(n)
     *
     * @param value the reminder offset value
     * @return the associated reminder choice pair
     */
    public static ReminderChoice fromValue(Integer value) {
        // Starts from the none entry, so a null value or an offset not in the list yields none,
        // and entries with a null value are skipped while matching. Example: 900 returns the
        // 15-minute entry, while 600 returns none.
        ReminderChoice result = getNone();
        for (ReminderChoice reminderChoice : sReminderChoices) {
            if (value != null && reminderChoice.getValue() != null && value.compareTo(reminderChoice.getValue()) == 0) {
                result = reminderChoice;
                break;
            }
        }
        return result;
    }

    public static ReminderChoice getNone() {
        return sReminderChoices.get(REMINDER_CHOICE_NONE_INDEX);
    }

    public static ReminderChoice getDefault() {
        return sReminderChoices.get(REMINDER_CHOICE_DEFAULT_INDEX);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;

        // Inflates only when no recycled view is offered; a recycled view must come from a layout
        // that has text1, since only that text is rewritten.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        // Unboxes the label id, which every entry has.
        final int stringResId = sReminderChoices.get(position).getStringResId();
        ViewUtils.setText(view, android.R.id.text1, mContext.getResources().getString(stringResId));

        return view;
    }

}
