/*
 * Hosts a module's viewer fragment and replaces it on every load, with no check for an unchanged
 * URI. load resolves the module, builds the viewer through its static newInstance(Uri), and
 * commits it under a child tag. After recreation the child is found again by that tag. The URI is
 * kept in saved state, and action mode and transition events go to the current child.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

public class ModuleHostViewerFragment extends ModuleHostBaseFragment implements ModuleCallback {

    public static final String TAG = ModuleHostViewerFragment.class.getSimpleName();
    public static final String TAG_CHILD = TAG + ".child";
    private static final String KEY_MODULE_URI = Authorities.createKeyConst(TAG, "moduleUri");

    private Uri mUri;

    private BaseFragment mCurrentViewerFragment;

    public static ModuleHostViewerFragment newInstance() {
        return new ModuleHostViewerFragment();
    }

    public ModuleHostViewerFragment() {
        mCurrentViewerFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Unlike the view host, this overwrites mUri from saved state whenever saved state
            // exists.
            mUri = savedInstanceState.getParcelable(KEY_MODULE_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_MODULE_URI, mUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_host_viewer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentViewerFragment = (BaseFragment) (getChildFragmentManager().findFragmentByTag(TAG_CHILD));
    }

    @Override
    public void load(Uri uri) {
        try {
            final ModulesProvider modulesProvider = ModulesProvider.getInstance();
            final ModuleConfig moduleConfig = modulesProvider.get(uri);
            final Class fragmentClazz = modulesProvider.getModuleFragmentByActionUnsafe(moduleConfig, "viewer");
            // Viewer fragment classes must provide a static newInstance(Uri). If they do not, the
            // exception is logged and the current child stays.
            final BaseFragment viewerFragment = (BaseFragment) fragmentClazz.getMethod("newInstance", Uri.class).invoke(null, uri);
            if (viewerFragment == null) {
                throw (new Exception());
            }
            Bundle args = new Bundle();
            args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
            viewerFragment.setArguments(args);

            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (mCurrentViewerFragment != null) {
                // The old child is removed in the same transaction, without any notice that the
                // module changed.
                ft.remove(mCurrentViewerFragment);
            }
            ft.replace(R.id.module_host_viewer, viewerFragment, TAG_CHILD).commit();
            // Set only after commit, so a failed build leaves both fields unchanged.
            mCurrentViewerFragment = viewerFragment;
            mUri = uri;
        } catch (Exception e) {
            // Exceptions are logged without the URI.
            CareDroidBugReport.logException(TAG, "Error", e);
        }
    }

    @Override
    public ActionMode.Callback onModuleActionModeRequest(Uri uri) {
        // Returns null until a child exists.
        if (mCurrentViewerFragment != null) {
            return mCurrentViewerFragment.onModuleActionModeRequest(uri);
        }
        return null;
    }

    @Override
    public void onTransitionStart() {
        super.onTransitionStart();
        // mCurrentViewerFragment is null before any load() or restore, so it is checked here.
        if (mCurrentViewerFragment != null) {
            mCurrentViewerFragment.onTransitionStart();
        }
    }

    @Override
    public void onTransitionEnd() {
        super.onTransitionEnd();
        if (mCurrentViewerFragment != null) {
            mCurrentViewerFragment.onTransitionEnd();
        }
    }
}
