package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import java.util.TimeZone;

/**
 * Edits a taken dose: the quantity taken, or back to not taken. The dose is changed in place (so
 * the screen's resolver sees it at once), stored in the background, and the listener is told.
 */
public class AdherenceEditDetailsDialogFragment extends PatchedDialogFragment {

    public static final String TAG = AdherenceEditDetailsDialogFragment.class.getCanonicalName();
    public static final String KEY_TIMESTAMP = Authorities.createKeyConst(TAG, "timestamp");
    public static final String KEY_DATA_POINT = Authorities.createKeyConst(TAG, "dataPoint");
    public static final String KEY_MEDICATION = Authorities.createKeyConst(TAG, "medication");
    public static final String KEY_TIME_ZONE = Authorities.createKeyConst(TAG, "timeZone");
    public static final long ADHERENCE_DETAILS_SAVER_ID = Authorities.createLoaderId(TAG, "saver");

    public interface AdherenceEditListener {
        /**
         * @param reloadOnBack true when the change must be read again from storage, false when the
         *                     changed data point is enough
         */
        void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint dataPoint, boolean reloadOnBack);

        void onAsDirectedDatapointCreated(String timestamp);
    }

    private AdherenceEditListener mListener;
    private AdherenceDataPoint mDataPoint;

    public static AdherenceEditDetailsDialogFragment newInstance(String timestamp, AdherenceDataPoint dataPoint,
                                                                 Medication medication, String timeZoneId) {
        final AdherenceEditDetailsDialogFragment fragment = new AdherenceEditDetailsDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_TIMESTAMP, timestamp);
        args.putParcelable(KEY_DATA_POINT, dataPoint);
        args.putParcelable(KEY_MEDICATION, medication);
        args.putString(KEY_TIME_ZONE, timeZoneId);
        fragment.setArguments(args);
        // The caller's own instance, so the change shows in its lists without a reload
        fragment.mDataPoint = dataPoint;
        return fragment;
    }

    public void setListener(AdherenceEditListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final String timestamp = args.getString(KEY_TIMESTAMP);
        final Medication medication = args.getParcelable(KEY_MEDICATION);
        if (mDataPoint == null) {
            mDataPoint = args.getParcelable(KEY_DATA_POINT);
        }
        final AdherenceDataPoint dataPoint = mDataPoint;

        final EditText quantity = new EditText(requireContext());
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantity.setHint(R.string.adherence_edit_details_quantity_hint);
        if (!TextUtils.isEmpty(dataPoint.mQuantity)) {
            quantity.setText(dataPoint.mQuantity);
        } else if (medication != null && !TextUtils.isEmpty(medication.getDosageQuantity())) {
            quantity.setText(medication.getDosageQuantity());
        }

        final String time = DateUtils.get12or24Hr(requireContext(),
                DateUtils.getDateTimeFromTimestamp(timestamp, TimeZone.getTimeZone(args.getString(KEY_TIME_ZONE))));
        return new AlertDialog.Builder(requireContext())
                .setTitle(medication != null ? medication.getName() : null)
                .setMessage(time)
                .setView(quantity)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String value = quantity.getText().toString().trim();
                    dataPoint.mQuantity = TextUtils.isEmpty(value) ? null : value;
                    dataPoint.setTaken();
                    store(timestamp, dataPoint);
                })
                .setNeutralButton(R.string.adherence_edit_details_not_taken, (dialog, which) -> {
                    dataPoint.setUnknown();
                    store(timestamp, dataPoint);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void store(final String timestamp, final AdherenceDataPoint dataPoint) {
        Content.get().edit().perform(ADHERENCE_DETAILS_SAVER_ID, () -> {
            dataPoint.setIsEditing(true);
            Content.get().getSyncableDao(AdherenceDataPoint.class).createOrUpdate(dataPoint);
            Content.get().getSyncableDao(AdherenceDataPoint.class, true).notifyContentChanges();
        });
        if (mListener != null) {
            mListener.onAdherenceDetailsChanged(timestamp, dataPoint, false);
        }
    }
}
