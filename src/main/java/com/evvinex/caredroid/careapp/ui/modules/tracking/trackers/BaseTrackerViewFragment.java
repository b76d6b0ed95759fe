/*
 * An abstract card showing one tracker's state for a person: the time since the newest sample, a
 * reminder icon and a small embedded graph. onCreate prepares two ORMLite queries, and
 * onCreateView creates or finds a TrackingViewerFragment configured for a preview. On the first
 * layout, the viewer is attached and both loaders are started, later for cards below the screen.
 * Loader results are stored in fields, and refreshUi rebinds the card from them. Clicks become
 * module URIs sent to mCallback. A finished API sync whose token matches the viewer's restarts the
 * sample loader.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingViewerFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public abstract class BaseTrackerViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleCallback {

    public static final String TAG = "BaseTrackerViewFragment";

    @BindView(R.id.module_tracking_tracker_view_empty_state_icon)
    ImageView   mIconView;
    @BindView(R.id.module_tracking_tracker_view_reminder_icon)
    ImageView   mReminderView;
    @BindView(R.id.module_tracking_tracker_view_bton_add_data)
    Button      mAddDataBton;
    @BindView(R.id.module_tracking_tracker_view_bton_view_data)
    Button      mViewDataBton;
    @BindView(R.id.module_tracking_tracker_view_bton_separator)
    View        mBtonSeparator;
    @BindView(R.id.module_tracking_tracker_view_graph_container)
    View        mGraphContainerView;
    @BindView(R.id.module_tracking_tracker_view_empty_state_root)
    View        mEmptyStateView;
    @BindView(R.id.module_tracking_tracker_view_title)
    TextView    mTitleView;
    @BindView(R.id.module_tracking_tracker_view_last_record)
    TextView    mLastRecordTxt;
    @BindView(R.id.module_tracking_tracker_view_empty_state_description)
    TextView    mDescriptionView;

    /**
     * The strings passed differ by query and by instance hash, so the sample and reminder loaders
     * of one card are asked for separate ids.
     */
    private final int mSampleLoaderId = Authorities.createLoaderId(TAG, "sample" + hashCode());
    private final int mRemindersLoaderId = Authorities.createLoaderId(TAG, "reminders" + hashCode());

    /**
     * Prepared once in onCreate and reused each time onCreateLoader builds a loader.
     */
    private PreparedQuery<Sample> mPreparedQuery;
    private PreparedQuery<SampleReminder> mPreparedRemindersQuery;

    /**
     * Null until a load finishes, and again after a reset or restartLoaders. refreshUi binds only
     * the non-null ones.
     */
    private LoaderResult<List<Sample>> mLoaderResult;
    private LoaderResult<List<SampleReminder>> mRemindersLoaderResult;

    /**
     * The newest sample, or null when there is none. It decides whether an item click adds or
     * views data, and whether addData sends a default-reminder parameter.
     */
    private Sample mSample;

    private AlertDialog mDialog;

    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * One shared generator for the off-screen attach delays of all cards.
     */
    private static final Random sRandom = new Random();
    /**
     * Bound to the main looper, so delayed runnables touch views and fragments on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TrackingViewerFragment mTrackingViewerFragment;

    /**
     * The query selects the single newest sample for this person and tracker type, excluding
     * deleted rows: it orders by millis descending and limits to 1. An SQLException becomes a
     * RuntimeException, so onCreate fails rather than continuing without a query.
     */
    private PreparedQuery<Sample> prepareSampleQuery() {
        try {
            QueryBuilder b = Content.get().getBaseDao(Sample.class).queryBuilder();
            b.where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("type", getTrackerType())
                    .and().eq("is_deleted", false);
            b.orderBy("millis", false);
            b.limit(1L);
            return b.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No order or limit is applied, because only whether any non-deleted reminder exists is used
     * later.
     */
    private PreparedQuery<SampleReminder> prepareSampleRemindersQuery() {
        try {
            QueryBuilder b = Content.get().getBaseDao(SampleReminder.class).queryBuilder();
            b.where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("type", getTrackerType())
                    .and().eq("is_deleted", false);
            return b.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both queries must exist before onCreateLoader can run, which happens only after the
        // first layout.
        mPreparedQuery = prepareSampleQuery();
        mPreparedRemindersQuery = prepareSampleRemindersQuery();

        // A parent that does not implement ModuleCallback leaves the fallback callback in place.
        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // mTitleView and the other bound views are used right after this returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(getTracker().getNameResId());

        // These are preview settings for the embedded graph: graph only, white background, no
        // touch, no animation, four left-axis labels, at most five measurements, and no analytics.
        BaseTrackerViewerFragment.Parameters parameter = new BaseTrackerViewerFragment.Parameters();
        parameter.mGraphOnly = true;
        parameter.mGraphBackgroundColor = Color.WHITE;
        parameter.mGraphBestFit = true;
        parameter.mGraphShowValues = false;
        parameter.mGraphHideXYAxisValues = false;
        parameter.mGraphHideAxisLines = false;
        parameter.mGraphDisallowTouch = true;
        parameter.mAnimate = false;
        parameter.mGraphLeftAxisLabelCount = 4;
        parameter.mMaxPreviewMeasurementsCount = 5L;
        parameter.mAnalytics = false;

        final String viewerFragmentTag = getViewerTag();
        // After recreation, the viewer is found by its tag and reused. Otherwise a new one is
        // created here but only attached later in the layout runnable.
        mTrackingViewerFragment = (TrackingViewerFragment) getChildFragmentManager().findFragmentByTag(viewerFragmentTag);
        if (mTrackingViewerFragment == null) {
            // A view action on "tracking" with the tracker type as id. TrackingViewerFragment
            // reads that id to pick the tracker's viewer class, and it receives the preview
            // parameters as an argument.
            mTrackingViewerFragment = TrackingViewerFragment.newInstance(
                    ModuleUri.performActionView()
                            .withSource(getSource())
                            .withParcelableArgument(BaseTrackerViewerFragment.PARAMETERS, parameter)
                            .forPerson(getUri())
                            .on("tracking")
                            .withId(getTrackerType())
                            .build()
            );
        }


        mIconView.setImageResource(getTracker().getIconResId());
        mDescriptionView.setText(getTracker().getDescriptionResId());
        // Tagging the root with the tracker type lets code holding the view tell which tracker the
        // card shows.
        view.setTag(getTrackerType());

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // The listener removes itself so the attach-and-load step runs only on the first
                // layout pass.
                view.removeOnLayoutChangeListener(this);
                final int[] position = new int[2];
                v.getLocationInWindow(position);
                // cards below the visible screen attach their graph after a random delay
                final long delay;
                // position[1] is the card's top in the window. A card starting below the screen
                // height waits 200 to 499 ms, since nextInt(300) yields 0 to 299. For example, a
                // top of 2400 on a 1920-pixel screen gets a random delay in that range, while a
                // top of 600 runs at once.
                if (position[1] > getResources().getDisplayMetrics().heightPixels) {
                    delay = 200 + sRandom.nextInt(300);
                } else {
                    delay = 0;
                }

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked inside the runnable because a delayed run can come after the
                        // card's view has changed.
                        if (BaseTrackerViewFragment.this.ensureView()) {
                            BaseTrackerViewFragment.this.getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.module_tracking_tracker_view_graph_container, mTrackingViewerFragment, getViewerTag())
                                    .commitAllowingStateLoss();
                            // Loaders start only after the graph is attached, so their results
                            // bind into a card that has been laid out.
                            BaseTrackerViewFragment.this.startLoaders();
                        }
                    }
                };

                if (delay == 0) {
                    runnable.run();
                } else {
                    mHandler.postDelayed(runnable, delay);
                }
            }
        });
    }


    @Override
    public void onModuleActionAsked(final Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * For tracker type T the tag is "BaseTrackerViewFragment:T:TrackingViewerFragment". It is the
     * same value used for the lookup and the replace, so both refer to one viewer.
     */
    private String getViewerTag() {
        return TAG + ":" + getTrackerType() + ":" + TrackingViewerFragment.TAG;
    }

    /**
     * initLoader reuses an existing loader with the same id, so repeated calls deliver existing
     * data rather than reloading.
     */
    public void startLoaders() {
        getLoaderManager().initLoader(mSampleLoaderId, null, this);
        getLoaderManager().initLoader(mRemindersLoaderId, null, this);
    }

    /**
     * The stored results are cleared first. Until new results arrive, the views keep their last
     * content, because nothing rebinds them.
     */
    public void restartLoaders() {
        mLoaderResult = null;
        mRemindersLoaderResult = null;
        restartLoader(mSampleLoaderId);
        restartLoader(mRemindersLoaderId);
        if (mTrackingViewerFragment != null) {
            mTrackingViewerFragment.restartLoader();
        }

    }

    private void restartLoader(final int loaderId) {
        if (ensureView()) {
            Loader loader = getLoaderManager().getLoader(loaderId);
            // A loader that was never started or has been reset is left alone. Loading then begins
            // through startLoaders after layout.
            if (loader == null || loader.isReset()) {
                return;
            }
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    @OnClick
    public void onTrackerViewDataClickAsked() {
        addData();
    }

    @OnClick
    public void onTrackerAddDataClickAsked() {
        viewData();
    }

    /**
     * Opens the reminder editor through an edit action on "tracking_reminder" for this tracker
     * type and person.
     */
    @OnClick
    public void onTrackerReminderIconClickAsked() {
        mCallback.onModuleActionAsked(
                ModuleUri.performActionEdit()
                        .withSource(getSource())
                        .forPerson(getUri())
                        .on("tracking_reminder")
                        .withId(getTrackerType())
                        .build()
        );
    }

    /**
     * With no sample the click leads to adding data, otherwise to viewing it.
     */
    @OnClick
    public void onTrackerItemClickAsked() {
        if (mSample == null) {
            addData();
        } else {
            viewData();
        }
    }

    @Subscribe
    public void onApiServiceSyncChanged(final ApiServiceEvent apiServiceEvent) {
        // Only a completed sync (progress 100) whose token equals the viewer's triggers a reload,
        // and only the sample loader is restarted. A viewer without a child reports token 0.
        if (ensureView() && apiServiceEvent != null
                && apiServiceEvent.mProgress == 100
                && mTrackingViewerFragment != null
                && apiServiceEvent.mToken == mTrackingViewerFragment.getApiServiceToken()) {
            restartLoader(mSampleLoaderId);
        }
    }

    @Override
    public void onDestroyView() {
        // The loaders are destroyed with the view because their results are bound into views. The
        // next startLoaders creates them anew.
        getLoaderManager().destroyLoader(mSampleLoaderId);
        getLoaderManager().destroyLoader(mRemindersLoaderId);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroyView();
    }

    private void addData() {
        ModuleUri uri = ModuleUri.performActionAdd();
        if (mSample == null) {
            // Only the first entry for this tracker carries the default-reminder parameter, keyed
            // to the tracker type.
            uri.withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, getTrackerType());
        }
        mCallback.onModuleActionAsked(uri.withSource(getSource())
                .forPerson(getUri())
                .on("tracking")
                .withId(getTrackerType())
                .build());
    }

    private void viewData() {
        mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                .withSource(getSource())
                .forPerson(getUri())
                .on("tracking")
                .withId(getTrackerType())
                .build());
    }

    /**
     * Each part is rebound only when its result is present, so one loader finishing does not blank
     * the other part.
     */
    private void refreshUi() {
        if (!ensureView()) {
            return;
        }
        if (mLoaderResult != null) {
            bindView();
        }
        if (mRemindersLoaderResult != null) {
            bindReminders();
        }
    }

    protected void bindReminders() {
        // The icon shows only when at least one non-deleted reminder was loaded.
        final boolean active = mRemindersLoaderResult != null && mRemindersLoaderResult.mRaw != null && !mRemindersLoaderResult.mRaw.isEmpty();
        mReminderView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void bindView() {
        String timeAgo = null;
        // With a sample, the card shows the graph, the view button and the separator, and centres
        // the add button. Otherwise it shows the empty state, and timeAgo stays null.
        if (mLoaderResult != null && mLoaderResult.mRaw != null && !mLoaderResult.mRaw.isEmpty()) {
            mSample = mLoaderResult.mRaw.get(0);
            timeAgo = DateUtils.getTimeAgo(getResources(), mSample.getMillis(), false, 0);
            mBtonSeparator.setVisibility(View.VISIBLE);
            mViewDataBton.setVisibility(View.VISIBLE);
            mAddDataBton.setGravity(Gravity.CENTER);
            mGraphContainerView.setVisibility(View.VISIBLE);
            mEmptyStateView.setVisibility(View.GONE);
        } else {
            mSample = null;
            mBtonSeparator.setVisibility(View.GONE);
            mViewDataBton.setVisibility(View.GONE);
            mAddDataBton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mGraphContainerView.setVisibility(View.GONE);
            mEmptyStateView.setVisibility(View.VISIBLE);
        }
        ViewUtils.setText(mLastRecordTxt, timeAgo, true);
    }

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(getTrackerType());
    }

    // the tracker type is the name of the package holding the concrete subclass
    @NonNull
    public String getTrackerType() {
        // The second-to-last segment of the class name is used. For a class p.q.r.Card the type is
        // "r". A class name without a dot gives index -1 and throws.
        String[] split = getClass().getName().split("\\.");
        return split[split.length - 2];
    }

    private String getSource() {
        // Falls back to "Tracking" when the URI carries no source or an empty one.
        return TextUtils.isEmpty(ModuleUri.getSource(getUri())) ? "Tracking" : ModuleUri.getSource(getUri());
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Loaders are chosen by id. Sample rows also pass through SampleUtils.BindProcessor, and
        // an unknown id gets null.
        if (id == mSampleLoaderId) {
            return Content.get().getSyncableDao(Sample.class).getSessionListLoader(
                    getActivity(),
                    mPreparedQuery,
                    true,
                    new SampleUtils.BindProcessor());
        } else if (id == mRemindersLoaderId) {
            return Content.get().getSyncableDao(SampleReminder.class).getSessionListLoader(
                    getActivity(),
                    mPreparedRemindersQuery,
                    true
            );
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        // Each result is stored before refreshUi, so the UI reflects whichever results are present
        // at that moment.
        if (loader.getId() == mSampleLoaderId) {
            mLoaderResult = result;
        } else if (loader.getId() == mRemindersLoaderId) {
            mRemindersLoaderResult = result;
        }
        refreshUi();
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // A reset only clears the stored result. The views are not rebound and keep their last
        // content.
        if (loader.getId() == mSampleLoaderId) {
            mLoaderResult = null;
        } else if (loader.getId() == mRemindersLoaderId) {
            mRemindersLoaderResult = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_tracker_view;
    }

    private void setCallback(ModuleCallback callback) {
        // A null callback is replaced by the fallback so later calls on mCallback never hit null.
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }
}
