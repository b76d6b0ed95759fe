/*
 * Wraps DialogFragment so each instance carries a Uri in its arguments, receives bus events while
 * attached, and shows itself without letting a refused commit throw. Callers build it with
 * setupInstance, which must run before getUri is read. Both show overrides route to the
 * three-argument form with allowStateLoss false.
 */
package com.evvinex.caredroid.pods.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

public class PatchedDialogFragment extends DialogFragment {

    /**
     * Stores the Uri under the same argument key BaseFragment uses and returns the same fragment
     * typed as its subclass, so it can be chained after a constructor.
     */
    public static <T extends PatchedDialogFragment> T setupInstance(T fragment, Uri fragmentUri) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    public Uri getUri() {
        return getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
    }

    /**
     * Fragment lifecycle
     */

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registration here is paired with unregister in onDetach, so the fragment is subscribed
        // only between attach and detach.
        EventProvider.BUS.register(this);
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the dialog teardown in super
        // from reporting a dismissal that would remove the fragment across a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventProvider.BUS.unregister(this);
    }

    /**
     * Dialog helpers
     */

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag, false);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction, tag, false);
    }

    /**
     * Returns the commit id, or 0 when add or commit throws IllegalStateException, as commit does
     * once the manager has saved its state and allowStateLoss is false.
     */
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        int transactionId = 0;
        try {
            transaction.add(this, tag);
            transactionId =  allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
        } catch (IllegalStateException e) {
            // Commit refused; report 0 as the transaction id
        }
        return transactionId;
    }
}
