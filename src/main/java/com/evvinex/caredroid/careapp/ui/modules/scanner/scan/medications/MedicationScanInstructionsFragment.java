/*
 * Shows the medication scan instructions and reports one acknowledge event to its callback.
 * onCreateView registers the fragment as click listener on the root view and the got-it button,
 * and onClick routes both to onInstructionDialogOkButtonClicked. The callback starts as the no-op
 * fallback, and setCallback replaces it, resetting to the fallback on null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;

@SuppressWarnings("unused")
public class MedicationScanInstructionsFragment extends Fragment
        implements View.OnClickListener {

    // Static public
    public static final String TAG = MedicationScanInstructionsFragment.class.getCanonicalName();

    // Callback
    private MedicationScanInstructionsFragment$Callback mCallback;

    // Construction

    {
        // Init
        mCallback = MedicationScanInstructionsFragment$Fallback.INSTANCE;
    }

    public static MedicationScanInstructionsFragment newInstance() {
        return new MedicationScanInstructionsFragment();
    }

    // Setup

    public void setCallback(MedicationScanInstructionsFragment$Callback callback) {
        ScanLog.v("setCallback()");

        // Null restores the fallback, so onClick never calls through a null reference.
        mCallback = callback == null ? MedicationScanInstructionsFragment$Fallback.INSTANCE : callback;
    }

    // Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_medication_scan_instructions, null);
        // A click on the root view raises the same event as the button.
        view.findViewById(R.id.instructions_root).setOnClickListener(this);
        view.findViewById(R.id.instructions_got_it_button).setOnClickListener(this);

        return view;
    }

    // OnClickListener

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.instructions_root:
            case R.id.instructions_got_it_button:
                mCallback.onInstructionDialogOkButtonClicked();
                break;
            // Other view ids are ignored.
            default:
                break;
        }
    }
}
