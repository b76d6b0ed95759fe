/*
 * A shell fragment that hosts one tracker's viewer as a child fragment and relays calls in both
 * directions. The tracker type comes from the entity id of the fragment's URI. The registry's
 * tracker gives a class name, and that class's static newInstance(Uri) builds the child, which is
 * added under TAG_CHILD. Module actions from the child go up through mCallback to the parent
 * fragment. Token, loader-restart and back-press calls go down to the child, with defaults when no
 * child exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;

import java.lang.reflect.Method;

public final class TrackingViewerFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = "TrackingViewerFragment";

    /**
     * The fixed child tag lets a recreated shell find its existing viewer instead of adding a
     * second one.
     */
    public static final String TAG_CHILD = TAG + ".child";

    /**
     * Starts as the fallback so mCallback is never null, even before onCreate or when the parent
     * is not a callback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private BaseTrackerViewerFragment mBaseViewerFragment;

    public static TrackingViewerFragment newInstance(Uri uri) {
        TrackingViewerFragment fragment = new TrackingViewerFragment();
        return setupInstance(fragment, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent that is not a ModuleCallback throws ClassCastException here. A null parent
        // leaves the fallback in place.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String trackerType = ModuleUri.getEntityIdString(getUri());
        Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerType);
        // An existing child is found first, so reflection runs only when no viewer is attached
        // yet.
        mBaseViewerFragment = (BaseTrackerViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        if (mBaseViewerFragment == null) {
            try {
                // the viewer class is resolved by name and built through its static newInstance(Uri)
                Class<? extends BaseTrackerViewerFragment> viewerClass = (Class<? extends BaseTrackerViewerFragment>) Class.forName(tracker.getViewerClassName());
                Method newInstance = viewerClass.getMethod("newInstance", Uri.class);
                mBaseViewerFragment = (BaseTrackerViewerFragment) newInstance.invoke(null, getUri());
                getChildFragmentManager().beginTransaction().add(R.id.module_tracking_viewer_root, mBaseViewerFragment, TAG_CHILD).commit();
            } catch (Exception e) {
                // If the class lookup, the newInstance lookup, the invocation or the cast fails,
                // mBaseViewerFragment stays null. The checks below then skip callback wiring.
                e.printStackTrace();
            }
        }
        if (mBaseViewerFragment != null) {
            // Module actions raised by the child reach this shell, which forwards them to its own
            // callback.
            mBaseViewerFragment.setCallback(this);
        }
    }

    public long getApiServiceToken() {
        if (mBaseViewerFragment != null) {
            return mBaseViewerFragment.getApiServiceToken();
        }
        // 0 stands in for "no viewer", so a token comparison against 0 is what callers see without
        // a child.
        return 0;
    }

    public void restartLoader() {
        if (mBaseViewerFragment != null) {
            mBaseViewerFragment.restartLoader();
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        if (mBaseViewerFragment != null) {
            return mBaseViewerFragment.onBackButtonPressed();
        }
        // Without a child, the back press is reported as not consumed.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer_shell;
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

}
