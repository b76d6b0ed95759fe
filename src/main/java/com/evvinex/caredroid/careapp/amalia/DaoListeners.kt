package com.evvinex.caredroid.careapp.amalia

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.content.dao.DaoObserver
import com.talmetec.amalia.core.BasePresenter

/**
 * Registers the observer with the DAO of each model it observes, so changes to those models reach
 * its onContentChanged.
 */
fun registerDaoListeners(presenter: BasePresenter, daoObserver: DaoObserver) {
    daoObserver.observableModels().forEach { Content.get().getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(it as Class<BaseCachedModel>).registerDaoObserver(daoObserver) }
}

/**
 * Undoes [registerDaoListeners].
 */
fun unregisterDaoListeners(presenter: BasePresenter, daoObserver: DaoObserver) {
    daoObserver.observableModels().forEach { Content.get().getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(it as Class<BaseCachedModel>).unregisterDaoObserver(daoObserver) }
}
