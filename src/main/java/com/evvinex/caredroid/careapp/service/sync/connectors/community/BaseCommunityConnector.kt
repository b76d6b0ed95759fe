/*
 * Base for community sync connectors. It hands the community module API to the shared module
 * connector with false as its second argument.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

/**
 * T is the stored community model and S is the parent model passed through to the API calls.
 */
abstract class BaseCommunityConnector<T : BaseCommunityCachedModel, S : BaseCachedModel>(klass: Class<T>, api: ModuleApi<T, S>) : BaseModuleConnector<T, S>(api, false)
