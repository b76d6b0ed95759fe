/*
 * Runs an editor for one person's tracking samples: it decides which trackers to show, adds one
 * child edit fragment per tracker, fills them from an existing sample when the URI names one, and
 * saves the entered data as new samples. When the entity id is "default", a loader finds the
 * sample types the person already has, minus hidden ones, and puts them in the top container. The
 * remaining default-condition trackers go below. Otherwise only the named tracker is shown. Either
 * path then loads the draft sample, and saving runs a SampleSaverTask whose completion event makes
 * the parent close the editor.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import app.util.SharedHelpers;
import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Acts as its own loader callback, as the post-processor that turns grouped sample rows into
 * trackers, as the save task's callback, and as the ModuleCallback that child tracker fragments
 * report to.
 */
public class TrackingEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, LoaderResult.PostLoaderProcessor<List<Sample>>, SampleSaverTask.PostSaveCallback, ModuleCallback
{
    public static final String TAG = TrackingEditFragment.class.getSimpleName();

    /**
     * Key under which a Parameters parcelable is read from the module URI arguments in
     * getParameters.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    /**
     * Action names that child fragments send through onModuleActionAsked; any other action is
     * passed on to the parent callback.
     */
    public static final String ACTION_EXPAND         = Authorities.createAction("expandTracker");
    public static final String ACTION_SAVE_REMINDERS = Authorities.createAction("saveReminders");

    /**
     * Set to "true" on the viewer result URI when a save changed reminders and the setup is not
     * silent.
     */
    public static final String PARAMETER_REMINDERS = Authorities.createExtraConst("reminderCreated");

    public static final int TRACKERS_LOADER_ID = Authorities.createLoaderId(TAG, "trackersLoad");
    public static final int SAMPLES_LOADER_ID  = Authorities.createLoaderId(TAG, "samplesLoad");
    /**
     * The two saver ids are not loaders: they name operations run through content().edit().perform
     * and are matched against ContentOperationEvent.mLoaderId.
     */
    public static final int SAMPLES_SAVER_ID   = Authorities.createLoaderId(TAG, "samplesSave");
    public static final int REMINDERS_SAVER_ID = Authorities.createLoaderId(TAG, "remindersSave");

    @BindView(R.id.module_tracking_edit_trackers_control_root)
    public View mTrackersControlRoot;
    @BindView(R.id.module_tracking_edit_trackers_root)
    public ViewGroup mTrackersRoot;
    @BindView(R.id.module_tracking_edit_trackers_top)
    public ViewGroup mTrackersTop;
    @BindView(R.id.module_tracking_edit_trackers_bottom)
    public ViewGroup mTrackersBottom;
    @BindView(R.id.module_tracking_edit_trackers_divider)
    public View      mDivider;

    /**
     * Never null once onAttach has run, because a missing parent callback is replaced by
     * ModuleCallback.Fallback.INSTANCE.
     */
    public ModuleCallback         mCallback;
    /**
     * Filled lazily by getParameters; onCustomQueryFinished reads the field directly.
     */
    public Parameters             mParameters;
    public PreparedQuery<Sample>  mTrackersQuery;
    public PreparedQuery<Sample>  mSampleQuery;
    /**
     * Existing sample being edited, or null when entering new data; it is handed to
     * SampleSaverTask with the new samples.
     */
    public Sample                 mDraft;
    /**
     * Written by the reminders save operation and by onSampleSaveComplete, then read when a save
     * event arrives to decide on the extra sync and the reminder viewer.
     */
    public boolean                mReminderChanges;
    public TrackingLocalSettings  mSettings;
    /**
     * Bound to the looper of the thread that constructs the fragment; it only delays the keyboard
     * display in setupDraft.
     */
    public final Handler mHandler = new Handler();

    @NonNull
    public static TrackingEditFragment newInstance(@NonNull Uri moduleUri)
    {
        return setupInstance(new TrackingEditFragment(), moduleUri, true);
    }

