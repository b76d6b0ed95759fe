/*
 * Lets the user choose which health trackers to mark as favorites during onboarding. Every tracker
 * type from TrackingRegistry is shown as a checkbox. The checked states live in one map that the
 * fragment and its adapter share by reference. The adapter writes each toggle into the map and
 * then calls back, so the fragment recomputes its flow-page UI. The map survives recreation
 * through the saved-state bundle. When the next page is requested, every entry is written to the
 * tracking settings for the current person before the flow advances.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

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
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OnboardingFlowTrackHealthFragment extends BaseOnboardingFlowPageFragment implements CompoundButton.OnCheckedChangeListener, ContentObserver {
  public static final String TAG = OnboardingFlowTrackHealthFragment.class.getCanonicalName();

  private static final String KEY_TRACKERS_SELECTION = Authorities.createStateConst(TAG, "trackerSelection");

  @BindView(R.id.module_onboarding_flow_track_health_list)
  ListView mTrackersList;

  /**
   * Maps tracker type to its checked flag. It is restored from saved state, or filled with false
   * for every registry type on first view creation. The adapter mutates this same instance.
   */
  private HashMap<String, Boolean> mTrackersSelection;
  /**
   * The id this fragment registers with the sample DAO. A content change reported with this id
   * locks the page.
   */
  private int mSampleObserverId;
  /**
   * Nothing resets this flag once it is set. While it is true, the previous button is hidden and
   * the back button is consumed without navigating.
   */
  private boolean mLocked;

  private TrackingLocalSettings mSettings;

  public OnboardingFlowTrackHealthFragment() {
    // Each instance gets its own id, derived from a random UUID.
    mSampleObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
  }

  public static OnboardingFlowTrackHealthFragment newInstance(Uri template) {
    return setupInstance(new OnboardingFlowTrackHealthFragment(), template);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // On recreation the earlier checks come back from the bundle. onCreateView then sees a
      // non-empty map and does not overwrite them with false.
      mTrackersSelection = (HashMap<String, Boolean>) savedInstanceState.getSerializable(KEY_TRACKERS_SELECTION);
    } else {
      mTrackersSelection = new HashMap<>();
    }
    mSampleObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    // Favorites are written through the "tracking" module's settings, which are cast to
    // TrackingLocalSettings.
    mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_TRACKERS_SELECTION, mTrackersSelection);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The observer is registered here and unregistered in onDestroyView, using the same id.
    Content.get().getSyncableDao(Sample.class).registerContentObserver(mSampleObserverId, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);

    // Display the tracking list
    final List<String> trackersType = TrackingRegistry.getInstance().getAllTrackersType();
    // The map is seeded only when it is empty, which keeps restored selections. If the registry
    // returns no types, the map stays empty, the count is 0 and next stays disabled.
    if (mTrackersSelection.isEmpty()) {
      for (final String trackerType : trackersType) {
        mTrackersSelection.put(trackerType, false);
      }
    }
    mTrackersList.setAdapter(new Adapter(getContext(), trackersType, mTrackersSelection, this));

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Content.get().getSyncableDao(Sample.class).unregisterContentObserver(mSampleObserverId);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    // Every toggle re-runs getFlowPageUiConfig. For example, checking the first tracker moves the
    // count from 0 to 1 and enables next.
    refreshFlowPageUi();
  }

  @Override
  public void onNextPageAsked() {
    // Favorites are saved before nextPage is called, so they are already stored when the flow
    // advances.
    updateSelectedTrackersFavorites();

    // Notify the activity
    mFlowInteractionCallback.nextPage();
  }

  @Override
  public void onContentChanged(long id) {
    if (id == mSampleObserverId) {
      mLocked = true;
    }
  }

  private void updateSelectedTrackersFavorites() {
    final Iterator<Map.Entry<String, Boolean>> iterator = mTrackersSelection.entrySet().iterator();
    Map.Entry<String, Boolean> entry;
    while (iterator.hasNext()) {
      entry = iterator.next();
      // Unchecked entries are written as false too, so a tracker left unselected is explicitly set
      // as not a favorite for this person.
      mSettings.favorite(entry.getKey(), mOnboardingFlowCallback.getPerson().getLocalId(), entry.getValue());
    }

    // One change notification is sent after all trackers are written, not one per tracker.
    mSettings.notifyChanges(TrackingLocalSettings.KEY_FAVORITE_TRACKERS_CHANGED);
  }

  private int getSelectedTrackersCount() {
    int count = 0;
    final Iterator<Map.Entry<String, Boolean>> iterator = mTrackersSelection.entrySet().iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getValue()) {
        count++;
      }
    }
    return count;
  }

  @Override
  public void onPreviousPageAsked() {
    // Goes to the preferences page by its id rather than stepping back one page.
    mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences);
  }

  @Override
  public boolean onBackButtonPressed() {
    // The method always returns true, so the back press is consumed. When the page is locked,
    // nothing else happens.
    if (!mLocked) {
      onPreviousPageAsked();
    }
    return true;
  }

  @Override
  protected FlowPageUiConfig getFlowPageUiConfig() {
    // Next is enabled only while at least one tracker is checked. The previous button is shown
    // unless the page is locked.
    return super.getFlowPageUiConfig().toBuilder()
            .pagerBarVisible(true)
            .lockLeft(true)
            .lockRight(true)
            .hideBottomButtons(false)
            .prevButtonVisible(!mLocked)
            .nextButtonEnabled(getSelectedTrackersCount() > 0)
            .build();
  }

  /**
   * Binds each tracker type to a checkbox row and writes toggles into the shared map before
   * forwarding them to the listener.
   */
  private static final class Adapter extends BaseArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {
    private final Map<String, Boolean> mTrackersSelection;
    /**
     * The listener, which is the fragment, is held weakly, so the adapter does not keep it
     * reachable. If it has been collected, toggles still update the map but no UI refresh follows.
     */
    private final WeakReference<CompoundButton.OnCheckedChangeListener> mListenerRef;

    public Adapter(final Context context, final List<String> data, final Map<String, Boolean> trackersSelection, final CompoundButton.OnCheckedChangeListener listener) {
      super(context);
      mTrackersSelection = trackersSelection;
      mListenerRef = new WeakReference<>(listener);
      updateCollection(data);
    }

    @Override
    public View getView(String trackerType, View convertView, ViewGroup parent) {
      // Inflate view if needed
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_item_onboarding_track_health, parent, false);
      }

      // Setup checkbox
      final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.list_item_onboarding_track_health_checkbox);
      // The label comes from the tracker registered under this type.
      checkBox.setText(TrackingRegistry.getInstance().getTracker(trackerType).getNameResId());
      // The tag is set before setChecked. A recycled checkbox still has this adapter as its
      // listener, so any callback fired by setChecked writes under this row's tracker type rather
      // than the previous one.
      checkBox.setTag(trackerType);
      checkBox.setChecked(mTrackersSelection.get(trackerType));
      checkBox.setOnCheckedChangeListener(this);

      return convertView;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
      // Update tracker check state and notify parent
      mTrackersSelection.put(String.valueOf(compoundButton.getTag()), Boolean.valueOf(checked));
      final CompoundButton.OnCheckedChangeListener listener = mListenerRef.get();
      if (listener != null) {
        listener.onCheckedChanged(compoundButton, checked);
      }
    }
  }

  @Override
  public String getAnalyticsPageName() {
    return "Tracker list";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_module_onboarding_flow_track_health;
  }
}
