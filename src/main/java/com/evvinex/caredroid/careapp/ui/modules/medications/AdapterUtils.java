/*
 * Fills a medication list item from a Medication and groups medications under a reminder for card
 * display. bindMedicationView sets the name, shows dosage and frequency only when present, shows
 * allergy, ineffective and unapproved-scan markers, and shows a status strip for new or locally
 * changed medications. CardItem pairs one reminder with the medications added to it. isSet tells a
 * real reminder from a placeholder whose local id is NOT_SET_ID.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.ArrayList;
import java.util.List;

class AdapterUtils {
    private static final String TAG = AdapterUtils.class.getSimpleName();

    /**
     * Returns the same view it was given. Every child id looked up below must exist in the
     * inflated layout.
     */
    public static View bindMedicationView(Context context, View view, Medication medication) {
        final TextView name = (TextView) view.findViewById(R.id.list_item_medication_name);
        final TextView dosage = (TextView) view.findViewById(R.id.list_item_medication_dosage);
        final TextView when = (TextView) view.findViewById(R.id.list_item_medication_when_taken);
        final View allergyRoot = view.findViewById(R.id.list_item_medication_allergy_root);
        final View missedRoot = view.findViewById(R.id.list_item_medication_ineffective_root);
        final TextView syntheticRoot = (TextView) view.findViewById(R.id.list_item_medication_synthetic);

        final String medName = medication.getName();
        name.setText(medName);
        // A null or empty dosage hides the view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(medication.getDosage())) {
            dosage.setVisibility(View.VISIBLE);
            dosage.setText(medication.getDosage());
        } else {
            dosage.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(medication.getFrequency())) {
            when.setVisibility(View.VISIBLE);
            when.setText(medication.getFrequency());
        } else {
            when.setVisibility(View.GONE);
        }

        // toBoolean yields a Boolean where null means the text could not be read as true or false.
        // Null and false both give INVISIBLE, which keeps the marker's space in the layout.
        final Boolean isAllergic = StringExt.toBoolean(medication.getAllergic());
        allergyRoot.setVisibility(isAllergic == null ? View.INVISIBLE : isAllergic
                ? View.VISIBLE : View.INVISIBLE);
        // The logic is reversed here: the ineffective marker is shown only when effective parses
        // to false, and null or true hides it.
        final Boolean isEffective =  StringExt.toBoolean(medication.getEffective());
        missedRoot.setVisibility(isEffective == null ? View.INVISIBLE : isEffective
                ? View.INVISIBLE : View.VISIBLE);

        // The label appears for a scanned medication missing either the approver or the approval
        // time. For example, an approver with an empty approved-at value still shows it.
        if(medication.isMedicationScan() && (TextUtils.isEmpty(medication.getScanApprovedBy())
                || TextUtils.isEmpty(medication.getScanApprovedAt()))) {
            syntheticRoot.setVisibility(View.VISIBLE);
        } else {
            syntheticRoot.setVisibility(View.GONE);
        }

        // Status
        final View statusView = view.findViewById(R.id.list_item_medication_status);
        final TextView statusViewMessage = (TextView) view.findViewById(R.id.list_item_medication_status_message);
        // Both views are reset to GONE first because item views are reused. They are shown again
        // only in the isNew branch below.
        statusViewMessage.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // New
        final boolean isNew = medication.isNew() || medication.isDirty();
        // Failure
        final RestStatus restStatus = medication.getRestStatus();

        // As in the comment list: a new item with no REST status gets a gray pending strip, and
        // one with a status gets a red strip plus its error text.
        if(isNew) {
            statusViewMessage.setVisibility(View.GONE);
            if (restStatus == null) {
                // Pending
                statusView.setBackgroundColor(context.getResources().getColor(R.color.cz_light_gray));
            } else {
                statusViewMessage.setVisibility(View.VISIBLE);
                statusViewMessage.setText(restStatus.getErrorsAsString());
                // Failed
                statusView.setBackgroundColor(context.getResources().getColor(R.color.cz_red));
            }
            statusView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public static final class CardItem {
        /** Not set id. */
        public static long NOT_SET_ID = Long.MAX_VALUE;

        MedicationReminders mReminder;
        /**
         * Initial capacity 2; the list grows as addMedication is called.
         */
        List<Medication> mMedications = new ArrayList<Medication>(2);

        CardItem(MedicationReminders reminder) {
            mReminder = reminder;
        }

        public static CardItem create(MedicationReminders reminder) {
            return new CardItem(reminder);
        }

        public final void addMedication(Medication medication) {
            mMedications.add(medication);
        }

        public final List<Medication> getMedications() {
            // Returns the internal list itself, so a caller's changes alter this card's contents.
            return mMedications;
        }

        public final MedicationReminders getReminder() {
            return mReminder;
        }

        public final boolean isSet() {
            // False for a null reminder or for the NOT_SET_ID placeholder.
            return mReminder != null && mReminder.getLocalId() != NOT_SET_ID;
        }
    }
}
