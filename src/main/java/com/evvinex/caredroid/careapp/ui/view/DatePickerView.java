package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.SimpleSingleTapConfirmation;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.joda.time.LocalDate;

/**
 * <p>DatePickerView displays a calendar as well as showing the date selected by the user.
 * The user may click on the view to open up a calendar picker and choose the date.</p>
 */
public class DatePickerView extends FloatingHintEditText implements View.OnClickListener,
    DialogInterface.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnTouchListener,
    View.OnLongClickListener {

    // ---------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------

    /** Marker time meaning that no date is set (1970-01-01 01:00:05.000 UTC) */
    public static final long sInvalidTime = 60 * 60 * 1000 + 5000;
    public static final String TAG = DatePickerView.class.getSimpleName();

    // ---------------------------------------------------
    // VARIABLES
    // ---------------------------------------------------

    /** Whether or not to show a clear button on the dialog */
    public boolean mShowClearButton;

    /** Selected date */
    public Calendar mDate;

    /** String used for empty date */
    public String mDateDefaultValue;

    /** A reference to the DatePickerDialog. This is necessary so we can dismiss it onDetachedFomWindow */
    public DatePickerDialog mDatePickerDialog;

    /** A date to be used as the default date when opening the dialog */
    public Calendar mDefaultDate;

    /** Gestured detect to avoid opening a dialog on fling/double tap/ etc */
    public GestureDetector mGestureDetector;

    public final HashSet<DatePickerActionListener> mListeners = new HashSet<>();
    public static final Object sLock = new Object();

    // ---------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerButtonStyle);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    // ---------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------

    /**
     * Sets the date from the given calendar; a null calendar is ignored.
     * @param calendar the date to set
     */
    public void setDate(Calendar calendar) {
        if (calendar != null) {
            // The time is copied into the existing mDate rather than keeping the caller's
            // Calendar.
            mDate.setTimeInMillis(calendar.getTimeInMillis());
            update();
        }
    }

    /**
     * Sets the date from a JodaTime LocalDate
     *
     * @param date The date to set the DatePickerView to
     */
    public void setDate(LocalDate date) {
        // Joda months run 1 to 12 and Calendar months 0 to 11, so 1 is subtracted; the time of day
        // already in mDate is kept.
        mDate.set(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        update();
    }

    /**
     * Simple helper method for setting the date
     *
     * @param time Time to get the date from
     */
    public void setDate(long time) {
        // Passing sInvalidTime here clears the date.
        mDate.setTimeInMillis(time);
        update();
    }

    /**
     * <p>Set Text date given a string representation of the date.</p>
     *
     * <p>If the given String cannot be parsed,
     * the date is set to the invalid time.</p>
     *
     * @param date The String representation of the date
     */
    public void setDate(String date) {
        final Date parsedDate = Formatter.CZFormatter.getInstance().parse(date);

        if (parsedDate == null) {
            // A string that fails to parse clears the date by using the invalid marker, so the
            // view shows mDateDefaultValue.
            mDate.setTimeInMillis(sInvalidTime);
        } else {
            mDate.setTime(parsedDate);
        }
        update();
    }

    /**
     * month is zero-based as in Calendar, so January is 0; the dialog passes DatePicker's month
     * straight through.
     */
    public void setDate(int day, int month, int year) {
        mDate.set(year, month, day);
        update();
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    public void setDefaultDate(Calendar date) {
        mDefaultDate = date;
    }

    public Calendar getDate() {
        // Returns the live mDate, not a copy, so callers that change it change the view's date
        // without refreshing the text.
        if (isValidTime()) {
            return mDate;
        } else {
            return null;
        }
    }

    public String getDateStr() {
        if (isValidTime()) {
            return Formatter.CZFormatter.getInstance().formatDateForServer(mDate);
        } else {
            return null;
        }
    }

    public LocalDate getLocalDate() {
        if (isValidTime()) {
            return new LocalDate(mDate.getTimeInMillis());
        } else {
            return null;
        }
    }
    // ---------------------------------------------------
    // VIEW-LIFECYCLE
    // ---------------------------------------------------

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            // The restored Calendar replaces mDate as a new object, and update runs after the
            // super state so the text matches the restored date.
            mDate = ss.date;
            super.onRestoreInstanceState(ss.getSuperState());
            update();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.date = mDate;
        return ss;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing the dialog before detaching keeps it from outliving the view's window.
        dismissDialog();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------
    // OVERRIDDEN METHODS
    // ---------------------------------------------------

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // IMPORTANT: This forces the keyboard from the previously focussed spinner to hide
        ViewUtils.changeKeyboardVisibiltyFromInput(getContext(), this, false);

        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new SimpleSingleTapConfirmation());
        }

        // Only a confirmed single tap opens the dialog, so flings, scrolls and double taps do not.
        if (mGestureDetector.onTouchEvent(motionEvent)) {
            onClick(view);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    /**
     * Left empty because the chosen date is read from the dialog's DatePicker when the OK button
     * is clicked.
     */
    @Override
    public void onDateSet(@SuppressWarnings("unused") DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Do nothing
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(DialogInterface dialog, int option) {
        // Case: Hit the clear button, so set date to invalid time
        if (option == DialogInterface.BUTTON_NEGATIVE) {
            // The clear button sets the invalid marker and then notifies DATE_CLEARED.
            setDate(sInvalidTime);
            notifyDatePickerActionListeners(DatePickerActionListener.DATE_CLEARED);
        // Case: picked a date, so update calendar
        } else if (option == DialogInterface.BUTTON_POSITIVE) {
            DatePicker datePicker = mDatePickerDialog.getDatePicker();
            setDate(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
            notifyDatePickerActionListeners(DatePickerActionListener.DATE_SELECTED);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showDialog();
        return true;
    }

    // ---------------------------------------------------
    // INTERNALS
    // ---------------------------------------------------

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CZDatePickerView, defStyle, 0);

        mDate = Calendar.getInstance();
        // Index 1 of CZDatePickerView; when it is false the view starts with no date, otherwise
        // with the current time.
        final boolean constrain = a.getBoolean(1, false);
        if (!constrain) {
            // Set to INVALID time
            mDate.setTimeInMillis(sInvalidTime);
        }

        // Index 0 holds the text shown when no date is set; an empty value leaves
        // mDateDefaultValue null.
        final String defaultDateValue = a.getString(0);
        if (!TextUtils.isEmpty(defaultDateValue)) {
            mDateDefaultValue = defaultDateValue;
        }

        // Index 2 controls the clear button and defaults to showing it.
        mShowClearButton = a.getBoolean(2, true);

        setOnTouchListener(this);
        a.recycle();
        setWillNotDraw(true);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    private boolean isValidTime() {
        // A real date that lands exactly on the marker millisecond is treated as no date.
        return mDate.getTimeInMillis() != sInvalidTime;
    }

    /**
     * Updates the displayed text from the selected date
     */
    private void update() {
        if (isValidTime()) {
            setText(Formatter.CZFormatter.getInstance().formatDate(mDate));
        } else {
            setText(mDateDefaultValue);
        }
    }

    /**
     * Opens the dialog on the selected date, or else the default date, or else today.
     */
    private void showDialog() {
        final Calendar calendar;
        if (isValidTime()) {
            calendar = mDate;
        } else if (mDefaultDate != null) {
            calendar = mDefaultDate;
        } else {
            calendar = Calendar.getInstance();
        }

        // Dismiss 1st existing dialog if one exists
        dismissDialog();

        // Show dialog
        mDatePickerDialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setCancelable(true);

        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), this);
        if (mShowClearButton) {
            mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.date_picker_clear_date), this);
        }
        mDatePickerDialog.show();

        // Buttons exist only after show(), so theming must come after it; the negative button is
        // null when the clear button is hidden, which themeButton skips.
        themeButton(DialogInterface.BUTTON_NEGATIVE);
        themeButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void dismissDialog() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
    }

    private void themeButton(int whichButton) {
        Button button = mDatePickerDialog.getButton(whichButton);
        if (button != null) {
            button.setTextColor(CareDroidTheme.getInstance().getColorAccent());
        }
    }

    private void notifyDatePickerActionListeners(int eventType) {
        // The lock is static, so it is shared by every DatePickerView instance.
        synchronized (sLock) {
            for (DatePickerActionListener listener : new HashSet<DatePickerActionListener>(mListeners)) {
                // A listener that adds or removes listeners from inside this callback changes the
                // set, not the copy being iterated.
                listener.onDatePickerAction(eventType, this);
            }
        }
    }

    public void addDatePickerActionListener(DatePickerActionListener listener) {
        synchronized (sLock) {
            mListeners.add(listener);
        }
    }

    public void removeDatePickerActionListener(DatePickerActionListener listener) {
        synchronized (sLock) {
            mListeners.remove(listener);
        }
    }

    // ---------------------------------------------------
    // INNER CLASSES
    // ---------------------------------------------------

    public static interface DatePickerActionListener {
        /**
         * Event types passed to onDatePickerAction.
         */
        public static final int DATE_CLEARED = 0;
        public static final int DATE_SELECTED = 1;
        public void onDatePickerAction(int eventType, DatePickerView datePickerView);
    }

    public static class SavedState extends BaseSavedState {

        public Calendar date;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The Calendar is written with Java serialization and read back in the same order in
            // SavedState(Parcel).
            out.writeSerializable(date);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            date = (Calendar) in.readSerializable();
        }

    }
}
