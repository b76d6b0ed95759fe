package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

/**
 * Items of the calendar's view selector (toolbar spinner). The closed spinner shows the selected
 * date in the form of the current view (the month, the week's first day, the day); the drop-down
 * lists the views by name.
 */
public class CalendarViewSelectorAdapter extends BaseAdapter {

    public enum ViewType {
        DAY(R.string.module_calendar_view_day),
        WEEK(R.string.module_calendar_view_week),
        MONTH(R.string.module_calendar_view_month),
        AGENDA(R.string.module_calendar_view_agenda);

        public final int mTitleResId;

        ViewType(final int titleResId) {
            mTitleResId = titleResId;
        }
    }

    public final Context mContext;
    public final LayoutInflater mInflater;
    public long mSelectedTime;
    public ViewType mCurrentViewType = ViewType.MONTH;

    public CalendarViewSelectorAdapter(final Context context, final Time selectedTime) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSelectedTime = selectedTime.toMillis(true);
    }

    @Override
    public int getCount() {
        return ViewType.values().length;
    }

    @Override
    public Object getItem(final int position) {
        return ViewType.values()[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public long getSelectedTime() {
        return mSelectedTime;
    }

    public void refresh(final Time selectedTime) {
        mSelectedTime = selectedTime.toMillis(true);
        notifyDataSetChanged();
    }

    public void refresh(final ViewType viewType) {
        mCurrentViewType = viewType;
        notifyDataSetChanged();
    }

    /** The selected date as the current view shows it. */
    public String getTitle() {
        final int flags;
        switch (mCurrentViewType) {
            case MONTH:
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR;
                break;
            case DAY:
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
                break;
            default:
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
                break;
        }
        return DateUtils.formatDateTime(mContext, mSelectedTime, flags);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(getTitle());
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(ViewType.values()[position].mTitleResId);
        return view;
    }
}
