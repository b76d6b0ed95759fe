/*
 * Onboarding page where the user picks which health trackers to mark as favourites for the person
 * being set up. The selection lives in one HashMap from tracker type to a Boolean. The fragment
 * and its nested Adapter share the same map instance, and the map is saved to and restored from
 * instance state. Each checkbox change writes into the map and then refreshes the page config,
 * which enables the next button only while at least one tracker is checked. On next, every entry
 * is written to the tracking settings for the current person. A content observer on Sample data
 * sets mLocked when a change arrives under this page's id, which hides the previous button and
 * blocks going back.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.util.SharedHelpers;

public class OnboardingFlowTrackHealthFragment extends BaseOnboardingFlowPageFragment implements CompoundButton.OnCheckedChangeListener, ContentObserver {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------

    public static final String TAG = OnboardingFlowTrackHealthFragment.class.getCanonicalName();

    /**
     * Bundle key for the selection map. It is built from TAG through Authorities.createStateConst.
     */
    public static final String KEY_TRACKERS_SELECTION = Authorities.createStateConst(TAG, "trackerSelection");

    /**
     * Keys are tracker types from TrackingRegistry, and values are the checked state. The Adapter
     * writes to this very map, so the fragment always reads current choices without copying them
     * back.
     */
    public HashMap<String, Boolean> mTrackersSelection;
    public TrackingLocalSettings mSettings;

    /**
     * Once true, it stays true for the life of this instance. It hides the previous button the
     * next time the config is built and makes onBackButtonPressed ignore the press.
     */
    public boolean mLocked;
    /**
     * onCreate replaces this value with a new random-based id, and that id is the one used to
     * register and unregister the observer.
     */
    public int mSampleObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());

    @BindView(R.id.module_onboarding_flow_track_health_list)
    public ListView mTrackersList;

    // --------------------------------------------------------------------------------------------
    // BASE FRAGMENT
    // --------------------------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_health;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Tracker list";
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // The next button is enabled only when getSelectedTrackersCount is above zero. The
        // previous button is shown only while the page is not locked. Both lockLeft and lockRight
        // are true, so swiping never changes the page.
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(true)
                .lockLeft(true)
                .lockRight(true)
                .hideBottomButtons(false)
                .prevButtonVisible(!mLocked)
                .nextButtonEnabled(getSelectedTrackersCount() > 0)
                .build();
    }

    // --------------------------------------------------------------------------------------------
    // LIFECYCLE
    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the saved map brings back the user's earlier choices. Otherwise the page
        // starts with an empty map, which onCreateView then fills.
        if (savedInstanceState != null) {
            //noinspection unchecked
            mTrackersSelection = (HashMap<String, Boolean>) savedInstanceState.getSerializable(KEY_TRACKERS_SELECTION);
        }
        else {
            mTrackersSelection = new HashMap<>();
        }

        mSampleObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        // Looks up the "tracking" module settings by name and casts them to TrackingLocalSettings.
        // updateSelectedTrackersFavorites writes to these settings.
        mSettings = (TrackingLocalSettings) SharedHelpers.getModuleSettingsByName("tracking");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Fill default data if needed
        List<String> trackers = TrackingRegistry.getInstance().getAllTrackersType();
        // Defaults are filled only when the map is empty, so a restored map keeps its checked
        // values. Each type from the registry starts unchecked.
        if (mTrackersSelection.isEmpty()) {
            for (String type : trackers) {
                mTrackersSelection.put(type, false);
            }
        }
        // The adapter gets the map itself, not a copy, and gets this fragment as a listener so it
        // can refresh the UI.
        mTrackersList.setAdapter(new Adapter(getContext(), trackers, mTrackersSelection, this));

        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered in onActivityCreated and removed in onDestroyView using the same id, so each
        // created view has exactly one registration.
        Content.get().getSyncableDao(Sample.class, false).registerContentObserver(mSampleObserverId, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Content.get().getSyncableDao(Sample.class, false).unregisterContentObserver(mSampleObserverId);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The map is stored before the super call. HashMap is Serializable, which is what lets
        // onCreate read it back with getSerializable.
        outState.putSerializable(KEY_TRACKERS_SELECTION, mTrackersSelection);
        super.onSaveInstanceState(outState);
    }

    // --------------------------------------------------------------------------------------------
    // CALLBACKS
    // --------------------------------------------------------------------------------------------

    @Override
    public boolean onBackButtonPressed() {
        // Always returns true, so the press is consumed even when the page is locked and nothing
        // happens.
        if (!mLocked) {
            onPreviousPageAsked();
        }
        return true;
    }

    @Override
    public void onPreviousPageAsked() {
        // Jumps straight to the preferences page instead of stepping back one page.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences);
    }

    @Override
    public void onNextPageAsked() {
        // Favourites are saved before moving on, so the next page sees the updated settings.
        updateSelectedTrackersFavorites();
        mFlowInteractionCallback.nextPage();
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Rebuilds the page config, which recounts the selection and may switch the next button on
        // or off.
        refreshFlowPageUi();
    }

    @Override
    public void onContentChanged(final long identifier) {
        // Ignores changes reported under any other identifier. The lock takes effect the next time
        // getFlowPageUiConfig is read.
        if (identifier == mSampleObserverId) {
            mLocked = true;
        }
    }

    // --------------------------------------------------------------------------------------------
    // ACTIONS
    // --------------------------------------------------------------------------------------------

    private void updateSelectedTrackersFavorites() {
        Set<Map.Entry<String, Boolean>> selection = mTrackersSelection.entrySet();
        for (Map.Entry<String, Boolean> entry : selection) {
            // Writes every entry, both checked and unchecked, against the local id of the person
            // in the onboarding callback. An unchecked tracker is therefore written as false
            // rather than skipped.
            mSettings.favorite(entry.getKey(), mOnboardingFlowCallback.getPerson().getLocalId(), entry.getValue());
        }
        // Sends one change notification after all entries are written, not one per tracker.
        mSettings.notifyChanges(TrackingLocalSettings.KEY_FAVORITE_TRACKERS_CHANGED);
    }

    // --------------------------------------------------------------------------------------------
    // UTILS
    // --------------------------------------------------------------------------------------------

    private int getSelectedTrackersCount() {
        // Counts entries whose value is true. For example, {steps: true, sleep: false, weight:
        // true} gives 2, which enables the next button.
        int count = 0;
        Set<Map.Entry<String, Boolean>> selections = mTrackersSelection.entrySet();
        for (Map.Entry<String, Boolean> entry : selections) {
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    // --------------------------------------------------------------------------------------------
    // FRAGMENT CONSTRUCTION
    // --------------------------------------------------------------------------------------------

    public OnboardingFlowTrackHealthFragment() {
    }

    /**
     * Builds the page through BaseFragment.setupInstance with the given data URI.
     */
    public static OnboardingFlowTrackHealthFragment newInstance(Uri dataUri) {
        return BaseFragment.setupInstance(new OnboardingFlowTrackHealthFragment(), dataUri);
    }

    // --------------------------------------------------------------------------------------------
    // ADAPTER
    // --------------------------------------------------------------------------------------------

    public static final class Adapter extends BaseArrayAdapter implements CompoundButton.OnCheckedChangeListener {

        /**
         * The same map instance as the fragment's mTrackersSelection. Writes here are what the
         * fragment counts and saves.
         */
        public final Map<String, Boolean> mTrackersSelection;
        /**
         * Holds the fragment weakly, so the adapter does not keep it alive. If the reference has
         * been cleared, the selection is still recorded but no UI refresh happens.
         */
        public final WeakReference<CompoundButton.OnCheckedChangeListener> mListenerRef;

        public Adapter(final Context context, final List<String> data, final Map<String, Boolean> selection, final CompoundButton.OnCheckedChangeListener listener) {
            super(context);
            mTrackersSelection = selection;
            mListenerRef = new WeakReference<>(listener);
            updateCollection(data);
        }

        @Override
        public View getView(final Object data, View convertView, final ViewGroup parent) {
            String type = (String) data;
            // Reuses a recycled row when the list provides one and inflates a new row only when it
            // does not.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_onboarding_track_health, parent, false);
            }

            CheckBox trackButton = (CheckBox) convertView.findViewById(R.id.list_item_onboarding_track_health_checkbox);
            trackButton.setText(TrackingRegistry.getInstance().getTracker(type).getNameResId());
            // The tag is set before setChecked. On a recycled row, the old listener may fire from
            // setChecked, and by then it reads the new type and writes that type's own value back.
            trackButton.setTag(type);
            // Unboxes the stored Boolean, so every type shown in the list needs an entry in the
            // map.
            trackButton.setChecked(mTrackersSelection.get(type));
            trackButton.setOnCheckedChangeListener(this);

            return convertView;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The tracker type comes from the tag set in getView. The map is updated before the
            // fragment is notified, so its recount sees the new value.
            String tracker = String.valueOf(buttonView.getTag());
            mTrackersSelection.put(tracker, isChecked);

            CompoundButton.OnCheckedChangeListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }
}
