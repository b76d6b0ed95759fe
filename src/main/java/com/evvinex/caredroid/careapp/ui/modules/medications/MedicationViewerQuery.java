/*
 * Builds, but does not run, an OrmLite query for a single medication named by a module URI. The
 * person id and entity id are both taken from the URI, and rows flagged is_deleted are excluded.
 * The caller runs the returned builder.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class MedicationViewerQuery {

    public static QueryBuilder<Medication, Long> queryBuilder(Content content, Uri ciUri) {
        try {
            MedicationDao dao = (MedicationDao) content.getBaseDao(Medication.class);
            QueryBuilder<Medication, Long> queryBuilder = dao.queryBuilder();
            // All three conditions must hold; if either id does not match, or the row is
            // soft-deleted, the query returns no rows.
            queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(ciUri))
                    .and()
                    .eq("_id", ModuleUri.getEntityId(ciUri))
                    .and()
                    .eq("is_deleted", false);
            return queryBuilder;
        } catch (SQLException e) {
            // The checked SQLException is wrapped so callers need no throws clause; it surfaces as
            // an unchecked failure.
            throw new RuntimeException(e);
        }
    }

}
