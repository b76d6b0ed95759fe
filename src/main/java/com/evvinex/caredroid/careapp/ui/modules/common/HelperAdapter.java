package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries shared by the screens listing the helpers of a beloved (share with, to-dos, helper
 * picker).
 */
public class HelperAdapter {

    /**
     * Helpers of the beloved with the given local id, leaving out the signed-in person (shown on
     * its own row by the screens) and deleted rows. SQLException is rethrown unchecked.
     */
    public static PreparedQuery<Helper> prepareHelpersQuery(long belovedLocalId, String sessionPersonId) {
        try {
            return Content.get().getBaseDao(Helper.class).queryBuilder()
                    .where()
                    .eq(Helper.PERSON_LOCAL_ID, belovedLocalId)
                    .and()
                    .ne("id", sessionPersonId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns the loaded helpers into their contacts, once per helper, sorted by best name. A null
     * raw list yields an empty list.
     */
    public static class HelperContactsPostProcessor implements LoaderResult.PostLoaderProcessor<List<Helper>> {

        @Override
        public List<Contact> postQueryProcessor(LoaderResult<List<Helper>> loaderResult) {
            final List<Helper> rawHelpers = loaderResult.mRaw;
            if (rawHelpers == null || rawHelpers.isEmpty()) {
                return new ArrayList<>();
            }
            final Set<String> helperIds = new LinkedHashSet<>();
            for (Helper helper : rawHelpers) {
                helperIds.add(helper.getId());
            }
            return PersonQueryUtil.getSortedContactsForBelovedIds(helperIds);
        }
    }
}
