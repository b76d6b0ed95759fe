/*
 * Shared base for fragments that host a module's fragment. Subclasses implement load(Uri) to show
 * a module. The ModuleCallback defaults here either do nothing or pass action requests on to the
 * host's own callback.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import androidx.appcompat.view.ActionMode;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public abstract class ModuleHostBaseFragment extends BaseFragment implements ModuleCallback {

    protected ModuleCallback mCallback = Fallback.INSTANCE;

    public void setCallback(ModuleCallback callback) {
        // Null is replaced by the fallback, so mCallback never needs a null check.
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }
    // Implement the default behavior : <shadow to the main toolbar>
    @Override
    public Toolbar getMainToolbar() {
        // Uses the activity's main toolbar rather than a toolbar inside this fragment.
        return getBaseActivity().findViewById(com.evvinex.caredroid.careapp.R.id.toolbar);
    }

    // -- Abstraction for the underlying module

    public abstract void load(Uri uri);

    // -- Module callback

    @Override
    public ActionMode.Callback onModuleActionModeRequest(Uri uriInitial) {
        return null;
    }

    @Override
    public void onModuleActionModeStarted(ActionMode actionMode) {
    }

    @Override
    public void onModuleActionModeFinished(ActionMode actionMode) {
    }

    @Override
    public void onModuleActionAsked(Uri uriInitial) {
        mCallback.onModuleActionAsked(uriInitial);
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }
}
