/*
 * Fragment that inflates the fonts layout and keeps a ModuleCallback, defaulting to the fallback
 * instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

public class FontsFragment extends BaseFragment {

    public static final String TAG = FontsFragment.class.getCanonicalName();

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * BaseFragment.setupInstance attaches the URI to the new fragment, and its result is what
     * callers receive.
     */
    public static FontsFragment newInstance(Uri uri) {
        final FontsFragment fragment = new FontsFragment();
        return BaseFragment.setupInstance(fragment, uri);
    }

    /**
     * Passing null restores ModuleCallback.Fallback.INSTANCE, so calls through mCallback after
     * this setter need no null check.
     */
    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_fonts;
    }

}
