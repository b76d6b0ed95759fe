/*
 * Onboarding page offering three ways forward for medications: scan, type, or be reminded later.
 * Scan and type hand a module action URI to the module callback. The page then reacts in one of
 * two ways: a change in Medication data, seen through the content observer registered on the
 * Medication DAO, moves it to the typed page, and a successful ScannerEvent received by its
 * @Subscribe method moves it to the scanned page. Both reactions set mLocked and post navigation
 * to mHandler, and mLocked drives the back button and the flow UI config. Remind me later shows a
 * RemindLaterDialogFragment whose confirmation stores and schedules a TrackMedsReminder, then
 * moves on to pharmacy marketing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.net.Uri;
import android.os.Bundle;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.OneShotReminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotAlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowCallback;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

import org.joda.time.LocalTime;

public class OnboardingFlowTrackMedicationsFragment extends BaseOnboardingFlowPageFragment implements
        ContentObserver, RemindLaterDialogFragment.Callback {

    public static final String TAG = OnboardingFlowTrackMedicationsFragment.class.getCanonicalName();

    /**
     * Derived from TAG; the same id is used to register in onActivityCreated, to unregister in
     * onDestroyView and to filter onContentChanged, so all three must keep using this constant.
     */
    private static final int MEDICATIONS_OBSERVER_ID = Authorities.createLoaderId(TAG, "medications.observer.id");

    /**
     * Set to true once a forward navigation has been queued by either path, and never reset in
     * this class; after that the back button no longer goes back and getFlowPageUiConfig locks
     * left swipe, hides the previous button and hides the bottom buttons.
     */
    private boolean mLocked = false;

    /**
     * Holds only the most recently shown dialog, so onDestroyView can detach this fragment as its
     * callback.
     */
    private RemindLaterDialogFragment mRemindLaterDialogFragment;

    public static OnboardingFlowTrackMedicationsFragment newInstance(Uri uri) {
        OnboardingFlowTrackMedicationsFragment fragment = new OnboardingFlowTrackMedicationsFragment();
        return setupInstance(fragment, uri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here pairs with the unregistration in onDestroyView, so content changes are
        // observed only between these two lifecycle points.
        content().getSyncableDao(Medication.class).registerContentObserver(MEDICATIONS_OBSERVER_ID, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No sense keeping the observer around.
        if (mRemindLaterDialogFragment != null) {
            // Clearing the callback stops a dialog still showing from calling
            // onRemindMeLaterDoneClickAsked on a fragment whose view is gone.
            mRemindLaterDialogFragment.setCallback(null);
        }
        content().getSyncableDao(Medication.class).unregisterContentObserver(MEDICATIONS_OBSERVER_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_medications;
    }

    @OnClick
    public void onScanMedsButtonClickAsked() {
        trackOnboardingActionEvent("Scan tapped");
        // scanMeds and typeMeds are static so the scanned and typed pages can call them with their
        // own callbacks.
        scanMeds(mModuleCallback, mOnboardingFlowCallback);
    }

    @OnClick
    public void onTypeMedsButtonClickAsked() {
        trackOnboardingActionEvent("Type tapped");
        typeMeds(mModuleCallback, mOnboardingFlowCallback);
    }

    @OnClick
    public void onRemindMeLaterButtonClickAsked() {
        trackOnboardingActionEvent("Remind me tapped");

        // Show the dialog fragment.
        mRemindLaterDialogFragment = RemindLaterDialogFragment.newInstance(
                R.string.module_onboarding_flow_track_dialog_remind_me_later_title,
                R.string.module_onboarding_flow_track_medications_dialog_remind_me_later_description,
                R.string.module_onboarding_flow_track_dialog_remind_me_later_cta,
                RemindLaterDialogFragment.DEFAULT_TIME_8PM);
        // This fragment receives the done and dismissed callbacks; onDestroyView clears this link
        // again.
        mRemindLaterDialogFragment.setCallback(OnboardingFlowTrackMedicationsFragment.this);
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        mRemindLaterDialogFragment.show(getChildFragmentManager(), RemindLaterDialogFragment.TAG);
    }

    @Override
    public void onContentChanged(long observerId) {
        // Only the medications observer id is acted on; any other id is ignored.
        if (observerId == MEDICATIONS_OBSERVER_ID) {
            // Avoid calling too many navigation event on the flow + allow onBackPressed while processing.
            mLocked = true;
            // Posting defers the navigation until the handler runs it, so ensureView is checked
            // again inside the runnable because the view may be gone by then.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Careful, content changed can come from another thread.
                    if (ensureView()) {
                        // Unlike the scan path, no isCurrentPage check is made before navigating
                        // here.
                        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications_typed);
                    }
                }
            });
        }
    }

    // Events.

    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent event) {
        // Only the first scanner result is inspected; a null event, an empty result list or a
        // missing view means nothing happens.
        if (ensureView() && event != null && !event.mScannerResults.isEmpty()) {
            final ScannerResult result = event.mScannerResults.get(0);
            // Results from other scanner types are dropped without tracking.
            if (result.mType != ScannerType.MEDICATION_SCAN) {
                return;
            }
            // Left event.
            if (result.mSessionCancelled) {
                trackOnboardingActionEvent("Scan canceled");
                return;
            }
            // A scan ended with the choice to type instead is neither tracked nor followed by
            // navigation.
            if (result.mTypeInstead) {
                return;
            }
            // All good positive event.
            trackOnboardingActionEvent("Scan succeeded");
            // Avoid calling too many navigation event on the flow + allow onBackPressed while processing.
            mLocked = true;
            // isCurrentPage also stops the navigation if the flow has left this page before the
            // runnable runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Careful, medication scan can occur while popping this page.
                    if (ensureView() && mFlowInteractionCallback.isCurrentPage(OnboardingFlowTrackMedicationsFragment.this)) {
                        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications_scanned);
                    }
                }
            });
        }
    }

    // RemindLaterDialogFragment.Callback.

    @Override
    public void onRemindMeLaterDoneClickAsked(LocalTime time) {
        // Analytics first.

        // Only track when the user changed the default time of 8 PM.
        if (RemindLaterDialogFragment.DEFAULT_TIME_8PM.compareTo(time) != 0) {
            // The new time is recorded in 24-hour form as the Time property.
            Analytics.builder().onboardingAction().page("Reminder").action("Changed time")
                    .customProperty("Time", DateUtils.get24Hr(time)).trackEvent();
        }

        // Then update reminder.
        Calendar day = Calendar.getInstance();
        // Only hours are compared: at 20:30 with 20:45 chosen, 20 >= 20 so the day becomes
        // tomorrow; at 19:59 with 20:00 chosen, 19 < 20 so today is kept.
        if (LocalTime.now().getHourOfDay() >= time.getHourOfDay()) {
            // This reminder to the very next day.
            day.add(Calendar.DAY_OF_YEAR, 1);

        }
        // The stored time is the hour and minute as formatted by get24Hr, plus the day of
        // week. If the chosen hour has already been reached, the day passed in is tomorrow's.
        OneShotAlertManager.getInstance()
                .add(TrackMedsReminder.class, OneShotReminder.create(
                        mOnboardingFlowCallback.getPerson().getLocalId(),
                        DateUtils.get24Hr(time),
                        day.get(Calendar.DAY_OF_WEEK)));
        // Scheduling for the TrackMedsReminder class follows the add, once the new one-shot
        // reminder has been stored.
        AlertManager.get().schedule(TrackMedsReminder.class);

        // Populate the flow with pharmacy marketing.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false);
    }

    @Override
    public void onRemindMeLaterDismissed() {
    }

    @Override
    public void onPreviousPageAsked() {
        // Goes back to the preferences page with the flag true, whereas forward moves in these
        // pages pass false.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences, true);
    }

    @Override
    public boolean onBackButtonPressed() {
        // The press is always reported as handled; while mLocked is set it does not navigate back,
        // so only the queued forward navigation takes place.
        if (mLocked == false) {
            onPreviousPageAsked();
        }
        return true;
    }

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Right swipe and the next button are always off, so forward moves come only from the
        // buttons, the observer and the scan event.
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(false)
                .lockLeft(mLocked)
                .lockRight(true)
                .prevButtonVisible(mLocked == false)
                .nextButtonVisible(false)
                .hideBottomButtons(mLocked)
                .build();
    }

    // Helpers.

    public static void scanMeds(final ModuleCallback callback, OnboardingFlowCallback flowCallback) {
        // Builds a scan-medication action for the flow's current person, with source Onboarding
        // and scan parameters that turn off the post-scan message.
        callback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                .withSource("Onboarding")
                .withParcelableArgument(MedicationScanFragment.KEY_PARAMETERS, MedicationScanFragment.Parameters.Builder.newBuilder()
                        .withNoPostScanMessage(true)
                        .build())
                .forPerson(flowCallback.getPerson().getLocalId())
                .on("medications")
                .build());
    }

    /**
     * Same shape as scanMeds, but an add action whose medication editor parameters ask for the
     * short editor.
     */
    public static void typeMeds(final ModuleCallback callback, OnboardingFlowCallback flowCallback) {
        callback.onModuleActionAsked(ModuleUri.performActionAdd()
                .withSource("Onboarding")
                .withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, MedicationEditFragment.Parameters.Builder.newBuilder()
                        .withShortEditor(true)
                        .build())
                .forPerson(flowCallback.getPerson().getLocalId())
                .on("medications")
                .build());
    }

    // Tracking & analytics.

    @Override
    public String getAnalyticsPageName() {
        return "Medications";
    }
}
