/*
 * Hosts a TrackerViewerFragment as a tagged child and forwards its module actions to the parent
 * fragment. onCreate takes the parent as callback, falling back to Fallback.INSTANCE when there is
 * none. onActivityCreated reuses a child restored by the fragment manager or creates one for this
 * fragment's URI, then points the child back at this host. Back presses go to the child.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;

public final class TrackerViewerHostFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG       = TrackerViewerHostFragment.class.getSimpleName();
    public static final String TAG_CHILD = TAG + ".child";

    public static TrackerViewerHostFragment newInstance(Uri uri) {
        return setupInstance(new TrackerViewerHostFragment(), uri);
    }

    public ModuleCallback        mCallback          = Fallback.INSTANCE;
    public TrackerViewerFragment mBaseViewerFragment;

    private void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A child restored after recreation is found by its tag, so looking it up first avoids
        // adding a second copy.
        mBaseViewerFragment = (TrackerViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        if (mBaseViewerFragment == null) {
            try {
                Uri uri = getUri();
                // The child is created through reflection on the static newInstance. Any failure
                // is printed and leaves no child, and back presses then return false.
                mBaseViewerFragment = (TrackerViewerFragment) TrackerViewerFragment.class.getMethod("newInstance", Uri.class).invoke(null, uri);
                getChildFragmentManager().beginTransaction()
                        .add(R.id.module_tracking_viewer_root, mBaseViewerFragment, TAG_CHILD)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mBaseViewerFragment != null) {
            mBaseViewerFragment.setCallback(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent that is not a ModuleCallback throws ClassCastException; a null parent gives the
        // fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onModuleActionAsked(Uri ciuri) {
        mCallback.onModuleActionAsked(ciuri);
    }

    @Override
    public boolean onPropagateBackButtonPressed() {
        return mBaseViewerFragment != null && mBaseViewerFragment.onPropagateBackButtonPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer_shell;
    }
}
