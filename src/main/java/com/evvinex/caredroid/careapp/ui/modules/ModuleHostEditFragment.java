/*
 * Hosts a module's edit fragment in a child fragment slot. load resolves the module from the URI,
 * builds its edit fragment by reflection, and shows it only when the URI's actions allow it;
 * otherwise it asks the parent to end the edit. Back presses and action mode requests go to the
 * child, while helper and action requests go to a parent Callback, or to a logging Fallback when
 * none is set. After recreation the child is found again by its tag, and load does nothing while a
 * child exists.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;

import java.lang.reflect.Method;
import java.util.List;

public class ModuleHostEditFragment extends ModuleHostBaseFragment implements ModuleCallback, ShareWithEditFragment.Callback {

    public static final String TAG = ModuleHostEditFragment.class.getSimpleName();
    public static final String TAG_CHILD = TAG + ".child";

    private BaseFragment mCurrentEditFragment;
    /**
     * This uses its own Callback type and is separate from the base class's ModuleCallback field
     * of the same name. The methods here use this one.
     */
    private Callback mCallback;

    public static ModuleHostEditFragment newInstance() {
        return new ModuleHostEditFragment();
    }

    public ModuleHostEditFragment() {
        mCurrentEditFragment = null;
        mCallback = Fallback.INSTANCE;
    }

    // -- States

    public void setCallback(Callback callback) {
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    // -- Callback

    @Override
    public void onModuleActionAsked(Uri uri) {
        // NOTE - Pass through the action to the parent callback
        mCallback.onModuleActionAsked(uri);
    }

    // -- Fragment (abstraction)

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finds a child that the fragment manager restored, so load does not add a second one.
        mCurrentEditFragment = (BaseFragment) (getChildFragmentManager().findFragmentByTag(TAG_CHILD));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_host_edit, container, false);
    }

    @Override
    public boolean onBackButtonPressed() {
        if (mCurrentEditFragment != null) {
            return mCurrentEditFragment.onBackButtonPressed();
        }
        return false;
    }

    @Override
    public boolean onActionBarBackPressed() {
        if (mCurrentEditFragment != null) {
            return mCurrentEditFragment.onActionBarBackPressed();
        }
        return false;
    }

    @Override
    public void load(Uri uri) {
        try {
            // Only the first load builds a child. Later calls, even with a different URI, are
            // ignored.
            if (mCurrentEditFragment == null) {
                // Make sure right module fragment is shown
                final ModulesProvider modulesProvider = ModulesProvider.getInstance();
                final ModuleConfig moduleConfig = modulesProvider.get(uri);
                final Class fragmentClazz = modulesProvider.getModuleFragmentByActionUnsafe(moduleConfig, "edit");
                // Each edit fragment class must have a static newInstance(Uri). A missing method,
                // a null module or a failed call throws and ends in the catch below, leaving
                // nothing shown.
                final BaseFragment editFragment = (BaseFragment) fragmentClazz.getMethod("newInstance", Uri.class).invoke(null, uri);
                if (editFragment == null) {
                    throw (new Exception());
                }
                final Bundle args = new Bundle();
                // The URI is stored as an argument under the shared key. setArguments replaces any
                // bundle that newInstance set.
                args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
                editFragment.setArguments(args);
                // NOTE : Decide whether the edit can be shown in offline mode
                Boolean isEditOnOffline = false;
                final List<String> actions = ModuleUri.getActions(uri);
                if (actions != null && actions.contains("edit")) {
                    // NOTE - For edition, depends on the module
                    final Method methodOfflineSupport = fragmentClazz.getMethod("offlineModeSupported", Uri.class);
                    isEditOnOffline = (Boolean) methodOfflineSupport.invoke(editFragment, uri);
                } else if (actions != null && actions.contains("add")) {
                    // NOTE - For creation, always supported
                    isEditOnOffline = true;
                }
                // False when the actions contain neither "edit" nor "add", or when the module
                // returns false.
                if (isEditOnOffline) {
                    getChildFragmentManager().beginTransaction().replace(R.id.module_host_edit, editFragment, TAG_CHILD).commit();
                    mCurrentEditFragment = editFragment;
                } else {
                    // The child is not attached in this case, so mCurrentEditFragment stays null
                    // and a later load tries again.
                    mCallback.onEditEndAsked(BaseActivity.EditState.EDIT_OFFLINE);
                }
            }
        } catch (Exception e) {
            // Lookup and reflection failures are logged and swallowed, and the host stays empty.
            CareDroidBugReport.logException(TAG, "Error", e);
        }
    }

    // -- Module Callback

    @Override
    public void onBelovedHelperInviteActivityAsked(String args) {
        mCallback.onBelovedHelperInviteActivityAsked(args);
    }

    @Override
    public void onBelovedHelperSomeoneActivityAsked(String args) {
        mCallback.onBelovedHelperSomeoneActivityAsked(args);
    }

    @Override
    public void onBelovedHelperPickerAsked(String args) {
        mCallback.onBelovedHelperPickerAsked(args);
    }

    @Override
    public ActionMode.Callback onModuleActionModeRequest(Uri uri) {
        // Only the shown child can supply an action mode. Before a child is loaded, null is
        // returned.
        if (mCurrentEditFragment != null) {
            return mCurrentEditFragment.onModuleActionModeRequest(uri);
        }
        return null;
    }

    /**
     *
     * Parent {@link com.evvinex.caredroid.careapp.ui.modules.ModuleHostEditFragment} callback.
     *
     */

    public interface Callback {
        void onBelovedHelperInviteActivityAsked(String args);

        void onBelovedHelperPickerAsked(String args);

        void onBelovedHelperSomeoneActivityAsked(String args);

        void onEditEndAsked(BaseActivity.EditState editState);

        void onModuleActionAsked(Uri uri);
    }

    /**
     * Shared callback that only logs a warning. It is used until a parent registers its own
     * callback.
     */
    static final class Fallback implements Callback {

        public final static Callback INSTANCE = new Fallback();

        private Fallback() {
            super();
        }

        @Override
        public final void onEditEndAsked(BaseActivity.EditState editState) {
            Log.w(TAG, "Fallback: onEditEndAsked()");
        }

        @Override
        public final void onBelovedHelperInviteActivityAsked(String args) {
            Log.w(TAG, "Fallback: onBelovedHelperInviteActivityAsked()");
        }

        @Override
        public final void onBelovedHelperSomeoneActivityAsked(String args) {
            Log.w(TAG, "Fallback: onBelovedHelperSomeoneActivityAsked()");
        }

        @Override
        public final void onBelovedHelperPickerAsked(String args) {
            Log.w(TAG, "Fallback: onSystemResourcePickerContactAsked()");
        }

        @Override
        public final void onModuleActionAsked(Uri uriInitial) {
            Log.w(TAG, "Fallback: onModuleActionAsked()");
        }
    }
}
