/*
 * Shows one person's samples for a single tracker as a line chart above a sticky-header history
 * list. onCreate reads the viewer Parameters from the module URI and builds the ORMLite query, and
 * onCreateView wires the toolbar, list, spinner and chart. Loaded samples go into the adapter, and
 * onSamplesChanged then rebuilds the chart from getMeasurementValues for the selected measurement
 * type. Chart X values are millis relative to mFirstTimestamp, so toEntryX and fromEntryX must
 * share that offset. When nothing is stored locally, an API request tagged with mApiServiceToken
 * fetches samples, and sync events carrying that token drive the refresh indicator.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SampleApi;
import com.evvinex.caredroid.careapp.service.apiservice.ApiService;
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleActionMode;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.RangeTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.StickyListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is itself the list's click handlers, the spinner listener, the loader
 * post-processor, the adapter's view provider and the chart's Y-axis formatter, so most wiring is
 * just passing this.
 */
public abstract class BaseTrackerViewerFragment extends BaseProgressCollectionFragment<Sample>
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
        Toolbar.OnMenuItemClickListener, LoaderResult.PostLoaderProcessor<List<Sample>>, ModuleCallback,
        TrackingSamplesAdapter.DataSetListener, TrackingSamplesAdapter.SampleViewProvider, IAxisValueFormatter, OnChartValueSelectedListener {

    public static final String TAG = "BaseTrackerViewerFragment";

    /**
     * Key under which onCreate looks up a parcelled Parameters instance in the module URI
     * arguments.
     */
    public static final String PARAMETERS = Authorities.createKeyConst(TAG, "viewerParameters");

    @BindView(R.id.module_tracking_viewer_add_button) protected FloatingActionButton mAddButton;
    @BindView(R.id.module_tracking_viewer_list_empty_view) protected TextView mEmptyAdapterView;
    @BindView(R.id.module_tracking_viewer_toolbar) protected Toolbar mToolbar;
    @BindView(R.id.module_tracking_viewer_graph_measurements) protected HighlightSelectedSpinner mSpinner;
    @BindView(R.id.module_tracking_viewer_graph_divider) protected View mDividerView;
    @BindView(R.id.module_tracking_viewer_graph) protected LineChart mChart;
    @BindView(R.id.module_tracking_viewer_graph_empty) protected View mEmptyGraphView;
    @BindView(R.id.module_tracking_viewer_list) protected StickyListHeadersListView mListView;
    @BindView(R.id.module_tracking_viewer_graph_root) protected View mGraphRoot;
    @BindView(R.id.module_tracking_viewer_swipe) protected SwipeRefreshLayoutExt mRefreshView;

    /**
     * Measurement type keys in the same order as the spinner entries, so a spinner position
     * indexes straight into this list.
     */
    protected final List<String> mDataTypes = new ArrayList<>();
    protected TrackingSamplesAdapter mAdapter;
    protected Tracker mTracker;
    /**
     * Once true, onLoadFinished no longer sends the automatic 100-record request; it starts from
     * the persisted prefetch flag in mSettings.
     */
    protected boolean mEmptyQuerySent;
    protected String mMeasurementType;
    protected RangeTextView mHeader;
    protected RangeTextView mFooter;
    /**
     * The builder is kept after preparing because postQueryProcessor passes it to
     * SampleUtils.bindMeasurements.
     */
    protected QueryBuilder<Sample, Long> mQuery;
    protected PreparedQuery<Sample> mPreparedQuery;
    protected View mContent;
    protected TrackingLocalSettings mSettings;
    protected final StickyListViewScrollableContainer mStickyListViewScrollableContainer = new StickyListViewScrollableContainer();
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Stays true until the first non-empty chart is drawn; while true, getChartData searches all
     * types for one that has data.
     */
    protected boolean mFirstGraphDraw = true;
    /**
     * Attached to every API request this fragment enqueues; onApiServiceSyncChanged ignores events
     * carrying any other token.
     */
    private long mApiServiceToken;
    private int mMeasurementsLoaderId;
    private Parameters mParameters;
    private Typeface mChartTypeFace;
    private ShowcaseView mShowcase;
    /**
     * Whole values such as 5.0f take the StringExt.trimZeros path, while a value such as 5.5f is
     * printed with Float.toString as "5.5".
     */
    private final IValueFormatter mValueFormatter = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return ((value == Math.round(value)) ? StringExt.trimZeros(String.valueOf(value)) : Float.toString(value));
        }
    };
    /**
     * Chart X values are offsets from mFirstTimestamp, so they are converted back to epoch millis
     * before being formatted as a date.
     */
    private final IAxisValueFormatter mXAxisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return formatDate(fromEntryX(value));
        }
    };
    /**
     * Epoch millis of the first sample with a valid value found by getMeasurementValues.
     * Subtracting it keeps X small, because a float near 1.7e12 resolves only to steps of about
     * 131,072 ms.
     */
    private long mFirstTimestamp;
    private Sample mNewestSample;
    /**
     * Set by the base getMeasurementValues and checked by dispatchGetMeasurementValues to detect
     * overrides that skip the super call.
     */
    private boolean mCalled;

    /**
     * Reloads the collection for the person id carried in this fragment's URI.
     */
    public void restartLoader() {
        restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
    }

    /**
     * The graph fills the screen when the parameters ask for graph-only, or on a non-tablet in any
     * orientation other than portrait; for example, a phone in landscape returns true.
     */
    public boolean isGraphFullView(Resources resources, Configuration configuration) {
        return mParameters.mGraphOnly || (configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !resources.getBoolean(R.bool.is_tablet));
    }

    /**
     * The first press only dismisses the showcase if it was visible; otherwise the viewer closes.
     * The press is always reported as consumed.
     */
    @Override
    public boolean onBackButtonPressed() {
        if (mShowcase.hide()) {
            return true;
        }
        closeViewer();
        return true;
    }

    /**
     * Asks the callback for a cancelled edit-close action that carries the module result URI from
     * this fragment's URI, addressed to the tracking module.
     */
    private void closeViewer() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(ModuleUri.getModuleResultUri(getUri()))
                .forPerson(getUri()).on("tracking").build());
    }

    /**
     * Fills mDataTypes in parallel with the display names. With one type the spinner is hidden,
     * but mMeasurementType still defaults to index 0, so the tracker must have at least one data
     * type.
     */
    protected void setupMeasurementSpinner() {
        mDataTypes.clear();
        List<DataType> dataTypes = mTracker.getDataTypes();
        String[] names = new String[dataTypes.size()];
        for (int i = 0; i < dataTypes.size(); i++) {
            mDataTypes.add(dataTypes.get(i).getType());
            names[i] = dataTypes.get(i).getName();
        }
        if (names.length <= 1) {
            mSpinner.setVisibility(View.GONE);
        } else {
            mSpinner.setAdapter(mSpinner.createArrayAdapter(names));
            mSpinner.setOnItemSelectedListener(this);
            mSpinner.setSelection(0, true);
        }
        mMeasurementType = mDataTypes.get(0);
    }

    /**
     * The touch-related flags all follow mGraphDisallowTouch. Double-tap zoom and Y scaling are
     * always off, so any zoom is horizontal only.
     */
    protected void setupChart() {
        mChart.setNoDataText(null);
        mChart.setDescription(null);
        mChart.getPaint(Chart.PAINT_INFO).setColor(Color.BLACK);
        if (!mParameters.mGraphDisallowTouch) {
            mChart.setOnChartValueSelectedListener(this);
        }
        mChart.setTouchEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setScaleEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setDragEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setPinchZoom(!mParameters.mGraphDisallowTouch);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setScaleYEnabled(false);

        mChart.getXAxis().setTypeface(mChartTypeFace);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setAvoidFirstLastClipping(true);
        mChart.getXAxis().setDrawLabels(!mParameters.mGraphHideXYAxisValues);
        mChart.getXAxis().setValueFormatter(mXAxisFormatter);

        mChart.getAxisLeft().setTypeface(mChartTypeFace);
        mChart.getAxisLeft().setValueFormatter(this);
        mChart.getAxisLeft().setDrawGridLines(!mParameters.mGraphHideAxisLines);
        mChart.getAxisLeft().setDrawAxisLine(!mParameters.mGraphHideAxisLines);
        mChart.getAxisLeft().setDrawLabels(!mParameters.mGraphHideXYAxisValues);
        // A count of 0 leaves the library's own label spacing; any other value forces exactly that
        // many left-axis labels.
        if (mParameters.mGraphLeftAxisLabelCount != 0) {
            mChart.getAxisLeft().setLabelCount(mParameters.mGraphLeftAxisLabelCount, true);
        }
        // Only the left axis is used, and this fragment formats its labels through
        // getFormattedValue.
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getAxisRight().setDrawAxisLine(false);

        // Marker view the chart draws over a highlighted entry.
        SampleHighlightView marker = new SampleHighlightView(getActivity());
        mChart.setMarker(marker);
    }

    /**
     * The header steps forward in 7-day windows and only supplies the upper date for
     * requestData(int). The footer steps back 30 days per click and is the only one of the two
     * attached to the list.
     */
    private void setupHeaderAndFooter() {
        mHeader = RangeTextView.inflate(getActivity());
        mHeader.setDaysPerIteration(7);
        mHeader.setGoesForwardInTime(true);
        mHeader.setOnClickListener(this);
        mHeader.advanceToNext();

        mFooter = RangeTextView.inflate(getActivity());
        mFooter.setDaysPerIteration(30);
        mFooter.setGoesForwardInTime(false);
        mFooter.setOnClickListener(this);
        mFooter.advanceToNext();
        mListView.addFooterView(mFooter);
    }

    /**
     * Defers the collection load until the person id from the URI is known to the base class.
     */
    @Override
    @SuppressWarnings("RestrictedApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToolbar.setTitle(mTracker.getNameResId());
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recalculateGraphLayout(newConfig);
    }

    /**
     * In split view the chart takes a third of the screen height, for example 640 px on a 1920 px
     * display, and the list, toolbar and add button stay visible. fitScreen then resets any zoom
     * so the new size shows the whole range.
     */
    private void recalculateGraphLayout(Configuration configuration) {
        final boolean isFullView = isGraphFullView(getResources(), configuration);
        final int visibility = isFullView ? View.GONE : View.VISIBLE;
        final int height = isFullView ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().heightPixels / 3;

        mToolbar.setVisibility(visibility);
        mListView.setVisibility(visibility);
        mAddButton.setVisibility(visibility);

        mChart.getLayoutParams().height = height;

        mContent.requestLayout();
        mContent.invalidate();

        mChart.fitScreen();
        mChart.invalidate();
    }

    /**
     * Called after the adapter's samples change or the selected type changes. The highlight is
     * cleared first because entry indices are rebuilt.
     */
    @Override
    public void onSamplesChanged() {
        mChart.highlightValues(null);

        final PreparedGraphInfo preparedGraphInfo = getChartData();

        // true as soon as one series has at least one entry
        boolean graphIsEmpty = false;
        for (DataSet dataSet : preparedGraphInfo.series) {
            graphIsEmpty |= (dataSet.getEntryCount() >= 1);
        }

        // The list's empty text and the history footer depend on the adapter, while the graph
        // placeholder depends on the chart series.
        mEmptyAdapterView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        mFooter.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyGraphView.setVisibility(graphIsEmpty ? View.GONE : View.VISIBLE);

        // No series has an entry, so the chart is cleared and the placeholder view shown above
        // stays visible.
        if (!graphIsEmpty) {
            mChart.clear();
        } else {
            // A legend is shown only when the spinner is hidden, since otherwise the spinner
            // already names the plotted type.
            mChart.getLegend().setEnabled(mSpinner.getVisibility() == View.GONE && graphIsEmpty);
            mChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
            mChart.getLegend().setTypeface(mChartTypeFace);
            mChart.getLegend().setYOffset(4.0f);

            final LineData data = prepareChartDataFromDataSets(preparedGraphInfo);
            mChart.setData(data);

            final DataType dataType = getTracker().getDataType(mMeasurementType);
            final YAxis axisLeft = mChart.getAxisLeft();
            // Scale types pin the Y axis to their declared min and max so values on a fixed scale
            // always sit at the same height; other types let the chart fit the data.
            if (dataType instanceof ScaleDataType) {
                final ScaleDataType scaleDataType = (ScaleDataType) dataType;
                axisLeft.setAxisMinimum(scaleDataType.getMin());
                axisLeft.setAxisMaximum(scaleDataType.getMax());
            } else {
                axisLeft.resetAxisMinimum();
                axisLeft.resetAxisMaximum();
            }

            // X bounds come from the first and last entries of the sorted series, computed in
            // PreparedGraphInfo.
            mChart.getXAxis().setAxisMinimum(preparedGraphInfo.minX);
            mChart.getXAxis().setAxisMaximum(preparedGraphInfo.maxX);
            if (mFirstGraphDraw) {
                mFirstGraphDraw = false;
                onFirstDraw(data);
            }

            final Sample latestSample = mAdapter.getLatestSample();
            // The chart jumps to the newest entry only when the latest sample differs from the
            // last one seen, so a plain refresh keeps the user's scroll position.
            if (mNewestSample == null || !mNewestSample.equals(latestSample)) {
                scrollToLastChartEntry();
            }
            mNewestSample = latestSample;

            mChart.invalidate();
        }
    }

    /**
     * Scrolls to the newest entry and, when animation is enabled, draws the lines over the medium
     * animation time. Each series' fill then fades in from 0 to its styled alpha over another
     * equal period that starts after the line animation.
     */
    protected void onFirstDraw(LineData data) {
        scrollToLastChartEntry();
        if (mParameters.mAnimate) {
            final int duration = ViewUtils.getMediumAnimTime(getActivity());
            mChart.animateX(duration);
            for (ILineDataSet set : data.getDataSets()) {
                final LineDataSet lineDataSet = (LineDataSet) set;
                final int fillAlpha = lineDataSet.getFillAlpha();
                lineDataSet.setFillAlpha(0);
                ValueAnimator oAnim = ValueAnimator.ofInt(0, fillAlpha);
                oAnim.setStartDelay(duration);
                oAnim.setDuration(duration);
                oAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animator can outlive the view, so updates stop once ensureView
                        // reports it gone.
                        if (ensureView()) {
                            lineDataSet.setFillAlpha((Integer) animation.getAnimatedValue());
                            mChart.invalidate();
                        }
                    }
                });
                oAnim.start();
            }
        }
    }

    /**
     * Every series built by prepareChartData is a LineDataSet, which is why the cast to
     * ILineDataSet holds.
     */
    protected LineData prepareChartDataFromDataSets(PreparedGraphInfo preparedGraphInfo) {
        LineData lineData = new LineData();
        for (DataSet dataSet : preparedGraphInfo.series) {
            lineData.addDataSet((ILineDataSet) dataSet);
        }
        return lineData;
    }

    //region Get data for chart and history list
    protected GraphInfo getMeasurementValues(String... forTypes) {
        mCalled = true;

        final GraphInfo graphInfo = new GraphInfo();
        final List<Sample> samplesList = mAdapter.getSamples();
        for (String type : forTypes) {
            final MeasurementSet measurementSet = new MeasurementSet(getTracker().getDataType(type).getName());
            graphInfo.series.put(type, measurementSet);
        }

        boolean bFirstFound = false;
        for (int j = samplesList.size() - 1; j >= 0; j--) {
            final Sample sample = samplesList.get(j);
            final long millis = sample.getMillis();
            for (String type : forTypes) {
                final float value = getValueForMeasurement(sample.getMeasurement(type), sample.getDataType(type));
                if (!Float.isNaN(value)) {
                    if (!bFirstFound) {
                        // The first valid sample becomes the X origin, so its entry has X 0 and
                        // later entries are offsets from it.
                        mFirstTimestamp = millis;
                        bFirstFound = true;
                    }
                    final Entry entry = new Entry(toEntryX(millis), value, Integer.valueOf(j));
                    graphInfo.series.get(type).yValues.add(entry);
                }
            }
        }

        return graphInfo;
    }


    /**
     * On the first draw, each type is tried in spinner order and the first one with any entry is
     * selected. Because mMeasurementType already equals that type, the resulting onItemSelected
     * call sees no change and does not redraw again. If no type has data, the previously selected
     * type is restored.
     */
    private PreparedGraphInfo getChartData() {

        final String currentMeasurementType = mMeasurementType;

        // Seek a non-empty data
        if (mFirstGraphDraw) {
            for (int i = 0; i < mDataTypes.size(); i++) {
                mMeasurementType = mDataTypes.get(i);
                final GraphInfo graphInfo = dispatchGetMeasurementValues();
                for (MeasurementSet measurementSet : graphInfo.series.values()) {
                    if (!measurementSet.yValues.isEmpty()) {
                        mSpinner.setSelection(i);
                        return prepareChartData(graphInfo);
                    }
                }
            }
        }

        mMeasurementType = currentMeasurementType;
        return prepareChartData(dispatchGetMeasurementValues());
    }

    /**
     * Resets mCalled, calls the possibly overridden getMeasurementValues for the current type, and
     * fails fast if the override never reached the base implementation.
     */
    private GraphInfo dispatchGetMeasurementValues() {
        mCalled = false;
        GraphInfo graphInfo = getMeasurementValues(mMeasurementType);
        if (!mCalled) {
            throw new IllegalStateException("You did not call super.getMeasurementValues()!");
        }
        return graphInfo;
    }

    /**
     * Turns set of Y-axis entry lists into chart dataset
     *
     * @param graphInfo data to transform to series
     * @return the non-empty MPAndroid chart data sets
     */
    protected PreparedGraphInfo prepareChartData(GraphInfo graphInfo) {
        List<DataSet> entries = new ArrayList<>();

        int i = 0;
        final int seriesCount = graphInfo.series.values().size();
        for (MeasurementSet measurementSet : graphInfo.series.values()) {
            final List<Entry> values = measurementSet.yValues;
            Collections.sort(values, new EntryXComparator());
            final String label = measurementSet.name;

            final LineDataSet lineDataSet = new LineDataSet(values, label);
            final TrackingRegistry provider = TrackingRegistry.getInstance();
            final int graphColor = provider.getGraphColor(i++);
            lineDataSet.setColor(graphColor);
            lineDataSet.setFillColor(graphColor);
            lineDataSet.setCircleColor(graphColor);

            if (lineDataSet.getEntryCount() == 0) {
                continue;
            }

            applyStyleToLineDataSet(lineDataSet, seriesCount == 1);
            entries.add(lineDataSet);
        }

        return new PreparedGraphInfo(entries);
    }

    /**
     * A fill alpha of 64 out of 255 gives roughly 25% opacity, which is the target value
     * onFirstDraw animates up to.
     */
    private void applyStyleToLineDataSet(LineDataSet dataSet, boolean fill) {
        dataSet.disableDashedLine();
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(fill);
        dataSet.setFillAlpha(64);
        dataSet.setCircleRadius(4f);
        dataSet.setDrawCircleHole(true);
        dataSet.setCircleColorHole(Color.WHITE);

        dataSet.setValueTextSize(15f);
        dataSet.setValueTypeface(mChartTypeFace);
        dataSet.setValueTextColor(CareDroidTheme.getInstance().getColorAccent());
        dataSet.setDrawValues(mParameters.mGraphShowValues);
        dataSet.setDrawHighlightIndicators(false);

        if (mParameters.mGraphShowValues) {
            dataSet.setValueFormatter(mValueFormatter);
        }
    }

    /**
     * valueX must be epoch millis, not a chart X offset; mXAxisFormatter converts with fromEntryX
     * before calling this.
     */
    protected String formatDate(long valueX) {
        return DateUtils.formatMD(new LocalDate(valueX));
    }

    /**
     * Fetches samples for this tracker between the two dates, as used by the footer's
     * older-history request.
     */
    private void requestData(LocalDate from, LocalDate to) {
        requestData(SamplesConnector.getSamplesQuery(from, to, getTrackerType()));
    }

    /**
     * Fetches up to maxRecords samples with no lower date bound, ending at the header's current
     * date.
     */
    private void requestData(int maxRecords) {
        requestData(SamplesConnector.getSamplesQuery(null, mHeader.getCurrentDate(), getTrackerType(), maxRecords));
    }

    /**
     * Serializes the query into the sync parameters and enqueues a module API call for the person,
     * tagged with mApiServiceToken so its progress events reach onApiServiceSyncChanged.
     */
    private void requestData(SamplesQuery samplesQuery) {
        final SyncParameters parameters = SyncParameters.create();
        parameters.setArguments(42, samplesQuery.serialize());

        ApiService.moduleApiGet()
                .moduleApiClass(SampleApi.class)
                .personLocalId(ModuleUri.getPersonId(getUri()))
                .syncParameters(parameters)
                .token(mApiServiceToken)
                .build().enqueue(getActivity());
    }

    public long getApiServiceToken() {
        return mApiServiceToken;
    }

    /**
     * Returns NaN for a missing measurement or a value that does not parse as a float, for example
     * "abc", while "72.5" gives 72.5f. Callers treat NaN as "no point", and subclasses may
     * override this to interpret values differently.
     */
    protected float getValueForMeasurement(Measurement sample, DataType dataType) {
        if (sample == null) {
            return Float.NaN;
        }

        try {
            return Float.parseFloat(sample.getValue());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Left-axis labels use the selected type's own formatting, and are empty when the tracker does
     * not know that type.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        final DataType dataType = getTracker().getDataType(mMeasurementType);
        return dataType == null ? "" : dataType.getFormattedValue(value);
    }

    //endregion
    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        super.onLoadFinished(loader, data);

        if (!ensureView()) {
            return;
        }

        if (mFooter.isLoading()) {
            mFooter.setLoading(false);
            mFooter.advanceToNext();
        }

        if (!mAdapter.isEmpty()) {
            mEmptyQuerySent = true;
        } else if (!mEmptyQuerySent) {
            mEmptyQuerySent = true;
            mSettings.setTrackerPrefetchDone(getTrackerType(), ModuleUri.getPersonId(getUri()));
            mRefreshView.setRefreshing(true);
            requestData(100);
        }

        // The reminders tooltip is shown only when the URI carries the reminders parameter and the
        // viewer is not in graph-only mode.
        final String param = ModuleUri.getParameter(getUri(), TrackingEditFragment.PARAMETER_REMINDERS);
        if (!TextUtils.isEmpty(param) && !mParameters.mGraphOnly) {
            mShowcase.show();
        }
    }

    /**
     * The loader result carries the list that postQueryProcessor returned, not the raw query rows.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Sample> getCollectionFromResult(LoaderResult result) {
        return (List<Sample>) result.mPostProcessResult;
    }

    //region Event handlers
    private String getShowcaseId() {
        return Authorities.createStateConst(TAG, "showcase." + getTrackerType());
    }

    /**
     * When there are no samples yet, the add request also carries the tracker type as the default
     * reminder parameter.
     */
    @OnClick(R.id.module_tracking_viewer_add_button)
    public void onAddSampleButtonClicked() {
        final ModuleUri moduleUri = ModuleUri.performActionAdd();

        if (mAdapter == null || mAdapter.getCount() == 0) {
            moduleUri.withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, getTrackerType());
        }

        final Uri uri = moduleUri.withSource(getUri()).forPerson(getUri()).on("tracking").withId(getTrackerType()).build();
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * Actions raised by child components go straight to this fragment's own callback.
     */
    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    //endregion

    //region Getters/Setters
    public String getTrackerType() {
        return ModuleUri.getEntityIdString(getUri());
    }

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(getTrackerType());
    }

    /**
     * A null callback is replaced with the fallback instance, so mCallback never holds null.
     */
    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
    //endregion

    //region Content states
    @Override
    public int getLoaderId() {
        return mMeasurementsLoaderId;
    }

    @Override
    public AdapterExt getAdapter() {
        return mAdapter;
    }

    /**
     * Returns a session list loader over mPreparedQuery, with this fragment as post-processor so
     * postQueryProcessor runs on each result.
     */
    @Override
    public Loader getLoader(final int id, final Bundle args) {
        return Content.get().getSyncableDao(Sample.class).getSessionListLoader(getActivity(), mPreparedQuery, true, this);
    }

    /**
     * Attaches measurements to the raw samples using mQuery; on an SQL failure it returns an empty
     * list, so the list and chart show as empty.
     */
    @Override
    public Object postQueryProcessor(LoaderResult<List<Sample>> result) {
        try {
            final List<Sample> samples = result.mRaw;
            return SampleUtils.bindMeasurements(mQuery, samples);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public View newView(Context context, ViewGroup parent, int viewType) {
        return CareDroidTheme.from(context).inflate(R.layout.list_item_tracking_sample, parent, false);
    }

    //endregion

    @Override
    public void bindView(Context context, View view, Sample sample) {
        final SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis(), !mTracker.getInfoProvider().disableTimestamp());

        sampleView.setMeasurements(mTracker.getInfoProvider().getMeasurementInfo(getResources(), sample));
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Sample sync events are forwarded without a token check, so changes from any source update
     * the collection.
     */
    @Subscribe
    public void onSyncSamplesChanged(SampleSyncEvent syncObjectChange) {
        onSyncCollectionChange(syncObjectChange.mLocalId, syncObjectChange.mResult, syncObjectChange.mProgress);
    }

    /**
     * Only events tagged with this fragment's token are handled. The refresh indicator stays on
     * until progress reaches 100, and a failed result also stops the footer's loading state.
     */
    @Subscribe
    public void onApiServiceSyncChanged(ApiServiceEvent event) {
        if (!ensureView() || mApiServiceToken != event.mToken) {
            return;
        }
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
        mRefreshView.setRefreshing(event.mProgress != 100);

        if (!CareDroidException.isSuccess(event.mResult)) {
            mFooter.setLoading(false);
        }
    }

    /**
     * Does nothing when the adapter has no latest sample.
     */
    private void scrollToLastChartEntry() {
        final Sample lastSample = mAdapter.getLatestSample();
        if (lastSample != null) {
            mChart.moveViewToX(toEntryX(lastSample.getMillis()));
        }
    }

    /**
     * For example, with mFirstTimestamp 1,700,000,000,000, a sample one day later at
     * 1,700,086,400,000 maps to X 86,400,000.
     */
    protected float toEntryX(long millis) {
        return millis - mFirstTimestamp;
    }

    /**
     * Reverses toEntryX and truncates to whole millis; it is only meaningful after
     * getMeasurementValues has set mFirstTimestamp.
     */
    protected long fromEntryX(float valueX) {
        return (long) valueX + mFirstTimestamp;
    }

    /**
     * Viewer options carried in the module URI. The parcel constructor must read fields in exactly
     * the order writeToParcel writes them, or every later value is shifted.
     */
    public static final class Parameters implements Parcelable {

        public boolean mGraphOnly;
        public boolean mGraphHideXYAxisValues;
        public boolean mGraphHideAxisLines;
        public boolean mGraphBestFit;
        public boolean mGraphShowValues;
        public boolean mGraphDisallowTouch;
        private boolean mHightlightLastSample;
        public int mGraphBackgroundColor;
        public boolean mAnalytics;
        /**
         * Long.MAX_VALUE means no limit; any other value becomes the query's LIMIT in
         * prepareQuery.
         */
        public long mMaxPreviewMeasurementsCount;
        public boolean mAnimate;
        /**
         * Zero keeps the chart library's default left-axis label count.
         */
        public int mGraphLeftAxisLabelCount;

        public Parameters() {

        }

        protected Parameters(Parcel in) {
            mGraphOnly = in.readByte() != 0;
            mGraphHideXYAxisValues = in.readByte() != 0;
            mGraphHideAxisLines = in.readByte() != 0;
            mGraphBestFit = in.readByte() != 0;
            mGraphShowValues = in.readByte() != 0;
            mGraphDisallowTouch = in.readByte() != 0;
            mAnalytics = in.readByte() != 0;
            mAnimate = in.readByte() != 0;
            mGraphBackgroundColor = in.readInt();
            mMaxPreviewMeasurementsCount = in.readLong();
            mGraphLeftAxisLabelCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (mGraphOnly ? 1 : 0));
            dest.writeByte((byte) (mGraphHideXYAxisValues ? 1 : 0));
            dest.writeByte((byte) (mGraphHideAxisLines ? 1 : 0));
            dest.writeByte((byte) (mGraphBestFit ? 1 : 0));
            dest.writeByte((byte) (mGraphShowValues ? 1 : 0));
            dest.writeByte((byte) (mGraphDisallowTouch ? 1 : 0));
            dest.writeByte((byte) (mAnalytics ? 1 : 0));
            dest.writeByte((byte) (mAnimate ? 1 : 0));
            dest.writeInt(mGraphBackgroundColor);
            dest.writeLong(mMaxPreviewMeasurementsCount);
            dest.writeInt(mGraphLeftAxisLabelCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /**
     * Redraws only when the chosen type actually differs, which also stops getChartData's
     * programmatic selection from causing a second redraw.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        final String newType = mDataTypes.get(position);
        if (!TextUtils.equals(mMeasurementType, newType)) {
            mMeasurementType = newType;
            onSamplesChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Opening reminders hides the tooltip first, since the tooltip points at that menu item.
     * Unknown items fall through to onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_tracking_reminders:
                mShowcase.hide();
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("tracking_reminder").withId(getTrackerType()).build());
                return true;
            case R.id.menu_tracking_print:
                mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("tracking_print").withId(getTrackerType()).build());
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * A footer click asks the server for the window from the footer's next date up to its current
     * date. The loading state is cleared in onLoadFinished, or in onApiServiceSyncChanged on
     * failure.
     */
    @Override
    public void onClick(View view) {
        if (view == mFooter) {
            mFooter.setLoading(true);
            final LocalDate localDate = mFooter.getCurrentDate();
            requestData(mFooter.getNextDate(), localDate);
            return;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onListItemClicked(position);
    }

    /**
     * Highlights and centers the sample's point in the first data set. It returns false when the
     * sample has no value for the current type or the chart has no data.
     */
    protected boolean onListItemClicked(int position) {
        final Sample sample = mAdapter.getItem(position);
        final long millis = sample.getMillis();
        final float x = toEntryX(millis);
        final float y = getValueForMeasurement(sample.getMeasurement(mMeasurementType), sample.getDataType(mMeasurementType));

        if (!Float.isNaN(y) && mChart.getData() != null) {
            mChart.highlightValue(x, 0);
            mChart.centerViewTo(x, y, YAxis.AxisDependency.LEFT);
            return true;
        }
        return false;
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mChartTypeFace = CareDroidTheme.getFont(getContext(), Typeface.NORMAL);
        // Random UUIDs make the API token and loader id distinct for each fragment instance.
        mApiServiceToken = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mMeasurementsLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), PARAMETERS);
        if (mParameters == null) {
            mParameters = new Parameters();
            mParameters.mGraphBackgroundColor = ContextCompat.getColor(getContext(), R.color.background);
            mParameters.mMaxPreviewMeasurementsCount = Long.MAX_VALUE;
            mParameters.mAnimate = true;
            mParameters.mAnalytics = true;
        }
        // The parent fragment is cast to ModuleCallback; a null parent ends up as the fallback
        // through setCallback.
        setCallback((ModuleCallback) getParentFragment());
        setHasOptionsMenu(true);

        if (mParameters.mAnalytics) {
            final JSONObject jsonObject = new JSONObject();
            Analytics.put(jsonObject, "Tracking Type", ModuleUri.getEntityIdString(getUri()));
            Analytics.put(jsonObject, "Source", ModuleUri.getSource(getUri()));
            Analytics.getInstance().trackModuleEvent("Item viewed", "Tracking", jsonObject);
        }

        mFirstGraphDraw = true;
        mPreparedQuery = prepareQuery();
        mTracker = TrackingRegistry.getInstance().getTracker(getTrackerType());
        mAdapter = new TrackingSamplesAdapter(getActivity(), this, this);

        final long personId = ModuleUri.getPersonId(getUri());
        final ModulesProvider provider = ModulesProvider.getInstance();
        mSettings = (TrackingLocalSettings) provider.get(getUri()).getModuleSettings();
        mEmptyQuerySent = mSettings.isTrackerPrefetchDone(getTrackerType(), personId);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // The menu is inflated before the showcase is built, because the showcase looks up the
        // reminders item in the toolbar.
        mToolbar.inflateMenu(R.menu.toolbar_tracking_reminders_menu);
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });

        setupHeaderAndFooter();
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mStickyListViewScrollableContainer.setScrollableView(mListView);

        mRefreshView.setLocked(true);

        // The button has not been laid out yet, so it is measured first to get a size for the
        // animation pivot, which is its center in pixels.
        mAddButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ScaleAnimation anim = new ScaleAnimation(
                0, 1,  // Start and end values for the X axis scaling
                0, 1,  // Start and end values for the Y axis scaling
                (float) mAddButton.getMeasuredWidth()/2,
                (float) mAddButton.getMeasuredHeight()/2
        );
        // Fill before and after keep the button at scale 0 during the start offset and at full
        // size once the animation ends.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setStartOffset(ViewUtils.getShortAnimTime(getActivity()));
        anim.setDuration(ViewUtils.getLongAnimTime(getActivity()));
        anim.setInterpolator(new DampingInterpolator());
        mAddButton.startAnimation(anim);

        setupMeasurementSpinner();
        setupChart();
        recalculateGraphLayout(getResources().getConfiguration());

        mShowcase = new ShowcaseView.Builder(getActivity())
                .setTarget(mToolbar.findViewById(R.id.menu_tracking_reminders))
                .setDelay(ViewUtils.getMediumAnimTime(getActivity()))
                .singleShot(getShowcaseId())
                .setContentText(R.string.module_tracking_sample_reminders_tooltip)
                .build();

        mChart.setGridBackgroundColor(mParameters.mGraphBackgroundColor);
        mGraphRoot.setBackgroundColor(mParameters.mGraphBackgroundColor);

        return mContent;
    }

    @Override
    public int getContentType() {
        return 43;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mStickyListViewScrollableContainer;
    }

    /**
     * Opens the sample action mode for the long-pressed row, passing a result URI that ends with
     * the row id.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        startActionMode(new SampleActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("tracking").withId(getTrackerType()).on("tracking").withId(id).build(), this));
        return true;
    }

    /**
     * The entry data is the adapter position stored by getMeasurementValues, so the matching list
     * row is highlighted and scrolled into view.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        final int index = (Integer) entry.getData();
        mAdapter.setHighlightedView(index);
        mListView.smoothScrollToPosition(index);
    }

    /**
     * Selects this person's non-deleted samples of the tracker type, newest first, with an
     * optional limit. prepare() runs before selectColumns("_id"), so the prepared statement has no
     * column restriction while mQuery, later passed to bindMeasurements, does. An SQL failure is
     * rethrown unchecked.
     */
    private PreparedQuery<Sample> prepareQuery() {
        try {
            mQuery = Content.get().getSyncableDao(Sample.class).queryBuilder();
            mQuery.where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and().eq("type", getTrackerType()).and().eq("is_deleted", false);
            mQuery.orderBy("millis", false);
            if (mParameters.mMaxPreviewMeasurementsCount != Long.MAX_VALUE) {
                mQuery.limit(Long.valueOf(mParameters.mMaxPreviewMeasurementsCount));
            }
            mPreparedQuery = mQuery.prepare();
            mQuery.selectColumns("_id");
            return mPreparedQuery;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    //endregion

    protected static class MeasurementSet {
        public final List<Entry> yValues = new ArrayList<>();
        public final String name;

        public MeasurementSet(String typeName) {
            this.name = typeName;
        }
    }

    /**
     * A LinkedHashMap keeps types in insertion order, which fixes each series' color index in
     * prepareChartData.
     */
    public static class GraphInfo {
        public final Map<String, MeasurementSet> series = new LinkedHashMap<>();

        protected GraphInfo() {

        }
    }

    /**
     * X bounds read the first and last entry of each set, so the sets must already be sorted by X.
     * Float.MIN_VALUE is the smallest positive float, not the most negative, and empty sets leave
     * both bounds at their starting values.
     */
    protected static class PreparedGraphInfo {
        public float minX = Float.MAX_VALUE;
        public float maxX = Float.MIN_VALUE;
        public final List<DataSet> series;

        public PreparedGraphInfo(List<DataSet> series) {
            this.series = series;
            for (DataSet set : this.series) {
                if (set.getEntryCount() > 0) {
                    minX = Math.min(minX, set.getEntryForIndex(0).getX());
                    maxX = Math.max(maxX, set.getEntryForIndex(set.getEntryCount() - 1).getX());
                }
            }
        }
    }
}
