/*
 * Shows the reminder screen for one scheduled dose time, named by the timestamp passed in through
 * the module URI, and records what the person takes. onCreate reads the parameters, builds the
 * notification query and the tracker checker. onActivityCreated then starts a loader that returns
 * the matching LocalNotification list plus an AdherenceResolver from the post processor. Each load
 * resets mDateTime and rebuilds the list of the current dose, plus earlier missed doses when
 * toggled on. Recording animates today's taken percentage, may offer a one-time tracker setup
 * dialog, then leaves through a close-send action aimed at the home screen or the tracking module.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.json.JSONObject;

public class AdherenceReminderFragment extends BaseAdherenceInteractionFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Delay after the progress fill finishes before the tracker prompt or exit runs, so the final
     * percentage stays visible for a moment.
     */
    public static final int DURATION_SHOW_PROGRESS_MILLIS = 1000;
    private static final String TAG = AdherenceReminderFragment.class.getCanonicalName();
    /**
     * Key under which the module URI carries the parcelled Parameters read in onCreate.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");
    private static final int ADHERENCE_REMINDER_DATA_LOADER_ID = Authorities.createLoaderId(TAG, "adherence.reminder.loader.id");
    /**
     * Used only as the operation id for the is_editing reset in exit(Uri), not to start a loader.
     */
    private static final long UPDATE_IS_EDITING_LOADER_ID = Authorities.createLoaderId(TAG, "updateIsEditing");

    /**
     * Per tracker type, a string used instead of the tracker's own name in the prompt title, such
     * as a plural wording for bloodGlucose.
     */
    private static final Map<String, Integer> sPromptTitleTrackerNameMap = new HashMap<>();
    /**
     * Per tracker type, a string used instead of the tracker's own name inside the standard prompt
     * message.
     */
    private static final Map<String, Integer> sPromptMessageTrackerNameMap = new HashMap<>();
    /**
     * Per tracker type, a whole message that replaces the standard prompt message, so the
     * message-name map is not consulted for these types.
     */
    private static final Map<String, Integer> sPromptCustomMessageMap = new HashMap<>();

    static {
        sPromptTitleTrackerNameMap.put("bloodGlucose", R.string.adherence_reminder_tracker_prompt_blood_glucose_plural);
        sPromptMessageTrackerNameMap.put("bloodGlucose", R.string.adherence_reminder_tracker_prompt_blood_glucose_singular);
        sPromptCustomMessageMap.put("CD4", R.string.adherence_reminder_hiv_tracker_prompt_custom_message);
    }

    @BindView(R.id.module_adherence_reminder_list)
    ListView mListView;
    @BindView(R.id.module_adherence_reminder_progress_mask)
    FrameLayout mMaskLayout;
    @BindView(R.id.module_adherence_reminder_progress_container)
    RelativeLayout mProgressContainer;
    @BindView(R.id.module_adherence_reminder_progress)
    TextProgressView mProgressView;
    @BindView(R.id.module_adherence_reminder_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.module_adherence_reminder_subheading)
    TextView mSubheading;
    @BindView(R.id.adherence_reminder_record_bton_txt)
    TextView mRecordButtonText;
    @BindView(R.id.module_adherence_reminder_take_all_doses)
    FrameLayout mTakeAllButton;

    /**
     * Duration in milliseconds used both for the scale-in of the progress view and for its fill
     * animation.
     */
    private int mLongAnimTime;
    /**
     * Toggled by the subheading click; when true, earlier items with missed doses are added above
     * the current item.
     */
    private boolean mMissedDosesShown;
    private AdherenceResolver mAdherenceResolver;
    /**
     * First notification row matching the entity id; stays null until a load returns rows, and the
     * snooze button then only exits.
     */
    private LocalNotification mLocalNotification;
    private PreparedQuery<LocalNotification> mLocalNotificationPreparedQuery;
    /**
     * Reminder slot identifier from Parameters; it selects the current adapter item and, with the
     * resolver's zone, gives mDateTime.
     */
    private String mTimestamp;
    /**
     * Share of today's scheduled doses taken, from 0 to 100, set by refreshUi and used as the fill
     * target.
     */
    private float mPercentComplete;
    /**
     * Time of this reminder in the person's zone; null until the first load finishes, and
     * refreshUi and both analytics methods read it.
     */
    private DateTime mDateTime;
    /**
     * True when the notification asked for take-all. onLoadFinished clears it after the first run,
     * but trackAdherenceRecorded reads it later, so that call sees the value as it is then.
     */
    private boolean mPerformNotificationTakeAll;
    /**
     * Chosen by performTakeAll and read in onAdherenceTakeAllComplete to decide whether the
     * progress animation and exit follow.
     */
    private boolean mExitAfterTakeAll;
    private boolean mIsFromLocalNotification;
    private Parameters mParameters;
    /**
     * Missed medications per earlier timestamp, captured the first time an item is seen with
     * untaken doses. Later refreshes keep showing that list even after those doses are marked
     * taken.
     */
    private Map<String, List<Medication>> mMissedMedsMap = new HashMap<>();
    private AdherenceLocalSettings mSettings;

    private CheckRecordedTrackersLoader mCheckRecordedTrackersLoader;

    /**
     * Count of earlier scheduled (not as-directed) data points still untaken; refreshUi recomputes
     * it from zero each run and it drives the subheading.
     */
    private int mEarlierDosesMissed;

    /**
     * Keeps the percentage text in step with the progress view on every frame of its fill.
     */
    private ValueAnimator.AnimatorUpdateListener mProgressUpdateAnimatorListener;
    /**
     * Runs after the fill ends; it waits DURATION_SHOW_PROGRESS_MILLIS and then either shows a
     * tracker prompt or exits.
     */
    private Animator.AnimatorListener mProgressAnimationListener;

    public static AdherenceReminderFragment newInstance(Uri uri) {
        return setupInstance(new AdherenceReminderFragment(), uri);
    }

    @Override
    protected DateTime getDate() {
        return mDateTime;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement ModuleCallback, otherwise this cast throws.
        setCallback((ModuleCallback) getParentFragment());

        mSettings = (AdherenceLocalSettings) ModulesProvider.getInstance().get(
                "adherence").getModuleSettings();
        mAdherenceResolver = new AdherenceResolver();

        // Parameters are read back from the module URI; a missing value triggers exit, though the
        // rest of onCreate still runs.
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);

        if (mParameters == null) {
            exit();
        } else {
            mPerformNotificationTakeAll = mParameters.mTakeAllAsked;
            mTimestamp = mParameters.mTimestamp;
            mIsFromLocalNotification = mParameters.mIsFromLocalNotification;
        }

        // Built here so the same instance can be handed to the loader's post processor and later
        // asked about measurements in promptTracker.
        mCheckRecordedTrackersLoader = new CheckRecordedTrackersLoader(getUri(), content());

        // Must exist before onActivityCreated starts the loader, because onCreateLoader passes
        // this query in.
        mLocalNotificationPreparedQuery = buildLocalNotificationQuery();

        mLongAnimTime = ViewUtils.getLongAnimTime(getContext());

        mProgressAnimationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ensureView guards against the view being gone after the delay. When a
                        // prompt is shown, its buttons handle the exit instead.
                        if (ensureView() && !promptTracker()) {
                            exit();
                        }
                    }
                }, DURATION_SHOW_PROGRESS_MILLIS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        mProgressUpdateAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (ensureView()) {
                    // The view's progress is a fraction; for example 0.75 is shown as 75%.
                    setProgressText((int) (mProgressView.getProgress() * 100));
                }
            }
        };

        Analytics.getInstance()
                .trackModuleEvent("Item viewed", "AdherenceEvent");

        if (mPerformNotificationTakeAll) {
            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                    .featureUsed("Adherence reminder")
                    .action("Take")
                    .build());
        }
    }

    /**
     * Looks at the current reminder's medications in order. It prompts for the first one that has
     * a tracker type, no stored measurement of that type for this person, and no earlier prompt
     * for that person and type. At most one dialog is shown per call, because of the break. It
     * returns true when a dialog is shown, so the caller does not exit and the dialog's buttons
     * decide where to go.
     */
    private boolean promptTracker() {
        boolean promptShown = false;
        final AdherenceAdapterItem item = mAdherenceResolver.getScheduledAdherenceAdapterItem(
                mTimestamp);
        if (item != null) {
            for (Medication medication : item.mMedications) {
                final String trackerType = medication.getTrackerType();
                final long personId = ModuleUri.getPersonId(getUri());
                // hasMeasurements only reflects what CheckRecordedTrackersLoader.run found during
                // the load; before that its set is empty.
                if (!TextUtils.isEmpty(trackerType) && !mCheckRecordedTrackersLoader.hasMeasurements(
                        trackerType) && !mSettings.isTrackerPromptShown(personId, trackerType)) {
                    final Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerType);

                    // Assumes the registry returns a tracker for every type a medication carries.
                    final String trackerName = getString(tracker.getNameResId());

                    final String trackerTitleName;
                    if (sPromptTitleTrackerNameMap.containsKey(trackerType)) {
                        trackerTitleName = getString(sPromptTitleTrackerNameMap.get(trackerType));
                    } else {
                        trackerTitleName = trackerName;
                    }

                    final String trackerMessageName;
                    if (sPromptMessageTrackerNameMap.containsKey(trackerType)) {
                        trackerMessageName = getString(
                                sPromptMessageTrackerNameMap.get(trackerType));
                    } else {
                        trackerMessageName = trackerName;
                    }

                    final String title = getString(R.string.adherence_reminder_tracker_prompt_title,
                            trackerTitleName);

                    final String message;
                    // For example, CD4 uses its custom message outright, while bloodGlucose gets
                    // the standard message filled with its singular name.
                    if (sPromptCustomMessageMap.containsKey(trackerType)) {
                        message = getString(sPromptCustomMessageMap.get(trackerType));
                    } else {
                        message = getString(R.string.adherence_reminder_tracker_prompt_message,
                                trackerMessageName);
                    }

                    // Not cancelable, so the person must pick a button, and both buttons exit the
                    // screen.
                    new AlertDialog.Builder(getActivity()).setIcon(tracker.getIconResId())
                            .setTitle(title).setMessage(message).setCancelable(false)
                            .setPositiveButton(
                                    R.string.adherence_reminder_tracker_prompt_positive_bton,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                                                    .featureUsed("Tracker promo")
                                                    .action("Clicked promo")
                                                    .trackerType(trackerType)
                                                    .build());

                                            // Where the tracking module should return after the
                                            // new tracker is saved.
                                            final Uri resultUri =
                                                    ModuleUri.performActionView()
                                                            .forPerson(getUri())
                                                            .on("tracking")
                                                            .build();

                                            // Opens the add screen for this tracker type, with a
                                            // default reminder of the same type, and chains
                                            // resultUri as the return destination.
                                            final Uri newTrackerUri =
                                                    ModuleUri.performActionAdd()
                                                            .withParameter(
                                                                    BaseTrackerEditFragment.KEY_DEFAULT_REMINDER,
                                                                    trackerType)
                                                            .withModuleResultUri(resultUri)
                                                            .forPerson(getUri())
                                                            .on("tracking")
                                                            .withId(trackerType)
                                                            .build();

                                            exit(newTrackerUri);
                                        }
                                    }).setNegativeButton(
                                    R.string.adherence_reminder_tracker_prompt_negative_bton,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                                                    .featureUsed("Tracker promo")
                                                    .action("Dismissed promo")
                                                    .trackerType(trackerType)
                                                    .build());
                                            exit();
                                        }
                                    }).show();

                    promptShown = true;

                    Analytics.getInstance().trackEvent(Analytics.Event.builder()
                            .featureUsed("Tracker promo")
                            .action("Displayed promo")
                            .trackerType(trackerType)
                            .build());
                    // Stored before any button is pressed, so the prompt is not offered again for
                    // this person and type even if the app closes while it is open.
                    mSettings.setTrackerPromptShown(personId, trackerType);
                    break;
                }
            }
        }
        return promptShown;
    }

    /**
     * Filters notifications by the entity id in the module URI. It returns null if building the
     * query throws, and that null is then handed to the loader.
     */
    private PreparedQuery<LocalNotification> buildLocalNotificationQuery() {
        PreparedQuery<LocalNotification> query = null;

        try {
            query = Content.get()
                    .getBaseDao(LocalNotification.class)
                    .queryBuilder()
                    .where()
                    .eq("entity_id", ModuleUri.getEntityIdString(getUri()))
                    .prepare();
        } catch (Exception e) {
            // Ignore any problems
        }

        return query;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The toolbar's back arrow leaves the same way as the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdherenceReminderFragment.this.exit();
            }
        });

        // When the notification already asked for take-all, the button only confirms, so its label
        // reads as done.
        if (mPerformNotificationTakeAll) {
            mRecordButtonText.setText(R.string.adherence_reminder_done_title);
        }

        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_adherence_reminder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreate has prepared mTimestamp, the query and the tracker checker
        // that onCreateLoader needs.
        getLoaderManager().initLoader(ADHERENCE_REMINDER_DATA_LOADER_ID, null, this);
    }

    @Override
    public boolean onBackButtonPressed() {
        exit();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Analytics are sent before the counts are reset and before the loader is destroyed,
        // because they read the counts and the resolver's data point map.
        trackAdherenceAnalytics();
        resetAnalyticsCounts();
        // After this the loader reports as reset or missing, so reloadAdherenceData does nothing.
        getLoaderManager().destroyLoader(ADHERENCE_REMINDER_DATA_LOADER_ID);
        super.onDestroyView();
    }

    @OnClick
    public void onShowMissedDosesClicked() {
        mMissedDosesShown = !mMissedDosesShown;
        refreshUi();
    }

    @OnClick
    public void OnSnoozeClicked() {
        // Snooze needs the notification's local id, so it is only requested once a load has found
        // the notification; the screen exits in both cases.
        if (mLocalNotification != null) {
            final Intent intent = AlertService.buildSnoozeIntent(getActivity(),
                    mLocalNotification.getLocalId());
            ContextUtils.startService(getActivity(), intent);
        }
        exit();
    }

    @OnClick
    public void onTakeAllClicked() {
        // Called from the button, so the progress animation and exit run once the write completes.
        performTakeAll(true);
    }

    @OnClick
    public void onRecordClicked() {
        animateProgressAndExit();
    }

    /**
     * Gathers every untaken data point from the items now in the adapter, so hidden earlier items
     * are left out. It notes each affected timestamp for the Used Take all analytics and hands the
     * points to takeAllDatapoints. The exit choice is stored for onAdherenceTakeAllComplete.
     */
    private void performTakeAll(boolean exitAfterTakeAll) {
        final List<AdherenceAdapterItem> scheduledItems = mAdherenceAdapter.getItems();
        final List<AdherenceDataPoint> takeAllDataPoints = new ArrayList<>();
        for (final AdherenceAdapterItem item : scheduledItems) {
            for (final AdherenceDataPoint dataPoint : item.mAdherenceDataPoints.values()) {
                if (!dataPoint.isTaken()) {
                    // One entry is added per untaken point, so a timestamp can be added more than
                    // once; readers only use contains and isEmpty.
                    mUsedTakeAllAt.add(item.mTimestamp);
                    takeAllDataPoints.add(dataPoint);
                }
            }
        }
        mExitAfterTakeAll = exitAfterTakeAll;
        takeAllDatapoints(takeAllDataPoints);
    }

    /**
     * The progress card is reset to 0%, the mask animates in, and the view scales up from its
     * centre. Only when the scale ends does the fill run toward mPercentComplete. The chained
     * listeners then wait, prompt or exit.
     */
    private void animateProgressAndExit() {
        mProgressView.setProgress(0);
        mProgressContainer.setVisibility(View.VISIBLE);
        setProgressText(0);

        ViewUtils.maskAnimationIn(mMaskLayout).start();

        // Pivot values are absolute pixels at the view's centre; the fill flags keep scale 0
        // before the start and scale 1 after the end.
        final ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                mProgressView.getWidth() / 2, mProgressView.getHeight() / 2);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setDuration(mLongAnimTime);
        animation.setInterpolator(new DampingInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ensureView()) {
                    // mPercentComplete is 0 to 100 while the view takes a fraction, so 75 becomes
                    // 0.75.
                    mProgressView.animate(mProgressAnimationListener,
                            mProgressUpdateAnimatorListener, mPercentComplete / 100, mLongAnimTime);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mProgressView.startAnimation(animation);
    }

    /**
     * The tripled size span covers only the first percentageText.length() characters. The format
     * string must therefore start with the percentage for the number to be the enlarged part.
     */
    private void setProgressText(int percentage) {
        final String percentageText = buildPercentText(percentage);

        final String progressText = getString(R.string.adherence_reminder_progress_doses_taken_today, percentageText);

        final SpannableString builder = new SpannableString(progressText);
        final RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(3);
        builder.setSpan(relativeSizeSpan, 0, percentageText.length(), 0);

        mProgressView.setText(builder);
    }

    private String buildPercentText(int percentage) {
        return percentage + "%";
    }

    /**
     * Default exit target is the home module's services view for this person.
     */
    private void exit() {
        final Uri newUri = ModuleUri.performActionView()
                .withParameter("view", "services")
                .forPerson(getUri())
                .on("home")
                .build();
        exit(newUri);
    }

    /**
     * Clears the is_editing flag on adherence data points through Content, and a failure is only
     * reported. It then syncs for this person and asks the parent to close and send the adherence
     * module, handing on resultUri as the next destination.
     */
    private void exit(Uri resultUri) {
        try {
            Content.get()
                    .edit()
                    .update(UPDATE_IS_EDITING_LOADER_ID,
                            AdherenceDataPoint.class,
                            PairCompat.create("is_editing",
                                    Boolean.FALSE));
        } catch (Exception e) {
            CareDroidBugReport.report(TAG,
                    "Failed to set is_editing to false for adherence data points",
                    e);
        }

        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{50});

        final Uri uri = ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(resultUri)
                .forPerson(getUri())
                .on("adherence")
                .build();
        mModuleCallback.onModuleActionAsked(uri);
    }

    /**
     * Only sends events when the base class reports that adherence was recorded during this visit.
     */
    private void trackAdherenceAnalytics() {
        if (isAdherenceRecorded()) {
            trackAdherenceRecorded();
            trackItemEdited();
            Analytics.getInstance().trackAdherenceUsedExternal();
        }
    }

    /**
     * For example, a reminder at 08:00 recorded at 08:25 gives 25 for Time since reminder. Count
     * is Scheduled plus PRN, each being marked plus unmarked. Any exception, such as from a null
     * mDateTime or from JSON, is reported and dropped.
     */
    private void trackAdherenceRecorded() {
        try {
            final DateTime now = DateTime.now(mDateTime.getZone());

            final JSONObject parameters = new JSONObject();

            final int numScheduled = getNumScheduledMarked() + getNumScheduledUnmarked();
            final int numAsDirected = getNumAsDirectedMarked() + getNumAsDirectedUnmarked();
            final boolean usedInteractiveNotification = mPerformNotificationTakeAll;
            final int timeSinceReminder = Minutes.minutesBetween(mDateTime, now).getMinutes();
            parameters.put("Count", numScheduled + numAsDirected);
            parameters.put("Scheduled", numScheduled);
            parameters.put("PRN", numAsDirected);
            parameters.put("Used interactive notification",
                    usedInteractiveNotification);
            parameters.put("Time since reminder", timeSinceReminder);
            parameters.put("Used Take all", !mUsedTakeAllAt.isEmpty());
            parameters.put("Source", "Reminder notification");

            Analytics.getInstance().trackFeature("Adherence recorded",
                    "AdherenceEvent",
                    parameters);
        } catch (Exception e) {
            CareDroidBugReport.report(TAG, "Failed to track adherence recorded analytics", e);
        }
    }

    /**
     * Sends one Item edited event per timestamp whose scheduled doses changed. Each event is
     * labelled Current, Future or Previous dose by comparing that timestamp's time with mDateTime.
     * Take-all use is checked per timestamp, not for the whole visit.
     */
    private void trackItemEdited() {
        try {
            final DateTimeZone timeZone = mDateTime.getZone();
            final DateTime now = DateTime.now(timeZone);
            final Map<String, Integer> forDate = getNumScheduledChangedPerTimestamp(
                    mAdherenceResolver.mDataPointIdsMap);
            final boolean usedInteractiveNotification = mPerformNotificationTakeAll;
            if (!forDate.isEmpty()) {
                for (final String time : forDate.keySet()) {
                    final JSONObject parameters = new JSONObject();

                    final AdherenceAnalyticsProperties.Builder builder = AdherenceAnalyticsProperties.builder();
                    builder.usedTakeAll(mUsedTakeAllAt.contains(time));
                    final Integer numScheduled = forDate.get(time);
                    // Only scheduled changes are counted here, so total and scheduled get the same
                    // number.
                    builder.total(numScheduled);
                    builder.scheduled(numScheduled);
                    final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(time, timeZone.toTimeZone());
                    builder.timeSinceReminder(Minutes.minutesBetween(dateTime, now).getMinutes());
                    if (mDateTime.equals(dateTime)) {
                        builder.adherenceDose("Current dose");
                    } else if (dateTime.isAfter(mDateTime)) {
                        builder.adherenceDose("Future dose");
                    } else if (dateTime.isBefore(mDateTime)) {
                        builder.adherenceDose("Previous dose");
                    }

                    final AdherenceAnalyticsProperties properties = builder.build();
                    parameters.put("Count", properties.mTotalEdited);
                    parameters.put("Scheduled", properties.mScheduledEdited);
                    parameters.put("Used interactive notification",
                            usedInteractiveNotification);
                    parameters.put("Time since reminder",
                            properties.mTimeSinceReminder);
                    parameters.put("Used Take all", properties.mUsedTakeAll);
                    parameters.put("Adherence dose", properties.mAdherenceDose);
                    parameters.put("Source", "Reminder notification");

                    Analytics.getInstance()
                            .trackModuleEvent("Item edited",
                                    "AdherenceEvent",
                                    parameters);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report(TAG, "Failed to track item edited analytics", e);
        }
    }

    /**
     * Rebuilds the adapter list and the subheading from the resolver. Earlier items with missed
     * doses come first and appear only when toggled on. The current item is added last. Today's
     * percentage is also updated; for example 3 taken and 1 missed gives 3 / 4 * 100 = 75.
     */
    private void refreshUi() {
        // Set visible on every refresh; nothing in this class hides it.
        mTakeAllButton.setVisibility(View.VISIBLE);
        final List<AdherenceAdapterItem> items = new ArrayList<>();
        final LocalDate localDate = mDateTime.toLocalDate();
        mEarlierDosesMissed = 0;

        int numTaken = mAdherenceResolver.getNumScheduledDosesTakenOn(localDate);
        int total = numTaken + mAdherenceResolver.getNumScheduledDosesMissedOn(localDate);

        float percentage = 0;
        // With no scheduled doses today the percentage stays 0, which avoids dividing by zero.
        if (total > 0) {
            percentage = ((float) numTaken / total) * 100;
        }
        mPercentComplete = percentage;

        // Earlier scheduled items on the same local date, found from mDateTime by the resolver.
        final List<AdherenceAdapterItem> earlierItems = mAdherenceResolver.getScheduledAdherenceAdapterItems(
                localDate, mDateTime);
        for (final AdherenceAdapterItem item : earlierItems) {
            // Take-all buttons are turned off for every listed item because the screen has its own
            // take-all button.
            item.setShowTakeAllLarge(false);
            item.setShowTakeAllSmall(false);

            // A cached item keeps its first missed list, so a dose taken here still shows in the
            // missed section instead of the item disappearing.
            if (mMissedMedsMap.containsKey(item.mTimestamp)) {
                item.mMedications = mMissedMedsMap.get(item.mTimestamp);

                if (mMissedDosesShown) {
                    items.add(item);
                }
            } else if (!item.isAllDosesTaken()) {
                final List<Medication> medications = item.getMissedMedications();

                mMissedMedsMap.put(item.mTimestamp, medications);
                item.mMedications = medications;

                if (mMissedDosesShown) {
                    items.add(item);
                }
            }

            // Counted for every earlier item, shown or not, so the subheading can report missed
            // doses while they are hidden.
            for (final AdherenceDataPoint dataPoint : item.mAdherenceDataPoints.values()) {
                if (!dataPoint.mAsDirected && !dataPoint.isTaken()) {
                    mEarlierDosesMissed++;
                }
            }
        }

        final AdherenceAdapterItem currentItem = mAdherenceResolver.getScheduledAdherenceAdapterItem(
                mTimestamp);
        if (currentItem != null) {
            // The current reminder is marked and placed after any earlier missed items.
            currentItem.setIsCurrent(true);
            currentItem.setShowTakeAllLarge(false);
            currentItem.setShowTakeAllSmall(false);
            items.add(currentItem);
        }

        mAdherenceAdapter.setItems(items);
        mAdherenceAdapter.notifyDataSetChanged();

        // Shows a hide label in the primary color when missed items are expanded. Otherwise it
        // shows a singular or counted summary in the report color. The subheading is hidden when
        // nothing earlier was missed.
        if (mEarlierDosesMissed > 0) {
            if (mMissedDosesShown) {
                mSubheading.setText(R.string.adherence_reminder_card_subheading_hide);
                mSubheading.setTextColor(CareDroidTheme.getInstance().getPrimaryColor());
            } else {
                if (mEarlierDosesMissed == 1) {
                    mSubheading.setText(getString(R.string.adherence_reminder_card_subheading_single));
                } else {
                    mSubheading.setText(getString(R.string.adherence_reminder_card_subheading,
                            mEarlierDosesMissed));
                }
                mSubheading.setTextColor(CareDroidTheme.getInstance().getColorReport());
            }

            mSubheading.setVisibility(View.VISIBLE);
        } else {
            mSubheading.setVisibility(View.GONE);
        }
    }

    /**
     * The session list loader runs the post processor with the timestamp and the tracker checker;
     * its result carries the AdherenceResolver read in onLoadFinished. Any other id returns null.
     */
    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == ADHERENCE_REMINDER_DATA_LOADER_ID) {
            return Content.get()
                    .getSyncableDao(LocalNotification.class)
                    .getSessionListLoader(getContext(),
                            mLocalNotificationPreparedQuery,
                            false,
                            new AdherenceLoaderPostProcessor(getUri(),
                                    mTimestamp,
                                    mCheckRecordedTrackersLoader));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        int id = loader.getId();
        if (id == ADHERENCE_REMINDER_DATA_LOADER_ID) {
            // Results that arrive after the view is gone, or as null, are dropped.
            if (ensureView() && data != null) {
                final List<LocalNotification> localNotification = (List<LocalNotification>) data.getRaw();
                if (localNotification != null && !localNotification.isEmpty()) {
                    mLocalNotification = localNotification.get(0);
                }

                if (data.getPostProcessResult() != null) {
                    // Replaces the empty resolver from onCreate. mDateTime is derived only here,
                    // in the resolver's zone, so everything that needs the reminder time waits for
                    // this point.
                    mAdherenceResolver = (AdherenceResolver) data.getPostProcessResult();
                    mDateTime = DateUtils.getDateTimeFromTimestamp(mTimestamp, mAdherenceResolver.mDateTimeZone.toTimeZone());
                    mToolbar.setTitle(getString(R.string.adherence_reminder_toolbar_title,
                            DateUtils.formatMD(mDateTime.toLocalDate())));

                    refreshUi();

                    // The flag is cleared first so that later reloads do not run take-all again.
                    // The false argument keeps the screen open after this automatic take-all.
                    if (mPerformNotificationTakeAll) {
                        mPerformNotificationTakeAll = false;
                        performTakeAll(false);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint dataPoint,
            boolean lookupNeeded) {
        super.onAdherenceDetailsChanged(timestamp, dataPoint, lookupNeeded);

        // A change that needs a lookup reloads from storage; otherwise counts are recalculated in
        // memory from the current resolver.
        if (lookupNeeded) {
            reloadAdherenceData();
        } else {
            recalculateDosesAndRefreshUi();
        }
    }

    @Override
    protected void onAdherenceUpdateComplete() {
        super.onAdherenceUpdateComplete();
        recalculateDosesAndRefreshUi();
    }

    @Override
    protected void onAdherenceDeleteComplete() {
        // Deletions reload from storage rather than recalculating in memory.
        super.onAdherenceDeleteComplete();
        reloadAdherenceData();
    }

    @Override
    protected void onAdherenceTakeAllComplete() {
        super.onAdherenceTakeAllComplete();
        recalculateDosesAndRefreshUi();

        // Only a button-started take-all continues to the progress animation and exit.
        if (mExitAfterTakeAll) {
            animateProgressAndExit();
        }
    }

    @Override
    public void onAsDirectedDatapointCreated(String timestamp) {
        super.onAsDirectedDatapointCreated(timestamp);
        // A new as-directed entry is not in the loaded resolver, so the data is reloaded.
        reloadAdherenceData();
    }

    private void recalculateDosesAndRefreshUi() {
        mAdherenceResolver.recalculateDoseCounts(mDateTime);
        refreshUi();
    }

    /**
     * Restarts only while the loader is live; after onDestroyView has destroyed it, the call does
     * nothing.
     */
    private void reloadAdherenceData() {
        Loader<LoaderResult> loader = getLoaderManager().getLoader(ADHERENCE_REMINDER_DATA_LOADER_ID);
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(ADHERENCE_REMINDER_DATA_LOADER_ID, null, this);
        }
    }

    /**
     * Finds which registered trackers already have a stored measurement for the person in the URI,
     * using one first-row query per tracker. Its run method is handed to the loader's post
     * processor, and results exist only after it has run.
     */
    private static class CheckRecordedTrackersLoader implements RunnableExt {

        /**
         * Tracker list taken once from the registry when the object is created.
         */
        private final List<Tracker> mTrackers = TrackingRegistry.getInstance().getAllTrackers();
        /**
         * Filled by run and read by hasMeasurements; it only grows.
         */
        private final Set<String> mRecordedTrackerTypes = new HashSet<>();

        private final Content mContent;
        private final Uri mUri;

        private CheckRecordedTrackersLoader(Uri uri, Content content) {
            mUri = uri;
            mContent = content;
        }

        @Override
        public void run() throws Exception {
            for (final Tracker tracker : mTrackers) {
                final Measurement measurement = mContent.getBaseDao(
                        Measurement.class)
                        .queryBuilder()
                        .where()
                        .eq("parent_local_id", ModuleUri.getPersonId(mUri))
                        .and()
                        .eq("tracker", tracker.getType())
                        .queryForFirst();
                if (measurement != null) {
                    mRecordedTrackerTypes.add(tracker.getType());
                }
            }
        }

        private boolean hasMeasurements(String trackerType) {
            return mRecordedTrackerTypes.contains(trackerType);
        }
    }

    /**
     * Arguments for this screen, carried in the module URI under KEY_PARAMETERS and built through
     * Builder.
     */
    public static class Parameters implements Parcelable {

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {

            @Override
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        boolean mTakeAllAsked;
        String mTimestamp;
        boolean mIsFromLocalNotification;

        /**
         * Reads fields in the same order writeToParcel writes them: a byte flag, the timestamp,
         * then a byte flag. Changing one side without the other corrupts the values.
         */
        protected Parameters(Parcel in) {
            mTakeAllAsked = in.readByte() != 0;
            mTimestamp = in.readString();
            mIsFromLocalNotification = in.readByte() != 0;
        }

        private Parameters() {
        }

        public static Builder builder() {
            return new Builder();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans are stored as one byte, 1 for true and 0 for false, and read back as true
            // for any non-zero byte.
            dest.writeByte((byte) (mTakeAllAsked ? 1 : 0));
            dest.writeString(mTimestamp);
            dest.writeByte((byte) (mIsFromLocalNotification ? 1 : 0));
        }

        public static class Builder {

            private final Parameters mParameters;

            private Builder() {
                mParameters = new Parameters();
            }

            public Builder takeAll(boolean takeAll) {
                mParameters.mTakeAllAsked = takeAll;
                return this;
            }

            public Builder timestamp(String timestamp) {
                mParameters.mTimestamp = timestamp;
                return this;
            }

            public Builder isLocalNotification(boolean isFromLocalNotification) {
                mParameters.mIsFromLocalNotification = isFromLocalNotification;
                return this;
            }

            /**
             * The timestamp is required because it identifies the reminder slot. TextUtils.isEmpty
             * rejects both null and an empty string with an IllegalArgumentException.
             */
            public Parameters build() {
                if (TextUtils.isEmpty(mParameters.mTimestamp)) {
                    throw new IllegalArgumentException(
                            "You must provide the timestamp as a parameter");
                }
                return mParameters;
            }
        }
    }
}