    public TrackingEditFragment()
    {
    }

    /**
     * Selects only the type column, grouped and sorted ascending, so each distinct type among the
     * person's non-deleted samples yields one row. SQLException is rethrown unchecked so the
     * method can be called from onCreate.
     */
    public static PreparedQuery<Sample> prepareTrackersQuery(@NonNull Uri trackingUri)
    {
        try
        {
            QueryBuilder builder = Content.get().getBaseDao(Sample.class).queryBuilder();
            builder.selectColumns("type");
            builder.where().eq("person_local_id", ModuleUri.getPersonId(trackingUri)).and().eq("is_deleted", false);
            builder.groupBy("type");
            builder.orderBy("type", true);
            return builder.prepare();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static PreparedQuery<Sample> prepareDraftQuery(Uri trackingUri)
    {
        try
        {
            // Matches on the nested entity id of the URI, so the result has zero or one row.
            return Content.get().getBaseDao(Sample.class).queryBuilder().where().eq("_id", ModuleUri.getNestedEntityId(trackingUri)).prepare();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to the builder defaults when the URI carries no parameters, so callers never
     * receive null.
     */
    public Parameters getParameters()
    {
        if (mParameters == null)
        {
            mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
            if (mParameters == null)
            {
                mParameters = Parameters.generateDefault();
            }
        }
        return mParameters;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_tracking_edit;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent fragment must implement ModuleCallback or the cast throws; a null parent
        // falls back in setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    private void setCallback(ModuleCallback callback)
    {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both queries are built once per creation, because the person and entity come from the
        // fixed fragment URI.
        mTrackersQuery = prepareTrackersQuery(getUri());
        mSampleQuery = prepareDraftQuery(getUri());
        mSettings = (TrackingLocalSettings) SharedHelpers.getModuleSettingsByName("tracking");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // "default" means the editor shows the person's tracked types; any other value is taken as
        // a single tracker type.
        String tracker = ModuleUri.getEntityIdString(getUri());
        if ("default".equals(tracker))
        {
            getLoaderManager().initLoader(TRACKERS_LOADER_ID, null, this);
        }
        else
        {
            Tracker t = TrackingRegistry.getInstance().getTracker(tracker);
            // Passing false shows only this tracker, with no bottom list.
            refreshUi(Collections.singletonList(t), false);
        }
    }
    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args)
    {
        if (id == TRACKERS_LOADER_ID)
        {
            // Passing this as post-processor makes the result's mPostProcessResult the tracker
            // list built in postQueryProcessor.
            return Content.get().getBaseDao(Sample.class).getSessionListLoader(getActivity(), mTrackersQuery, false, this);
        }
        else if (id == SAMPLES_LOADER_ID)
        {
            return Content.get().getBaseDao(Sample.class).getSessionListLoader(getActivity(), mSampleQuery, false, new SampleUtils.BindProcessor());
        }
        // Ids this fragment does not own get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result)
    {
        final int id = loader.getId();
        if (id == TRACKERS_LOADER_ID)
        {
            final long personId = ModuleUri.getPersonId(getUri());
            // Drops trackers whose type is hidden for this person. For example, if the person has
            // samples of types A and B and B is hidden, only A goes to the top container.
            ListProcessor processor = ListProcessor.on((List) result.mPostProcessResult);
            processor.filter(new ListProcessor.ListFilter()
            {
                @Override
                public boolean keep(Object item)
                {
                    Tracker tracker = (Tracker) item;
                    return !mSettings.isHidden(tracker.getType(), personId);
                }
            });
            refreshUi(processor.asList(), true);
        }
        else if (id == SAMPLES_LOADER_ID)
        {
            List<Sample> samples = (List<Sample>) result.mRaw;
            // The first row, if any, becomes the draft; an empty result leaves the children
            // unfilled.
            setupDraft(samples.isEmpty() ? null : samples.get(0));
        }
    }

    @Override
    public Object postQueryProcessor(LoaderResult<List<Sample>> result)
    {
        // Maps each grouped row to its registered Tracker by type, keeping the ascending type
        // order of the query.
        List<Tracker> trackers = new ArrayList<>();
        if (result != null)
        {
            List<Sample> samples = result.mRaw;
            if (samples != null)
            {
                TrackingRegistry registry = TrackingRegistry.getInstance();
                for (Sample sample : samples)
                {
                    trackers.add(registry.getTracker(sample.getType()));
                }
            }
        }
        return Collections.unmodifiableList(trackers);
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }

    @Override
    public void onDestroyView()
    {
        // Destroying both loaders makes a recreated view's initLoader start fresh loads instead of
        // reusing old loaders and getting their earlier results again.
        getLoaderManager().destroyLoader(TRACKERS_LOADER_ID);
        getLoaderManager().destroyLoader(SAMPLES_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public boolean offlineModeSupported(Uri moduleUri)
    {
        // Offline editing is allowed when no existing sample matches (a new entry) or when
        // UiUtils.allowEdition accepts the one found. Any error is reported and refuses offline
        // mode.
        try
        {
            QueryBuilder builder = Content.get().getBaseDao(Sample.class).queryBuilder();
            builder.where().eq("_id", ModuleUri.getNestedEntityId(moduleUri));
            Sample sample = (Sample) builder.queryForFirst();
            return sample == null || UiUtils.allowEdition(sample);
        }
        catch (Exception e)
        {
            CareDroidBugReport.report("Error while trying to figure out if we can edit offline.", e);
            return false;
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Requires the layout to give the views bound below a LayoutTransition; enabling CHANGING
        // animates size changes such as expand and collapse.
        mTrackersControlRoot.setVisibility(getParameters().showToolbar ? View.VISIBLE : View.GONE);
        mTrackersRoot.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mTrackersTop.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mTrackersBottom.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        return result;
    }

    @Override
    public boolean onBackButtonPressed()
    {
        // The first child that consumes back stops the loop; otherwise the editor closes as
        // cancelled, so this method always reports the press as handled.
        List<BaseTrackerEditFragment> fragments = getEditFragments();
        for (BaseTrackerEditFragment fragment : fragments)
        {
            if (fragment.onBackButtonPressed())
            {
                return true;
            }
        }
        closeEditor();
        return true;
    }

    /**
     * Received through the event bus for every content operation; only the two save ids handled
     * here are acted on.
     */
    @Subscribe
    public void onCustomQueryFinished(ContentOperationEvent event)
    {
        long id = event.mLoaderId;
        if (id == SAMPLES_SAVER_ID || id == REMINDERS_SAVER_ID)
        {
            ModuleUri uri;
            if (event.isSuccess())
            {
                // After success the person is synced with a fixed set of codes, plus another code
                // only when reminders changed.
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{42, 63});
                if (mReminderChanges)
                {
                    UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{44});
                }
                uri = ModuleUri.performActionEditCloseSend();
            }
            else
            {
                uri = ModuleUri.performActionEditCloseFailed();
            }

            // By default the result URI from the fragment's URI is returned unchanged. With
            // reminder changes and no silent setup, it is wrapped in an inline viewer action for
            // this tracker that keeps the original result URI inside.
            Uri result = ModuleUri.getModuleResultUri(getUri());
            if (mReminderChanges && !mParameters.silentReminderSetup)
            {
                result =
                        ModuleUri.performActionViewer()
                                 .inline()
                                 .withModuleResultUri(result)
                                 .withStringArgument(PARAMETER_REMINDERS, String.valueOf(true))
                                 .forPerson(getUri())
                                 .on("tracking")
                                 .withId(ModuleUri.getEntityIdString(getUri()))
                                 .build();
            }

            mCallback.onModuleActionAsked(uri.withModuleResultUri(result)
                                             .forPerson(getUri())
                                             .on("tracking")
                                             .build());
        }
    }

    private void closeEditor()
    {
        // Reports a cancelled close for this person's tracking module, with the same result URI,
        // to the parent callback.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                               .withModuleResultUri(ModuleUri.getModuleResultUri(getUri()))
                                               .forPerson(getUri())
                                               .on("tracking")
                                               .build());
    }

    /**
     * The child tag is TAG, a dot and the tracker type, such as "TrackingEditFragment.T" for type
     * T. attachFragment uses it to find an existing child.
     */
    public static String createFragmentTag(Tracker tracker)
    {
        return TAG + "." + tracker.getType();
    }

    /**
     * The trackers in now go to the top. With later set, every default-condition tracker not in
     * now goes to the bottom; for defaults A, B, C and now [B], the top shows B and the bottom
     * shows A and C. The divider appears only when both lists are non-empty. The draft load starts
     * only after the children are requested.
     */
    private void refreshUi(List<Tracker> now, boolean later)
    {
        List<Tracker> trackers = new ArrayList<>();
        if (later)
        {
            trackers.addAll(TrackingRegistry.getInstance().getDefaultCondition().getTrackers());
            trackers.removeAll(now);
        }

        for (Tracker tracker : now)
        {
            attachFragment(tracker, R.id.module_tracking_edit_trackers_top);
        }

        for (Tracker tracker : trackers)
        {
            attachFragment(tracker, R.id.module_tracking_edit_trackers_bottom);
        }

        boolean needSpacer = !now.isEmpty() && !trackers.isEmpty();
        mDivider.setVisibility(needSpacer ? View.VISIBLE : View.GONE);

        getLoaderManager().initLoader(SAMPLES_LOADER_ID, null, this);
    }

    private void attachFragment(Tracker tracker, @IdRes int destination)
    {
        final String    tag = createFragmentTag(tracker);
        final FragmentManager manager = getChildFragmentManager();
        // An existing child with the same tag, for example one the manager restored, is reused, so
        // no duplicate is added.
        BaseTrackerEditFragment fragment = (BaseTrackerEditFragment) manager.findFragmentByTag(tag);
        if (fragment == null)
        {
            try
            {
                final String className = tracker.getEditClassName();
                fragment = (BaseTrackerEditFragment) Fragment.instantiate(getActivity(), className);
                fragment = BaseFragment.setupInstance(fragment, getUri());
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(destination, fragment, tag);
                transaction.commit();
            }
            catch (Exception e)
            {
                // A tracker whose edit class cannot be created is reported and skipped, and the
                // rest still load.
                CareDroidBugReport.report("Cannot instantiate BaseTrackerEditFragment for " + tracker.getType(), e);
            }
        }

        if (fragment != null)
        {
            // Set on both new and reused children so their actions always reach this fragment.
            fragment.setCallback(this);
        }
    }

    /**
     * The draft's fields and timestamp go only to the child whose tracker type equals the sample
     * type. With a null draft the children keep their own values.
     */
    private void setupDraft(Sample sample)
    {
        mDraft = sample;
        if (mDraft != null)
        {
            List<BaseTrackerEditFragment> fragments = getEditFragments();
            for (BaseTrackerEditFragment fragment : fragments)
            {
                if (TextUtils.equals(fragment.getTrackerType(), sample.getType()))
                {
                    fragment.setFieldsFromSample(mDraft);
                    fragment.setDateTime(mDraft.getTimestamp());
                }
            }
        }
        // The keyboard is shown after 150 ms, and only if the view still exists, an EditText has
        // focus and showKeyboard is on.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!ensureView())
                {
                    return;
                }

                View view = getActivity().getWindow().getCurrentFocus();
                if (view instanceof EditText && getParameters().showKeyboard)
                {
                    ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), view, true);
                }
            }
        }, 150L);
    }

