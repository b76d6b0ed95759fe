/*
 * List adapter over an ORMLite query of medication reminder rows. Each row shows a medication name
 * and a checkbox whose state comes from the changes map. It shows no rows until outside code sets
 * both package-visible fields. A checkbox toggle goes to the callback only when editing is allowed
 * online and the medication is synced. Otherwise the toggle is flipped back and a toast explains
 * why.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.CareDroidToast.Style;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.OrmliteCursorAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.lang.ref.WeakReference;

class MedicationsReminderAdapter extends OrmliteCursorAdapter implements CompoundButton.OnCheckedChangeListener {

    private Activity activity;
    /**
     * Held weakly so the adapter does not keep its listener alive.
     */
    private WeakReference<MedicationsReminderAdapter$Callback> callbackRef;
    /**
     * Read in bindView by medication id. Every bound medication needs an entry whose second
     * element is a Boolean, the checkbox state.
     */
    MedicationReminderEditFragment.MedicationsChanges changes;
    MedicationReminders reminders;

    public MedicationsReminderAdapter(Activity activity, MedicationsReminderAdapter$Callback callback,
                                      PreparedQuery<MedicationsReminders> query) {
        super(activity, query);
        this.activity = activity;
        reminders = null;
        // A null callback is replaced by the shared no-op, so onCheckedChanged can always call
        // through the reference.
        this.callbackRef = new WeakReference<>(callback == null ? MedicationsReminderAdapter$Fallback.instance : callback);
    }

    @Override
    public int getCount() {
        // Both fields start unset, so the list stays empty until the owner assigns them. This also
        // stops bindView from reading a null changes map.
        if (reminders == null || changes == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    protected void bindView(Context context, View itemView, Object contentHolder) {
        Medication medication = ((MedicationsReminders) contentHolder).getMedication();
        ViewUtils.setText(itemView, R.id.list_item_medication_reminder_med_name, medication.getName());

        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.list_item_medication_reminder_check);
        checkBox.setTag(medication);
        // The listener is removed while the stored state is applied, so refilling a recycled row
        // does not report a change the user never made. It is then attached again for real clicks.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked((Boolean) ((PairCompat) changes.get(medication.getId())).second);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected View newView(Context mContext, ViewGroup parent, Object content) {
        return getInflater().inflate(R.layout.list_item_medication_reminder, parent, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final Medication medication = (Medication) buttonView.getTag();
        // Zero means the change is accepted, and any other value is the message resource to show.
        // The offline check runs first, so an offline click on an unsynced medication shows the
        // offline message.
        int errStringRes = 0;

        if (!UiUtils.allowNetworkEdition()) {
            errStringRes = R.string.offline_content_edition_start;
        }
        else {
            // A medication with no id yet, or still marked new, cannot take reminders.
            if (TextUtils.isEmpty(medication.getId()) || medication.isNew()) {
                errStringRes = R.string.module_medication_reminder_edit_reminder_med_not_sync;
            }
        }
        if (errStringRes == 0) {
            callbackRef.get().onMedicationReminderChecked(medication, isChecked);
        }
        else {
            // Ignore changes & display toast
            buttonView.setChecked(!buttonView.isChecked());
            CareDroidToast.showText(activity, errStringRes, CareDroidToast.Style.INFO);
        }
    }
}
