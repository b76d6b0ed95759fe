/*
 * Hosts a module's view fragment and swaps it when a new URI is loaded. load builds the module's
 * view fragment by reflection, tells the old child that the module changed, and replaces it in one
 * transaction, keeping mUri and mCurrentViewFragment in step. The URI survives recreation through
 * saved state, and the child is found again by its tag in onActivityCreated. Back presses and
 * action mode calls go to the current child.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

public class ModuleHostViewFragment extends ModuleHostBaseFragment implements ModuleCallback {

    public static final String TAG = ModuleHostViewFragment.class.getSimpleName();
    public static final String TAG_CHILD = TAG + ".child";
    private static final String KEY_MODULE_URI = Authorities.createKeyConst(TAG, "moduleUri");

    /**
     * URI of the child that is shown. load compares against it to skip reloading the same module.
     */
    private Uri mUri;

    private BaseFragment mCurrentViewFragment;

    public static ModuleHostViewFragment newInstance() {
        return new ModuleHostViewFragment();
    }

    public ModuleHostViewFragment() {
        mCurrentViewFragment = null;
        mUri = null;
    }

    // -- States

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URI only when nothing has set mUri before onCreate.
        if (savedInstanceState != null && mUri == null) {
            mUri = savedInstanceState.getParcelable(KEY_MODULE_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_host_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentViewFragment = (BaseFragment) (getChildFragmentManager().findFragmentByTag(TAG_CHILD));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_MODULE_URI, mUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // -- Abstract by Fragment

    @Override
    public void load(Uri uri) {
        try {
            // Loading the same URI while a child is live does nothing. After recreation, mUri is
            // restored and the child is found again, so the same link is not rebuilt.
            if (mUri != null && mCurrentViewFragment != null && mUri.equals(uri)) {
                return;
            }
            final ModulesProvider modulesProvider = ModulesProvider.getInstance();
            final ModuleConfig moduleConfig = modulesProvider.get(uri);
            final Class fragmentClazz = modulesProvider.getModuleFragmentByActionUnsafe(moduleConfig, "view");
            final BaseFragment viewFragment = (BaseFragment) fragmentClazz.getMethod("newInstance", Uri.class).invoke(null, uri);
            if (viewFragment == null) {
                throw (new Exception());
            }
            Bundle args = new Bundle();
            args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
            viewFragment.setArguments(args);
            if (getBaseActivity().getWindow() != null) {
                // Sets pan mode for the whole activity: when the keyboard shows, the window pans
                // to keep the focused view visible instead of resizing.
                getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (mCurrentViewFragment != null) {
                // The old child is told the new URI before it is removed.
                mCurrentViewFragment.onModuleChanged(uri);
                ft.remove(mCurrentViewFragment);
            }
            ft.replace(R.id.module_host_view, viewFragment, TAG_CHILD).commit();
            // Both fields are updated only after commit, so a failed build keeps the previous
            // child and URI.
            mUri = uri;
            mCurrentViewFragment = viewFragment;
        } catch (Exception e) {
            // Logs the URI, or "null", so a failure can be tied to its link.
            CareDroidBugReport.logException(TAG, "Error for uri: " + ((uri == null) ? "null" : uri.toString()), e);
        }
    }

    // -- Child callback

    @Override
    public ActionMode.Callback onModuleActionModeRequest(Uri uri) {
        if (mCurrentViewFragment != null) {
            return mCurrentViewFragment.onModuleActionModeRequest(uri);
        }
        return null;
    }

    @Override
    public boolean onBackButtonPressed() {
        if (mCurrentViewFragment != null) {
            return mCurrentViewFragment.onBackButtonPressed();
        }
        return false;
    }

    @Override
    public void onModuleActionModeStarted(ActionMode actionMode) {
        if (mCurrentViewFragment != null) {
            mCurrentViewFragment.onModuleActionModeStarted(actionMode);
        }
    }

    @Override
    public void onModuleActionModeFinished(ActionMode actionMode) {
        if (mCurrentViewFragment != null) {
            mCurrentViewFragment.onModuleActionModeFinished(actionMode);
        }
    }

}
