package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.CareDroidTheme;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's dialog fragments: a subclass naming a layout ({@link #getLayoutId()}) gets it
 * inflated with the app's theme as the dialog's content, its views bound, and unbound when the
 * view goes.
 */
public class BaseDialogFragment extends DialogFragment {

    public Unbinder mUnbinder;

    /**
     * The layout of the dialog's content, or 0 when the subclass builds its own dialog.
     */
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        final View root = CareDroidTheme.from(getActivity()).inflate(layoutId, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * True while the fragment is added and still has its activity and view, so late callbacks can
     * tell whether touching the views is safe.
     */
    public boolean ensureView() {
        return getActivity() != null && getView() != null && isAdded();
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }
}
