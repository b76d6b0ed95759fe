// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
// A real View: it draws the line data it is given (lines, fill, circles, values), the axes with
// their labels and limit lines, the legend and the marker of a highlighted entry. It pans by drag,
// zooms on x by pinch, and highlights the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private Highlight[] mHighlights;

    // Visible x window in value units; a width of 0 means the whole axis range.
    private float mViewMinX;
    private float mViewWidth;
    private float mMinVisibleRange;
    private float mMaxVisibleRange = Float.MAX_VALUE;

    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private Integer mGridBackgroundColor;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private ChartGesture mGesture = ChartGesture.NONE;
    private float mDownX;
    private float mLastX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleXEnabled || mData == null) {
                    return false;
                }
                zoom(detector.getScaleFactor(), 1f, detector.getFocusX(), detector.getFocusY());
                if (mGestureListener != null) {
                    mGestureListener.onChartScale(null, detector.getScaleFactor(), 1f);
                }
                return true;
            }
        });
    }

    // region data

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlights = null;
        notifyDataSetChanged();
    }

    public void clear() {
        mData = null;
        mHighlights = null;
        invalidate();
    }

    /** Recomputes the axis ranges from the data. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    private List<LineDataSet> dataSets() {
        List<LineDataSet> sets = new ArrayList<>();
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                sets.add((LineDataSet) set);
            }
        }
        return sets;
    }

    private void calcMinMax() {
        List<LineDataSet> sets = dataSets();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        }
        if (xMin <= xMax) {
            mXAxis.calculate(xMin, xMax);
        }
        calcY(mAxisLeft, sets);
        calcY(mAxisRight, sets);
    }

    private void calcY(YAxis axis, List<LineDataSet> sets) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        float pad = max > min ? (max - min) * 0.1f : 1f;
        axis.calculate(min - pad, max + pad);
    }

    // endregion

    // region axes and view settings

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleXEnabled || mScaleYEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /** The chart zooms on x only; y always shows the whole axis range. */
    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** Zooming is on x only here, so pinching scales x either way. */
    public void setPinchZoom(boolean enabled) {
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    // endregion

    // region visible window

    private float visibleWidth() {
        float total = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float width = mViewWidth <= 0f ? total : mViewWidth;
        width = Math.max(mMinVisibleRange, Math.min(mMaxVisibleRange, width));
        return Math.max(Math.min(width, total), Float.MIN_NORMAL);
    }

    public float getLowestVisibleX() {
        float min = mViewWidth <= 0f ? mXAxis.getAxisMinimum() : mViewMinX;
        return Math.max(mXAxis.getAxisMinimum(), Math.min(min, mXAxis.getAxisMaximum() - visibleWidth()));
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + visibleWidth();
    }

    private void setWindow(float minX, float width) {
        mViewMinX = minX;
        mViewWidth = width;
        // store the clamped window, so later range changes start from what is shown
        mViewMinX = getLowestVisibleX();
        mViewWidth = visibleWidth();
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mMaxVisibleRange = maxXRange;
        setWindow(getLowestVisibleX(), visibleWidth());
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        mMinVisibleRange = minXRange;
        setWindow(getLowestVisibleX(), visibleWidth());
    }

    /** Shows the whole x range. */
    public void fitScreen() {
        mViewWidth = 0f;
        invalidate();
    }

    /** Scales the x window by 1/scaleX, keeping the value under pixel x in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (scaleX <= 0f) {
            return;
        }
        float anchor = valueAtPixel(x);
        float min = getLowestVisibleX();
        setWindow(anchor - (anchor - min) / scaleX, visibleWidth() / scaleX);
    }

    /** Moves the window's left edge to the value; runs after the pending layout and settings. */
    public void moveViewToX(final float xValue) {
        post(() -> setWindow(xValue, visibleWidth()));
    }

    public void centerViewTo(final float xValue, float yValue, YAxis.AxisDependency axis) {
        post(() -> setWindow(xValue - visibleWidth() / 2f, visibleWidth()));
    }

    private float valueAtPixel(float px) {
        RectF content = mViewPortHandler.getContentRect();
        float fraction = content.width() > 0f ? (px - content.left) / content.width() : 0f;
        return getLowestVisibleX() + fraction * visibleWidth();
    }

    private float pixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - getLowestVisibleX()) / visibleWidth() * content.width();
    }

    private float pixelY(float y, YAxis axis) {
        RectF content = mViewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return content.bottom - (y - axis.getAxisMinimum()) / range * content.height();
    }

    private YAxis axisOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    // endregion

    // region highlight

    /** Highlights the entry of the data set nearest to x and tells the selection listener. */
    public void highlightValue(float x, int dataSetIndex) {
        List<LineDataSet> sets = dataSets();
        Entry nearest = null;
        if (dataSetIndex >= 0 && dataSetIndex < sets.size()) {
            LineDataSet set = sets.get(dataSetIndex);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = e;
                }
            }
        }
        select(nearest, dataSetIndex);
    }

    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights;
        invalidate();
    }

    private void select(Entry entry, int dataSetIndex) {
        if (entry == null) {
            mHighlights = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(entry.getX(), entry.getY(), dataSetIndex);
            mHighlights = new Highlight[]{highlight};
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    private void highlightTouch(float px, float py) {
        List<LineDataSet> sets = dataSets();
        Entry nearest = null;
        int nearestSet = -1;
        float best = Utils.convertDpToPixel(40f);
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = (float) Math.hypot(pixelX(e.getX()) - px, pixelY(e.getY(), axisOf(set)) - py);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        select(nearest, nearestSet);
    }

    // endregion

    // region touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (mScaleXEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mGesture = ChartGesture.NONE;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, mGesture);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                boolean moved = Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mDragEnabled && !mScaleDetector.isInProgress() && event.getPointerCount() == 1
                        && (mGesture == ChartGesture.DRAG || moved)) {
                    mGesture = ChartGesture.DRAG;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float width = mViewPortHandler.getContentRect().width();
                    setWindow(getLowestVisibleX() - dx / Math.max(width, 1f) * visibleWidth(), visibleWidth());
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dx, 0f);
                    }
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mGesture == ChartGesture.NONE) {
                    mGesture = ChartGesture.SINGLE_TAP;
                    if (mHighlightPerTapEnabled) {
                        highlightTouch(event.getX(), event.getY());
                    }
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mGesture);
                }
                return true;
            default:
                return true;
        }
    }

    // endregion

    // region drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LineDataSet> sets = dataSets();
        if (sets.isEmpty()) {
            if (mNoDataText != null) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        calcMinMax();
        float dp = Utils.convertDpToPixel(1f);
        float textHeight = mTextPaint.getTextSize();
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + mExtraOffsets[0] * dp, getPaddingTop() + mExtraOffsets[1] * dp,
                getWidth() - getPaddingRight() - mExtraOffsets[2] * dp, getHeight() - getPaddingBottom() - mExtraOffsets[3] * dp);
        List<LineDataSet> legendSets = new ArrayList<>();
        for (LineDataSet set : sets) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                legendSets.add(set);
            }
        }
        boolean drawLegend = mLegend.isEnabled() && !legendSets.isEmpty();
        float legendHeight = drawLegend ? (textHeight * 1.5f) * (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL ? legendSets.size() : 1)
                + mLegend.getYOffset() * dp : 0f;
        float legendTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? content.top : content.bottom - legendHeight;
        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            content.top += legendHeight;
        } else {
            content.bottom -= legendHeight;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= textHeight * 1.5f;
            } else {
                content.top += textHeight * 1.5f;
            }
        }
        content.left += labelSpace(mAxisLeft);
        content.right -= labelSpace(mAxisRight);
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        if (mGridBackgroundColor != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }
        drawXAxis(canvas, content, textHeight);
        drawYAxis(canvas, mAxisLeft, content, textHeight);
        drawYAxis(canvas, mAxisRight, content, textHeight);

        int save = canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < sets.size(); s++) {
            drawDataSet(canvas, sets.get(s), s, content);
        }
        canvas.restoreToCount(save);

        if (drawLegend) {
            drawLegend(canvas, legendSets, content, legendTop + mLegend.getYOffset() * dp, textHeight);
        }
        drawHighlights(canvas, sets, content);
    }

    private float labelSpace(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mTextPaint.setTypeface(axis.getTypeface());
        float width = 0f;
        for (float value : labelValues(axis)) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width + Utils.convertDpToPixel(8f);
    }

    private List<Float> labelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + (max - min) * i / (count - 1));
            }
            return values;
        }
        float step = Math.max(axis.getGranularity(), (max - min) / (count - 1));
        for (double v = Math.ceil(min / step) * step; v <= max && values.size() < 100; v += step) {
            values.add((float) v);
        }
        return values;
    }

    private List<Float> labelValues(YAxis axis) {
        return labelValues(axis, axis.getAxisMinimum(), axis.getAxisMaximum());
    }

    private void drawXAxis(Canvas canvas, RectF content, float textHeight) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mPaint.setColor(0xFF808080);
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, axisY, content.right, axisY, mPaint);
        }
        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (float value : labelValues(mXAxis, getLowestVisibleX(), getHighestVisibleX())) {
            float px = pixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, content.top, px, content.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String label = mXAxis.getFormattedLabel(value);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mTextPaint.measureText(label) / 2f;
                    px = Math.max(half, Math.min(getWidth() - half, px));
                }
                canvas.drawText(label, px, bottom ? axisY + textHeight * 1.2f : axisY - textHeight * 0.4f, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float textHeight) {
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float axisX = left ? content.left : content.right;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mPaint.setColor(0xFF808080);
        if (axis.isEnabled()) {
            if (axis.isDrawAxisLineEnabled()) {
                canvas.drawLine(axisX, content.top, axisX, content.bottom, mPaint);
            }
            mTextPaint.setTypeface(axis.getTypeface());
            mTextPaint.setColor(0xFF000000);
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float gap = Utils.convertDpToPixel(4f);
            for (float value : labelValues(axis)) {
                float py = pixelY(value, axis);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, py, content.right, py, mPaint);
                }
                if (axis.isDrawLabelsEnabled()) {
                    canvas.drawText(axis.getFormattedLabel(value), left ? axisX - gap : axisX + gap, py + textHeight / 3f, mTextPaint);
                }
            }
        }
        for (LimitLine line : axis.getLimitLines()) {
            float py = pixelY(line.getLimit(), axis);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(content.left, py, content.right, py, mPaint);
        }
        mPaint.setPathEffect(null);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, RectF content) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        // animateX draws the first part of each line only
        int drawn = Math.max(1, Math.round(count * mPhaseX));
        Path line = new Path();
        for (int i = 0; i < drawn; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(pixelX(e.getX()), pixelY(e.getY(), axis));
            } else {
                line.lineTo(pixelX(e.getX()), pixelY(e.getY(), axis));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(pixelX(set.getEntryForIndex(drawn - 1).getX()), content.bottom);
            fill.lineTo(pixelX(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        mPaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, mPaint);
        mPaint.setPathEffect(null);

        float radius = Utils.convertDpToPixel(set.getCircleRadius());
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < drawn; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = pixelX(e.getX());
            float py = pixelY(e.getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(set.getCircleColorHole());
                    canvas.drawCircle(px, py, radius / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler)
                        : String.valueOf(e.getY());
                canvas.drawText(text, px, py - radius * 1.75f, mTextPaint);
            }
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets, RectF content, float top, float textHeight) {
        float dp = Utils.convertDpToPixel(1f);
        float formSize = 8f * dp;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        boolean right = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float x = right ? getWidth() - mLegend.getXOffset() * dp : mLegend.getXOffset() * dp;
        float y = top + textHeight;
        for (LineDataSet set : sets) {
            float itemWidth = formSize + 4f * dp + mTextPaint.measureText(set.getLabel());
            float itemX = right ? x - itemWidth : x;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(itemX + formSize / 2f, y - textHeight / 3f, formSize / 2f, mPaint);
            } else {
                canvas.drawRect(itemX, y - textHeight / 3f - formSize / 2f, itemX + formSize, y - textHeight / 3f + formSize / 2f, mPaint);
            }
            canvas.drawText(set.getLabel(), itemX + formSize + 4f * dp, y, mTextPaint);
            if (vertical) {
                y += textHeight * 1.5f;
            } else {
                x += (right ? -1 : 1) * (itemWidth + 12f * dp);
            }
        }
    }

    private void drawHighlights(Canvas canvas, List<LineDataSet> sets, RectF content) {
        if (mHighlights == null) {
            return;
        }
        for (Highlight highlight : mHighlights) {
            if (highlight == null || highlight.getDataSetIndex() < 0 || highlight.getDataSetIndex() >= sets.size()) {
                continue;
            }
            LineDataSet set = sets.get(highlight.getDataSetIndex());
            Entry entry = null;
            for (int i = 0; i < set.getEntryCount() && entry == null; i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                    entry = e;
                }
            }
            float px = pixelX(highlight.getX());
            float py = pixelY(highlight.getY(), axisOf(set));
            if (entry == null || !content.contains(px, py)) {
                continue;
            }
            if (set.isDrawHighlightIndicatorsEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                mPaint.setColor(0xFFBB7373);
                canvas.drawLine(px, content.top, px, content.bottom, mPaint);
                canvas.drawLine(content.left, py, content.right, py, mPaint);
            }
            if (mMarker != null) {
                mMarker.refreshContent(entry, highlight);
                mMarker.draw(canvas, px, py);
            }
        }
    }

    // endregion
}
