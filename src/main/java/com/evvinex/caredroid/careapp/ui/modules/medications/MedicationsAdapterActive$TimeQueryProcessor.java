/*
 * Turns the loader's raw link rows into one card per reminder, keyed by the reminder's local id. A
 * LinkedHashMap keeps the cards in the query's row order. Each row's medication, if it has one, is
 * appended to its reminder's card. Returns null when the raw list is null or empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;

import java.util.List;

class MedicationsAdapterActive$TimeQueryProcessor implements LoaderResult.PostLoaderProcessor {

    @Override
    public Object postQueryProcessor(final LoaderResult result) {
        MedicationsAdapterActive$AdapterResult adapterResult = null;

        final List<MedicationsReminders> sessions = (List<MedicationsReminders>) result.mRaw;
        if (sessions != null && sessions.size() > 0) {
            adapterResult = new MedicationsAdapterActive$AdapterResult();
            for (final MedicationsReminders session : sessions) {
                final Medication medication = session.getMedication();
                MedicationReminders reminder = session.getReminder();

                // Rows without a reminder get a placeholder reminder with NOT_SET_ID, so all of
                // them fall into one shared card.
                if (reminder == null) {
                    reminder = MedicationReminders.create();
                    reminder.setLocalId(AdapterUtils.CardItem.NOT_SET_ID);
                }

                final AdapterUtils.CardItem card = AdapterUtils.CardItem.create(reminder);
                // Only the first row for a key stores its card; later rows add to that stored
                // card. Example: rows (R1, A), (R1, B), (none, C) give R1 → [A, B] and NOT_SET →
                // [C].
                if (!adapterResult.containsKey(reminder.getLocalId())) {
                    adapterResult.put(reminder.getLocalId(), card);
                }

                if (medication != null) {
                    adapterResult.get(reminder.getLocalId()).addMedication(medication);
                }
            }
        }

        return adapterResult;
    }
}
