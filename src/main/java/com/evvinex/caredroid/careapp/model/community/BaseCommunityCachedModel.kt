/*
 * Base for cached community models: it exposes the id as a Long and turns parent-reference linking
 * into a no-op.
 */
package com.evvinex.caredroid.careapp.model.community

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.utils.Reference

abstract class BaseCommunityCachedModel : BaseCachedModel() {

    val numericId : Long
        get() = id.toLong()

    override fun setParentLocalId(reference: Reference) {}
}
