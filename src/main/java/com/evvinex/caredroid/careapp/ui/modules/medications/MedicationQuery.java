/*
 * Reads, through the app's shared Content DAO, the medications stored for one person that are not
 * marked deleted and that have a non-null id.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;

import java.sql.SQLException;
import java.util.List;

public class MedicationQuery {

    public static final String TAG = MedicationQuery.class.getName();

    /**
     * All three conditions are ANDed together; if no row matches, the result is an empty list.
     */
    public static List<Medication> getMedications(final long personLocalId) {
        try {
            return Content.get().getBaseDao(Medication.class).queryBuilder()
                .where()
                .eq("person_local_id", personLocalId)
                .and()
                .eq("is_deleted", false)
                .and()
                .isNotNull("id")
                .query();
        } catch (final SQLException e) {
            // The SQLException is rethrown unchecked, so callers need no throws clause but a
            // database failure will propagate.
            throw new RuntimeException(e);
        }
    }

}