    @Override
    public void onModuleActionAsked(Uri action)
    {
        if (ModuleUri.getActions(action).contains(ACTION_EXPAND))
        {
            expandTracker(ModuleUri.getEntityIdString(action));
        }
        else if (ModuleUri.getActions(action).contains(ACTION_SAVE_REMINDERS))
        {
            saveReminders(ModuleUri.getEntityIdString(action));
        }
        else
        {
            mCallback.onModuleActionAsked(action);
        }
    }

    /**
     * Acts on the first child with the given type only. If a reminders save is already running,
     * the request is dropped, and its result later arrives as a ContentOperationEvent handled in
     * onCustomQueryFinished.
     */
    private void saveReminders(String type)
    {
        List<BaseTrackerEditFragment> fragments = getEditFragments();
        for (final BaseTrackerEditFragment fragment : fragments)
        {
            if (fragment.getTrackerType().equals(type))
            {
                if (!Content.get().edit().isPerforming(REMINDERS_SAVER_ID))
                {
                    Content.get().edit().perform(REMINDERS_SAVER_ID, new RunnableExt()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            mReminderChanges = fragment.resolveRemindersModifications();
                        }
                    }, null);
                }
                break;
            }
        }
    }

    /**
     * Collapses every other expanded child and leaves the named one unchanged, so at most that one
     * stays open.
     */
    private void expandTracker(String tracker)
    {
        List<BaseTrackerEditFragment> fragments = getEditFragments();
        for (BaseTrackerEditFragment fragment : fragments)
        {
            if (!fragment.getTrackerType().equals(tracker) && fragment.isExpanded())
            {
                fragment.collapse();
            }
        }
    }

    private List<BaseTrackerEditFragment> getEditFragments()
    {
        // A null fragment list yields an empty list, so callers can loop without checks.
        if (getChildFragmentManager().getFragments() == null)
        {
            return new ArrayList<>();
        }
        ListProcessor processor = ListProcessor.on(getChildFragmentManager().getFragments());
        processor.filter(new ListProcessor.ListFilter()
        {
            @Override
            public boolean keep(Object item)
            {
                return ((Fragment) item) instanceof BaseTrackerEditFragment;
            }
        });
        return (List<BaseTrackerEditFragment>) processor.asList();
    }

    @OnClick(R.id.module_cancel_save_control_save_bton)
    public void onSaveButtonClicked()
    {
        saveSamplesAndReminders();
    }

    @OnClick(R.id.module_cancel_save_control_cancel_bton)
    public void onCancelButtonClicked()
    {
        closeEditor();
    }

    /**
     * Returns false without saving when the draft may not be edited, when any child has no date,
     * when any child's measurements are null (that tracker is expanded first) or when no child has
     * measurements. Children with empty measurements are skipped: of three children with one
     * filled, one sample is saved. It returns true even if a save is already running and no new
     * one starts.
     */
    public boolean saveSamplesAndReminders()
    {
        if (mDraft != null && !UiUtils.allowEdition(mDraft))
        {
            CareDroidToast.showText(getActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            return false;
        }
        List<Sample> samples = new ArrayList<>();
        List<BaseTrackerEditFragment> fragments = getEditFragments();
        for (BaseTrackerEditFragment fragment : fragments)
        {
            final Tracker tracker = fragment.getTracker();
            Sample sample = prepareSampleForCommit(tracker);
            String time = fragment.getDateTime();
            if (time == null)
            {
                return false;
            }
            sample.setTimestamp(time);
            List<Measurement> measurements = fragment.prepareMeasurementsForCommit();

            if (measurements == null)
            {
                expandTracker(tracker.getType());
                return false;
            }

            sample.setNotes(fragment.getTypedNotes());

            if (!measurements.isEmpty())
            {
                sample.setMeasurements(measurements);
                samples.add(sample);
            }
        }

        if (samples.isEmpty())
        {
            CareDroidToast.makeText(getActivity(), R.string.module_tracking_edit_no_samples, CareDroidToast.Style.ALERT).show();
            return false;
        }

        if (!content().edit().isPerforming(SAMPLES_SAVER_ID))
        {
            content().edit().perform(SAMPLES_SAVER_ID, new SampleSaverTask(getUri(), mDraft, samples, this), null);
            // The recorded-events count rises only when a new save actually starts.
            mSettings.incrementTrackerEventsRecorded();
        }

        return true;
    }

    private Sample prepareSampleForCommit(Tracker tracker)
    {
        // A fresh sample is made for every save, even when editing a draft; the caller adds
        // timestamp, notes and measurements.
        Sample sampleToCommit = new Sample();
        sampleToCommit.setIsNew(true);
        sampleToCommit.setPersonLocalId(ModuleUri.getPersonId(getUri()));
        sampleToCommit.setType(tracker.getType());
        return sampleToCommit;
    }

    /**
     * updatedSamples holds tracker types, matched against getTrackerType and passed to
     * mSettings.show. The reminder flag is reset and then ORed over each saved child, but only
     * while the view exists.
     */
    @Override
    public void onSampleSaveComplete(List<String> updatedSamples) throws Exception
    {
        mReminderChanges = false;
        if (ensureView())
        {
            List<BaseTrackerEditFragment> fragments = getEditFragments();
            for (BaseTrackerEditFragment fragment : fragments)
            {
                if (updatedSamples.contains(fragment.getTrackerType()))
                {
                    mReminderChanges |= fragment.resolveRemindersModifications();
                }
            }
        }

        for (String sample : updatedSamples)
        {
            mSettings.show(sample, ModuleUri.getPersonId(getUri()));
        }
    }

    /**
     * Four flags parceled as one byte each. The Parcel constructor must read them in the order
     * writeToParcel writes them.
     */
    public static final class Parameters implements Parcelable
    {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>()
        {
            @Override
            public Parameters createFromParcel(Parcel in)
            {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size)
            {
                return new Parameters[size];
            }
        };

        public final boolean showTitle;
        public final boolean showToolbar;
        public final boolean showKeyboard;
        public final boolean silentReminderSetup;

        public static final class Builder
        {
            public boolean mShowTitle;
            public boolean mShowToolbar;
            public boolean mShowKeyboard;
            public boolean mSilentReminderSetup;

            /**
             * Title, toolbar and keyboard are on by default; silentReminderSetup keeps Java's
             * default of false.
             */
            public Builder()
            {
                mShowTitle = true;
                mShowToolbar = true;
                mShowKeyboard = true;
            }

            public Builder showKeyboard(boolean showKeyboard)
            {
                mShowKeyboard = showKeyboard;
                return this;
            }

            public Builder showTitle(boolean showTitle)
            {
                mShowTitle = showTitle;
                return this;
            }

            public Builder showToolbar(boolean showToolbar)
            {
                mShowToolbar = showToolbar;
                return this;
            }

            public Builder silentReminderSetup(boolean reminder)
            {
                mSilentReminderSetup = reminder;
                return this;
            }

            public Parameters build()
            {
                return new Parameters(this);
            }
        }

        public static Parameters generateDefault()
        {
            return new Builder().build();
        }

        private Parameters(Builder builder)
        {
            showTitle = builder.mShowTitle;
            showToolbar = builder.mShowToolbar;
            showKeyboard = builder.mShowKeyboard;
            silentReminderSetup = builder.mSilentReminderSetup;
        }

        public Parameters(Parcel in)
        {
            // A non-zero byte is true, matching the 1 or 0 written by writeToParcel.
            showTitle = in.readByte() != 0;
            showToolbar = in.readByte() != 0;
            showKeyboard = in.readByte() != 0;
            silentReminderSetup = in.readByte() != 0;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeByte((byte) (showTitle ? 1 : 0));
            dest.writeByte((byte) (showToolbar ? 1 : 0));
            dest.writeByte((byte) (showKeyboard ? 1 : 0));
            dest.writeByte((byte) (silentReminderSetup ? 1 : 0));
        }
    }
}
