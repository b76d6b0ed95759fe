/*
 * Completion dialog for the insurance flow, offering to call now or call later. onCreateDialog
 * inflates the layout, binds it with ButterKnife and puts the phone number string into the call
 * button label. Both buttons forward to a Listener; onAttach takes that Listener from the parent
 * fragment when the parent implements it, and otherwise it stays FALLBACK. Cancelling the dialog
 * is treated as choosing call later.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class InsuranceFlowCompletedDialogFragment extends PatchedDialogFragment
{
    public static final String TAG = InsuranceFlowCompletedDialogFragment.class.getSimpleName();

    public interface Listener
    {
        /**
         * Default listener that only logs, so button taps before a real listener is set do nothing
         * else.
         */
        @NonNull
        Listener FALLBACK = new Listener()
        {
            @Override
            public void onCallNowRequested()
            {
                Log.w(TAG, "Fallback: onCallNowRequested()");
            }

            @Override
            public void onCallLaterRequested()
            {
                Log.w(TAG, "Fallback: onCallLaterRequested()");
            }
        };

        void onCallNowRequested();
        void onCallLaterRequested();
    }

    @BindView(R.id.module_insurance_flow_dialog_button_call)            public Button mCallNow;

    @BindString(R.string.module_insurance_flow_phone_number)            public String mPhoneNumber;

    public Listener mListener = Listener.FALLBACK;

    @OnClick(R.id.module_insurance_flow_dialog_button_call)
    public void onCallNowClicked()
    {
        mListener.onCallNowRequested();
    }

    @OnClick(R.id.module_insurance_flow_dialog_button_call_later)
    public void onCallLaterClicked()
    {
        mListener.onCallLaterRequested();
    }

    /**
     * A cancel, such as back or a tap outside, goes through the call-later path, so the listener
     * hears the same answer as for the explicit button.
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        onCallLaterClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = CareDroidTheme.from(getContext()).inflate(R.layout.fragment_module_insurance_flow_dialog, null);
        ButterKnife.bind(this, view);

        // The phone number is filled in as the format argument of the button label. mPhoneNumber
        // is set by the ButterKnife.bind call just above, so this line must stay after binding.
        mCallNow.setText(getString(R.string.module_insurance_flow_dialog_button_call, mPhoneNumber));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // show() both creates the AlertDialog and displays it before returning it.
        return builder.show();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Check if parent fragment is a Listener as well and default to it on that case
        if (getParentFragment() instanceof Listener)
        {
            setListener((Listener) getParentFragment());
        }
    }

    public void setListener(final Listener listener)
    {
        // A null argument maps to FALLBACK, so the click handlers never dereference null.
        mListener = listener == null ? Listener.FALLBACK : listener;
    }
}
