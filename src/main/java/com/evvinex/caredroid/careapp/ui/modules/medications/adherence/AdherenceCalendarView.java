/*
 * Draws one month as a grid of 6 rows by 7 adherence day cells under a header with the month title
 * and weekday labels, and can collapse to the week holding the selected date. Every cell's date is
 * derived from mFirstButtonDate, the start of the week that holds the 1st of the selected month,
 * plus the cell's index. refeshButtonUi tags each cell with that date, styles the selected one and
 * pulls taken and missed percentages from the AdherenceResolver. It then reapplies the stored
 * expansion fraction, so setExpanded always positions rows for the current selection. A click
 * selects the cell's date, which rebuilds the grid when the date changed, and then notifies the
 * listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.evvinex.caredroid.ktx.FontKt;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.field.AbstractReadableInstantFieldProperty;

/**
 * Calendar view showing the days of a month with adherence progress per day.
 * It collapses to the week of the selected date.
 */
public class AdherenceCalendarView extends LinearLayout implements View.OnClickListener {

    // Fields - Constants
    public static final int NUM_COLUMNS = 7;
    public static final int NUM_ROWS = 6;
    /**
     * Number of day cells in the grid (42); cell ids 0..41 map row-major to rows and columns.
     */
    public static final int NUM_DAYS = NUM_COLUMNS * NUM_ROWS;

    /**
     * Expansion fraction at which the selected week row reaches its natural position; from there
     * to 1 the other rows grow in.
     */
    public static final float CLIFF = 0.75f;

    public interface OnDateClickListener {
        /**
         * No-op listener used instead of null, so onClick can call mListener without a check.
         */
        OnDateClickListener FALLBACK = dateClicked -> { };
        void onDateClicked(DateTime dateClicked);
    }

    // Fields - UI
    public View mHeader;
    public View mMonthContainer;
    public TextView mMonthTitle;
    public LinearLayout mWeekdayLabels;

    // Fields - Core
    public LayoutInflater mLayoutInflater;
    public AdherenceResolver mAdherenceResolver;

    /**
     * Keys are row positions 0..NUM_ROWS-1.
     */
    public Map<Integer, LinearLayout> mRowViewMap = new WeakHashMap<>();
    /**
     * Keys are cell indices 0..NUM_DAYS-1, equal to the day offset from mFirstButtonDate.
     */
    public Map<Integer, TextProgressView> mWeekdayButtonMap = new WeakHashMap<>();
    /**
     * Keys are Joda day-of-week values (1 = Monday .. 7 = Sunday).
     */
    public Map<Integer, TextView> mDayOfWeekLabelMap = new WeakHashMap<>();

    public OnDateClickListener mListener;
    /**
     * -1 means the first row has not been measured yet; see getIntermediateOffset.
     */
    public int mRowHeight = -1;
    /**
     * Expansion fraction kept in 0..1: 0 shows only the selected week, 1 shows the full month.
     */
    public float mExpanded;
    public Interpolator mInterpolator;

    /**
     * Date shown by cell 0; recomputed only when the selected date changes.
     */
    public DateTime mFirstButtonDate;
    public DateTime mSelectedDate;

    /**
     * Year at construction; the month title adds the year only for other years.
     */
    public int mCurrentYear;

    public Typeface mFontBold;
    public Typeface mFontRegular;
    public int mColorPrimary;
    public int mColorReport;
    public int mColorPrimaryDark;
    public int mColorBlack;
    public int mColorGrey300;
    public int mPaddingNormal;

    /**
     * Moves the selected cell up and back over 1000 ms; see bounceSelectedDate.
     */
    public ValueAnimator mTabBounceAnim;

    // ==============================================================================================
    // INIT
    // ==============================================================================================

    public AdherenceCalendarView(final Context context) {
        this(context, null);
    }

