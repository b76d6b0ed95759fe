/*
 * Turns a community category CI URI into an internal module URI for the current person.
 * resolveCiUri reads the second path segment: an Int-parsable segment is used directly as the
 * category id, and anything else is looked up as a slug in the local Category table. A slug with
 * no match falls back to the general community view. The source on the result comes from the
 * incoming module URI, or is "CIURL" when it has none. The pre and post resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityCategoryResolver(appContext: Context, config: Config) : ModuleResolver(appContext, config) {

    companion object {
        // region =========================================================================================
        //  Static
        // endregion

        @JvmField
        val COMMUNITY_CATEGORY_URI: Uri = ModuleCiUri.newBuilder()
                .segment("community")
                .segment(Config.CIURL_CATEGORY)
                .segment("*")
                .build()
    }

    // region =========================================================================================
    //  ModuleResolver overrides
    // endregion

    override fun preResolveCiUri(activity: BaseActivity?, moduleUri: Uri?): Boolean {
        return false
    }

    override fun resolveCiUri(moduleUri: Uri): Uri? {
        val ciUri = ModuleResolver.getCiUri(moduleUri)

        val actualSource = ModuleUri.getSource(moduleUri) ?: "CIURL"

        // Default result is the community view without an id; it is returned unchanged when a slug
        // matches no stored category.
        var view = ModuleUri.performActionView().withSource(actualSource).forPerson(currentPersonLocalId).on("community").build()

        // tokens[1] is the second path segment, so the CI URI must have at least two segments or
        // the index access throws.
        val tokens = ciUri.pathSegments
        // A non-numeric segment is a category slug, a numeric one the category id
        if (tokens[1].toIntOrNull() == null) {
            val dao: BaseDao<Category> = Content.get().getBaseDao(Category::class.java)
            // If several categories share the slug, the first one the query returns is used.
            val categories = dao.queryForEq("slug", tokens[1])

            val category = categories.firstOrNull()
            if (category != null) {
                view = ModuleUri.performActionViewer().withSource(actualSource).forPerson(currentPersonLocalId).on("community").withId(category.id).build()
            }
        } else {
            // Only segments that parse as Int reach this branch, so toLong cannot fail here. A
            // segment like "3000000000" overflows Int and is treated as a slug in the branch
            // above.
            val id = tokens[1].toLong()

            view = ModuleUri.performActionViewer().withSource(actualSource).forPerson(currentPersonLocalId).on("community").withId(id).build()
        }

        return view
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: ModuleResolver.Result) {
    }
}
