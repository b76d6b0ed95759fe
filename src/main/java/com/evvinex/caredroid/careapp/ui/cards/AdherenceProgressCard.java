/*
 * Shows, on a card, what share of this week's scheduled medication doses one person has taken, and
 * how many doses were missed today. Several triggers all funnel into loadAdherenceData: the person
 * arriving, resume, adherence or medication syncs, and content-observer changes. That method
 * starts an asynchronous AdherenceLoader under a per-instance loader ID. onAdherenceLoaded accepts
 * only the result event carrying that ID. It feeds the loader to AdherenceResolver, fills the
 * views, and then attaches or detaches the card depending on whether any non-tap-to-confirm
 * medications exist. mDate links the two halves: it is set when a load starts and read when its
 * result arrives.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.TextProgressView;
import com.evvinex.caredroid.careapp.ui.utils.Visibility;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Dashboard card that shows how well the user has been staying on schedule with their medications this week
 */
public class AdherenceProgressCard extends CardFragment implements ContentObserver {
    public static final String TAG = AdherenceProgressCard.class.getCanonicalName();

    @BindView(R.id.adherence_card_description)
    protected TextView mDescription;

    @BindView(R.id.adherence_card_empty_image)
    protected ImageView mEmptyImage;

    @BindView(R.id.adherence_card_progress)
    protected TextProgressView mProgressView;

    @BindView(R.id.adherence_card_achievement)
    protected ImageView mAchievementImage;

    @BindView(R.id.adherence_card_doses_missed)
    protected TextView mDosesMissed;

    /**
     * Both IDs come from the class tag plus a random UUID, so each card instance has its own IDs
     * and ignores results and changes meant for other instances.
     */
    private int mAdherenceLoaderId;
    private int mAdherenceObserverId;
    private AdherenceLoader mAdherenceLoader;
    private AdherenceResolver mAdherenceResolver;
    /**
     * This is "now" in the person's time zone, captured when the load began. The result handler
     * uses it so the displayed week matches the one the loader was built for.
     */
    private DateTime mDate;
    private Person mPerson;
    /**
     * This ensures the "Card viewed" analytics event is sent at most once per fragment instance,
     * although loads repeat many times.
     */
    private boolean mCardViewed;
    private boolean mShowAdherenceMissedDoses;

