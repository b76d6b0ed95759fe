/*
 * Abstract base fragment for a tracker's edit screen: it adds one measurement child fragment per
 * data type of the tracker plus a reminders child fragment, and keeps a sample date/time that
 * follows the clock every second until the user picks one. Collapsing binds a preview from the
 * current input values, fades it in and detaches the removable views; expanding reattaches them,
 * reverses the animation and notifies the callback. The tracker type is derived from the
 * subclass's package name, and the registry lookup, reminder URI and child tags all depend on it.
 * Subclasses supply bindPreviewView and may override createPreviewView or disableTimePicker;
 * callers read results through prepareMeasurementsForCommit, getDateTime, getTypedNotes and
 * resolveRemindersModifications.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintEditText;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Base fragment for editing the measurements of a tracker.
 * <p/>
 * This component will also take care of the reminders and notes inputs.
 */
public abstract class BaseTrackerEditFragment extends BaseFragment implements ModuleCallback, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	public static final  String       TAG                   = BaseTrackerEditFragment.class.getSimpleName();
	/**
	 * Tag of the reminders child fragment, used to find it again in the child fragment manager
	 * after recreation.
	 */
	public static final  String       TAG_CHILD             = TAG + ".child";
	public static final  Interpolator sMaterialInterpolator = new MaterialInterpolator();
	public static final  Interpolator sToggleInterpolator   = new DampingInterpolator();
	/**
	 * Action matched in onModuleActionAsked to collapse this fragment from outside.
	 */
	public static final  String       ACTION_COLLAPSE       = Authorities.createAction("collapse_self");
	/**
	 * URI parameter listing the tracker types that get a daily default reminder in
	 * getDefaultSampleReminder.
	 */
	public static final  String       KEY_DEFAULT_REMINDER  = Authorities.createKeyConst(TAG, "defReminder");
	/**
	 * Tags for the picker dialogs in the child fragment manager, so onCreateView can reattach this
	 * fragment as listener to dialogs that survived recreation.
	 */
	public static final  String       FRAG_TAG_DATE_PICKER  = Authorities.createKeyConst(TAG, "date_picker");
	public static final  String       FRAG_TAG_TIME_PICKER  = Authorities.createKeyConst(TAG, "time_picker");
	/**
	 * Measurement fragments keyed by data type string; only fragments created by this instance in
	 * bindMeasurementFragments are added, so fragments restored by the fragment manager are
	 * missing here and setFieldsFromSample skips their types.
	 */
	public final Map<String, BaseMeasurementFragment> mFragments = new HashMap<>();
	/**
	 * Children detached from mRemovableViews while collapsed, kept in order so restoreViews can
	 * reattach them.
	 */
	public final List<View>     mSavedViews    = new ArrayList<>();
	public final Handler        mHandler       = new Handler();
	public TimePickerDialog mTimePickerDialog;
	@BindView(R.id.module_tracking_edit_preview_caret) public ImageView mPreviewCaret;
	/**
	 * Caret rotation in the collapsed state, read from resources; expanded state uses 0.
	 */
	public int                      mAngle;
	@BindView(R.id.module_tracking_edit_inputs) public ViewGroup mInputsView;
	@BindView(R.id.module_tracking_edit_removable_views) public ViewGroup mRemovableViews;
	public boolean             mExpanded;
	@BindView(R.id.module_tracking_edit_preview_root) public ViewGroup mPreviewViewRoot;
	@BindView(R.id.module_tracking_edit_bg) public View                        mBackground;
	@BindView(R.id.module_tracking_edit_menu) public ViewGroup mCollapseExpandView;
	/**
	 * Never null: setCallback replaces null with the fallback instance.
	 */
	public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
	/**
	 * Animation currently running; cancelled before a new toggle so two sets never fight over the
	 * same properties.
	 */
	public AnimatorSet    mAnimator;

	public       LocalDateTime mSampleDateTime = LocalDateTime.now();


	public SampleRemindersEditFragment     mReminders;
	public TrackingEditFragment.Parameters mParameters;
	public View                            mPreviewView;
	public View                            mContent;
	/**
	 * When false, mDateTimeUpdater resets mSampleDateTime to now each tick; set by picker
	 * callbacks and setDateTime, cleared by onDateCleared.
	 */
	public boolean                         mDateTimeManuallySet;

	@BindView(R.id.module_tracking_edit_date) public Button mSampleDateView;
	@BindView(R.id.module_tracking_edit_time) public Button mSampleTimeView;
	@BindView(R.id.module_tracking_edit_time_container) public LinearLayout mSampleTimeContainer;
	@BindView(R.id.module_tracking_edit_date_time_warn) public TextView mDateTimeWarning;
	public DatePickerDialog mDatePickerDialog;
	@BindView(R.id.module_tracking_edit_spacing) public Space mSpacingView;
	@BindView(R.id.module_tracking_edit_title) public TextView mTitleView;
	@BindView(R.id.module_tracking_edit_title_background) public View mTitleBackground;
	@BindView(R.id.module_tracking_edit_notes) public FloatingHintEditText mNotes;
	public int  mGrey;
	/**
	 * Current colour for the caret filter and title text; starts at 0 and is updated on each frame
	 * of makeColorAnimator.
	 */
	public int  mPorterDuffColor;

	/**
	 * Reschedules itself every 1000 ms; the chain stops when ensureView fails (no repost) or
	 * onDestroyView removes it. The warning is refreshed even for a manual date, because a
	 * past-valid time can't become future but a future time becomes valid as the clock passes it.
	 */
	public final Runnable mDateTimeUpdater = new Runnable() {
		@Override
		public void run() {
			if (!ensureView()) {
				return;
			}

			if (!mDateTimeManuallySet) {
				mSampleDateTime = LocalDateTime.now();
				updateDateTimeUi();
			}

			ViewUtils.setText(mDateTimeWarning, getDateTimeErrorString(), true);
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Gives each data type its own child tag, TAG + "." + type, so bindMeasurementFragments can
	 * detect an already added fragment.
	 */
	public static String makeChildTag(@NonNull DataType type) {
		return TAG + "." + type.getType();
	}

	@Override
	@LayoutRes
	public int getLayoutId() {
		return R.layout.fragment_module_tracking_edit_tracker;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent fragment must implement ModuleCallback or this cast throws; a missing parent
		// falls back to the no-op callback.
		setCallback((ModuleCallback) getParentFragment());
		mAngle = getResources().getInteger(R.integer.module_tracking_close_angle);
		mGrey = getResources().getColor(R.color.grey_500);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Every bound view used below is read after this call, so it has to come first.
		mContent = super.onCreateView(inflater, container, savedInstanceState);

		final TrackingEditFragment.Parameters p = getParameters();
		mTitleBackground.setVisibility(p.showTitle ? View.VISIBLE : View.GONE);
		mSpacingView.setVisibility(p.showTitle ? View.GONE : View.VISIBLE);
		mTitleView.setText(getTracker().getNameResId());

		// CHANGING makes sibling inputs animate when a measurement fragment resizes, and a zero
		// delay starts the disappearing change at once.
		final LayoutTransition t = mInputsView.getLayoutTransition();
		t.enableTransitionType(LayoutTransition.CHANGING);
		t.setDuration(ViewUtils.getLongAnimTime(getActivity()));
		t.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

		mPreviewView = createPreviewView(CareDroidTheme.from(getActivity()), mPreviewViewRoot);
		// The default createPreviewView inflates without attaching, so the view is added here; an
		// override that already attached it is not added twice.
		if (mPreviewView != null && mPreviewView.getParent() == null) {
			mPreviewViewRoot.addView(mPreviewView);
		}

		bindMeasurementFragments();

		final FragmentManager fm = getChildFragmentManager();
		// Reuses the reminders fragment if the child manager already holds it; otherwise builds
		// one for this person and tracker type, with the default reminder or null.
		mReminders = (SampleRemindersEditFragment) fm.findFragmentByTag(TAG_CHILD);
		if (mReminders == null) {
			final Uri srFragUri = ModuleUri.performActionEdit().withSource(getUri()).forPerson(getUri()).on("tracking").withId(getTrackerType()).build();
			final SampleReminder defReminder = getDefaultSampleReminder();
			mReminders = SampleRemindersEditFragment.newInstance(srFragUri, defReminder);

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.module_tracking_edit_reminders, mReminders, TAG_CHILD);
			ft.commit();
		}

		mDatePickerDialog = (DatePickerDialog) fm.findFragmentByTag(FRAG_TAG_DATE_PICKER);
		// Dialogs restored by the fragment manager lost their listener reference, so it is set
		// again here.
		if (mDatePickerDialog != null) {mDatePickerDialog.setOnDateSetListener(this);}

		mTimePickerDialog = (TimePickerDialog) fm.findFragmentByTag(FRAG_TAG_TIME_PICKER);
		if (mTimePickerDialog != null) {mTimePickerDialog.setOnTimeSetListener(this);}

		// Any entity id other than "default" shows the screen permanently expanded with no toggle.
		if (isAlwaysExpanded()) {
			setAlwaysExpanded();
		} else {
			// Measured size is zero before layout, so the caret pivot is set on the first layout
			// pass and the listener removes itself to run once.
			mPreviewCaret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mPreviewCaret.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					mPreviewCaret.setPivotX(mPreviewCaret.getMeasuredWidth() / 2);
					mPreviewCaret.setPivotY(mPreviewCaret.getMeasuredHeight() / 2);
					mPreviewCaret.setRotation(mAngle);
				}
			});
		}

		mHandler.post(mDateTimeUpdater);
		mSampleDateView.setOnClickListener(this);
		mSampleTimeView.setOnClickListener(this);
		// Subclasses that return true from disableTimePicker hide the whole time row.
		ViewUtils.toggleVisibility(!disableTimePicker(), mSampleTimeContainer);

		updateDateTimeUi();

		return mContent;
	}

	@Override
	public void onDestroyView() {
		// Stops the per-second updater so it does not keep touching a destroyed view hierarchy.
		mHandler.removeCallbacks(mDateTimeUpdater);
		super.onDestroyView();
	}

	@Override
	public void onModuleActionAsked(@NonNull Uri action) {
		if (ModuleUri.containsAction(action, ACTION_COLLAPSE)) {
			collapse();
		}
	}

	public void setCallback(@Nullable ModuleCallback callback) {
		mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
	}

	public boolean resolveRemindersModifications() throws Exception {
		// Returns false when there is no reminders fragment; otherwise the reminders fragment
		// decides for this tracker and may throw.
		return mReminders != null && mReminders.resolveRemindersModifications(getTracker(), true);
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		mDateTimeManuallySet = true;
		// The picker's month is zero-based and Joda's is 1–12, so month 0 becomes January; the
		// time of day is kept.
		mSampleDateTime = mSampleDateTime.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day);
		updateDateTimeUi();
	}

	@Override
	public void onDateCleared() {
		// Clearing the date returns to automatic mode, where the updater keeps the time at now.
		mDateTimeManuallySet = false;
		mSampleDateTime = LocalDateTime.now();
		updateDateTimeUi();
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
		mDateTimeManuallySet = true;
		// Only hour and minute change; the date part is kept.
		mSampleDateTime = mSampleDateTime.withHourOfDay(hour).withMinuteOfHour(minute);
		updateDateTimeUi();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		switch (id) {
			case R.id.module_tracking_edit_date: {
				onDateChangeRequested();
				break;
			}
			case R.id.module_tracking_edit_time: {
				onTimeChangeRequested();
				break;
			}
		}
	}

	public boolean disableTimePicker() {return false;}

	public String getDateTime() {
		// Returns null when the chosen time is in the future, the same check that drives the
		// warning text.
		return isDateTimeValid() ? DateUtils.getTimestampFromMillis(mSampleDateTime.toDate().getTime()) : null;
	}

	public void setDateTime(String millis) {
		// Marks the time as manual so the updater does not overwrite the restored value.
		mDateTimeManuallySet = true;
		mSampleDateTime = new LocalDateTime(DateUtils.getDateTimeFromTimestamp(millis));
		updateDateTimeUi();
	}

	@Nullable
	public String getTypedNotes() {
		// Null when the view is gone, so callers must handle a missing notes value.
		return ensureView() ? mNotes.getText().toString() : null;
	}

	/**
	 * Collects the values of all measurement inputs; returns null if any input holds an invalid value.
	 */
	@Nullable
	public List<Measurement> prepareMeasurementsForCommit() {
		// Any invalid input aborts with null; inputs whose value is null are skipped, so an empty
		// list means every input was blank.
		final List<Measurement> list = new ArrayList<>();
		for (BaseMeasurementFragment m : getMeasurementFragments()) {
			if (!m.isValueValid()) {
				return null;
			}
			final Object value = m.getValue();
			if (value != null) {
				final Measurement measurement = new Measurement(m.getDataType().getType(), String.valueOf(value), getTrackerType());
				measurement.setIsNew(true);
				list.add(measurement);
			}
		}
		return list;
	}

	public void setFieldsFromSample(Sample sample) {
		// Only types present in mFragments with a live view are restored; a failing value is
		// reported and the loop continues with the next measurement.
		for (Measurement m : sample.getMeasurements()) {
			BaseMeasurementFragment fragment = mFragments.get(m.getType());
			if (fragment != null && fragment.ensureView()) {
				try {
					fragment.setFieldsFromMeasurement(m.getValue());
				} catch (Exception e) {
					CareDroidBugReport.report("Error when trying to restore " + m.getType() + " measurement with value `" + m.getValue() + "`", e);
				}
			}
		}
		mNotes.setText(sample.getNotes());
	}

	@NonNull
	public TrackingEditFragment.Parameters getParameters() {
		// Cached after the first call; parameters come from the URI, or defaults when the URI has
		// none.
		if (mParameters != null) {
			return mParameters;
		}

		mParameters = (TrackingEditFragment.Parameters) ModuleUri.getParcelableArguments(getUri(), TrackingEditFragment
				.KEY_PARAMETERS);
		if (mParameters == null) {
			mParameters = TrackingEditFragment.Parameters.generateDefault();
		}
		return mParameters;
	}

	public View createPreviewView(LayoutInflater inflater, ViewGroup root) {
		// The default preview is treated as a TextView by doesPreviewHaveData, so an override
		// returning another view type must also override that method.
		return inflater.inflate(R.layout.view_module_tracking_simple_preview, root, false);
	}

	@OnClick(R.id.module_tracking_edit_menu) public void onCollapseExpandClicked() {
		// Cancelling first lets the new animation start from the current alpha, rotation and
		// colour values; cancelling a collapse also hides the background through its cancel
		// listener.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}

		if (mExpanded) {
			collapse();
			// The keyboard is hidden on collapse because the inputs are no longer shown.
			ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mContent, false);
		} else {
			expand();
		}
	}

	@OnClick(R.id.module_tracking_edit_clear) public void onClearValues() {
		// When expanded this clears the inputs and then collapses; when collapsed it only expands.
		if (mExpanded) {
			clearMeasurementValues();
		}

		onCollapseExpandClicked();
	}

	@NonNull
	public String getTrackerType() {
		// The second-to-last name token is the package, e.g. "a.b.foo.FooEditFragment" gives
		// "foo", so every subclass must live in a package named after its tracker type.
		final String cName = getClass().getName();
		final String[] tokens = cName.split("\\.");
		return tokens[tokens.length - 2];
	}

	@NonNull
	public Tracker getTracker() {
		// Looks up the tracker in the registry by the package-derived type.
		return TrackingRegistry.getInstance().getTracker(getTrackerType());
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public abstract void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements);

	public void clearMeasurementValues() {
		for (BaseMeasurementFragment m : getMeasurementFragments()) {
			m.clearView();
		}
	}

	public void collapse() {
		// No-op when always expanded, since that mode has no collapsed state.
		if (isAlwaysExpanded()) {
			return;
		}

		// The background ends hidden whether the fade finishes or is cancelled.
		final Animator alpha = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 0F);
		alpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				mBackground.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator a) {
				mBackground.setVisibility(View.GONE);
			}
		});

		// The preview is bound from the current inputs before it fades in, so it shows what the
		// user just typed.
		doBindPreview();

		final Animator darkenColor = makeColorAnimator(mGrey);
		final Animator darkenTitleBg = makeTitleBackgroundAnimator(Color.TRANSPARENT);
		final Animator preview = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 1F);
		final Animator caret = ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(),
		                                              mAngle);

		Animator caretDiff = caret;
		// With data in the preview the caret also fades out, leaving the preview text alone; an
		// empty preview keeps the rotated caret visible.
		if (doesPreviewHaveData()) {
			caretDiff = new AnimatorSet();
			((AnimatorSet) caretDiff).playTogether(caret,
			                                       ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret
					                                       .getAlpha(), 0F)
			);
		}

		alpha.setInterpolator(sMaterialInterpolator);
		preview.setInterpolator(sMaterialInterpolator);
		caretDiff.setInterpolator(sToggleInterpolator);

		startAnimatorSet(alpha, preview, caretDiff, darkenTitleBg, darkenColor);

		// Removable views are detached at once, while the fade is still running.
		saveViews();
		mExpanded = false;
	}

	public void expand() {
		// Views are reattached before animating so the expanded layout is complete when the
		// background fades in.
		restoreViews();
		mBackground.setVisibility(View.VISIBLE);
		final Animator alpha = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 1F);
		final Animator lightenColor = makeColorAnimator(Color.WHITE);
		final Animator darken = makeTitleBackgroundAnimator(mGrey);
		final Animator preview = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 0F);
		final AnimatorSet caret = new AnimatorSet();
		caret.playTogether(
				ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), 0),
				ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret.getAlpha(), 1F)
		);

		alpha.setInterpolator(sMaterialInterpolator);
		preview.setInterpolator(sMaterialInterpolator);
		caret.setInterpolator(sToggleInterpolator);

		startAnimatorSet(alpha, preview, caret, darken, lightenColor);

		mExpanded = true;
		// Tells the callback which person and tracker expanded, using the person id from this
		// fragment's URI.
		mCallback.onModuleActionAsked(ModuleUri.perform(TrackingEditFragment.ACTION_EXPAND).forPerson(ModuleUri
				                                                                                              .getPersonId(
						                                                                                              getUri()))
		                                       .on("tracking").withId(getTrackerType()).build());
	}

	/**
	 * Preview counts as having data when its trimmed text is not empty.
	 */
	public boolean doesPreviewHaveData() {return !TextUtils.isEmpty(ClearEditText.getTrimmedText(((TextView) mPreviewView)));}

	public SampleReminder getDefaultSampleReminder() {
		final Uri uri = getUri();
		final List<String> reminders = ModuleUri.getParameters(uri, KEY_DEFAULT_REMINDER);
		// Returns a daily reminder at the first hour-based option only when this tracker type is
		// listed in the URI parameter; otherwise null, so no default is created.
		if (reminders.contains(getTrackerType())) {
			SampleReminder rem = SampleReminder.create(ModuleUri.getPersonId(uri));
			rem.setType(getTrackerType());
			rem.setRRule("FREQ=DAILY");
			rem.setRemindAt(BaseRemindersEdit.format(BaseRemindersEdit.REMIND_AT_HOURS_BASED[0]));
			return rem;
		}

		return null;
	}

	private boolean isAlwaysExpanded() {
		// Anything but the "default" entity id counts as always expanded.
		return !"default".equals(ModuleUri.getEntityIdString(getUri()));
	}

	private Animator makeTitleBackgroundAnimator(int targetColor) {
		final Drawable d = mTitleBackground.getBackground();

		// Starts from the title background's current colour, which must be a ColorDrawable or the
		// cast throws; ArgbEvaluator blends each channel separately instead of treating the colour
		// as one integer.
		final ValueAnimator anim = ValueAnimator.ofInt(((ColorDrawable) d).getColor(), targetColor);
		anim.setEvaluator(new ArgbEvaluator());
		anim.setInterpolator(sMaterialInterpolator);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Null check guards frames delivered after the view was unbound.
				if (mTitleBackground != null) {
					mTitleBackground.setBackgroundColor((Integer) animation.getAnimatedValue());
				}
			}
		});

		return anim;
	}

	private Animator makeColorAnimator(int targetColor) {
		// Starting from mPorterDuffColor, which each frame updates, lets an animation cancelled
		// midway hand its current colour to the next one.
		final ValueAnimator anim = ValueAnimator.ofInt(mPorterDuffColor, targetColor);
		anim.setEvaluator(new ArgbEvaluator());
		anim.setInterpolator(sMaterialInterpolator);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mPreviewCaret == null || mTitleView == null) {
					return;
				}

				mPorterDuffColor = (int) animation.getAnimatedValue();
				mPreviewCaret.setColorFilter(mPorterDuffColor);
				mTitleView.setTextColor(mPorterDuffColor);
			}
		});

		return anim;
	}

	private void startAnimatorSet(Animator... animators) {
		mAnimator = new AnimatorSet();
		// The set's duration overrides every child's duration, while each child keeps its own
		// interpolator.
		mAnimator.setDuration(ViewUtils.getLongAnimTime(getActivity()));
		mAnimator.playTogether(animators);
		mAnimator.start();
	}

	private void saveViews() {
		// Copies all children before removeAllViews, because removing while iterating by index
		// would skip views.
		for (int i = 0; i < mRemovableViews.getChildCount(); i++) {
			mSavedViews.add(mRemovableViews.getChildAt(i));
		}

		mRemovableViews.removeAllViews();
	}

	private void restoreViews() {
		// Reattaches in saved order and empties the list, so a second call without an intervening
		// save adds nothing.
		mRemovableViews.setVisibility(View.VISIBLE);
		for (View v : mSavedViews) {
			mRemovableViews.addView(v);
		}

		mSavedViews.clear();
	}

	private void setAlwaysExpanded() {
		// Removes the background, hides the caret and drops the click listener, so the toggle can
		// no longer collapse the screen.
		mBackground.setBackground(null);
		mBackground.setVisibility(View.GONE);
		mPreviewCaret.setRotation(0);
		mPreviewCaret.setVisibility(View.GONE);
		mCollapseExpandView.setBackground(null);
		mCollapseExpandView.setOnClickListener(null);
		mExpanded = true;
		restoreViews();
	}

	private void doBindPreview() {
		// Only non-null preview values become measurements, so bindPreviewView receives just the
		// types the user filled.
		final Map<String, Measurement> map = new HashMap<>();
		for (BaseMeasurementFragment m : getMeasurementFragments()) {
			final String type = m.getDataType().getType();
			final Object o = m.getValueForPreview();
			if (o != null) {
				map.put(type, new Measurement(type, String.valueOf(o), getTrackerType()));
			}
		}

		bindPreviewView(getTracker(), mPreviewView, map);
	}


	/**
	 * Binds together the data-type and various components
	 * required to represent them, being a {@link
	 * BaseMeasurementFragment} in the UI, and a
	 * {@link com.evvinex.caredroid.careapp.model.Measurement
	 * Measurement} in the actual data object.
	 */
	public void bindMeasurementFragments() {
		// Only data types without a fragment under their tag are created; a class that cannot be
		// instantiated or set up is reported and that type is skipped.
		final Tracker tracker = getTracker();
		for (DataType t : tracker.getDataTypes()) {
			try {
				final String tag = makeChildTag(t);
				if (getChildFragmentManager().findFragmentByTag(tag) == null) {
					// Not bound yet. Bind
					BaseMeasurementFragment fragment = (BaseMeasurementFragment) t.getFragmentClass().newInstance();
					fragment.setupInstance(getTrackerType(), t.getType());
					getChildFragmentManager().beginTransaction()
					                         .add(R.id.module_tracking_edit_inputs, fragment, tag)
					                         .commit();
					mFragments.put(t.getType(), fragment);
				}
			} catch (Exception e) {
				CareDroidBugReport.report("Could not create edit screen for " + t.getType(), e);
			}
		}
	}

	private List<BaseMeasurementFragment> getMeasurementFragments() {
		// An empty list is returned when the child manager has no fragment list.
		if (getChildFragmentManager().getFragments() == null) {
			return new ArrayList<>();
		}

		// Keeps only measurement fragments, leaving out the reminders fragment and picker dialogs
		// held by the same manager.
		final ListProcessor processor = ListProcessor.on(getChildFragmentManager().getFragments());
		processor.filter(new ListProcessor.ListFilter<Fragment>() {
			@Override
			public boolean keep(Fragment f) {
				return f instanceof BaseMeasurementFragment;
			}
		});
		//noinspection unchecked
		return processor.asList();
	}

	private void onDateChangeRequested() {
		// Any open date dialog is dismissed so only one is shown at a time.
		if (mDatePickerDialog != null) {
			mDatePickerDialog.dismiss();
		}

		// Joda months are 1–12 and the picker's are zero-based, so one is subtracted; the clear
		// button leads to onDateCleared.
		mDatePickerDialog = DatePickerDialog.newInstance(this, mSampleDateTime.getYear(),
		                                                 mSampleDateTime.getMonthOfYear() - 1, mSampleDateTime.getDayOfMonth());
		mDatePickerDialog.setClearButtonVisibility(true);
		mDatePickerDialog.show(getChildFragmentManager(), FRAG_TAG_DATE_PICKER);
	}

	private void onTimeChangeRequested() {
		if (mTimePickerDialog != null) {
			mTimePickerDialog.dismiss();
		}

		mTimePickerDialog = TimePickerDialog.newInstance(this, mSampleDateTime.getHourOfDay(), mSampleDateTime
				.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
		mTimePickerDialog.show(getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
	}

	private void updateDateTimeUi() {
		// Also refreshes the warning so it matches the newly shown value without waiting for the
		// next tick.
		mSampleDateView.setText(DateUtils.formatMDY(mSampleDateTime.toLocalDate()));
		mSampleTimeView.setText(DateUtils.get12Hr(mSampleDateTime.toLocalTime()));
		ViewUtils.setText(mDateTimeWarning, getDateTimeErrorString(), true);
	}

	private String getDateTimeErrorString() {
		// Null hides the warning; a future date/time shows the "too late" message.
		return isDateTimeValid() ? null : getString(R.string.module_tracking_edit_too_late);
	}

	private boolean isDateTimeValid() {
		final long currentTime = System.currentTimeMillis();
		// Seconds and milliseconds are zeroed on a copy before comparing, so a time in the current
		// minute is valid: at 10:15:30, 10:15 gives 10:15:00 ≤ now, while 10:16 is in the future
		// and invalid.
		final long dateTimeMillis = new LocalDateTime(mSampleDateTime)
				.withSecondOfMinute(0)
				.withMillisOfSecond(0).toDate().getTime();
		return dateTimeMillis <= currentTime;
	}

}