    public AdherenceCalendarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors finish in init, which builds the header and rows before any refresh.
     */
    public AdherenceCalendarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdherenceCalendarView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Builds the fixed view tree once: header first, then six rows, so child order matches the row
     * order that setExpanded animates.
     */
    private void init(final Context context, final AttributeSet attrs) {
        // Init - Default View config
        setOrientation(VERTICAL);
        // Rows and cells are translated and scaled in setExpanded, so they are allowed to draw
        // outside their parents.
        setClipChildren(false);

        // Init - Default Objects and Values
        mLayoutInflater = CareDroidTheme.from(context);
        final Resources resources = context.getResources();

        // Starts on today, so the grid first shows the current month.
        mSelectedDate = DateTime.now();
        mCurrentYear = mSelectedDate.getYear();
        mListener = OnDateClickListener.FALLBACK;

        mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();
        mColorPrimaryDark = CareDroidTheme.getInstance().getPrimaryDarkColor();
        mColorReport =  CareDroidTheme.getInstance().getColorReport();
        mColorBlack = ContextCompat.getColor(context, android.R.color.black);
        mColorGrey300 = ContextCompat.getColor(context, R.color.cz_grey_300);

        mFontBold = FontKt.getFont(context, 2);
        mFontRegular = FontKt.getFont(context, 0);

        mPaddingNormal = resources.getDimensionPixelSize(R.dimen.default_padding_normal);

        // Bounce height runs from 0 to the mini padding in pixels.
        mTabBounceAnim = ValueAnimator.ofInt(0, resources.getDimensionPixelSize(R.dimen.default_padding_mini));
        mTabBounceAnim.setDuration(1000);
        mTabBounceAnim.setInterpolator(new DoubleBounceInterpolator());

        mInterpolator = new LinearInterpolator();

        // Init - Header
        mHeader = mLayoutInflater.inflate(R.layout.view_adherence_calendar_header, this, false);
        mMonthContainer = mHeader.findViewById(R.id.view_adherence_calendar_header_month_container);
        mMonthTitle = (TextView) mHeader.findViewById(R.id.view_adherence_calendar_header_month_title);

        // Init - Do once: Get the first date of the visible week/month
        mFirstButtonDate = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(mSelectedDate));

        // Init - Day of Weeks header
        mWeekdayLabels = (LinearLayout) mHeader.findViewById(R.id.view_adherence_calendar_header_weekday_labels);
        // Walks the label views from the first grid date, one day per label, so each label lines
        // up with its grid column.
        DateTime date = mFirstButtonDate;
        for (int i = 0; i < mWeekdayLabels.getChildCount(); i++) {
            final AbstractReadableInstantFieldProperty field = date.dayOfWeek();
            TextView tab = (TextView) mWeekdayLabels.getChildAt(i);
            // Format text for each tab
            if (mFirstButtonDate.getDayOfWeek() != DateTimeConstants.SUNDAY) {
                // Skipped when the grid week starts on Sunday, so the labels then keep the text
                // they were inflated with.
                tab.setText(field.getAsShortText());
            }
            // Keyed by day of week, so refeshButtonUi can find the label for the selected date
            // directly.
            mDayOfWeekLabelMap.put(field.get(), tab);
            date = date.withFieldAdded(DurationFieldType.days(), 1);
        }

        addView(mHeader);

