package com.evvinex.caredroid.careapp.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.Period
import kotlin.properties.Delegates

@SuppressLint("SetTextI18n")
class ComponentDateRangePagerView : ConstraintLayout {

    interface DateRangeChangeListener {
        /**
         * Notify the listener about a date range change (either using navigation buttons, or period fragment change)
         */
        fun onDateRangeChanged(start: DateTime, end: DateTime)
    }

    /** Other objects can observe this view if they need to */
    var dateRangeChangeListener: DateRangeChangeListener? = null

    /** Current span period between startDate and endDate */
    var period: Period by Delegates.observable(Period.days(1)) { _, _, newValue ->
        if(!blockNotifyObservable) {
            // Update start date to keep everything coherent
            updateStartDate(endDate, newValue)
        }
    }

    /** Initial start date */
    private val initialStartDate = DateTime.now().withTimeAtStartOfDay().minus(period)

    /** First date for this pagerView: this is the reference date */
    var startDate: DateTime by Delegates.observable(initialStartDate) { _, _, newValue ->
        if(!blockNotifyObservable) {
            // Update end date to keep everything coherent
            updateEndDate(newValue, period)
        }
    }

    /** Last date for this pagerView */
    var endDate: DateTime by Delegates.observable(DateUtils.withTimeAtEndOfDay(DateTime.now())) { _, _, newValue ->
        if(!blockNotifyObservable) {
            // Update start date to keep everything coherent
            updateStartDate(newValue, period)
        }
    }

    /** Custom max end date for this pagerView. Default value is set to "now" */
    var maxEndDate: DateTime = DateTime.now()

    /** This is true when we don't want to notify observable for any change */
    var blockNotifyObservable = false

    /**
     * These fields are assigned in each constructor before startDate is set, because updateTitle
     * reads titleTextView.
     */
    private val leftButton: ImageView
    private val rightButton: ImageView
    private val titleTextView: TextView

    constructor(context: Context) : super(context) {
        context.inflate(R.layout.component_date_range_pager, this, true)

        leftButton = findViewById(R.id.component_date_range_pager_left_button)
        leftButton.setOnClickListener {
            // Previous date range pressed: just keep the same period and move back in time
            startDate = startDate.minus(period)
        }

        rightButton = findViewById(R.id.component_date_range_pager_right_button)
        rightButton.setOnClickListener {
            // Nothing moves once endDate has reached maxEndDate, so paging forward stops at that
            // bound.
            if (endDate.isBefore(maxEndDate)) {
                // Next date range pressed: just keep the same period and move forward in time
                val nextEndDate = endDate.plus(period)
                // The last step is clamped to maxEndDate, so it can be shorter than the period.
                // The updateStartDate call that follows still sets the start one full period
                // earlier.
                if (nextEndDate.isAfter(maxEndDate)) {
                    endDate = maxEndDate
                } else {
                    endDate = nextEndDate
                }
            }
        }

        titleTextView = findViewById(R.id.component_date_range_pager_title)

        // Setting startDate here runs its observer, so the first end date, the title and any
        // listener are set up from the initial value.
        startDate = initialStartDate
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.inflate(R.layout.component_date_range_pager, this, true)

        leftButton = findViewById(R.id.component_date_range_pager_left_button)
        leftButton.setOnClickListener {
            // Previous date range pressed: just keep the same period and move back in time
            startDate = startDate.minus(period)
        }

        rightButton = findViewById(R.id.component_date_range_pager_right_button)
        rightButton.setOnClickListener {
            if (endDate.isBefore(maxEndDate)) {
                // Next date range pressed: just keep the same period and move forward in time
                val nextEndDate = endDate.plus(period)
                if (nextEndDate.isAfter(maxEndDate)) {
                    endDate = maxEndDate
                } else {
                    endDate = nextEndDate
                }
            }
        }

        titleTextView = findViewById(R.id.component_date_range_pager_title)

        startDate = initialStartDate
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.inflate(R.layout.component_date_range_pager, this, true)

        leftButton = findViewById(R.id.component_date_range_pager_left_button)
        leftButton.setOnClickListener {
            // Previous date range pressed: just keep the same period and move back in time
            startDate = startDate.minus(period)
        }

        rightButton = findViewById(R.id.component_date_range_pager_right_button)
        rightButton.setOnClickListener {
            if (endDate.isBefore(maxEndDate)) {
                // Next date range pressed: just keep the same period and move forward in time
                val nextEndDate = endDate.plus(period)
                if (nextEndDate.isAfter(maxEndDate)) {
                    endDate = maxEndDate
                } else {
                    endDate = nextEndDate
                }
            }
        }

        titleTextView = findViewById(R.id.component_date_range_pager_title)

        startDate = initialStartDate
    }

