/*
 * Loads the helpers attached to one local person, leaving out those whose person_id is the
 * session's person. It then keeps only the helpers whose id equals their own person id.
 */
package com.evvinex.caredroid.careapp.ui.common.content;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HelperQueryUtil {

    public static List<Helper> getHelpersByPersonLocalId(long personId) {
        try {
            ArrayList<Helper> filteredHelpers = new ArrayList<>();
            List<Helper> allHelpers = Content.get().getBaseDao(Helper.class).queryBuilder().where()
                    .eq("person_local_id", personId)
                    .and().ne("person_id", SessionController.getInstance().getPersonId())
                    .query();
            for (Helper helper : allHelpers) {
                // TextUtils.equals compares by value and treats two nulls as equal, so a helper
                // with id "a" and person id "a" is kept, while one with "a" and "b" is dropped.
                if(TextUtils.equals(helper.getId(), helper.getPersonId())) {
                    filteredHelpers.add(helper);
                }
            }
            return filteredHelpers;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