    public static AdherenceProgressCard newInstance(Uri uri) {
        return setupInstance(new AdherenceProgressCard(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdherenceLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceResolver = new AdherenceResolver();
        // The missed-doses line is shown everywhere except when the card sits inside the
        // dashboard.
        mShowAdherenceMissedDoses = getParentClazz() != DashboardFragment.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The observer is registered here and unregistered in onDestroyView with the same ID, so
        // the two calls must stay paired around the view's lifetime.
        Content.get().getSyncableDao(AdherenceDataPoint.class).registerContentObserver(mAdherenceObserverId, this);
        mDosesMissed.setVisibility(mShowAdherenceMissedDoses ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);
        mPerson = person;
        loadAdherenceData();
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        if (ensureView() && event.isDone()) {
            loadAdherenceData();
        }
    }

    @Subscribe
    public void onMedicationSynced(MedicationsSyncEvent event) {
        if (ensureView() && event.isDone()) {
            loadAdherenceData();
        }
    }

    private void loadAdherenceData() {
        // If a load is already running, or the person is not known yet, the request is dropped
        // rather than queued. A burst of sync events therefore starts at most one load, and
        // nothing loads before onSegmentPeopleLoaded.
        if (!Content.get().edit().isLoading(mAdherenceLoaderId) && mPerson != null) {
            // mDate is replaced only when a new load starts, and that cannot happen while one is
            // in flight, so the result handler always sees the date of its own load.
            mDate = DateTime.now(DateTimeZone.forID(mPerson.getSettings().getTimeZone()));
            mAdherenceLoader = new AdherenceLoader(Content.get(), getUri(), mDate);
            Content.get().edit().perform(mAdherenceLoaderId, mAdherenceLoader);
        }
    }

    @Subscribe
    public void onAdherenceLoaded(ContentOperationEvent resultEvent) {
        if (ensureView() && resultEvent.mLoaderId == mAdherenceLoaderId) {

            // The resolver must process the finished loader before any of the weekly or daily
            // counts below are read.
            mAdherenceResolver.resolve(mAdherenceLoader);

            LocalDate date = mDate.toLocalDate();
            DateTime now = DateTime.now(mDate.getZone());
            // A week with no scheduled doses shows the empty image and text instead of a
            // percentage. This check also avoids meaningless 0% figures.
            if (mAdherenceResolver.getNumScheduledDosesTotalWeekOf(date, now) > 0) {
                float progress = mAdherenceResolver.getPercentScheduledDosesTakenWeekOf(date, now);
                float progressMissed = mAdherenceResolver.getPercentScheduledDosesMissedWeekOf(date, now);
                int dosesMissed = mAdherenceResolver.getNumScheduledDosesMissedOn(date);

                // The percentage is truncated, not rounded. For example, 72.6 becomes "72%", while
                // setProgress gets 0.726 as the taken share.
                String progressString = (int) progress + "%";

                mProgressView.setText(progressString);
                mProgressView.setProgress(progress / 100, progressMissed / 100);
                // Only an exact 100 swaps the progress ring for the achievement image. A value of
                // 99.9 still shows the ring, labelled "99%".
                if (progress == 100) {
                    mDescription.setText(getString(R.string.adherence_progress_card_achievement_description));
                    mProgressView.setVisibility(View.GONE);
                    mAchievementImage.setVisibility(View.VISIBLE);
                } else {
                    mDescription.setText(getString(R.string.adherence_progress_card_description, progressString));
                    mProgressView.setVisibility(View.VISIBLE);
                    mAchievementImage.setVisibility(View.GONE);
                }
                mEmptyImage.setVisibility(View.GONE);
                // The weekly percentages cover the whole week, but this count covers today only.
                // The line is hidden for a future day or when nothing was missed, and otherwise
                // uses a singular string for one dose and a count string for more.
                if (DateUtils.isFutureDay(mDate) || dosesMissed <= 0) {
                    setMissedDosesVisibility(View.GONE);
                } else {
                    setMissedDosesVisibility(View.VISIBLE);
                    if (dosesMissed == 1) {
                        mDosesMissed.setText(getString(R.string.adherence_progress_card_single_dose_missed_today));
                    } else {
                        mDosesMissed.setText(getString(R.string.adherence_progress_card_doses_missed_today, dosesMissed));
                    }
                }
            } else {
                mProgressView.setVisibility(View.GONE);
                mEmptyImage.setVisibility(View.VISIBLE);
                mAchievementImage.setVisibility(View.GONE);
                setMissedDosesVisibility(View.GONE);
                mDescription.setText(getString(R.string.adherence_progress_card_description_empty));
            }

            // Remove if no medications found
            if (mAdherenceResolver.mMedicationMap.values().size() == 0
                    || mAdherenceResolver.mHasOnlyTapToConfirmMedications) {
                // The views are filled before this point, so a card whose person has no
                // medications, or only tap-to-confirm ones, is populated and then removed.
                detachSelf();
            } else {
                // Send analytics only if not tap to confirm
                if(!mCardViewed) {
                    trackFeatureUsed("Card viewed");
                    mCardViewed = true;
                }

                // The card is attached again after every successful load, so it can reappear if
                // medications are added later.
                attachSelf();
            }
        }
    }

    private void trackFeatureUsed(String action) {
        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                .featureUsed("Adherence card")
                .action(action)
                .build());
    }

    private void setMissedDosesVisibility(@Visibility int visibility) {
        // Inside the dashboard this always forces GONE, whatever visibility the caller asked for.
        mDosesMissed.setVisibility(mShowAdherenceMissedDoses ? visibility : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made while the card was off screen. A load already
        // in progress makes this call a no-op.
        loadAdherenceData();

    }


    @Override
    public void onDestroyView() {
        // The observer is unregistered before the parent tears the view down, so onContentChanged
        // cannot fire for a view that is gone.
        Content.get().getSyncableDao(AdherenceDataPoint.class).unregisterContentObserver(mAdherenceObserverId);
        super.onDestroyView();
    }

    @Override
    public void onContentChanged(long observerId) {
        // The observer ID check keeps the card from reacting to other observers' notifications.
        if (ensureView() && observerId == mAdherenceObserverId) {
            loadAdherenceData();
        }
    }

    @OnClick
    public void onLaunchMedTracking() {
        trackFeatureUsed("Clicked");
        Analytics.getInstance().incrementProperty("Medication schedule viewed", 1.0);
        // The extra widget-tap event is recorded only for users in the wizard onboarding
        // experiment. The two events above are always sent.
        if (OnboardingExperimentController.getInstance().isWizardExperiment()) {
            Analytics.builder()
                    .widgetTapped()
                    .dashboard()
                    .widgetType("Medications")
                    .widgetState("View med schedule")
                    .trackEvent();
        }

        ModuleUri uri = ModuleUri.performActionView();
        // Phones are locked to portrait for the medications screen, while tablets keep their
        // default orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            uri.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This asks the host to open the medications module for this card's person, tagged with
        // Dashboard as the source.
        mCallback.onModuleActionAsked(
                uri.withSource("Dashboard")
                        .withParcelableArgument(MedicationRootFragment.KEY_PARAMETERS, MedicationRootFragment.Parameters.builder()
                                .type(1)
                                .build())
                        .forPerson(getUri())
                        .on("medications")
                        .build());
    }

    @Override
    public int getCardLayout() {
        return R.layout.adherence_progress_card;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

}
