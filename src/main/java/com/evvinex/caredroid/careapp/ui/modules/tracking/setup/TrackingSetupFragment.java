/*
 * Lets the user show, hide and reorder the trackers of one person. onCreate resolves the settings
 * and person id from the fragment URI, so it must run before onCreateView, which reads both.
 * onCreateView sorts every tracker type by the stored ordering and wraps the list in a
 * TrackerAdapter, whose mShown map follows the checkboxes. The rows are drag-sortable through a
 * DragSortController. OK writes each type's visibility and the dragged order back to the settings,
 * then notifies listeners. Both OK and Cancel finish by sending a close action to the parent's
 * ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.pods.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;
import com.evvinex.caredroid.pods.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingSetupFragment extends BaseFragment {

    public TrackingLocalSettings mSettings;
    public long mPersonId;
    public List<String> mTypes;
    public TrackerAdapter mAdapter;
    
    @BindView(R.id.module_tracking_setup_list)
    public DragSortListView mTrackersList;

    /**
     * Starts as the fallback callback, so exitAsked always has a non-null target even if the
     * parent supplies none.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module registered for this URI must return TrackingLocalSettings, otherwise the cast
        // throws ClassCastException.
        this.mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get(getUri()).getModuleSettings();
        this.mPersonId = ModuleUri.getPersonId(getUri());
        // A null parent falls back through setCallback, but a parent that is not a ModuleCallback
        // makes this cast throw.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Collections.sort below reorders this list in place, so the list must be mutable.
        mTypes = TrackingRegistry.getInstance()
                                 .getAllTrackersType();

        DragSortController controller = new DragSortController(mTrackersList);
        controller.setDragHandleId(R.id.module_tracking_hide_show_reorder);
        // Removal is off, so rows can only be dragged to a new place, never dropped from the list.
        controller.setRemoveEnabled(false);
        controller.setDragInitMode(0);

        // Maps each tracker type to its stored position for this person, giving the sort key used
        // below.
        final Map<String, Integer> reverseMapping = mSettings.getOrdering(mPersonId)
                                                             .getReverseMapping();
        Collections.sort(mTypes, new Comparator<String>() {
            @Override
            public int compare(final String lhs, final String rhs) {
                // Types are compared by stored position, for example {weight→0, pulse→1} turns
                // [pulse, weight] into [weight, pulse]. A type absent from the mapping is passed
                // in as null.
                return TrackingLocalSettings.TrackerOrdering.compareIntegers(reverseMapping.get(lhs), reverseMapping.get(rhs));
            }
        });

        // The adapter keeps the sorted mTypes, so the positions it reports later index into this
        // same list.
        mAdapter = new TrackerAdapter(mTypes);

        mTrackersList.setOnTouchListener(controller);
        mTrackersList.setFloatViewManager(controller);
        mTrackersList.setAdapter(mAdapter);

        return root;
    }

    @OnClick
    public void onSetupButtonOkClickAsked() {
        // We check what are the trackers which must be hidden
        for (String type : this.mTypes) {
            // Every type in mTypes was put into mShown by the adapter constructor, so unboxing
            // here never meets a missing key.
            if (this.mAdapter.mShown.get(type)) {
                this.mSettings.show(type, this.mPersonId);
            } else {
                this.mSettings.hide(type, this.mPersonId);
            }
        }

        // We check the ordering
        TrackingLocalSettings.TrackerOrdering newOrdering = new TrackingLocalSettings.TrackerOrdering();
        int index = 0;
        // Each entry of getPositions is the mTypes index of the row now at that slot. With mTypes
        // [a, b, c] and positions [2, 0, 1], the new ordering is 0→c, 1→a, 2→b.
        for (final Integer pos : (List<Integer>) mAdapter.getPositions()) {
            newOrdering.put(index, mTypes.get(pos));
            index++;
        }
        this.mSettings.setOrdering(newOrdering, this.mPersonId);

        // Listeners are told only after both the visibility and the order have been stored.
        mSettings.notifyChanges(TrackingLocalSettings.KEY_ORDER_OF_TRACKERS);

        // We leave the tracking setup screen
        exitAsked();
    }

    @OnClick
    public void onSetupButtonCancelClickAsked() {
        // Nothing is written to the settings, so checkbox and drag changes are dropped.
        exitAsked();
    }

    private void exitAsked() {
        // OK and Cancel both send this same edit-close-cancelled action for the person in the URI.
        this.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                                    .forPerson(getUri())
                                                    .on("tracking_setup")
                                                    .build());
    }

    /**
     * The URI goes into the argument bundle so that Android restores it when the fragment is
     * recreated.
     */
    public static TrackingSetupFragment newInstance(final Uri uri) {
        final TrackingSetupFragment fragment = new TrackingSetupFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setCallback(ModuleCallback callback) {
        this.mCallback = null == callback ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_setup;
    }

    /**
     * We use this adapter to display the list of trackers and check the
     * list of trackers to hide.
     */
    public final class TrackerAdapter extends DragSortListAdapter implements CompoundButton.OnCheckedChangeListener {

        /**
         * Tracker type to shown flag, filled from the settings, updated by the checkboxes and read
         * when OK is pressed.
         */
        public final Map<String, Boolean> mShown;

        public TrackerAdapter(final List<String> objects) {
            super(TrackingSetupFragment.this.getActivity());
            updateCollection(objects);
            mShown = new HashMap<>();

            for (String type : objects) {
                // Shown is stored as the inverse of the hidden flag kept in the settings.
                mShown.put(type, !mSettings.isHidden(type, mPersonId));
            }
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            // The drop-down uses the same checkbox row as the list.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(final Object item, final View convertView, final ViewGroup parent) {
            final String type = (String) item;
            View root = convertView;
            if (null == root) {
                // A new row is inflated only when there is no recycled view to reuse.
                root = mInflater.inflate(R.layout.list_item_tracker_hide_show, parent, false);
            }
            final CheckBox checkbox = (CheckBox) root.findViewById(R.id.module_tracking_hide_show_toggle);
            checkbox.setText(TrackingRegistry.getInstance()
                                             .getTracker(type)
                                             .getNameResId());
            // The tag is set before setChecked, so if a recycled checkbox fires this adapter's
            // listener, it writes the new row's own value back under the new type.
            checkbox.setTag(type);
            checkbox.setChecked(this.mShown.get(type));
            checkbox.setOnCheckedChangeListener(this);
            return root;
        }

        // We keep track (in the Map) of the Trackers the user sees. This map is
        // used when validating the configuration of the tracking module.

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The tag holds the row's type, so one listener can serve every row.
            this.mShown.put(String.valueOf(buttonView.getTag()), isChecked);
        }
    }
}
