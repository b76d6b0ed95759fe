/*
 * Builds ORMLite lookups against the Contact table through the DAO that Content supplies. One
 * method runs its query at once and returns the first match. The other two only prepare a
 * PreparedQuery for the caller to run, and they rethrow the checked SQLException as an unchecked
 * RuntimeException.
 */
package com.evvinex.caredroid.careapp.ui.common.content;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class ContactQueryUtil {

    public static Contact queryByNameAndPhone(String name, String phone) throws SQLException {
        // A row matches when the name equals any of the three name columns and the phone equals
        // either phone column. Each value is bound through SelectArg as a statement argument
        // rather than written into the SQL. The method returns null when no row matches.
        Where<Contact, Long> where = Content.get().getBaseDao(Contact.class).queryBuilder().where();
        where.and(
                where.or(
                        where.eq("name", new SelectArg(name)),
                        where.eq("best_name", new SelectArg(name)),
                        where.eq("company_name", new SelectArg(name))
                ),
                where.or(
                        where.eq("phone_number_home", new SelectArg(phone)),
                        where.eq("phone_number_work", new SelectArg(phone))
                ));
        return where.queryForFirst();
    }

    public static PreparedQuery<Contact> prepareContactQuery(long contactId) {
        try {
            return Content.get().getBaseDao(Contact.class).queryBuilder().where()
                    .eq("_id", contactId)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static PreparedQuery<Contact> prepareContactQuery(Uri moduleUri) {
        try {
            // The same person id from the URI must equal person_local_id but differ from _id, so a
            // contact whose own _id equals that person id is excluded. Real contacts and deleted
            // contacts are excluded as well.
            return Content.get().getBaseDao(Contact.class).queryBuilder().where()
                    .eq("person_local_id", ModuleUri.getPersonId(moduleUri))
                    .and().eq("is_real_contact", false)
                    .and().eq("is_deleted", false)
                    .and().ne("_id", ModuleUri.getPersonId(moduleUri))
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }
}