        // Init - Calendar days of week
        int id = 0;
        // Ids run row by row: row 2, column 3 gets id 17, the same as its day offset.
        for (int i = 0; i < NUM_ROWS; i++) {
            final LinearLayout row = (LinearLayout) mLayoutInflater.inflate(R.layout.view_adherence_calendar_row, this, false);
            for (int j = 0; j < NUM_COLUMNS; j++) {
                final TextProgressView dateButton = (TextProgressView) row.getChildAt(j);
                dateButton.setClickable(true);
                mWeekdayButtonMap.put(id, dateButton);
                dateButton.setOnClickListener(this);
                id = id + 1;
            }
            mRowViewMap.put(i, row);
            addView(row);
        }
        // Fills in dates, styles and progress so every cell has a date tag from the start.
        refeshButtonUi();
    }

    // ==============================================================================================
    // UTILS
    // ==============================================================================================

    private boolean isCurrentWeek(int position) {
        // True when the selected date's index falls in this row; for row 2 the range is 14..20.
        final int startIndex = position * NUM_COLUMNS;
        final int endIndex = startIndex + NUM_COLUMNS - 1;
        final int targetIdx = getSelectedDateIdx();
        return targetIdx >= startIndex && targetIdx <= endIndex;
    }

    private int getSelectedDateIdx() {
        return getButtonIdx(mSelectedDate);
    }

    /**
     * Day offset from cell 0; e.g. if cell 0 is two days before the 1st, the 15th maps to 16,
     * which is row 2.
     */
    private int getButtonIdx(final DateTime dateTime) {
        return DateUtils.getNumberOfDaysBetween(mFirstButtonDate, dateTime);
    }

    /**
     * Falls back to the selected date when a cell has no tag; init's refresh tags all cells.
     */
    private DateTime getButtonDateTime(final TextProgressView button) {
        final DateTime date = (DateTime) button.getTag();
        return date == null ? mSelectedDate : date;
    }

    /**
     * Cell date is mFirstButtonDate plus position days, so it keeps mFirstButtonDate's time of day
     * and zone.
     */
    private DateTime calculateButtonDateTime(final int position) {
        return mFirstButtonDate.withFieldAdded(DurationFieldType.days(), position);
    }

    /**
     * Restyles all 42 cells, the weekday labels, the last row and the title from mSelectedDate and
     * mFirstButtonDate, then reapplies mExpanded so row positions and scales follow the new
     * selection.
     */
    private void refeshButtonUi() {
        final DateTime now = DateTime.now(mSelectedDate.getZone());

        for (int index = 0; index < NUM_DAYS; index++) {
            final TextProgressView dateButton = mWeekdayButtonMap.get(index);
            final DateTime dateTime = calculateButtonDateTime(index);
            final LocalDate localDate = dateTime.toLocalDate();
            final DateTime dateTimeEndOfDay = DateUtils.getDateTimeAtEndOfDay(dateTime);

            // The tag is what onClick and setExpanded later read back as the cell's date.
            dateButton.setTag(dateTime);

            // SELECTED STATE
            final boolean isSelected = mSelectedDate == null ? false : dateTime.isEqual(mSelectedDate);
            // isEqual compares instants, so a cell counts as selected only when its date-time
            // matches the selected one exactly, time of day included.
            int textColor = mColorBlack;
            int progressColor = mColorPrimary;
            int progressColor2 = mColorReport;
            int bgColor = mColorGrey300;
            Typeface typeface = mFontRegular;
            int textSize = 14;

            // STYLE
            if (isSelected) {
                textColor = progressColor;
                typeface = mFontBold;
                textSize = 16;
                dateButton.setSelectedBackgroundColor(mColorPrimaryDark);
                dateButton.setSelected(true);
            } else if (!isSelected) {
                dateButton.setSelected(false);
            }

            // APPLY STYLING

            if (dateButton.getCurrentTextColor() != textColor) {
                // Selected buttons get white text
                if (dateButton.isSelected()) {
                    // The selected cell is drawn in white, not textColor, over its dark selected
                    // background.
                    dateButton.setTextColor(Color.WHITE);
                } else {
                    dateButton.setTextColor(textColor);
                }
            }

            if (dateButton.getProgressColor() != progressColor) {
                dateButton.setProgressColor(progressColor);
            }
            if (dateButton.getProgress2Color() != progressColor2) {
                dateButton.setProgress2Color(progressColor2);
            }
            if (dateButton.getProgressBackgroundColor() != bgColor) {
                dateButton.setProgressBackgroundColor(bgColor);
            }

            if (dateButton.getTypeface() != typeface) {
                dateButton.setTypeface(typeface);
            }

            // UPDATE BASED ON MODEL

            dateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Text is only replaced when the day number differs, avoiding a relayout per refresh.
            if (!TextUtils.equals("" + dateTime.getDayOfMonth(), dateButton.getText())) {
                dateButton.setText("" + dateTime.getDayOfMonth());
            }

            // Update stats on this date
            float percentDosesTaken = 0f;
            float percentDosesMissed = 0f;
            boolean isDateEmpty = true;
            if (mAdherenceResolver != null) {
                // The resolver returns percentages; dividing by 100 gives the 0..1 fraction the
                // cell draws, so 75 becomes 0.75. Without a resolver both stay 0 and the thumb is
                // off.
                percentDosesTaken = mAdherenceResolver.getPercentScheduledDosesTakenOn(localDate, dateTimeEndOfDay) / 100f;
                percentDosesMissed = mAdherenceResolver.getPercentScheduledDosesMissedOn(localDate, dateTimeEndOfDay) / 100f;
                // The thumb shows only when at least one as-directed dose was taken that day.
                isDateEmpty = mAdherenceResolver.getNumberAsDirectedTakenOn(localDate) <= 0;
            }

            // Apply progress only when it changed
            if (dateButton.getProgress() != percentDosesTaken || dateButton.isThumbEnabled() != !isDateEmpty || dateButton.getProgress2() != percentDosesMissed) {
                // Progress and thumb are set together, whenever any one of the three differs.
                dateButton.setProgress(percentDosesTaken, percentDosesMissed);
                dateButton.setThumbEnabled(!isDateEmpty);
            }
        }

        // Highlight the weekday label of the selected date
        final int selectedDateDayOfWeek = mSelectedDate.getDayOfWeek();
        // Only the label with the selected date's weekday is bold and in the primary color; the
        // others are reset.
        for (Integer dateOfWeek : mDayOfWeekLabelMap.keySet()) {
            TextView tab = mDayOfWeekLabelMap.get(dateOfWeek);
            tab.setTextColor(selectedDateDayOfWeek == dateOfWeek ? mColorPrimary : mColorBlack);
            tab.setTypeface(selectedDateDayOfWeek == dateOfWeek ? mFontBold : mFontRegular);
        }

        // Show the last row only when the month reaches into it
        final LinearLayout lastRow = mRowViewMap.get(NUM_ROWS - 1);
        // Row 5 starts at index 35, so it is shown only when the month's last day lands there,
        // e.g. a 31-day month whose 1st sits at index 5.
        final DateTime lastDayOfMonth = DateUtils.getLastDayOfMonth(mSelectedDate);
        final int indexOfLastDay = getButtonIdx(lastDayOfMonth);
        if (indexOfLastDay >= NUM_COLUMNS * (NUM_ROWS - 1)) {
            lastRow.setVisibility(VISIBLE);
        } else {
            lastRow.setVisibility(GONE);
        }

        // Update Month Header
        final LocalDate localDate = mSelectedDate.toLocalDate();
        String dateHeaderText;
        // Compared with the year at construction, not the current clock year.
        if (mSelectedDate.getYear() == mCurrentYear) {
            dateHeaderText = localDate.toString(DateUtils.LONG_MONTH_FORMAT);
        } else {
            dateHeaderText = localDate.toString(DateUtils.LONG_MONTH_YEAR_FORMAT);
        }
        mMonthTitle.setText(dateHeaderText);

        // Update expanded state to reflect this
        setExpanded(mExpanded);
    }

    /**
     * Ignored while a bounce runs; otherwise the update listener is swapped so only the cell
     * selected at start moves, and it keeps moving even if the selection changes mid-bounce.
     */
    public void bounceSelectedDate() {
        if (!mTabBounceAnim.isRunning()) {
            final TextProgressView tab = mWeekdayButtonMap.get(getSelectedDateIdx());
            mTabBounceAnim.removeAllUpdateListeners();
            // Negative translation moves the cell up by the animated pixel value.
            mTabBounceAnim.addUpdateListener(animation -> tab.setTranslationY(0 - ((Integer) animation.getAnimatedValue())));
            mTabBounceAnim.start();
        }
    }

    // ==============================================================================================
    // Properties
    // ==============================================================================================

    public float getExpanded() {
        return mExpanded;
    }

    /**
     * Fully expanded shows the month from its 1st; any smaller fraction counts as collapsed and
     * shows the selected week.
     */
    public DateTime getFirstVisibleDate() {
        return isExpanded() ? DateUtils.getFirstDayOfMonth(mSelectedDate) : DateUtils.getFirstDateOfWeek(mSelectedDate);
    }

    /**
     * Returns weekday label height plus one row plus normal padding; measuring the header with
     * spec 0 (unspecified) makes the label's measured height current.
     */
    public int getIntermediateOffset() {
        mHeader.measure(0, 0);
        // Row height is measured only once and cached; later layout changes to rows are not picked
        // up.
        if (mRowHeight == -1) {
            final LinearLayout firstRow = mRowViewMap.get(0);
            firstRow.measure(0, 0);
            mRowHeight = firstRow.getMeasuredHeight();
        }

        return mWeekdayLabels.getMeasuredHeight() + mRowHeight + mPaddingNormal;
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Exact comparison with 1, so a fraction like 0.99 counts as collapsed.
     */
    public boolean isExpanded() {
        return mExpanded == 1;
    }

    // ==============================================================================================
    // Behaviors
    // ==============================================================================================

    @Override
    public void onClick(final View view) {
        // Only day cells register this view as their click listener, but the check keeps other
        // views out.
        if (view instanceof TextProgressView) {
            final TextProgressView dayButton = (TextProgressView) view;
            final DateTime dateTime = getButtonDateTime(dayButton);
            // Selecting first rebuilds the grid when the date changed; the listener is then told
            // even when the same date was clicked again.
            setSelectedDate(dateTime);
            mListener.onDateClicked(dateTime);
        }
    }

    /**
     * Stores the resolver and redraws, so progress reflects its current data.
     */
    public void refreshUi(AdherenceResolver resolver) {
        mAdherenceResolver = resolver;
        refeshButtonUi();
    }

    /**
     * Drives the collapse animation from a 0..1 fraction: up to 0.25 the header slides up and
     * fades, up to CLIFF the selected week moves to its place, and above 0.75 the other rows scale
     * in.
     */
    public void setExpanded(final float expanded) {
        // Only the stored value is clamped; the positioning below reads the argument.
        mExpanded = Math.max(0f, Math.min(expanded, 1f));

        float translationValue = 0f;

        // Move the month header and weekday labels up while collapsing
        if (expanded <= 0.25f) {
            // Month collapsing
            float progress = (0.25f - expanded) / 0.25f;
            // With a linear interpolator, expanded 0 gives progress 1, moving the month container
            // up by its full height with alpha 0; at 0.25 nothing moves.
            final float monthTranslateY = -mInterpolator.getInterpolation(progress) * mMonthContainer.getMeasuredHeight();
            translationValue = monthTranslateY;
            mMonthContainer.setTranslationY(monthTranslateY);
            mWeekdayLabels.setTranslationY(monthTranslateY);
            mMonthContainer.setAlpha(1f - progress);
        } else {
            // Above 0.25 the header is reset to its natural position and fully opaque.
            mMonthContainer.setTranslationY(0);
            mWeekdayLabels.setTranslationY(0);
            mMonthContainer.setAlpha(1);
        }

        for (int i = 0; i < NUM_ROWS; i++) {
            LinearLayout dayRow = mRowViewMap.get(i);

            // The selected week stays visible at every fraction, only moving between just under
            // the header and its own row slot.
            if (isCurrentWeek(i)) {
                // Week set increases in size
                float rowExpanded = Math.min(expanded / CLIFF, 1.0f);
                // With a linear interpolator this squares the fraction: expanded 0.375 gives 0.5,
                // then 0.25.
                rowExpanded = rowExpanded * mInterpolator.getInterpolation(rowExpanded);
                final float vertialOffset = dayRow.getTop() * rowExpanded - dayRow.getTop();
                // At 0 the row is placed at the header bottom (shifted with the header); at 1 the
                // terms cancel and the row sits at its own top.
                dayRow.setTranslationY(vertialOffset + mHeader.getBottom() * (1 - rowExpanded) + translationValue);

                for (int j = 0; j < dayRow.getChildCount(); j++) {
                    final TextProgressView child = (TextProgressView) dayRow.getChildAt(j);
                    final DateTime date = getButtonDateTime(child);

                    float dayRowExpanded = 1f;
                    // Above 0.75, cells of other months shrink: dayRowExpanded = 1 - progress *
                    // expanded, reaching 0 at expanded 1.
                    if (expanded > 0.75f && date.getMonthOfYear() != mSelectedDate.getMonthOfYear()) {
                        float dayProgress = (expanded - 0.75f) / 0.25f;
                        dayRowExpanded = 1f - mInterpolator.getInterpolation(dayProgress) * expanded;
                    }
                    child.setScaleX(dayRowExpanded);
                    child.setScaleY(dayRowExpanded);
                }
                continue;
            }

            // Top Out 75%, then during the remaining 25% the other days grow from hidden
            float rowExpanded = 0;
            // Other rows stay at scale 0 up to 0.75; e.g. expanded 0.875 gives 0.5 * 0.875 =
            // 0.4375, and expanded 1 gives full size.
            if (expanded > 0.75f) {
                float dayProgress = (expanded - 0.75f) / 0.25f;
                rowExpanded = mInterpolator.getInterpolation(dayProgress) * expanded;
            }

            // Non-selected rows only follow the header's upward shift and keep their layout slot.
            dayRow.setTranslationY(translationValue + 0);

            for (int j = 0, length = dayRow.getChildCount(); j < length; j++) {
                final TextProgressView child = (TextProgressView) dayRow.getChildAt(j);
                final DateTime date = getButtonDateTime(child);
                // Cells outside the selected month stay hidden at every fraction.
                if (date.getMonthOfYear() == mSelectedDate.getMonthOfYear()) {
                    child.setScaleX(rowExpanded);
                    child.setScaleY(rowExpanded);
                } else {
                    child.setScaleX(0);
                    child.setScaleY(0);
                }
            }
        }
    }

    /**
     * Null falls back to the no-op listener, so mListener never becomes null here.
     */
    public void setListener(final OnDateClickListener listener) {
        if (listener == null) {
            mListener = OnDateClickListener.FALLBACK;
        } else {
            mListener = listener;
        }
    }

    /**
     * Joda DateTime.equals also compares chronology, so the same instant in another zone still
     * counts as a change.
     */
    public void setSelectedDate(final DateTime dateTime) {
        // Set selected date, only when date has changed
        if (mSelectedDate == null || !mSelectedDate.equals(dateTime)) {
            // Recomputed because the selected date may be in another month, which shifts every
            // cell's date.
            mSelectedDate = dateTime;

            // First visible date: start of the week holding the first day of the month
            mFirstButtonDate = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(dateTime));
            // Rebuilds all cells and reapplies the current expansion for the new selection.
            refeshButtonUi();
        }
    }
}
