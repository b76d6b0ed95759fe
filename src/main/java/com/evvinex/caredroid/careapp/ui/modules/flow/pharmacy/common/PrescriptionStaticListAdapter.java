/*
 * List adapter that shows each medication as one text row with its formatted display name. Rows
 * are inflated only when no convertView is given to reuse, and adding or removing a medication
 * edits the backing list and then notifies the list view.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;

public class PrescriptionStaticListAdapter extends MedicationStaticListAdapter {

    public PrescriptionStaticListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent, Medication medication) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_self_service_prescription_name_dosage, parent, false);
        }

        final TextView textView = (TextView) convertView.findViewById(R.id.module_self_service_add_prescription_added_prescription);

        textView.setText(formatDisplayName(medication));

        return convertView;
    }

    /**
     * Each change calls notifyDataSetChanged right away, so the list redraws once per call.
     */
    public void addMedication(Medication medication) {
        getData().add(medication);
        notifyDataSetChanged();
    }

    public void removeMedication(Medication medication) {
        getData().remove(medication);
        notifyDataSetChanged();
    }
}
