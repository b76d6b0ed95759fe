/*
 * Onboarding page that asks the user to add medications by scanning, by typing, or to be reminded
 * later, and moves the flow on once medications arrive. Scanning starts as a module action, and a
 * successful result comes back through the Otto subscriber. Changes to medication content arrive
 * through the content observer registered on the Medication DAO. Either signal sets mLocked and
 * posts a navigation to the scanned or typed follow-up page, and mLocked then reshapes the footer
 * and stops back presses from navigating. The remind-later path opens a time dialog whose callback
 * queues a one-shot TrackMedsReminder and leaves the flow, while the static scanMeds and typeMeds
 * helpers are shared with the follow-up pages so their add-another buttons start the same actions.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;
import android.os.Bundle;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowCallback;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackMedsReminder;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class OnboardingFlowTrackMedicationsFragment extends BaseOnboardingFlowPageFragment
		implements ContentObserver, RemindLaterDialogFragment.Callback
{
	public static final String TAG = OnboardingFlowTrackMedicationsFragment.class.getCanonicalName();
	/**
	 * Built from the class's canonical name and a fixed key; the same constant is used to register
	 * and unregister the observer and to filter onContentChanged, so all three must keep seeing
	 * this value.
	 */
	public static final int MEDICATIONS_OBSERVER_ID = Authorities.createLoaderId(TAG, "medications.observer.id");



	/* Members */
	public boolean mLocked = false;



	/* Constructor
	 **************************************************************************************************************** */
	public static OnboardingFlowTrackMedicationsFragment newInstance(Uri uri)
	{
		return setupInstance(new OnboardingFlowTrackMedicationsFragment(), uri);
	}



	/* Actions
	 **************************************************************************************************************** */
	private void openSimpleMedAddPage()
	{
		// Stays inside the flow by opening the simple add page, instead of the module action that
		// typeMeds starts.
		mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_simple_add_meds);
	}

	public static void scanMeds(ModuleCallback moduleCallback, OnboardingFlowCallback onboardingCallback)
	{
		// Asks the scanner to skip its post-scan message; the parameters travel as a parcelable
		// argument under MedicationScanFragment.KEY_PARAMETERS.
		final MedicationScanFragment.Parameters scanParameters = MedicationScanFragment.Parameters.Builder.newBuilder().withNoPostScanMessage(true).build();
		// The action is tagged with source "Onboarding" and targets "medications" for the
		// onboarding person's local id, so getPerson() must return a person when this runs.
		moduleCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().withSource("Onboarding").withParcelableArgument(MedicationScanFragment.KEY_PARAMETERS, scanParameters).forPerson(onboardingCallback.getPerson().getLocalId())
																							 .on("medications").build());
	}

	public static void typeMeds(ModuleCallback moduleCallback, OnboardingFlowCallback onboardingCallback)
	{
		// Requests the short editor; this helper also backs the typed page's add-another button.
		final MedicationEditFragment.Parameters scanParameters = MedicationEditFragment.Parameters.Builder.newBuilder().withShortEditor(true).build();
		moduleCallback.onModuleActionAsked(ModuleUri.performActionAdd().withSource("Onboarding").withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, scanParameters)
				.forPerson(onboardingCallback.getPerson().getLocalId()).on("medications").build());
	}



	/* Footer configuration
	 **************************************************************************************************************** */
	@Override
	public FlowPageUiConfig getFlowPageUiConfig()
	{
		// Right swipe is always locked and the next button and pager bar are always hidden, so
		// moving forward comes from this page's own navigation calls; with mLocked false the left
		// side is open and the previous button shows, with it true both are closed and the bottom
		// buttons are hidden.
		return super.getFlowPageUiConfig().toBuilder().pagerBarVisible(false).lockLeft(mLocked).lockRight(true).prevButtonVisible(!mLocked).nextButtonVisible(false).hideBottomButtons(mLocked).build();
	}



	/* Lifecycle
	 **************************************************************************************************************** */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// From here on, changes reported for Medication content reach onContentChanged with
		// MEDICATIONS_OBSERVER_ID.
		content().getSyncableDao(Medication.class, false).registerContentObserver(MEDICATIONS_OBSERVER_ID, this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated and uses the same id.
		content().getSyncableDao(Medication.class, false).unregisterContentObserver(MEDICATIONS_OBSERVER_ID);
	}

	@Override
	public boolean onBackButtonPressed()
	{
		// Back is always consumed; only the unlocked state moves to the preferences page, and the
		// locked state ignores the press.
		if (!mLocked) onPreviousPageAsked();
		return true;
	}

	@Override
	public void onPreviousPageAsked()
	{
		// Previous always means the preferences page, however this page was reached.
		mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences, true);
	}



	/* Content observer
	 **************************************************************************************************************** */
	@Override
	public void onContentChanged(long id)
	{
		// Only the medications observer id reacts; notifications with any other id are ignored.
		if (id == MEDICATIONS_OBSERVER_ID)
		{
			mLocked = true;
			// Navigation is deferred onto mHandler, and ensureView() is checked again inside, so
			// it only happens if the view is still available when the message runs; the lock is
			// already set by then.
			mHandler.post(() -> {
				final boolean success = ensureView();
				if (success) mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications_typed);
			});
		}
	}



	/* Listeners
	 **************************************************************************************************************** */
	@SuppressWarnings("UnusedDeclaration")
	@Subscribe
	public void onScannerInfoReceived(final ScannerEvent event)
	{
		// Events are dropped when the view is unavailable, when the event is null or when it has
		// no results; only the first result in the list is looked at.
		if (ensureView() && event != null && !event.mScannerResults.isEmpty())
		{
			final ScannerResult scannerResult = event.mScannerResults.get(0);
			// Results from other scanner types are ignored.
			if (scannerResult.mType == ScannerType.MEDICATION_SCAN)
			{
				if (scannerResult.mSessionCancelled)
				{
					trackOnboardingActionEvent("Scan canceled");
				}
				else if (!scannerResult.mTypeInstead)
				{
					// Reached only when the session was not cancelled and the user did not switch
					// to typing; a result with mTypeInstead set logs nothing and does not
					// navigate.
					trackOnboardingActionEvent("Scan succeeded");
					mLocked = true;
					mHandler.post(() -> {
						// only move on if this page is still the one shown
						final boolean success = ensureView() && mFlowInteractionCallback.isCurrentPage(this);
						// A scan success leads to the scanned page, while a medication content
						// change leads to the typed page.
						if (success) mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications_scanned);
					});

				}
			}
		}
	}

	@Override
	public void onRemindMeLaterDismissed()
	{
		// nop
	}

	@Override
	public void onRemindMeLaterDoneClickAsked(LocalTime time)
	{
		// Compares against the same preset the dialog is opened with in
		// onRemindMeLaterButtonClickAsked.
		if (RemindLaterDialogFragment.DEFAULT_TIME_8PM.compareTo(time) != 0)
		{
			// user changed time, log it as action
			Analytics.builder().onboardingAction().page("Reminder").action("Changed time").customProperty("Time", DateUtils.get24Hr(time)).trackEvent();
		}

		LocalTime now = LocalTime.now();
		DateTime alertTime = DateTime.now();
		// Only hours are compared and minutes are ignored: at 21:15 with 20:00 chosen, 21 >= 20,
		// so alertTime becomes 21:15 the next day; at 19:30 with 20:00 chosen it stays the current
		// moment; at 20:10 with 20:45 chosen, 20 >= 20 also pushes it a day.
		if (now.getHourOfDay() >= time.getHourOfDay())
		{
			alertTime = alertTime.plusHours(24);
		}
		// Stores a one-shot reminder for the person's id (not the local id used by the module
		// actions), carrying the chosen time as a 24-hour string and the computed alertTime;
		// scheduling for TrackMedsReminder is requested after it is added.
		OneShotLocalAlertManager.getInstance().add(TrackMedsReminder.class, CustomReminder.createLocalOneShotAt(mOnboardingFlowCallback.getPerson().getId(), DateUtils.get24Hr(time), alertTime));
		AlertManager.get().schedule(TrackMedsReminder.class);

		// Onboarding ends as soon as the reminder is queued.
		mOnboardingFlowCallback.exitFlow();
	}



	/* Analytics
	 **************************************************************************************************************** */
	@Override
	public String getAnalyticsPageName()
	{
		return "Medications";
	}



	/* Callbacks
	 **************************************************************************************************************** */
	@OnClick(R.id.module_onboarding_flow_track_medications_have_meds_bton)
	public void onHaveMedsClick()
	{
		// The analytics event is recorded before the scan action is requested.
		trackOnboardingActionEvent("Scan tapped");
		scanMeds(mModuleCallback, mOnboardingFlowCallback);
	}

	@OnClick(R.id.module_onboarding_flow_track_medications_dont_have_meds_bton)
	public void onDontHaveMedsClicked()
	{
		trackOnboardingActionEvent("Type tapped");
		// "Type" opens the in-flow simple add page, not the module editor that typeMeds starts.
		openSimpleMedAddPage();
	}

	@OnClick(R.id.module_onboarding_flow_track_medications_remind_me_later_bton)
	public void onRemindMeLaterButtonClickAsked()
	{
		trackOnboardingActionEvent("Remind me tapped");
		// Preset to DEFAULT_TIME_8PM and hosted by the child fragment manager; with this fragment
		// as callback, Done ends in onRemindMeLaterDoneClickAsked.
		final RemindLaterDialogFragment dialog = RemindLaterDialogFragment.newInstance(R.string.module_onboarding_flow_track_dialog_remind_me_later_title, R.string.module_onboarding_flow_track_medications_dialog_remind_me_later_description, R.string.module_onboarding_flow_track_dialog_remind_me_later_cta, RemindLaterDialogFragment.DEFAULT_TIME_8PM);
		dialog.setCallback(this);
		dialog.show(getChildFragmentManager(), RemindLaterDialogFragment.TAG);
	}



	/* View
	 **************************************************************************************************************** */
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_module_onboarding_flow_track_medications;
	}
}