    /**
     * The flag stops the endDate setter from calling updateStartDate, which would call this method
     * again and recurse without end.
     */
    private fun updateEndDate(newStartDate: DateTime, period: Period) {
        // Block observable notification because we don't want to alter other behaviors, we want to have a stable thing only in this file
        blockNotifyObservable = true

        // Then update end date the same way
        val newEndDate = DateUtils.getDateTimeAtEndOfDay(newStartDate.plus(period))
        endDate = newEndDate

        // Update title with last values
        updateTitle()

        // Notify the dateRangeChangeListener we updated dates here
        dateRangeChangeListener?.onDateRangeChanged(newStartDate, endDate)

        blockNotifyObservable = false
    }

    /**
     * This is the reverse of updateEndDate. It subtracts the period and rounds the new start to
     * the start of its day.
     */
    private fun updateStartDate(newEndDate: DateTime, period: Period) {
        // Block observable notification because we don't want to alter other behaviors, we want to have a stable thing only in this file
        blockNotifyObservable = true

        // Then update start date the same way
        val newStartDate = newEndDate.minus(period).withTimeAtStartOfDay()
        startDate = newStartDate

        // Update title with last values
        updateTitle()

        // Notify the dateRangeChangeListener we updated dates here
        dateRangeChangeListener?.onDateRangeChanged(startDate, newEndDate)

        blockNotifyObservable = false
    }

    /**
     * Update title text from the current start and end dates
     */
    private fun updateTitle() = with(startDate.toLocalDate()) {
        // Only the calendar days are compared, so start and end times on the same day still show a
        // single date.
        titleTextView.text = if (this == endDate.toLocalDate()) {
            DateUtils.formatMDY(this) // single date range
        } else if (startDate.year == endDate.year) {
            "${DateUtils.formatMD(this)} - ${DateUtils.formatMD(endDate.toLocalDate())}, ${startDate.year}" // Omit year from the second date
        } else {
            "${DateUtils.formatMDY(this)} - ${DateUtils.formatMDY(endDate.toLocalDate())}" // Include year in both dates
        }
    }

    fun getTitle() = titleTextView.text

    /**
     * The block stops both setters from adjusting each other. The listener is not told about these
     * values, but the title is refreshed directly.
     */
    fun updateSilently(newStartDate: DateTime, newEndDate: DateTime) = performSilently {
        startDate = newStartDate
        endDate = newEndDate
        // Period.fieldDifference works on whole calendar fields; for example, the 1st to the 8th
        // gives P7D. A start and end on the same day would give a zero period, which leaves the
        // buttons nothing to move by, so such a range takes the one day period the view starts with.
        val newPeriod = if (newStartDate.toLocalDate() == newEndDate.toLocalDate()) Period.days(1) else Period.fieldDifference(newStartDate.toLocalDate(), newEndDate.toLocalDate())
        period = newPeriod
        updateTitle()
    }

    /**
     * The flag is reset after the block only if the block returns normally, so an exception inside
     * it leaves every later change unobserved.
     */
    inline fun performSilently(block: () -> Unit) {
        blockNotifyObservable = true
        block()
        blockNotifyObservable = false
    }
}
